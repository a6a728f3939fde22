// Stand-in for OkServer's OkDownload: the process-wide download folder, thread pool and task map.
package com.lzy.okserver;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OkDownload {
    private static final OkDownload instance = new OkDownload();
    private final Map<String, DownloadTask> taskMap = Collections.synchronizedMap(new LinkedHashMap<>());
    private final XExecutor threadPool = new XExecutor();
    /**
     * Null until setFolder is called, whereas the library starts with a download folder on
     * external storage; request copies whatever folder is set when the task is created.
     */
    private String folder;

    public static OkDownload getInstance() {
        return instance;
    }

    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public String getFolder() {
        return folder;
    }

    public XExecutor getThreadPool() {
        return threadPool;
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.addOnAllTaskEndListener(listener);
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.removeOnAllTaskEndListener(listener);
    }

    public static DownloadTask request(String tag, GetRequest<File> request) {
        synchronized (instance.taskMap) {
            DownloadTask task = instance.taskMap.get(tag);
            if (task == null) {
                // Only the URL is kept, whereas the real task holds the whole request.
                task = new DownloadTask(tag, request.getUrl(), instance.folder);
                instance.taskMap.put(tag, task);
            }
            return task;
        }
    }

    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        synchronized (instance.taskMap) {
            for (Progress progress : progressList) {
                DownloadTask task = instance.taskMap.get(progress.tag);
                if (task == null) {
                    task = new DownloadTask(progress);
                    instance.taskMap.put(progress.tag, task);
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    public DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public void removeTask(DownloadTask task) {
        taskMap.remove(task.progress.tag, task);
    }
}
