/*
 * Wraps HttpURLConnection for text GET, form POST and file download, each opened through open()
 * with 30-second timeouts. GET and POST read the whole body through readBody. readBody throws
 * IOException for any status but 200 and disconnects whether it succeeds or fails. Download
 * streams to a file in 4096-byte chunks and reports size, running byte count and completion to a
 * DownLoadingProgress.
 */
package com.norvedex.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求:GET、表单POST、文件下载
 */
public class BasicHttpClient {
    /**
     * 30 000 ms, applied to both connecting and each read, so a read that receives no data for 30
     * s fails.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * 文件下载进度
     */
    public interface DownLoadingProgress {
        /**
         * fileSize comes from getContentLength, which is -1 when the server sends no length.
         */
        void onDownloadingStart(int fileSize);

        void onDownloadingProgress(int currentSize);

        void onDownloadingComplete();
    }

    public static String httpGet(String url) throws IOException {
        HttpURLConnection conn = open(url);
        return readBody(conn);
    }

    /**
     * 以application/x-www-form-urlencoded提交已编码的表单数据
     */
    public static String httpPost(String url, String body) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        // The body is sent as given in UTF-8, so it must already be form-encoded; opening the
        // output stream starts the request.
        out.write(body.getBytes("UTF-8"));
        out.close();
        return readBody(conn);
    }

    /**
     * 下载文件到dirPath/fileName
     */
    public static File httpDownLoad(String url, String dirPath, String fileName, DownLoadingProgress progress)
            throws IOException {
        HttpURLConnection conn = open(url);
        // A non-200 reply throws before any progress callback or file is created.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        progress.onDownloadingStart(conn.getContentLength());
        File file = new File(dirPath, fileName);
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int current = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                // Reports the cumulative total after each chunk, e.g. a 10 000-byte file gives
                // 4096, 8192, 10000.
                progress.onDownloadingProgress(current);
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        // Reached only if the loop finished without an exception; a failed read leaves a partial
        // file and no completion call.
        progress.onDownloadingComplete();
        return file;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        try {
            // Asking for the code sends the request; for example, a 404 becomes IOException "HTTP
            // 404".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
