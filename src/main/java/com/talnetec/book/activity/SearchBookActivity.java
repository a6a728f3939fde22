/*
 * Loads the books whose ids arrive in the launching intent and lists them, with a text box that
 * narrows the list by book name. initList reads the ids and calls getBookList, which posts them to
 * the book endpoint. On status 0, setData keeps the list in books and builds the adapter. Typing
 * filters books locally without a new request, and pull to refresh runs initList again with the
 * same ids.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.BookListBean;
import com.talnetec.book.bean.BookListData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按 ids 搜索书籍
 */
public class SearchBookActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView lvAlbum;
    EditText etPhone;
    ImageView imDelete;
    private SwipeRefreshLayout fresh;

    /**
     * Holds the last loaded books; the text filter and the clear button work from this list.
     */
    List<BookListData> books = new ArrayList<>();
    /**
     * List adapter, replaced with a new one on each non-empty load.
     */
    BaseBean baseBean;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.frag_search_album);
        lvAlbum = (ListView) findViewById(R.id.lv_album);
        etPhone = (EditText) findViewById(R.id.et_phone);
        imDelete = (ImageView) findViewById(R.id.im_delete);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        registerBtn(ivReturn, imDelete);
        setRefreshData();
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hands the adapter books itself. Otherwise a new list receives each
                // book whose name contains the text as a case-sensitive substring: "Java" keeps
                // "Java Basics" but not "java notes".
                List<BookListData> stemp = new ArrayList<>();
                if (TextUtils.isEmpty(s)) {
                    stemp = books;
                    imDelete.setVisibility(View.GONE);
                } else {
                    imDelete.setVisibility(View.VISIBLE);
                    for (BookListData infor : books) {
                        if (infor.getEbook_chinese_name().contains(s)) {  //过滤：保留包含输入内容的项
                            stemp.add(infor);
                        }
                    }
                }
                // baseBean is set only after a non-empty book list loads; before that there is
                // nothing to filter.
                if (baseBean != null) {
                    baseBean.refreshData(stemp);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData() {
        initList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.im_delete:
                etPhone.setText("");
                // Clearing the text also fires onTextChanged, which already restores books;
                // this call repeats that.
                if (baseBean != null) {
                    baseBean.refreshData(books);
                }
                break;
            case R.id.iv_return:
                finish();
                break;
        }
    }

    private void setRefreshData() {
        fresh = (SwipeRefreshLayout) findViewById(R.id.fresh);
        fresh.setColorSchemeResources(R.color.bac_531a18, R.color.bac_541A18, R.color.txt_833B0B);
        fresh.setOnRefreshListener(this);
    }

    private void initList() {
        String ids = getIntent().getStringExtra("ids");
        // With no ids, no request is made and a pulled refresh spinner is stopped.
        if (TextUtils.isEmpty(ids)) {
            fresh.setRefreshing(false);
            return;
        }
        getBookList(ids);
    }

    private void getBookList(String ids) {
        // The spinner is turned on here and turned off at the start of the success callback.
        fresh.setRefreshing(true);
        Map<String, Object> map = new HashMap<>();
        map.put("ids", ids);
        // Only page 1 with at most 100 rows is requested, so the list and the filter see at most
        // 100 books.
        map.put("page", "1");
        map.put("rows", "100");
        WebService.doRequest(WebService.POST, WebInterface.HOME_BOOK, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                // The spinner stops for any code, so a failed status also ends the refresh.
                if (fresh.isRefreshing()) {
                    fresh.setRefreshing(false);
                }
                if (code == 0) {
                    BookListBean bookListBean = JSONObject.parseObject(result, BookListBean.class);
                    setData(bookListBean.getEbookList());
                }
            }
        });
    }

    private void setData(List<BookListData> ebookList) {
        // A null or empty list changes nothing, and the books and adapter from an earlier load
        // stay on screen.
        if (ebookList != null && ebookList.size() > 0) {
            // books and the adapter share this list, so the clear button restores exactly what was
            // loaded.
            books = ebookList;
            baseBean = new BaseBean<BookListData>(this, ebookList, R.layout.item_book) {
                @Override
                public void setData(BaseViewHolder holder, BookListData data, int position) {
                    LinearLayout llItem = (LinearLayout) holder.getView(R.id.ll_item);
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    TextView tvDown = (TextView) holder.getView(R.id.tv_down);
                    tvName.setText(data.getEbook_chinese_name());
                    tvDown.setText(data.getDownload_num() + "");
                    llItem.setOnClickListener(v -> {
                        // A book with an empty id shows a data error instead of opening the detail
                        // screen with ebookId.
                        if (!TextUtils.isEmpty(data.getId()))
                            SearchBookActivity.startActivity(BooksDetailActivity.class, "ebookId", data.getId());
                        else
                            T.showShort(getString(R.string.COMMON_ERROR_DATA));
                    });
                }
            };
            lvAlbum.setAdapter(baseBean);
        }
        // Stops the spinner again if it is still showing.
        if (fresh.isShown()) {
            fresh.setRefreshing(false);
        }
    }


    @Override
    public void onRefresh() {
        // Reloads with the same ids from the intent. The new adapter shows the full list even if
        // filter text remains in the box.
        initList();
    }

}
