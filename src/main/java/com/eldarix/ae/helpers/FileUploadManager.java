package com.eldarix.ae.helpers;

import java.util.ArrayList;

/**
 * Holds the threads uploading a screen's files, so that a request that refers to the files can
 * wait for them first.
 */
public class FileUploadManager {

    private static final String TAG = "ae.FileUploadManager";

    private final ArrayList<Thread> mUploadThreads = new ArrayList<>();

    /**
     * Blocks until every upload thread held has ended.
     */
    public void waitForFilesToUpload() {
        ArrayList<Thread> threads;
        synchronized (mUploadThreads) {
            threads = new ArrayList<>(mUploadThreads);
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.e(TAG, "waiting for uploads interrupted", e);
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
