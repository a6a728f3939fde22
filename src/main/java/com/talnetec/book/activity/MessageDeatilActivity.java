/*
 * Shows an HTML string from the content extra in a transparent, non-zoomable WebView, and picks
 * its title from the flag extra.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;

public class MessageDeatilActivity extends BaseActivity {
    String flag ="";
    String content ="";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_message_deatil);
        webView = (WebView) findViewById(R.id.web_view);
        content = getIntent().getStringExtra("content");
        flag = getIntent().getStringExtra("flag");
        // A transparent color plus a zero-alpha background drawable let the layout behind show
        // through the page.
        webView.setBackgroundColor(0);
        webView.getBackground().setAlpha(0);
        // 设置滚动条在WebView外侧覆盖显示
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(false);
        // Only flag "1" gets the generic details title; a missing flag, as MessageListActivity
        // sends it, gives the message-detail title.
        if ("1".equals(flag)){
            setTitle(getString(R.string.COMMON_DETAILS));
        }else {
            setTitle(getString(R.string.MESSAGE_DETAIL));
        }
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    @Override
    protected void initData() {

    }
}
