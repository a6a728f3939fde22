/*
 * Two-tab download screen inside a FobidenViewpager: the audio tab is a VideoDownFragment and the
 * ebook tab is a BookDownFragment. Selecting a tab sets tabPosition and moves the pager. The
 * search box and its delete button act on whichever fragment tabPosition names. Search text goes
 * only to the current fragment, and switching tabs does not send it again.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talnetec.book.R;
import com.talnetec.book.adapter.MyFragmentPagerAdapter;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.fragment.BookDownFragment;
import com.talnetec.book.fragment.VideoDownFragment;
import com.talnetec.book.tool.UtilTool;
import com.talnetec.book.view.FobidenViewpager;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity {


    ImageView ivreturn;
    TabLayout tabLayout;
    EditText tvsearch;
    ImageView imDelete;
    FobidenViewpager viewPager;
    /**
     * The order here must match the tab order in initView, index 0 audio and 1 ebook, because tab
     * positions index the pager directly.
     */
    List<Fragment> viewList = new ArrayList<>();

    VideoDownFragment fragment1;
    BookDownFragment fragment2;
    int tabPosition = 0;

    public void initViewpager() {
        fragment1 = new VideoDownFragment();
        fragment2 = new BookDownFragment();
        viewList.add(fragment1);
        viewList.add(fragment2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are made before super.onCreate, so viewList is already full when any step
        // run from the base class reads it.
        initViewpager();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_download);

        ivreturn = (ImageView) findViewById(R.id.iv_return);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tvsearch = (EditText) findViewById(R.id.tv_search);
        imDelete = (ImageView) findViewById(R.id.im_delete);
        viewPager = (FobidenViewpager) findViewById(R.id.viewpagers);

        registerBtn(ivreturn);

        // Tabs are added in the same order as viewList.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.COMMON_AUDIO)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.COMMON_EBOOK)));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.getTabAt(0).select();
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), viewList));
        // Posted so setIndicator runs after the current pass, once the tab views have been laid
        // out; 20 and 20 are passed as they stand.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                UtilTool.setIndicator(tabLayout, 20, 20);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only two tabs exist, so every selection matches one of these branches.
                if (tab.getPosition() == 0) {
                    tabPosition = 0;
                } else if (tab.getPosition() == 1) {
                    tabPosition = 1;
                }
                viewPager.setCurrentItem(tabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tvsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change sends the whole text and the delete icon to the current fragment,
                // and that fragment decides what to do with both.
                if (tabPosition == 0) {
                    fragment1.setSearch(s.toString(), imDelete);
                } else if (tabPosition == 1) {
                    fragment2.setSearch(s.toString(), imDelete);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires onTextChanged, which sends empty text to the current fragment
                // before the refresh call below.
                tvsearch.setText("");
                if (tabPosition == 0) {
                    fragment1.refreshSearch();
                } else if (tabPosition == 1) {
                    fragment2.refeshSearch();
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the return button is handled here, and it closes the screen.
        if (v.getId() == R.id.iv_return) {
            finish();
        }
    }
}
