/*
 * Stand-in for the PRDownloader library (com.downloader), which no registry here serves. Written
 * from the app's calls only: download(url, dir, file).build().start(listener) fetches the URL on a
 * background thread into dir/file and reports onDownloadComplete or onError on the main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PRDownloader {

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    public static class DownloadRequest {
        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return this;
        }

        public void start(final OnDownloadListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File target = new File(dirPath, fileName);
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        int code = connection.getResponseCode();
                        if (code / 100 != 2) {
                            throw new java.io.IOException("HTTP " + code);
                        }
                        target.getParentFile().mkdirs();
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadComplete();
                            }
                        });
                    } catch (final Exception e) {
                        target.delete();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(new Error(e.toString()));
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
