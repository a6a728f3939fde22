/*
 * Shows the user's system notifications as a paged list with pull-to-refresh and load-more.
 * getListData posts the token and the current page, then replaces the adapter's data when page is
 * 1 and appends it otherwise. onRefresh and onLoadMore only set page and call getListData after a
 * one-second delay. Tapping a row opens MessageDeatilActivity with that message's HTML content.
 */
package com.talnetec.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.MessageBean;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统通知
 */

public class MessageListActivity extends BaseActivity implements AdapterView.OnItemClickListener, CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    CanRefreshLayout refresh;
    /**
     * A 1-based page shared by both paths; getListData reads it once to build the request and
     * again in the reply to choose between replace and append.
     */
    int page = 1;
    /**
     * Given to the adapter at setup, then reassigned to each reply's page, so it holds only the
     * last page fetched.
     */
    List<MessageBean> messageList = new ArrayList<>();
    BaseBean baseBean;
    ListView ltmessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_message_list);
        setTitle(getString(R.string.COMMON_MESSAGES));
        refresh = (CanRefreshLayout) findViewById(R.id.warnRiskRefresh);
        ltmessage = (ListView) findViewById(R.id.can_content_view);
        ltmessage.setDividerHeight(0);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadMoreListener(this);
        initList(messageList);
        ltmessage.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        getListData();
    }

    /**
     * Pages are fixed at 10 items and the array is read from the message key of data. Page 1 ends
     * the refresh animation and later pages end load-more; a non-zero code changes neither the
     * list nor the animations.
     */
    public void getListData() {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("token", ShareData.getStrData("token"));
        objectMap.put("pageNo", page);
        objectMap.put("pageSize", 10);
        WebService.doRequest(WebService.POST, WebInterface.MESSAGE, objectMap, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {
                    JSONObject dataJson = JSON.parseObject(data);
                    messageList = JSON.parseArray(dataJson.getString("message"), MessageBean.class);
                    if (page == 1) {
                        baseBean.refreshData(messageList);
                        refresh.refreshComplete();
                    } else {
                        baseBean.loadMoreData(messageList);
                        refresh.loadMoreComplete();
                    }
                }
            }

            @Override
            public void error(String data) {
                super.error(data);
            }
        });

    }

    private void initList(List<MessageBean> messageList) {
        // Each row shows the title and push time, and puts a fixed detail-button label in the
        // content slot instead of the message body.
        baseBean = new BaseBean<MessageBean>(MessageListActivity.this, messageList, R.layout.message_item_layout) {
            @Override
            public void setData(BaseViewHolder holder, final MessageBean o, int position) {
               TextView iv_title = holder.getView(R.id.iv_title);
               TextView iv_time = holder.getView(R.id.iv_time);
               TextView iv_content = holder.getView(R.id.iv_content);
                iv_title.setText(o.getTitle());
                iv_time.setText(o.getPushTime());
                iv_content.setText(getString(R.string.MESSAGE_DETAIL_BUTTON));
            }
        };
        ltmessage.setAdapter(baseBean);

    }

    @Override
    public void onLoadMore() {
        // Waits one second, then increments page, for example from 1 to 2, so the request sends
        // pageNo 2 and the reply is appended.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getListData();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // Resets to page 1, which makes the reply replace the list instead of appending to it.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getListData();
            }
        }, 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter's data, which the position indexes; no flag extra is sent, so the
        // detail screen uses the message-detail title.
        MessageBean messageBean = (MessageBean) baseBean.getData().get(position);
        startActivity(new Intent(this, MessageDeatilActivity.class).putExtra("content",messageBean.getContent()));
    }
}
