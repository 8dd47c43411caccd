package com.elrerel.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elrerel.defaultClasses.BaseModel;

/**
 * Start downloads op een eigen thread, meldt hun voortgang en uitkomst als lokale broadcast en
 * geeft een afgeronde download terug aan het object dat hem vroeg.
 */
public class DownloadHandler {
    public static final String DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
    public static final String DOWNLOAD_COMPLETED = "DOWNLOAD_COMPLETED";

    public static void startDownload(Download download) {
        // Starts one new thread per download, with no limit on how many run at once.
        new Thread(new DownloadRunnable(download), "download " + download.getFileName()).start();
    }

    public static void broadcastDownloadListenerProgress(Download download, int amount) {
        Intent intent = new Intent(DOWNLOAD_PROGRESS);
        intent.putExtra("fileName", download.getFileName());
        // amount is the latest chunk and amountDownloadedSoFar the running total. fileSize is 0
        // unless setFileSize was called.
        intent.putExtra("amount", amount);
        intent.putExtra("amountDownloadedSoFar", download.getAmountDownloadedSoFar());
        intent.putExtra("fileSize", download.getFileSize());
        // Local broadcasts reach only receivers in this app. Receivers tell downloads apart by
        // fileName only.
        LocalBroadcastManager.getInstance(BaseModel.getContext()).sendBroadcast(intent);
    }

    public static void broadcastDownloadedListenerEvent(Download download) {
        Intent intent = new Intent(DOWNLOAD_COMPLETED);
        intent.putExtra("fileName", download.getFileName());
        intent.putExtra("gelukt", download.isGelukt());
        LocalBroadcastManager.getInstance(BaseModel.getContext()).sendBroadcast(intent);
    }

    /**
     * Geeft de afgeronde download aan het object dat hem vroeg.
     */
    public static void downloadCompleted(Download download) {
        // A download without a requesting object ends here with nothing to notify.
        if (download.getBaseObject() != null) {
            download.getBaseObject().handleDownloadedFile(download);
        }
    }
}
