// Stand-in for the Landi SDK's firmware download callback (com.landicorp.liu.comm.api.DownloadCallback).
package com.landicorp.liu.comm.api;

public interface DownloadCallback {

    void onDownloadComplete();

    void onDownloadError(int errorCode);

    void onDownloadProgress(int current, int total);
}
