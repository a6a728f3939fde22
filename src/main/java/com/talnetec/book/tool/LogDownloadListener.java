/*
 * Writes each download event's Progress to the log through T.log, and does nothing else.
 */
package com.talnetec.book.tool;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

/** Download listener that only logs; registered under the tag "LogDownloadListener". */
public class LogDownloadListener extends DownloadListener {

    public LogDownloadListener() {
        // The tag passed to the super constructor names this listener so it can be registered and
        // removed under that key.
        super("LogDownloadListener");
    }

    @Override
    public void onStart(Progress progress) {
        T.log("onStart: " + progress);
    }

    @Override
    public void onProgress(Progress progress) {
        T.log("onProgress: " + progress);
    }

    @Override
    public void onError(Progress progress) {
        T.log("onError: " + progress);
    }

    @Override
    public void onFinish(File file, Progress progress) {
        // Only the progress is logged; the finished file is neither opened nor moved here.
        T.log("onFinish: " + progress);
    }

    @Override
    public void onRemove(Progress progress) {
        T.log("onRemove: " + progress);
    }
}
