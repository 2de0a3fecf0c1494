/*
 * Process-wide singleton hub between the background player service and UI listeners. boundService
 * and unboundService track whether a service is attached. publish caches the latest metadata,
 * progress and playback event and fans events out to registered listeners. register replays those
 * cached events so a newly added listener starts from the current state. A single
 * NotificationListener receives the LocalNotificationData built by notification().
 */
package com.seldanix.evreni.abb;

import android.app.Service;

import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.backend.models.LocalNotificationData;
import com.seldanix.evreni.abb.backend.player.BackgroundPlayerService;
import com.seldanix.evreni.abb.backend.player.playqueue.PlayQueue;

import java.util.ArrayList;

public class PM {

    private static PM instance;
    public DownloadItem pendingDownloadItem = null;
    private boolean serviceConnected = false;
    public BackgroundPlayerService service = null;
    /**
     * Latest event of each kind. Filled only by publish while a service is bound, and cleared by
     * unboundService so no stale state is replayed.
     */
    private PlaybackEvents.MetaDataUpdateEvent storedMetaDataUpdateEvent = null;
    private PlaybackEvents.ProgressUpdateEvent storedProgressUpdateEvent = null;
    private PlaybackEvents.PlaybackUpdateEvent storedPlaybackUpdateEvent = null;
    private int repeatMode;
    private PlayQueue playQueue;
    /**
     * contains checks in register and unregister keep each listener here at most once. Events
     * reach listeners in registration order.
     */
    private ArrayList<PlaybackEventListener> playbackEventListeners = new ArrayList<>();
    private NotificationListener notificationListener;

    private PM() {
    }

    public static void init() {
        if (instance == null) {
            instance = new PM();
        }
    }

    public static PM get() {
        return instance;
    }

    /**
     * Clears the cached events and the service reference. After this, publish delivers only
     * WebviewEvents, and register replays nothing. The parameter is not read.
     */
    public static void unboundService(Service bgPlayerService) {
        instance.storedMetaDataUpdateEvent = null;
        instance.storedProgressUpdateEvent = null;
        instance.storedPlaybackUpdateEvent = null;

        instance.service = null;
        instance.serviceConnected = false;

    }

    /**
     * Leaves the caches as they are. They start empty after an unbind, so replay only resumes once
     * new events are published.
     */
    public static void boundService(BackgroundPlayerService bgPlayerService) {
        instance.serviceConnected = true;
        instance.service = bgPlayerService;

    }

    /**
     * A listener that is already registered is ignored and gets no replay. A new one receives the
     * cached events in a fixed order: metadata, then progress, then playback. Replay happens only
     * while a service is connected.
     */
    public static void register(PlaybackEventListener playbackEventListener) {
        if (!instance.playbackEventListeners.contains(playbackEventListener)) {
            instance.playbackEventListeners.add(playbackEventListener);


            if (instance.serviceConnected) {
                if (instance.storedMetaDataUpdateEvent != null) {
                    playbackEventListener.onEventReceived(instance.storedMetaDataUpdateEvent);
                }

                if (instance.storedProgressUpdateEvent != null) {
                    playbackEventListener.onEventReceived(instance.storedProgressUpdateEvent);

                }

                if (instance.storedPlaybackUpdateEvent != null) {

                    playbackEventListener.onEventReceived(instance.storedPlaybackUpdateEvent);
                }
            }

        }
    }

    public static void unregister(PlaybackEventListener playbackEventListener) {
        if (instance.playbackEventListeners.contains(playbackEventListener)) {
            instance.playbackEventListeners.remove(playbackEventListener);
        }
    }

    /**
     * The instanceof check is false for a null service, so it doubles as the "service bound" test.
     * Events other than the three cached kinds, such as ServiceStoppedEvent, are delivered but not
     * stored.
     */
    public static void publish(PlaybackEvents.Event event) {
        if (instance.service instanceof BackgroundPlayerService) {

            if (event instanceof PlaybackEvents.MetaDataUpdateEvent) {
                instance.storedMetaDataUpdateEvent = (PlaybackEvents.MetaDataUpdateEvent) event;

            } else if (event instanceof PlaybackEvents.ProgressUpdateEvent) {
                instance.storedProgressUpdateEvent = (PlaybackEvents.ProgressUpdateEvent) event;

            } else if (event instanceof PlaybackEvents.PlaybackUpdateEvent) {
                instance.storedPlaybackUpdateEvent = (PlaybackEvents.PlaybackUpdateEvent) event;
            }


            // Listeners must not register or unregister from inside onEventReceived. Changing this
            // ArrayList during the for-each throws ConcurrentModificationException.
            for (PlaybackEventListener playbackEventListener : instance.playbackEventListeners
                    ) {

                playbackEventListener.onEventReceived(event);
            }

        } else if (event instanceof PlaybackEvents.WebviewEvent) {
            // Webview events reach listeners even with no service bound; with one bound, the loop
            // above has delivered them.
            for (PlaybackEventListener playbackEventListener : instance.playbackEventListeners
                    ) {

                playbackEventListener.onEventReceived(event);
            }

        }
    }

    /**
     * Only one listener is held, so a new registration replaces the previous one.
     */
    public static void registerNotificationListener(NotificationListener notificationListener) {
        instance.notificationListener = notificationListener;
    }

    public static void unregisterNotificationListener() {
        instance.notificationListener = null;
    }

    /**
     * If no listener is registered, the notification is dropped.
     */
    public static void notification(int notificationType, String eventDetail, boolean state) {
        if (instance.notificationListener != null) {
            instance.notificationListener.onNotification(new LocalNotificationData(notificationType, eventDetail, state));
        }
    }

    public interface PlaybackEventListener {
        void onEventReceived(PlaybackEvents.Event event);
    }

    public interface NotificationListener {
        void onNotification(LocalNotificationData localNotificationData);
    }
}
