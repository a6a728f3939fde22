/*
 * Downloads an APK update on a worker thread, shows its progress in a notification, and then
 * offers the file for install. onStartCommand builds the notification (with a channel on Android O
 * and later) and a handler on the calling thread's looper, then starts downFile. The download
 * thread never touches the views itself; it posts what-codes 3 (progress), 4 (done), 0 (message
 * text) and 2 (abort) to UploadHandler. The handler updates the shared RemoteViews and
 * notification, stops the service, and passes the file to UtilTool.installApk only if its
 * signature matches the installed app's.
 */
package com.talnetec.book.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.talnetec.book.R;
import com.talnetec.book.tool.FilePath;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.UtilTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 *  <p>
 *  升级服务
 */
public class UpdateService  extends Service {
    /**
     * Shared by every update; the handler edits it and reattaches it to notification before each
     * notify.
     */
    private RemoteViews views;
    private NotificationManager notificationManager;

    /**
     * Created in onStartCommand before downFile starts, since the download thread posts to it from
     * its first step.
     */
    private UploadHandler uploadHandler;
    private Notification notification;
    /**
     * Holds the last percentage shown; the download thread writes it, and the handler resets it to
     * 0 on abort.
     */
    private int download_percent = 0;


    @Override
    public int onStartCommand(  Intent intent,  int flags,  int startId) {
        //初始化通知
        notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        views = new RemoteViews(getPackageName(), R.layout.notification_update);
        // On Android O and later a notification must name an existing channel, so the channel is
        // created first; low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("com.talnetec.book", "PUSH_NOTIFY_NAME"
                    , NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            // The id passed to setChannelId must match the channel created just above.
            notification = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.notice))
                    .setTicker(getString(R.string.app_name) + " " + getString(R.string.software_updates))
                    .setContent(views)
                    .setChannelId("com.talnetec.book")
                    .setSmallIcon(R.mipmap.ic_logo)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(this).setContentTitle("通知")
                    .setSmallIcon(R.mipmap.ic_logo)//设置标题图标
                    .setContent(views)//设置进度内容
                    .setOngoing(true).build();
        }
        // onStartCommand runs on the main thread, so myLooper() is the main looper and
        // handleMessage updates the views there.
        uploadHandler = new UploadHandler(Looper.myLooper(), UpdateService.this);
        // A null intent carries no URL, so notification 1234 is cleared and the service stops
        // instead of downloading.
        if (intent == null) {
            notificationManager.cancel(1234);
            this.stopSelf();
        }else{
            //下载文件
            String url = intent.getStringExtra("url");
            downFile(url);
        }
        // The default return value lets the system restart a killed service with a null intent,
        // which the branch above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        //服务销毁
        super.onDestroy();
    }

    @Override
    public IBinder onBind(  Intent intent) {
        return null;
    }

    /**
     * Returns true only when the archive parses, declares this app's package name and carries a
     * signature array equal to the installed package's; any missing piece or a failed lookup
     * yields false.
     */
    private boolean hasSameSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Nothing is downloaded unless external storage is mounted; any IOException ends in the
     * message-then-abort pair posted in the catch block.
     */
    private void downFile(final String url) {
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    //SD卡是否存在
                    String sdCardExist = Environment.getExternalStorageState();
                    if (sdCardExist.equals(Environment.MEDIA_MOUNTED)) {
                        // 下载路径
                        String path = FilePath.getAppRoute();
                        File file = new File(path);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        if( TextUtils.isEmpty(path)){
                            return ;
                        }
                        URL downloadUrl = new URL(url);
                        conn = (HttpURLConnection) downloadUrl.openConnection();
                        conn.connect();
                        // 服务器端返回的数据的长度
                        int length = conn.getContentLength();

                        input = conn.getInputStream();
                        // Every download overwrites the same Ebook.apk, and case 4 rebuilds that
                        // same path for the install.
                        File apkFile = new File(path, "Ebook.apk");//保存路径与文件名
                        output = new FileOutputStream(apkFile);

                        DecimalFormat df = new DecimalFormat("0.00");
                        float fz = length / 1024f / 1024f;
                        String num = df.format(fz);
                        String zongLength = num + "MB";

                        byte data[] = new byte[1024];
                        // Shows the notification at the current download_percent before the first
                        // read.
                        uploadHandler.sendEmptyMessage(3);
                        int readLength = 0;// 记录当前下载了多少个数据
                        while (true) {
                            int count = input.read(data);// count返回的是本次共读取的数据量
                            readLength += count;
                            fz = readLength / 1024f / 1024f;// 当前下载的文件的大小
                            String nowLength = df.format(fz) + "MB";

                            // Percent of bytes read so far; for example, 1,572,864 of 5,242,880
                            // bytes gives 30.
                            int percent_nun = (int) (((double) readLength / length)*100);
                            // Throttles notify calls to rises of at least 3 points; from 30, the
                            // next update comes at 33 or higher.
                            if(( percent_nun - download_percent )>=3){
                                download_percent = percent_nun;
                                uploadHandler.sendEmptyMessage(3);
                            }
                            // read returns -1 at end of stream, so a non-positive count posts
                            // completion, closes both streams and leaves the loop.
                            if (count > 0) {
                                output.write(data, 0, count);
                            } else {
                                uploadHandler.sendEmptyMessage(4);
                                // 下载完成后关闭流
                                output.close();
                                input.close();
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed download is told, and its notification goes with the service.
                    uploadHandler.obtainMessage(0, getString(R.string.COMMON_NETWORK_ERROR)).sendToTarget();
                    uploadHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }


    /**
     * Runs on the looper it is given and, after onStartCommand, is the only place where the views
     * and notification change.
     */
    class UploadHandler extends Handler {
        private Context context;
        public UploadHandler(Looper looper,  Context context) {
            super(looper);
            this.context=context;
        }
        @Override
        public void handleMessage(  Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    T.showShort(msg.obj.toString());
                    break;
                case 2:
                    // Resetting the percent lets a later download count from zero.
                    download_percent=0;
                    notificationManager.cancel(1234);
                    UpdateService.this.stopSelf();
                    break;
                case 3:
                    views.setTextViewText(R.id.tv_upload, T.getStringById(R.string.have_down) +download_percent + "%");
                    views.setProgressBar(R.id.pb_upload, 100, download_percent, false);
                    // The edited views are reassigned to contentView so that notify shows the new
                    // text and progress bar.
                    notification.contentView = views;
                    notificationManager.notify(1234, notification);
                    break;
                case 4:
                    // Records the finished download in ShareData before any install step.
                    ShareData.addStrData("isComplete","yes");
                    views.setTextViewText(R.id.tv_upload, getString(R.string.install_apk));
                    views.setViewVisibility(R.id.pb_upload, View.GONE);
                    notification.contentView = views;
                    // The notification is cancelled and the service stopped before the install;
                    // the file path is rebuilt from FilePath rather than carried in the message.
                    notificationManager.cancel(1234);
                    UpdateService.this.stopSelf();
                    String apkPath = FilePath.getAppRoute() + File.separator + "Ebook.apk";
                    // An archive whose signature differs from the installed app is never handed to
                    // the installer.
                    if (hasSameSignature(apkPath)) {
                        UtilTool.installApk(context, apkPath);
                    }
                    break;
            }
        }
    }
}
