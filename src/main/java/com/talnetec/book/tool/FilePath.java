package com.talnetec.book.tool;

import android.os.Environment;

import com.talnetec.book.application.BookApplication;

import java.io.File;

public class FilePath {

    /** Folder the update APK is downloaded into (the app's external Download folder); "" if there is none. */
    public static String getAppRoute() {
        File dir = BookApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir is null when shared storage is unavailable, so callers get "".
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
