/*
 * Each start goes through onStartCommand: it puts the service in the foreground with the current
 * title or the app name, then passes the intent to the shared QueuePlayer and stops the service
 * when that holds no queue. Subclasses supply the notification id, icon and video mode, and must
 * call super in onCreate and onDestroy, which create and release the player.
 */
package com.seldanix.evreni.abb.backend.player;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.StreamData;

/**
 * What the two player services share: a QueuePlayer fed by the start intents, and an ongoing
 * notification that names the current item.
 */
abstract class QueuePlayerService extends Service implements QueuePlayer.Listener {

    private final int notificationId;
    private final int icon;
    private final boolean video;
    QueuePlayer queuePlayer;

    QueuePlayerService(int notificationId, int icon, boolean video) {
        this.notificationId = notificationId;
        this.icon = icon;
        this.video = video;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        queuePlayer = new QueuePlayer(this, video, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StreamData item = queuePlayer.getItem();
        // Foreground comes before the intent is read, because a service started in the foreground
        // must call startForeground promptly.
        startForeground(notificationId, notification(item == null ? getString(R.string.app_name) : item.title));
        if (!queuePlayer.onIntent(intent)) stopSelf();
        return START_NOT_STICKY;
    }

    private Notification notification(String title) {
        return new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onItemStarted(StreamData item) {
        // Calling startForeground again with the same id replaces the notification, so its title
        // follows the playing item.
        startForeground(notificationId, notification(item.title));
    }

    @Override
    public void onDestroy() {
        queuePlayer.release();
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
