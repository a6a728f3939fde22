// Stand-in for OkServer's DownloadTask: downloads one URL over HttpURLConnection into folder + fileName (resuming
// with a Range request), persists its Progress row and reports to its listeners on the main thread.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask implements Runnable, Comparable<DownloadTask> {
    private static final int START = 0, PROGRESS = 1, ERROR = 2, FINISH = 3, REMOVE = 4;

    public Progress progress;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private final Object runLock = new Object();
    private volatile int gen;
    private volatile boolean saved;

    public DownloadTask(String tag, String url, String folder) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = url;
        progress.folder = folder;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
        saved = true;
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask extra2(Serializable extra2) {
        progress.extra2 = extra2;
        return this;
    }

    /**
     * Here fileName must be set before the task starts or restarts, since file() joins folder and
     * fileName; the library can instead take the name from the server's response.
     */
    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        saved = true;
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    public void start() {
        synchronized (this) {
            int s = progress.status;
            if (s == Progress.WAITING || s == Progress.LOADING) return;
            if (s == Progress.FINISH && file().exists()) {
                post(FINISH);
                return;
            }
            if (s == Progress.FINISH) progress.currentSize = 0;
            progress.status = Progress.WAITING;
            progress.exception = null;
        }
        persist();
        post(PROGRESS);
        OkDownload.getInstance().getThreadPool().execute(this);
    }

    public void pause() {
        synchronized (this) {
            if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) return;
            gen++;
            progress.status = Progress.PAUSE;
        }
        OkDownload.getInstance().getThreadPool().remove(this);
        persist();
        post(PROGRESS);
    }

    public void restart() {
        synchronized (this) {
            gen++;
            progress.status = Progress.NONE;
            progress.currentSize = 0;
            progress.fraction = 0;
        }
        OkDownload.getInstance().getThreadPool().remove(this);
        file().delete();
        start();
    }

    public DownloadTask remove(boolean deleteFile) {
        synchronized (this) {
            gen++;
            saved = false;
            progress.status = Progress.NONE;
            progress.currentSize = 0;
            progress.fraction = 0;
        }
        OkDownload.getInstance().getThreadPool().remove(this);
        OkDownload.getInstance().removeTask(this);
        DownloadManager.getInstance().delete(progress.tag);
        if (deleteFile) file().delete();
        post(REMOVE);
        synchronized (listeners) {
            listeners.clear();
        }
        return this;
    }

    @Override
    public int compareTo(DownloadTask o) {
        return Integer.compare(o.progress.priority, progress.priority);
    }

    @Override
    public void run() {
        synchronized (runLock) {
            int my;
            synchronized (this) {
                if (progress.status != Progress.WAITING) return;
                my = gen;
                progress.status = Progress.LOADING;
            }
            post(START);
            post(PROGRESS);
            download(my);
        }
    }

    private void download(int my) {
        File file = file();
        HttpURLConnection c = null;
        try {
            file.getParentFile().mkdirs();
            long done = progress.currentSize > 0 && file.exists() ? file.length() : 0;
            // A plain HttpURLConnection with only the URL and an optional Range header, whereas
            // the library sends the OkGo request with its own headers and parameters.
            c = (HttpURLConnection) new URL(progress.url).openConnection();
            if (done > 0) c.setRequestProperty("Range", "bytes=" + done + "-");
            int code = c.getResponseCode();
            if (code != 200 && code != 206) throw new IOException("HTTP " + code + " for " + progress.url);
            if (code == 200) done = 0;
            long length = c.getContentLengthLong();
            progress.totalSize = length < 0 ? -1 : done + length;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buf = new byte[8192];
                long last = 0;
                int n;
                while (my == gen && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    progress.currentSize = done;
                    if (progress.totalSize > 0) progress.fraction = (float) done / progress.totalSize;
                    long now = System.currentTimeMillis();
                    if (now - last >= 300) {
                        last = now;
                        post(PROGRESS);
                    }
                }
            }
            synchronized (this) {
                if (my != gen) {
                    if (progress.status == Progress.PAUSE) persist();
                    return;
                }
                progress.status = Progress.FINISH;
                progress.fraction = 1;
            }
            persist();
            post(PROGRESS);
            post(FINISH);
        } catch (Exception e) {
            synchronized (this) {
                if (my != gen) return;
                progress.status = Progress.ERROR;
                progress.exception = e;
            }
            persist();
            post(PROGRESS);
            post(ERROR);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    private File file() {
        return new File(progress.folder, progress.fileName);
    }

    private void persist() {
        if (saved) DownloadManager.getInstance().replace(progress);
    }

    private void post(int what) {
        final List<DownloadListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners.values());
        }
        final File file = file();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DownloadListener l : list) {
                switch (what) {
                    case START: l.onStart(progress); break;
                    case PROGRESS: l.onProgress(progress); break;
                    case ERROR: l.onError(progress); break;
                    case FINISH: l.onFinish(file, progress); break;
                    default: l.onRemove(progress); break;
                }
            }
        });
    }
}
