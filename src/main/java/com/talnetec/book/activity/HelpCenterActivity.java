/*
 * Static help screen: initView only sets the layout and the help title, and initData loads
 * nothing, so all of the content comes from activity_help_center.
 */
package com.talnetec.book.activity;

import android.os.Bundle;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;

/**
 * 帮助中心: a fixed help text.
 */
public class HelpCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_help_center);
        setTitle(getString(R.string.MINE_CELL_HELP));
    }

    @Override
    protected void initData() {

    }
}
