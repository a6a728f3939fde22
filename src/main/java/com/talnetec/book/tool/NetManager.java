/*
 * Reports whether the active network exists and is connected, using the application context, so no
 * caller context is needed.
 */
package com.talnetec.book.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talnetec.book.application.BookApplication;

public class NetManager {

    /** Whether a network connection is available. */
    public static boolean isOpenNet() {
        ConnectivityManager manager = (ConnectivityManager) BookApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The active network info is null when there is no network, which gives false.
        return info != null && info.isConnected();
    }
}
