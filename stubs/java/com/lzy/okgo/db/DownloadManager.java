// Stand-in for OkGo's DownloadManager: the download rows, kept in memory and serialized into the app's files dir.
package com.lzy.okgo.db;

import android.app.ActivityThread;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    private static DownloadManager instance;
    private final File file;
    private Map<String, Progress> rows = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private DownloadManager(File file) {
        this.file = file;
        if (!file.exists()) return;
        // Rows live in this one serialized map file rather than the SQLite table the library uses;
        // a file that cannot be read is logged and leaves no rows.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            rows = (Map<String, Progress>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing is downloading in a fresh process: unfinished rows can be resumed.
        for (Progress p : rows.values()) {
            if (p.status == Progress.WAITING || p.status == Progress.LOADING) p.status = Progress.PAUSE;
        }
    }

    public static synchronized DownloadManager getInstance() {
        File f = new File(ActivityThread.currentApplication().getFilesDir(), "okgo_download.ser");
        if (instance == null || !instance.file.equals(f)) instance = new DownloadManager(f);
        return instance;
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<>(rows.values());
    }

    public synchronized List<Progress> getFinished() {
        List<Progress> list = new ArrayList<>();
        for (Progress p : rows.values()) if (p.status == Progress.FINISH) list.add(p);
        return list;
    }

    public synchronized List<Progress> getDownloading() {
        List<Progress> list = new ArrayList<>();
        for (Progress p : rows.values()) if (p.status != Progress.FINISH) list.add(p);
        return list;
    }

    public synchronized void replace(Progress progress) {
        rows.put(progress.tag, progress);
        write();
    }

    public synchronized void delete(String tag) {
        if (rows.remove(tag) != null) write();
    }

    private void write() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new LinkedHashMap<>(rows));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
