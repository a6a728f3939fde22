/*
 * Lists three languages, marks the current one and switches when a row is tapped. Both
 * changePosition and onItemClick map row 0 to "zang", row 1 to "zh" and row 2 to "en". After a tap
 * the choice is saved and the application's language is set. Then the screen is rebuilt through
 * initView and initData, so its title and list are drawn again.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.tool.CommonData;
import com.talnetec.book.tool.ShareData;

import java.util.Arrays;
import java.util.List;

public class ChangeLanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lvLanguage;

    private BaseBean baseBean;
    /**
     * Index of the row that shows the check mark; setData reads it every time a row is bound.
     */
    private int choosePosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_language);

        setTitle(getString(R.string.MINE_CELL_CHANGE_LANGUAGE));

        lvLanguage = (ListView) findViewById(R.id.lv_language);
        lvLanguage.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        changePosition();
        initLanguage();
    }

    private void initLanguage() {
        // The order of these names is the index order that both switches rely on.
        String[] string = new String[]{"བོད་ཡིག", "中文", "English"};
        List<String> list = Arrays.asList(string);
        baseBean = new BaseBean<String>(this, list, R.layout.item_language) {
            @Override
            public void setData(BaseViewHolder viewHolder, String o, int position) {
                ImageView ivChoose = (ImageView) viewHolder.getView(R.id.iv_choose);
                TextView tvName = (TextView) viewHolder.getView(R.id.tv_language);
                tvName.setText(o);
                if (choosePosition == position) {
                    ivChoose.setVisibility(View.VISIBLE);
                } else {
                    ivChoose.setVisibility(View.GONE);
                }
            }
        };
        lvLanguage.setAdapter(baseBean);
    }

    private void changePosition() {
        // Any code other than the three listed falls back to row 1.
        choosePosition = 1;
        switch (CommonData.language) {
            case "zang":
                choosePosition = 0;
                break;
            case "zh":
                choosePosition = 1;
                break;
            case "en":
                choosePosition = 2;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Starts as "en", so position 2, the only case not listed, picks English.
        String language = "en";
        switch (position) {
            case 1:
                language = "zh";
                break;
            case 0:
                language = "zang";
                break;
        }

        // Saved under "language" before setLanguage is called.
        ShareData.addStrData("language", language);
        CommonData.changeLanguage = true;
        BookApplication.getInstance().setLanguage();

        changePosition();
        baseBean.notifyDataSetChanged();
        // Re-running both steps sets the layout again, reloads the title string and builds a new
        // adapter with the updated choosePosition.
        initView();
        initData();
    }
}
