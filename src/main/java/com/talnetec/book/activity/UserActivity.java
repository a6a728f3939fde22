/*
 * Builds the "mine" screen: avatar and name, a menu list and a logout button, all redrawn from
 * values in ShareData. A non-empty "token" means logged in. initUser picks one of three menus from
 * the login state and the "associator" and "videoFun" flags. The list items are the icon resource
 * ids themselves, so onItemClick dispatches by icon rather than by position. The screen is redrawn
 * when it resumes, when a PayForBean event triggers getPersonal, after a confirmed logout, and
 * when a started activity returns result 0. EventBus registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.talnetec.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.PayForBean;
import com.talnetec.book.bean.User;
import com.talnetec.book.tool.ImageUtil;
import com.talnetec.book.tool.MyDataCleanManager;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.talnetec.book.view.CircleImage;
import com.talnetec.book.view.ExpandListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ExpandListView lvUser;
    private CircleImage ciHead;
    private Button btExit;
    private TextView tvName;
    private ImageView ivMessage;
    /**
     * Kept so that clearing the cache can call notifyDataSetChanged and redraw the size label.
     */
    private BaseBean baseBean;
    /**
     * imgIds and txtIds are parallel arrays: index i gives one row's icon and label, so their
     * lengths must match.
     */
    private Integer[] imgIds;
    private int[] txtIds;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        statusBarNull();
        setContentView(R.layout.activity_user);
        lvUser = findViewById(R.id.lv_user);
        ciHead = findViewById(R.id.ci_head);
        btExit = findViewById(R.id.bt_exit);
        tvName = findViewById(R.id.tv_name);
        ivMessage = findViewById(R.id.iv_message);
        ImageView ivReturn = findViewById(R.id.iv_return);
        lvUser.setOnItemClickListener(this);
        registerBtn(ciHead,btExit,ivReturn,ivMessage);
    }

    @Override
    protected void initData() {
        initUser();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ci_head:
                // Tapping the avatar opens PersonalActivity when logged in and LoginActivity
                // otherwise. Both use request code 2, and onActivityResult looks only at the
                // result code.
                if (!TextUtils.isEmpty(ShareData.getStrData("token"))) {
                    Intent intent = new Intent();
                    intent.setClass(this, PersonalActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(this, LoginActivity.class);
                    startActivityForResult(loginIntent, 2);
                }
                break;
            case R.id.iv_message:
                startActivity(MessageListActivity.class);
                break;
            case R.id.iv_return:
                finish();
                break;
            case R.id.bt_exit:
                exit();
                break;
        }
    }
    @Subscribe
    public void onEventMainThread(PayForBean bean){
        getPersonal();
    }
    public void getPersonal() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", ShareData.getStrData("token"));
        WebService.doRequest(WebService.POST, WebInterface.MY_DATA, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                // On success the stored "associator" flag is refreshed from the result and the menu
                // is rebuilt.
                if (code != 0) {
                    return;
                }
                // associator is stored as a string. For example, a value of 1 is saved as "1",
                // which initUser compares against.
                User user = JSONObject.parseObject(result, User.class);
                ShareData.addStrData("associator", user.getAssociator() + "");
                initUser();
            }
        });
    }

    private void initUser() {
        boolean isLogin = !TextUtils.isEmpty(ShareData.getStrData("token"));
        if (isLogin){
            btExit.setVisibility(View.VISIBLE);
            ivMessage.setVisibility(View.VISIBLE);
            tvName.setText(ShareData.getStrData("name"));
            String photoUrl = ShareData.getStrData("photo");
            String videoFun = ShareData.getStrData("videoFun");
            String associator = ShareData.getStrData("associator");
            if (!TextUtils.isEmpty(photoUrl)){
                ImageUtil.loadPhotoImage(this, photoUrl, ciHead);
            }
            // Members, or users with videoFun "1", get seven rows including share. Other logged-in
            // users get six rows. Logged-out users get five rows, with neither collection nor
            // share.
            if ("1".equals(associator) || "1".equals(videoFun)) {
                imgIds = new Integer[] {R.mipmap.icon_vip,R.mipmap.ic_share, R.mipmap.icon_shoucang, R.mipmap.icon_change,
                        R.mipmap.icon_help, R.mipmap.icon_delete, R.mipmap.icon_aboutus};
                txtIds = new int[]{R.string.MINE_CELL_VIP,R.string.MINE_CELL_SHARE,R.string.MINE_CELL_COLLECTION,
                        R.string.MINE_CELL_CHANGE_LANGUAGE, R.string.MINE_CELL_HELP,
                        R.string.MINE_CELL_CLEAR_CACHE, R.string.MINE_CELL_ABOUT};
            } else {
                imgIds = new Integer[] { R.mipmap.icon_vip, R.mipmap.icon_shoucang, R.mipmap.icon_change,
                        R.mipmap.icon_help,R.mipmap.icon_delete, R.mipmap.icon_aboutus};
                txtIds = new int[]{R.string.MINE_CELL_VIP,R.string.MINE_CELL_COLLECTION, R.string.MINE_CELL_CHANGE_LANGUAGE,
                        R.string.MINE_CELL_HELP,R.string.MINE_CELL_CLEAR_CACHE,R.string.MINE_CELL_ABOUT};
            }
        }else{
            btExit.setVisibility(View.GONE);
            ivMessage.setVisibility(View.GONE);
            tvName.setText(getString(R.string.MINE_NAME_REGIST));
            ciHead.setImageResource(R.mipmap.icon_morentouxiang);
            imgIds = new Integer[] { R.mipmap.icon_vip, R.mipmap.icon_change, R.mipmap.icon_help,
                    R.mipmap.icon_delete, R.mipmap.icon_aboutus};
            txtIds = new int[]{R.string.MINE_CELL_VIP,R.string.MINE_CELL_CHANGE_LANGUAGE, R.string.MINE_CELL_HELP,
                    R.string.MINE_CELL_CLEAR_CACHE,R.string.MINE_CELL_ABOUT};
        }
        // Arrays.asList wraps imgIds directly, so every list item is an icon id.
        List<Integer> listData = Arrays.asList(imgIds);

        baseBean = new BaseBean<Integer>(this, listData, R.layout.item_user) {
            @Override
            public void setData(final BaseViewHolder holder, Integer integer, int position) {
                TextView ivVip = holder.getView(R.id.iv_vip);
                ImageView ivTitle = holder.getView(R.id.iv_title);
                ImageView ivArrow = holder.getView(R.id.iv_arrow);
                TextView tvTitle = holder.getView(R.id.tv_title);
                TextView ivCache = holder.getView(R.id.iv_cache);
                // Members always get the seven-row menu (vip, share, collection, language, help,
                // clear cache, about), so position 0 is the VIP row and position 5 is clear cache.
                if(ShareData.getStrData("associator").equals("1")){
                        if(position==0){
                            ivVip.setBackground(getResources().getDrawable(R.drawable.vip_main));
                            ivVip.setTextColor(ContextCompat.getColor(UserActivity.this, R.color.bac_541A18));
                            ivVip.setVisibility(View.VISIBLE);
                        }
                        else if(position==5){
                            ivCache.setVisibility(View.VISIBLE);
                            getCacheSize(ivCache);
                        }else{
                            ivCache.setVisibility(View.GONE);
                        }
                }else{
                    // Logged-in non-members may have six or seven rows, so the clear-cache row is
                    // found by its icon rather than a fixed position.
                    if(isLogin){
                         if(position==0){
                             ivVip.setVisibility(View.VISIBLE);
                             }
                        // 缓存大小显示在"清除缓存"一行
                        if(imgIds[position]==R.mipmap.icon_delete){
                            ivCache.setVisibility(View.VISIBLE);
                            getCacheSize(ivCache);
                        }else{
                            ivCache.setVisibility(View.GONE);
                        }
                    }else{
                        // The logged-out menu is vip, language, help, clear cache, about, so clear
                        // cache sits at position 3.
                        if(position==3){
                            ivCache.setVisibility(View.VISIBLE);
                            getCacheSize(ivCache);
                        }else{
                            ivCache.setVisibility(View.GONE);
                        }
                    }
                }


                // The icon and label come from the same index in the parallel arrays.
                ivTitle.setImageResource(imgIds[position]);
                tvTitle.setText(T.getStringById(txtIds[position]));
            }
        };
        lvUser.setAdapter(baseBean);
    }

    /**
     * If getTotalCacheSize throws, the exception is printed and the label keeps its previous text.
     */
    private void getCacheSize(TextView ivCache) {
        try {
            ivCache.setText(MyDataCleanManager.getTotalCacheSize(BookApplication.getInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored login data is removed only after the server answers code 0; initUser then redraws the
     * logged-out screen.
     */
    private void exit() {
        Map<String,Object> map1 = new HashMap<>();
        map1.put("token", ShareData.getStrData("token"));
        WebService.doRequest(WebService.POST, WebInterface.EXIT, map1, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                if (code == 0) {
                    T.showShort(msg);
                    ShareData.removeStrData("token");
                    ShareData.removeStrData("name");
                    ShareData.removeStrData("photo");
                    ShareData.removeStrData("associator");
                    ShareData.removeStrData("password");
                    ShareData.removeStrData("language");
                    ShareData.removeStrData("loginType");
                    ShareData.removeStrData("videoFun");
                    initUser();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the icon resource id, so the switch below matches each row by its
        // icon.
        Integer integer = (Integer) parent.getAdapter().getItem(position);
        switch (integer){
            case R.mipmap.icon_vip:// VIP会员
                startActivity(VipActivity.class);
                break;
            case R.mipmap.ic_share:// 分享好友
                startActivity(InviteShareActivity.class);
                break;
            case R.mipmap.icon_change:// 切换语言
                startActivity(ChangeLanguageActivity.class);
                break;
            case R.mipmap.icon_shoucang:// 我的收藏
                startActivity(MyCollectionActivity.class);
                break;
            case R.mipmap.icon_help:// 帮助中心
                startActivity(HelpCenterActivity.class);
                break;
            case R.mipmap.icon_delete:// 清除缓存
                MyDataCleanManager.clearAllCache(BookApplication.getInstance());
                // Rebinding the rows makes setData recompute the cache size shown after clearing.
                baseBean.notifyDataSetChanged();
                break;
            case R.mipmap.icon_aboutus:// 关于我们
                startActivity(AboutUsActivity.class);
                break;

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is RESULT_CANCELED, so backing out of the started screen also triggers a
        // redraw, whatever the request code.
        if (resultCode == 0) {
            initUser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onResume() {
        // Calling initView again runs setContentView and looks the views up anew, and initData
        // then rebuilds the list. This way, changes made on other screens show when the user
        // returns.
        super.onResume();
        initView();
        initData();
    }

}
