/*
 * Shows the outcome of a withdrawal from the flag extra. "1" shows the success icon and text; any
 * other value shows the failure icon and a fixed retry message.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;

/**
 * 提现结果
 */

public class RenderActivity extends BaseActivity {

    private ImageView imgHint;
    private TextView txtHint;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_render);
        setTitle(getString(R.string.COMMON_ALERT));

        flag = getIntent().getStringExtra("flag");

        imgHint = (ImageView) findViewById(R.id.img_hint);
        txtHint = (TextView) findViewById(R.id.txt_hint);

        // Putting the literal first means a missing (null) flag falls into the failure branch
        // instead of throwing.
        if ("1".equals(flag)) {//成功
            imgHint.setImageResource(R.mipmap.icon_sucess);
            txtHint.setText(getString(R.string.COMMON_WITHDRAW) + getString(R.string.COMMON_SUCCESS));
        } else {//失败
            imgHint.setImageResource(R.mipmap.icon_faile);
            txtHint.setText("系统维护\n请稍候重试");
        }
    }

    @Override
    protected void initData() {

    }
}
