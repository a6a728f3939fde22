/*
 * Profile screen: initData shows the cached name and photo from ShareData at once. getPersonal
 * then fetches MY_DATA, refreshes those views and writes the name, member state, videoFun and
 * photo URL back to ShareData. Each row opens a child screen with request code 1, or the system
 * content picker with PICK_PHOTO. onActivityResult copies a picked image into the cache directory
 * and uploads it, which reloads the profile; any other child returning result 0 also triggers a
 * reload.
 */
package com.talnetec.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.bean.User;
import com.talnetec.book.tool.ImageUtil;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.talnetec.book.view.CircleImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料: the MY_DATA user, head photo upload (UPLOAD_PHOTO) and the rows that open the
 * nickname, password, phone and unbind screens. Always returns result 0 to UserActivity.
 */
public class PersonalActivity extends BaseActivity {

    /**
     * Differs from the request code 1 used for every other child, so onActivityResult can tell the
     * picker's result apart.
     */
    private static final int PICK_PHOTO = 3;
    private CircleImage ciHead;
    private TextView tvName;
    private TextView tvPhone;
    /**
     * Starts empty, so tapping the phone row before MY_DATA answers passes "" to
     * BindPhoneActivity.
     */
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_personal);
        setTitle(getString(R.string.PAGE_PERSONAL_TITLE));
        ciHead = findViewById(R.id.ci_head);
        tvName = findViewById(R.id.tv_name);
        tvPhone = findViewById(R.id.tv_phone);
        registerBtn(findViewById(R.id.rl_head), findViewById(R.id.rl_name), findViewById(R.id.rl_password),
                findViewById(R.id.rl_phone), findViewById(R.id.rl_wechat), findViewById(R.id.rl_qq),
                findViewById(R.id.rl_alipay));
        // Set during initView, before any user action, so the result is already in place whenever
        // the screen finishes.
        setResult(0);
    }

    @Override
    protected void initData() {
        tvName.setText(ShareData.getStrData("name"));
        // Loading is skipped while no photo URL is cached; getPersonal may fill one in later.
        if (!TextUtils.isEmpty(ShareData.getStrData("photo"))) {
            ImageUtil.loadPhotoImage(this, ShareData.getStrData("photo"), ciHead);
        }
        getPersonal();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_head:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_PHOTO);
                break;
            case R.id.rl_name:
                startActivityForResult(new Intent(this, ModifyUserNameActivity.class), 1);
                break;
            case R.id.rl_password:
                startActivityForResult(new Intent(this, ModifyPasswordActivity.class), 1);
                break;
            case R.id.rl_phone:
                Intent bind = new Intent(this, BindPhoneActivity.class);
                bind.putExtra("phone", phone);
                startActivityForResult(bind, 1);
                break;
            case R.id.rl_wechat:
                unBind(0);
                break;
            case R.id.rl_qq:
                unBind(1);
                break;
            case R.id.rl_alipay:
                unBind(2);
                break;
        }
    }

    /**
     * Opens UnBindActivity with an int extra "flag" naming the account row: 0 from rl_wechat, 1
     * from rl_qq, 2 from rl_alipay.
     */
    private void unBind(int flag) {
        Intent intent = new Intent(this, UnBindActivity.class);
        intent.putExtra("flag", flag);
        startActivityForResult(intent, 1);
    }

    /**
     * Posts the token to MY_DATA. The callback ignores non-zero codes and empty data, so the views
     * keep their cached values when the request fails.
     */
    public void getPersonal() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", ShareData.getStrData("token"));
        WebService.doRequest(WebService.POST, WebInterface.MY_DATA, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                if (code != 0 || TextUtils.isEmpty(result)) {
                    return;
                }
                User user = JSONObject.parseObject(result, User.class);
                // A null phone becomes "", so neither the TextView nor the BindPhoneActivity extra
                // gets null.
                phone = user.getPhone() == null ? "" : user.getPhone();
                ShareData.addStrData("name", user.getName());
                // Stored as text through string concatenation; VipActivity treats the text "1" as
                // a member.
                ShareData.addStrData("associator", user.getAssociator() + "");
                ShareData.addStrData("videoFun", user.getVideoFun() + "");
                tvName.setText(user.getName());
                tvPhone.setText(phone);
                if (!TextUtils.isEmpty(user.getPhoto())) {
                    // The server sends a relative path, which is prefixed with the image host
                    // before it is cached and loaded.
                    ShareData.addStrData("photo", "http://book-oss.example/" + user.getPhoto());
                    ImageUtil.loadPhotoImage(PersonalActivity.this, ShareData.getStrData("photo"), ciHead);
                }
            }
        });
    }

    /**
     * Sends the copied file as the multipart field "file" along with the token. On code 0 it
     * reloads the profile, so the new photo URL comes from MY_DATA; otherwise it shows the server
     * message.
     */
    private void upload(File file) {
        Map<String, String> map = new HashMap<>();
        map.put("token", ShareData.getStrData("token"));
        // uploadForm calls back on its pool thread.
        WebService.uploadForm(WebInterface.UPLOAD_PHOTO, map, "file", file, file.getName(), new BaseHandlerCallBack() {
            @Override
            public void success(final int code, final String msg, String result) {
                // Switches back to the main thread before touching views or starting the next
                // request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            getPersonal();
                        } else {
                            T.showShort(msg);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO) {
            // A cancelled picker, or a result without a Uri, does nothing.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // Always the same cache file, so each pick overwrites the previous copy.
                File file = new File(getCacheDir(), "head.jpg");
                // try-with-resources closes both streams; a read or write failure prints the trace
                // and returns before upload is called.
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[4096];
                    int n;
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                upload(file);
            }
        } else if (resultCode == 0) {
            getPersonal();
        }
    }
}
