/*
 * Hands downloads to DownloadService and relays its events to registered listeners. enqueue starts
 * the service with a CMD_ENQUEUE intent carrying the item, while cancel, cancelAll and resume call
 * the running service directly and do nothing until a service has set itself in service. The queue
 * and listener lists are static and shared with that service.
 */
package com.seldanix.evreni.abb.backend.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.service.DownloadService;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.PermissionHelper;

import java.util.ArrayList;

public class RxDownloader {

    /**
     * The running DownloadService sets itself here, and works on this queue, so a screen opened
     * before the service starts already holds the live list.
     */
    public static DownloadService service;
    /**
     * Static, so it lives as long as the process, and getQueue hands out this live list, not a
     * copy.
     */
    private static final ArrayList<DownloadItem> queue = new ArrayList<>();
    private static final ArrayList<RxDownloadEvent.Listener> listeners = new ArrayList<>();

    public static void init() {

    }

    public static void enqueue(Activity activity, DownloadItem downloadItem) {
        // Without storage permission no service is started and the item is parked in
        // pendingDownloadItem instead.
        if (PermissionHelper.checkStoragePermissions(activity, 1)) {
            if (activity instanceof MusicActivity) {
                ((MusicActivity) activity).showAd();
            }

            Intent intent = new Intent(activity, DownloadService.class);
            intent.putExtra(DownloadService.CMD, DownloadService.CMD_ENQUEUE);
            intent.putExtra(DownloadService.ITEM, downloadItem);

            // From Android O a service started while the app may be in the background has to be a
            // foreground service; older versions use a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
        } else {
            PM.get().pendingDownloadItem = downloadItem;
        }
    }

    public static void cancel(MusicActivity activity, DownloadItem downloadItem) {
        // With no running service the call does nothing.
        if (service != null) service.cancel(downloadItem);
    }

    public static void cancelAll() {
        if (service != null) service.cancelAll();
    }

    public static void resume(MusicActivity activity) {
        if (service != null) service.resume();
    }

    public static ArrayList<DownloadItem> getQueue() {
        return queue;
    }

    public static void listen(RxDownloadEvent.Listener listener) {
        // Duplicates are ignored, so a listener gets each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void unlisten(RxDownloadEvent.Listener listener) {
        listeners.remove(listener);
    }

    /**
     * DownloadService publishes some events from a worker thread; listeners get them on the main
     * thread.
     */
    public static void publish(RxDownloadEvent event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposting re-enters publish on the main looper, so the event arrives after this call
            // has returned.
            new Handler(Looper.getMainLooper()).post(() -> publish(event));
            return;
        }
        // Iterating over a copy lets a listener call listen or unlisten while events are being
        // delivered.
        for (RxDownloadEvent.Listener listener : new ArrayList<>(listeners)) {
            listener.onDownloadEvent(event);
        }
    }

}
