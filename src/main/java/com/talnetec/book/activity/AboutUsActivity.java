/*
 * Shows the about screen: BaseActivity's onCreate runs initView, which sets the layout and the
 * title and writes the version from UtilTool.getVersion into tv_about_version. initData has
 * nothing to load.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.UtilTool;

/**
 * 关于我们: logo and the installed version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about_us);
        setTitle(getString(R.string.MINE_CELL_ABOUT));
        TextView tvVersion = findViewById(R.id.tv_about_version);
        // PAGE_ABOUT_VERSION is a format string whose placeholder receives the version text.
        tvVersion.setText(getString(R.string.PAGE_ABOUT_VERSION, UtilTool.getVersion(this)));
    }

    @Override
    protected void initData() {

    }
}
