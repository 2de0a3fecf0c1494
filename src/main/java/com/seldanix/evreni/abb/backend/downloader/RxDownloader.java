package com.seldanix.evreni.abb.backend.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.service.DownloadService;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.PermissionHelper;

public class RxDownloader {

    public static void init() {

    }

    /**
     * Hands the item to DownloadService with CMD 1. putExtra needs DownloadItem to be Parcelable
     * or Serializable.
     */
    public static void enqueue(Activity activity, DownloadItem downloadItem) {
        if (PermissionHelper.checkStoragePermissions(activity, 1)) {
            if (activity instanceof MusicActivity) {
                ((MusicActivity) activity).showAd();
            }

            Intent intent = new Intent(activity, DownloadService.class);
            intent.putExtra("CMD", 1);
            intent.putExtra("ITEM", downloadItem);

            // From Android O a background app must use startForegroundService, and the service
            // must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
        } else {
            // Without storage permission the item is parked here. Only one is kept, so a later
            // call replaces an earlier one.
            PM.get().pendingDownloadItem = downloadItem;
        }
    }

    public static void cancel(MusicActivity activity, DownloadItem downloadItem) {

    }

    public static void cancelAll() {

    }

    public static void resume(MusicActivity activity) {

    }

}
