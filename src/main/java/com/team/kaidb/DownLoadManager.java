/*
 * Downloads a URL to update.apk at the root of external storage, 1 KB at a time. Before reading,
 * it sets pd's max to the content length, then sets pd's progress to the running byte total after
 * each chunk.
 */
package com.team.kaidb;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK to external storage.
 */
public class DownLoadManager {

    /**
     * Shows the progress on pd. Returns null when no external storage is mounted.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        // Checked before connecting, so nothing is fetched when storage is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        // getContentLength is -1 when the server sends no length.
        pd.setMax(conn.getContentLength());
        InputStream is = conn.getInputStream();
        // Overwrites any update.apk already there.
        File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            total += len;
            pd.setProgress(total);
        }
        fos.close();
        is.close();
        return file;
    }
}
