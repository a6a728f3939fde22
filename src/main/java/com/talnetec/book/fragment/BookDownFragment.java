/*
 * Shows the books that have saved download tasks in a grid, with a title filter. onCreate builds
 * the view once and walks every task restored by OkDownload. Each task's BookData extra becomes a
 * SetMapBean, and a HashSet keeps one of each per SetMapBean's equality. The resulting list backs
 * a BaseBean adapter. setSearch and refeshSearch swap the adapter's data while the full list stays
 * in the field. Tapping a cover opens BooksDetailActivity with the book id and title.
 */
package com.talnetec.book.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.talnetec.book.R;
import com.talnetec.book.activity.BooksDetailActivity;
import com.talnetec.book.activity.DownloadActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.BookData;
import com.talnetec.book.bean.SetMapBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookDownFragment extends Fragment {
    private View view;
    private DownloadActivity activity;
    GridView bookGrid;
    BaseBean baseBean;
    List<SetMapBean> list;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view inflated in onCreate, which runs before this callback.
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check stops a retained view from being rebuilt; the cast requires the host to
        // be DownloadActivity.
        if (view == null) {
            activity = (DownloadActivity) getActivity();
            initView();
            initData();
        }
    }

    private void initView() {
        view = View.inflate(activity, R.layout.book_fragement, null);
        bookGrid = view.findViewById(R.id.book_grid);
    }

    /**
     * A null or empty key restores the full list and hides the clear icon. Any other key keeps the
     * books whose title contains it as a case-sensitive substring, so "ab" keeps "abc" but drops
     * "Abc". Relies on baseBean and list, which initData always sets in onCreate.
     */
    public void setSearch(String key, ImageView iv_del) {
        List<SetMapBean> books = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            // Hands the full list itself to the adapter rather than a copy.
            books = list;
            iv_del.setVisibility(View.GONE);
        } else {
            iv_del.setVisibility(View.VISIBLE);
            for (SetMapBean bean : list) {
                if (bean.getTitle().contains(key)) {
                    books.add(bean);
                }
            }
        }
        baseBean.refreshData(books);
    }

    public void refeshSearch() {
        baseBean.refreshData(list);
    }

    private void initData() {
        list = new ArrayList<>();
        Set<SetMapBean> lists = new HashSet<>();
        // Tasks whose progress carries no BookData are skipped, and the grid order follows the
        // HashSet rather than the download order.
        List<DownloadTask> tasks = OkDownload.restore(DownloadManager.getInstance().getAll());
        if (tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                BookData data = (BookData) tasks.get(i).progress.extra1;
                List<SetMapBean> lis = new ArrayList<>();
                if (data != null) {
                    lis.add(new SetMapBean(data.getEbookId(), data.getCatalog_chinese_name()));
                    lists.addAll(lis);
                }
            }
            list.addAll(lists);
        }
        initList(list);
    }

    private void initList(final List<SetMapBean> list) {
        // Each cell shows the title, and only the cover image gets the click listener.
        baseBean = new BaseBean<SetMapBean>(getActivity(), list, R.layout.book_item) {
            @Override
            public void setData(BaseViewHolder holder, final SetMapBean item, int pos) {
                ImageView bookImg = (ImageView) holder.getView(R.id.book_img);
                TextView txt = (TextView) holder.getView(R.id.book_txt);
                txt.setText(item.getTitle());
                bookImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BooksDetailActivity.class);
                        intent.putExtra("ebookId", item.getEbookId());
                        intent.putExtra("title", item.getTitle());
                        getActivity().startActivity(intent);
                    }
                });
            }
        };

        bookGrid.setAdapter(baseBean);
    }
}
