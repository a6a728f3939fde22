/*
 * Checks the server for a newer app version and asks the user to update or install. update() loads
 * the stored "shareVersion", then requests VERSION_UPDATE with type Android. The success callback
 * forwards the raw body through a Handler message, so parsing and dialogs run on the thread whose
 * looper created this object. A differing versionName with a non-empty download URL first offers
 * to install an existing Ebook.apk, else asks to download it. The downloadUrl field is set in the
 * handler before updateApk reads it.
 */
package com.talnetec.book.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnetec.book.bean.VersionUpdateBean;
import com.talnetec.book.service.UpdateService;
import com.talnetec.book.tool.web.CallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateVersion {

    private final int VERSION_UPDATE = 0xff;
    private String versionCodeLocal;
    Context context;
    private String downloadUrl;
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VERSION_UPDATE) {
                String str = msg.getData().getString("versionUpdate");
                Gson gson = new Gson();
                VersionUpdateBean versionUpdateBean = gson.fromJson(str, VersionUpdateBean.class);
                VersionUpdateBean.DataBean dataBean = versionUpdateBean.getData();
                if (versionUpdateBean.getData()==null) {
                    return;
                }
                downloadUrl = dataBean.getDownloadUrl();
                // Only an unequal version name counts as an update; there is no ordering
                // comparison, so any mismatch prompts. An empty local version or URL skips the
                // check.
                if (!TextUtils.isEmpty(versionCodeLocal) && !TextUtils.isEmpty(downloadUrl))
                    if (!versionCodeLocal.equals(versionUpdateBean.getData().getVersionName())) {
                    //当前有下载完成了的安装包则提醒安装
                    if (dealApkDownComplete()) return;

                    XMDialog.showDialog("更新提示", "您好检测到新的版本，是否更新到最新版本", new XMDialog.DialogResult() {
                           @Override
                           public void clickResult(int clickType) {
                               if (clickType == XMDialog.CLICK_SURE) {
                                   // Confirming starts the download service. Declining when the
                                   // data's isMust() is set closes all activities through
                                   // ActivityControl.finishAll(), which forces the update.
                                   updateApk();
                               } else if (dataBean.isMust()) {
                                   //强制更新
                                   ActivityControl.finishAll();
                               }
                           }
                       }
                    );
                }
            }
        }
    };

    /**
     * Offers installation when Ebook.apk exists under FilePath.getAppRoute() and the stored
     * isComplete check passes. It returns true so the caller skips the download prompt.
     */
    private boolean dealApkDownComplete() {
        String fileName = FilePath.getAppRoute() + File.separator + "Ebook.apk";
        File file = new File(fileName);
        if (file.exists() && ShareData.getStrData("isComplete") != null) {
            XMDialog.showDialog("更新提示", "您好，新的安卓包已经下载完成，是否立即安装？", new XMDialog.DialogResult() {
                @Override
                public void clickResult(int clickType) {
                    if (clickType == XMDialog.CLICK_SURE) {
                        UtilTool.installApk(context, fileName);
                    }
                }
            });
            return true;
        }
        return false;
    }

    public UpdateVersion(Context context) {
        this.context = context;
    }

    public void update() {

        versionCodeLocal = ShareData.getStrData("shareVersion");
        getVersionData();

    }


    private void getVersionData() {
        Map<String, Object> datas = new HashMap<>();
        datas.put("type", "Android");
        WebService.doRequest(WebService.GET, WebInterface.VERSION_UPDATE, datas, new CallBack() {
            @Override
            public void success(String responseBody) {
                Message message = new Message();
                message.what = VERSION_UPDATE;
                Bundle bundle = new Bundle();
                bundle.putString("versionUpdate", responseBody);
                message.setData(bundle);
                handle.sendMessage(message);
            }

            @Override
            public void success(int code, String msg, String data) {

            }

            @Override
            public void error(String str) {

            }
        });

    }

    private void updateApk() {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("url", downloadUrl);
        context.startService(intent);
    }


}
