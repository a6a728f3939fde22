// Stand-in for OkGo's Progress: the state of one download, persisted by DownloadManager.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {
    public static final int NONE = 0, WAITING = 1, LOADING = 2, PAUSE = 3, ERROR = 4, FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String fileName;
    public int status = NONE;
    public int priority;
    public float fraction;
    public long currentSize;
    public long totalSize = -1;
    public Serializable extra1;
    public Serializable extra2;
    public transient Throwable exception;
}
