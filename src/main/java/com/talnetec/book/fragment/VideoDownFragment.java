/*
 * Lists the audio items that OkDownload records as finished downloads, plays a file from external
 * storage, filters by name and removes items by swipe. onCreate first gathers the items, then
 * builds the view and an adapter over that same list. setSearch and refreshSearch let a caller
 * filter the list or show all of it again through the adapter. A swipe action stops playback,
 * removes the matching finished tasks, and drops the item from both the full list and the
 * adapter's data.
 */
package com.talnetec.book.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.talnetec.book.R;
import com.talnetec.book.activity.DownloadActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.Audio;
import com.talnetec.book.tool.BookPlayer;
import com.talnetec.book.tool.PlayUtil;
import com.talnetec.book.tool.T;
import com.talnetec.book.view.SlideLeftListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 音频界面
 */

public class VideoDownFragment extends Fragment {
    private DownloadActivity activity;
    BaseBean baseBean;
    SlideLeftListView leftView;
    /**
     * Every finished audio with duplicates merged; search results are taken from it and the delete
     * action removes from it.
     */
    private List<Audio> list;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (view == null) {
            activity = (DownloadActivity) getActivity();
            // initData must run before initView, because the adapter is built around list.
            initData();
            initView();
        }
    }

    //搜索文本
    public void setSearch(String str, ImageView imDelete) {
        // Empty text restores the full list and hides imDelete; otherwise a case-sensitive
        // substring test on the Chinese name picks the rows.
        List<Audio> temp = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            temp = list;
            imDelete.setVisibility(View.GONE);
        } else {
            imDelete.setVisibility(View.VISIBLE);
            for (Audio audio : list) {
                if (audio.getChinese_name().contains(str)) {
                    temp.add(audio);
                }
            }
        }
        if (baseBean != null) {
            baseBean.refreshData(temp);
        }
    }

    //清除文本后显示全部
    public void refreshSearch() {
        // Needs initView to have run, since baseBean is only set there.
        baseBean.refreshData(list);
    }


    private void initView() {
        view = View.inflate(activity, R.layout.viedo_fragment_layout, null);
        leftView = (SlideLeftListView) view.findViewById(R.id.id_listview);
        baseBean = new BaseBean<Audio>(getActivity(), list, R.layout.left_item_layout) {
            @Override
            public void setData(BaseViewHolder vh, final Audio item, final int position) {
                TextView title = (TextView) vh.getView(R.id.item_title);
                TextView time = (TextView) vh.getView(R.id.item_time);
                ImageView play = (ImageView) vh.getView(R.id.item_play);

                title.setText(item.getChinese_name());
                time.setText(item.getPlayTime());

                PlayUtil.freshPlay(item, play, null, R.mipmap.icon_kaishi, R.mipmap.ic_pause);

                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file is looked up under the external storage root in Ebook/Audio by
                        // the item's video file name; if it is absent a short notice shows instead
                        // of playback.
                        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ebook/Audio/" + item.getVideo_file();
                        File file = new File(filePath);
                        if (!file.exists()) {
                            T.showShort("文件不存在");
                        } else {
                            // The callback redraws every row, so play and pause icons follow the
                            // player.
                            BookPlayer.getInstance().playVoice(item, result -> notifyDataSetChanged());
                        }
                    }
                });
            }
        };
        leftView.setAdapter(baseBean);
        leftView.setOnItemRightViewClickListener(new SlideLeftListView.OnItemRightViewClickListener() {
            @Override
            public void onItemRightViewClick(int position, View view) {
                // Playback stops first so the item being deleted is not still playing.
                BookPlayer.getInstance().stopVoice();
                Audio audio = (Audio) baseBean.getItem(position);
                List<DownloadTask> taskList = OkDownload.restore(DownloadManager.getInstance().getFinished());
                if (taskList != null && taskList.size() > 0) {
                    for (int i = 0; i < taskList.size(); i++) {
                        DownloadTask data = taskList.get(i);
                        // Every finished task whose tag equals this audio's id is removed, and the
                        // true argument asks OkDownload to delete its file as well.
                        if (data.progress.tag.equals(audio.getId())) {
                            data.remove(true);
                        }
                    }
                }
                // The row goes from the full list and from the filtered list a search shows.
                list.remove(audio);
                baseBean.getData().remove(audio);
                baseBean.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        list = new ArrayList<>();
        // A HashSet merges equal Audio objects, so the list order is the set's iteration order,
        // not the task order.
        Set<Audio> listSet = new HashSet<>();
        List<DownloadTask> taskList = OkDownload.restore(DownloadManager.getInstance().getFinished());
        if (taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                DownloadTask data = taskList.get(i);
                // Tasks without an Audio in extra2 are skipped and never listed.
                if (data.progress.extra2 != null) {
                    Audio audio = (Audio) data.progress.extra2;
                    List<Audio> temp = new ArrayList<>();
                    if (audio != null) {
                        temp.add(audio);
                        listSet.addAll(temp);
                    }
                }
            }
            list.addAll(listSet);
        }
    }
}
