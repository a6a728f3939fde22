/*
 * Static helpers built on the application context held in a static field: toasts, resource
 * lookups, chunked logging and starting an activity with string extras. toast() posts to the main
 * looper, so it can be called from any thread, while the showX methods call Toast directly.
 * startActivity launches from whatever ActivityControl reports as current and does nothing when
 * that is null.
 */
package com.talnetec.book.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talnetec.book.application.BookApplication;

public class T {

    @SuppressLint("StaticFieldLeak")
    public static Context context = BookApplication.getInstance();

    // don't new me
    private T() {
    }

    /**
     * short time display
     *
     * @param msg toast msg
     */
    public static void showShort(CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * long time display
     *
     * @param msg toast msg
     */
    public static void showLong(CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * customize display
     *
     * @param msg toast msg
     */
    public static void show(CharSequence msg, int len) {
        Toast.makeText(context, msg, len).show();
    }

    /**
     * Splits long messages into 2000-character pieces under the tag "collectLog". A 4500-character
     * message logs [0,2000), [2000,4000) and [4000,4500).
     */
    public static void log(String msg) {
        //解决控制台log不能打印超过无限长文本文
        int maxLogSize = 2000;
        if (msg.length() > maxLogSize) {
            for (int start = 0; start < msg.length(); start += maxLogSize) {
                int end = start + maxLogSize;
                if (end < msg.length()) {
                    Log.v("collectLog", msg.substring(start, end));
                } else {
                    Log.v("collectLog", msg.substring(start, msg.length()));
                }
            }
        } else {
            Log.v("collectLog", msg);
        }

    }

    /**
     * Wraps showShort in a Handler bound to the main looper, so worker threads such as network
     * callbacks can show a toast.
     */
    public static void toast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T.showShort(msg);
            }
        });
    }

    public static String getStringById(int id) {
        return context.getResources().getString(id);
    }

    public static int getColorById(int id) {
        return context.getResources().getColor(id);
    }


    /**
     * 启动Activity
     *
     * @param clazz 需要启动的Activity
     * @param str   成对传入的 key, value 参数
     */
    public static void startActivity(Class clazz, String... str) {
        Activity activity = ActivityControl.getCurrentActivity();
        if (activity!=null) {
            Intent intent = new Intent();
            intent.setClass(activity, clazz);
            for (int i = 0; i < str.length; i += 2) {
                intent.putExtra(str[i], str[i + 1]);
            }
            activity.startActivity(intent);
        }
    }


}
