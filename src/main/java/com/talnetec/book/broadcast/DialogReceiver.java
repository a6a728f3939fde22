/*
 * Reacts to a broadcast whose int extra "broadcastMark" equals 4 by stopping UpdateService,
 * cancelling notification 1234 and handing Ebook.apk from the app directory to
 * UtilTool.installApk. The foreground activity comes from ActivityControl, and without one nothing
 * happens.
 */
package com.talnetec.book.broadcast;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnetec.book.service.UpdateService;
import com.talnetec.book.tool.ActivityControl;
import com.talnetec.book.tool.FilePath;
import com.talnetec.book.tool.UtilTool;

import java.io.File;

/**
 * 弹出对话框接收广播
 */
public class DialogReceiver extends BroadcastReceiver {

    private Activity curActivity;
    static DialogReceiver dialogReceiver = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stores the latest receiver instance statically on every broadcast, before any check.
        dialogReceiver = this;
        curActivity = ActivityControl.getCurrentActivity();
        // A missing extra reads as 0, so only intents that set the mark to 4 take the install
        // path.
        int broadcastMark = intent.getIntExtra("broadcastMark", 0);
        if (broadcastMark == 4 && curActivity != null) {
            //下载
            curActivity.stopService(new Intent(curActivity, UpdateService.class));
            NotificationManager manager = (NotificationManager) curActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(1234);
            UtilTool.installApk(context, FilePath.getAppRoute() + File.separator + "Ebook.apk");
        }
    }
}
