/*
 * Shows one CalendarData from the intent as a detail page: day, weekday, the getZangDay value, the
 * content text and a picture. The getZangDay value is also used as the title. All work happens in
 * initView; initData is empty.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.bean.CalendarData;
import com.talnetec.book.tool.CommonData;
import com.talnetec.book.tool.ImageUtil;

public class CalendarDetailActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_calender_detail);

        CalendarData data = (CalendarData) getIntent().getSerializableExtra("data");
        TextView tvDay = (TextView) findViewById(R.id.tv_day);
        TextView tvWeek = (TextView) findViewById(R.id.tv_xingqi);
        TextView tvZangDay = (TextView) findViewById(R.id.tv_zang_day);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        ImageView ivImg = (ImageView) findViewById(R.id.iv_pic);

        // With no bean, the views keep their layout defaults and no image is requested.
        if (data != null) {
            setTitle(data.getZangDay());
            tvDay.setText(data.getDay());
            tvWeek.setText(data.getXingQi());
            tvZangDay.setText(data.getZangDay());
            tvContent.setText(data.getDateContent());

            int width = CommonData.WindowWidth;
            // The height is 1.2 times the width held in CommonData.WindowWidth. For example, 1080
            // gives 1296, with the int cast dropping any fraction.
            int height = (int) (width * 1.2);
            ImageUtil.loadImage(this, "http://ebook-media.example/" + data.getPics(), ivImg, width, height);
        }
    }

    @Override
    protected void initData() {

    }
}
