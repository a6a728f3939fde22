/*
 * Loads up to 100 books of the category whose classifyId arrives in the intent and lists them,
 * with a text box that narrows the list by name. getBookList posts the classifyId to the book
 * endpoint. On status 0 it keeps the result in books, and initList builds a fresh adapter even for
 * an empty result. Typing filters books locally, and pull to refresh repeats getBookList. Tapping
 * a row opens BooksDetailActivity with the book's id and name.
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
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索首页书籍
 */
public class SearchHomeBookActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ListView lvAlbum;
    EditText etPhone;
    ImageView imDelete;
    private SwipeRefreshLayout fresh;

    /**
     * The latest loaded list, which the filter and the clear button start from.
     */
    List<BookListData> books = new ArrayList<>();
    /**
     * Adapter; null until the first status-0 response, then rebuilt on each one.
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
        imDelete = (ImageView) findViewById(R.id.im_delete);
        etPhone = (EditText) findViewById(R.id.et_phone);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        registerBtn(ivReturn, imDelete);
        setRefreshData();
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows books unfiltered. Otherwise each book whose name contains the
                // typed text (case-sensitive) goes into a new list, and books itself is left
                // unchanged.
                List<BookListData> stemp = new ArrayList<>();
                if (TextUtils.isEmpty(s)) {
                    stemp = books;
                    imDelete.setVisibility(View.GONE);
                } else {
                    imDelete.setVisibility(View.VISIBLE);
                    for (BookListData infor : books) {
                        if (infor.getEbook_chinese_name().contains(s)) {  //过滤：保留书名包含输入内容的项
                            stemp.add(infor);
                        }
                    }
                }
                // baseBean is null until the first successful load; before that there is nothing
                // to filter.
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
        getBookList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.im_delete:
                // Setting empty text runs onTextChanged, which already shows books and hides the
                // delete icon; the refresh below shows the same list a second time.
                etPhone.setText("");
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

    private void getBookList() {
        // The spinner is started before the classifyId check and stopped again when classifyId
        // is missing.
        fresh.setRefreshing(true);
        String classifyId = getIntent().getStringExtra("classifyId");
        if (TextUtils.isEmpty(classifyId)) {
            fresh.setRefreshing(false);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("classifyId", classifyId);
        // Only the first page of at most 100 rows is requested, so neither the list nor the filter
        // sees more books.
        map.put("page", "1");
        map.put("rows", "100");
        WebService.doRequest(WebService.POST, WebInterface.HOME_BOOK, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                // The spinner stops for any code; only code 0 changes the list.
                if (fresh.isRefreshing()) {
                    fresh.setRefreshing(false);
                }
                if (code == 0) {
                    BookListBean bookListBean = JSONObject.parseObject(result, BookListBean.class);
                    // Replacing books means later filters and the clear button work on the newest
                    // result; a response without the list gives an empty one.
                    books = bookListBean.getEbookList() != null ? bookListBean.getEbookList() : new ArrayList<>();
                    initList(books);
                }
            }
        });
    }

    /**
     * A new adapter replaces the old one on each load, so an empty result clears the list. Text
     * still in the search box is not applied to the new list.
     */
    private void initList(List<BookListData> ebookList) {
        if (ebookList == null) {
            ebookList = new ArrayList<>();
        }
        baseBean = new BaseBean<BookListData>(this, ebookList, R.layout.item_book) {
            @Override
            public void setData(BaseViewHolder holder, BookListData data, int position) {
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                LinearLayout llItem = (LinearLayout) holder.getView(R.id.ll_item);
                TextView tvDown = (TextView) holder.getView(R.id.tv_down);
                tvName.setText(data.getEbook_chinese_name());
                tvDown.setText(data.getDownload_num() + "");
                llItem.setOnClickListener(v -> {
                    // Passes the book id without checking it for emptiness, plus the book name
                    // under "title".
                    startActivity(BooksDetailActivity.class, "ebookId", data.getId(), "title", data.getEbook_chinese_name());
                });
            }
        };
        lvAlbum.setAdapter(baseBean);
    }


    @Override
    public void onRefresh() {
        // The refresh reads classifyId again from the same intent.
        getBookList();
    }
}
