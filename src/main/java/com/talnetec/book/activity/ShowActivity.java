/*
 * Shows either the privacy policy or the service agreement, chosen by the "title" extra. initView
 * reads the title and displays it. initData maps the title back to an endpoint by comparing it
 * with the same two string resources, so it depends on initView having run first. getShowTxt posts
 * an empty request, parses the JSON result into a map, and renders the field that matches the
 * title as HTML. Any other title sends no request and leaves the text empty.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.JsonUtils;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.HashMap;
import java.util.Map;

public class ShowActivity extends BaseActivity {

    private String title;
    private TextView showTxt;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.show_activity);
        title = getIntent().getStringExtra("title");
        showTxt = findViewById(R.id.tv_show);
        setTitle(title);
    }

    @Override
    protected void initData() {
        // Stays null when the title matches neither resource, and then no request is made.
        WebInterface webInterface = null;
        if (title.equals(getString(R.string.LOGIN_PRIVACY_PURE))){
            webInterface = WebInterface.GETPRIVACY;
        }else if (title.equals(getString(R.string.LOGIN_AGREEMENT_PURE))){
            webInterface = WebInterface.SERVICE_AGREEMENT;
        }
        if (webInterface != null){
            getShowTxt(webInterface);
        }
    }
    public void getShowTxt(WebInterface webInterface) {
        Map<String, Object> map = new HashMap<>();
        WebService.doRequest(WebService.POST, webInterface, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                if (code == 0) {
                    // A result that does not parse to a map leaves the text view empty.
                    Map map = JsonUtils.json2Map(result);
                    if (map != null) {
                        String showString = null;
                        // The title is checked again to choose the JSON key: "privacy" for the
                        // privacy title, "protocol" for the agreement title.
                        if (title.equals(getString(R.string.LOGIN_PRIVACY_PURE))){
                            showString = "privacy";
                        }else if (title.equals(getString(R.string.LOGIN_AGREEMENT_PURE))) {
                            showString = "protocol";
                        }
                        if (showString != null){
                            String text = map.get(showString).toString();
                            // Html.fromHtml turns the markup in the server text into styled text.
                            showTxt.setText(Html.fromHtml(text));
                        }
                    }
                }
            }
        });

    }
}
