/*
 * Loads albums from the server and shows them in a list that can be pulled to refresh, filtered as
 * the user types, and opened only after login and a play-right check. onCreate registers with
 * EventBus and builds the view once, and onCreateView only hands back that prebuilt view.
 * getListData posts the request, and on success it replaces album and rebuilds the adapter through
 * initList. The text filter and the delete button act through baseBean, so they change nothing
 * until a first load succeeds. A PayForBean event re-reads the user's videoFun flag through
 * getPersonal and rebuilds the list so the lock icons match it.
 */
package com.talnetec.book.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.activity.LoginActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseFragment;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.Album;
import com.talnetec.book.bean.AlbumBean;
import com.talnetec.book.bean.PayForBean;
import com.talnetec.book.bean.User;
import com.talnetec.book.tool.ImageUtil;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.talnetec.book.view.DialogOpenPay;
import com.talnetec.book.view.DialogTiShi;
import com.talnetec.book.wxapi.alipay.AlipayMoney;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchMusicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private ListView lvAlbum;
    ImageView imDelete;
    EditText etPhone;
    /**
     * Adapter for lvAlbum; it stays null until the first successful load and is replaced by a new
     * instance on every initList call.
     */
    BaseBean baseBean;
    private View view;
    private HomeActivity activity;
    private SwipeRefreshLayout fresh;

    private boolean canPlay = false;//是否可以播放相关视频

    /**
     * The full, unfiltered list from the last successful load; search results are built from it
     * and never written back into it.
     */
    List<Album> album = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Never inflates anything here; the view must already exist from onCreate, or this returns
        // null.
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // view is only null the first time, so initView and initData run once per instance;
        // initView must come first because getListData touches fresh, which setRefreshData finds.
        if (view == null) {
            activity = (HomeActivity) getActivity();
            initView();
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show; when the activity's whichFrag is 1 the list is fetched
        // again, otherwise the list view stays hidden until initList makes it visible.
        if (activity.whichFrag == 1) {
            initData();
        } else {
            lvAlbum.setVisibility(View.GONE);
        }
    }

    private void initView() {
        View view = View.inflate(activity, R.layout.frag_search, null);
        lvAlbum = view.findViewById(R.id.lv_album);
        imDelete = view.findViewById(R.id.im_delete);
        etPhone = view.findViewById(R.id.et_phone);
        ImageView ivBack = view.findViewById(R.id.iv_return);
        lvAlbum.setOnItemClickListener(this);
        registerBtn(ivBack, imDelete);
        // Stored before setRefreshData, which looks up fresh through this field.
        this.view = view;
        setRefreshData();
        //搜索文本
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
                // Empty text shows the whole album list; otherwise the match is a case-sensitive
                // substring test on the album name, so "ab" matches "Tab" but not "AB".
                List<Album> list = new ArrayList<>();
                if (TextUtils.isEmpty(str)) {
                    list = album;
                    imDelete.setVisibility(View.GONE);
                } else {
                    imDelete.setVisibility(View.VISIBLE);
                    for (Album audio : album) {
                        if (audio.getAlbumName().contains(str)) {
                            list.add(audio);
                        }
                    }
                }
                if (baseBean != null) {
                    baseBean.refreshData(list);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        //键盘事件
        etPhone.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //监听删除键
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    Log.d("sds", "sds");
                }
                // Returning false leaves the key unconsumed, so the delete key still erases text.
                return false;
            }
        });
    }

    public void initData() {
        getListData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.im_delete:
                // Setting empty text also fires onTextChanged, which hides the delete icon.
                etPhone.setText("");
                if (baseBean != null) {
                    baseBean.refreshData(album);
                }
                break;
            case R.id.iv_return:
                activity.showFragment(0);
                break;
        }
    }

    //设置刷新控件
    private void setRefreshData() {
        fresh = view.findViewById(R.id.fresh);
        fresh.setColorSchemeResources(R.color.bac_531a18, R.color.bac_541A18, R.color.txt_833B0B);
        fresh.setOnRefreshListener(this);
    }

    /**
     * 专辑接口
     */
    public void getListData() {
        Map<String, Object> map = new HashMap<>();
        //将当前页码换算为分类ID
        int classifyId = activity.getPageNumber();
        switch (classifyId) {
            case 0:
                classifyId = 7;
                break;
            case 2:
                classifyId = 3;
                break;
            case 3:
                classifyId = 2;
                break;
        }
        map.put("classifyId", classifyId);
        // The spinner starts here for both pull-to-refresh and direct calls; each callback stops
        // it only while the layout is shown.
        fresh.setRefreshing(true);
        WebService.doRequest(WebService.POST, WebInterface.ABLUM, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String response) {
                if (fresh.isShown()) {
                    fresh.setRefreshing(false);
                }
                AlbumBean albumBean = JSONObject.parseObject(response, AlbumBean.class);
                // A reply without the list keeps the albums shown.
                if (albumBean == null || albumBean.getAlbumList() == null) {
                    return;
                }
                album = albumBean.getAlbumList();
                // The new adapter holds every album, so text still in the search field is not
                // reapplied to it.
                initList(album);
            }

            @Override
            public void error(String msg) {
                super.error(msg);
                activity.runOnUiThread(() -> {
                    if (fresh.isShown()) {
                        fresh.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * No threadMode is given, so this runs on whichever thread posts the PayForBean.
     */
    @Subscribe
    public void onEventMainThread(PayForBean payForBean) {
        getPersonal();
    }

    public void getPersonal() {
        Map<String, Object> map = new HashMap<>();
        final String token = ShareData.getStrData("token");
        map.put("token", token);
        WebService.doRequest(WebService.POST, WebInterface.MY_DATA, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String response) {
                User user = JSONObject.parseObject(response, User.class);
                // Saved as a string so initList can read it back; only the value "1" unlocks
                // playback there.
                ShareData.addStrData("videoFun", user.getVideoFun() + "");
                initList(album);
            }
        });
    }

    private void initList(List<Album> temp) {
        final String videoFun = ShareData.getStrData("videoFun");
        // Any stored value other than exactly "1", including an empty or missing one, locks every
        // row.
        canPlay = !TextUtils.isEmpty(videoFun) && videoFun.equals("1");

        // A fresh adapter on every call, so later filter refreshes go to the newest one.
        baseBean = new BaseBean<Album>(activity, temp, R.layout.item_album) {
            @Override
            public void setData(BaseViewHolder vh, Album album, int position) {
                ImageView ivHead = (ImageView) vh.getView(R.id.iv_head);
                ImageView ivLock = (ImageView) vh.getView(R.id.iv_lock);
                TextView tvTitle = (TextView) vh.getView(R.id.tv_title);
                TextView tvDes = (TextView) vh.getView(R.id.tv_des);
                ImageUtil.loadImage(activity, "http://media.example/" + album.getAlbumPic(), ivHead);

                // The lock icon is the same for every row, taken from canPlay as it was when the
                // adapter was built.
                if (canPlay) {
                    ivLock.setVisibility(View.GONE);
                } else {
                    ivLock.setVisibility(View.VISIBLE);
                }

                tvTitle.setText(album.getAlbumName());
                tvDes.setText(album.getContent());
            }
        };
        lvAlbum.setAdapter(baseBean);
        lvAlbum.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        getListData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read from the adapter, so position refers to the list as currently filtered.
        Album album = (Album) parent.getAdapter().getItem(position);
        String token = ShareData.getStrData("token");

        // Three outcomes: without a token a login prompt appears; with a token but no play right a
        // rights prompt leads to the pay dialog; otherwise the album id is left on the activity
        // before it switches to fragment 2.
        if (TextUtils.isEmpty(token)) {
            DialogTiShi.showDialog(activity,
                    getString(R.string.COMMON_NOTICE_NEED_LOGIN),
                    true,
                    getString(R.string.COMMON_LOGIN), () -> {
                        startActivity(LoginActivity.class);
                    });
        } else {
            if (canPlay) {
                if (album != null) {
                    activity.intentAlbumId = album.getId();
                    activity.showFragment(2);
                }
            } else {
                DialogTiShi.showDialog(activity,
                        getString(R.string.COMMON_NOTICE_VOICE_RIGHTS),
                        true,
                        getString(R.string.COMMON_OPEN), () -> {
                            DialogOpenPay.showDialog(activity, "¥ 30.00", new DialogOpenPay.PayListener() {
                                @Override
                                public void wechatPay() {
                                    // The two pay choices differ only in the second argument given
                                    // to AlipayMoney, 0 here and 1 below.
                                    new AlipayMoney(activity, 0, WebInterface.BUY_AUDIO);
                                }

                                @Override
                                public void aliPay() {
                                    new AlipayMoney(activity, 1, WebInterface.BUY_AUDIO);
                                }
                            });

                        });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onCreate, so unregistered when the fragment itself goes.
        EventBus.getDefault().unregister(this);
    }
}
