/*
 * Sets up process-wide state when the app starts. A static initializer installs a global RxJava
 * error handler. onCreate then initializes StateSaver, creates the player and service notification
 * channels, gives the image loader a 10 MB memory cache and a 50 MB disk cache, creates the PM
 * singleton and stores this Application in Constants.
 */
package com.seldanix.evreni.abb;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.seldanix.evreni.abb.service.DownloadService;
import com.seldanix.evreni.abb.utils.Constants;
import com.seldanix.evreni.abb.utils.StateSaver;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.InterruptedIOException;
import java.net.SocketException;

public class App extends MultiDexApplication {

        static {
            RxJavaPlugins.setErrorHandler(e -> {
                if (e instanceof InterruptedException) {
                    DownloadService.logError("Thread interrupted");
            } else if (e instanceof InterruptedIOException) {
                    DownloadService.logError("Io interrupted");
            } else if (e instanceof SocketException) {
                    DownloadService.logError("Socket error");
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        StateSaver.init(this);

        initPlayerNotificationChannel();
        initServiceNotificationChannel();

        // Both sizes are given in megabytes and converted to bytes in
        // getImageLoaderConfigurations.
        ImageLoader.getInstance().init(getImageLoaderConfigurations(10, 50));

        // Must run before any PM method other than get, because those methods dereference the
        // singleton without a null check.
        PM.init();
        Constants.getInstance().app = this;
    }

    private void initServiceNotificationChannel() {
        // NotificationChannel exists only from API 26 (O), so on older versions the method returns
        // without creating anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        String name = getString(R.string.notification_channel_name_service);
        String description = getString(R.string.notification_channel_description_service);
        String id = getString(R.string.notification_channel_id_service);

        NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(description);
        // A null sound, with vibration and lights off, keeps the channel silent. Android fixes
        // most channel settings once the channel is created, so later changes here do not reach
        // existing installs.
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        notificationChannel.enableLights(false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, in which case no channel is created.
        if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Builds the same silent channel as initServiceNotificationChannel, but from the player's
     * string resources for id, name and description.
     */
    public void initPlayerNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        String name = getString(R.string.notification_channel_name);
        String description = getString(R.string.notification_channel_description);
        String id = getString(R.string.notification_channel_id);

        NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(description);
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        notificationChannel.enableLights(false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Converts megabytes to bytes with int arithmetic, for example 10 * 1024 * 1024 = 10,485,760.
     * Arguments above 2047 would overflow int.
     */
    private ImageLoaderConfiguration getImageLoaderConfigurations(int memoryCacheSizeMegabytes, int diskCacheSizeMegabytes) {
        return new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LRULimitedMemoryCache(memoryCacheSizeMegabytes * 1024 * 1024))
                .diskCacheSize(diskCacheSizeMegabytes * 1024 * 1024)
                .build();
    }
}
