/*
 * Defines the event types passed through PM.publish to playback listeners. Event is an empty base,
 * and PM picks its handling by instanceof on the subclasses. PM caches the metadata, progress and
 * playback update kinds and replays them to late listeners; other kinds are only forwarded.
 */
package com.seldanix.evreni.abb;

import com.google.android.exoplayer2.PlaybackParameters;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.ui.views.LWebview;

public class PlaybackEvents {

    /**
     * Carries no data. It exists so PM can accept every kind through one parameter and listener
     * method.
     */
    public static class Event {
    }

    /**
     * The kind PM stores as storedMetaDataUpdateEvent and replays first on register.
     */
    public static class MetaDataUpdateEvent extends Event {
        private StreamData streamData;

        public MetaDataUpdateEvent(StreamData streamData) {
            this.streamData = streamData;
        }

        public StreamData getStreamData() {
            return streamData;
        }
    }

    /**
     * Holds the player state, repeat mode, shuffle flag and playback parameters together, so one
     * event gives a listener the full control state.
     */
    public static class PlaybackUpdateEvent extends Event {
        private int state;
        private int repeatMode;
        private boolean shuffled;
        private PlaybackParameters playbackParameters;

        public PlaybackUpdateEvent(int state, int repeatMode, boolean shuffled, PlaybackParameters playbackParameters) {
            this.state = state;
            this.repeatMode = repeatMode;
            this.shuffled = shuffled;
            this.playbackParameters = playbackParameters;
        }

        public int getState() {
            return state;
        }

        public int getRepeatMode() {
            return repeatMode;
        }

        public boolean isShuffled() {
            return shuffled;
        }

        public PlaybackParameters getPlaybackParameters() {
            return playbackParameters;
        }
    }

    /**
     * Bundles the current position, duration and buffer level, so a progress display can be
     * redrawn from a single event.
     */
    public static class ProgressUpdateEvent extends Event {
        private int currentProgress;
        private int duration;
        private int bufferPercent;

        public ProgressUpdateEvent(int currentProgress, int duration, int bufferPercent) {
            this.currentProgress = currentProgress;
            this.duration = duration;
            this.bufferPercent = bufferPercent;
        }

        public int getCurrentProgress() {
            return currentProgress;
        }

        public int getDuration() {
            return duration;
        }

        public int getBufferPercent() {
            return bufferPercent;
        }
    }

    /**
     * Has no fields, and PM does not cache it. Because PM forwards it only while a service is
     * bound, a listener sees it only during that time.
     */
    public static class ServiceStoppedEvent extends Event {

    }

    /**
     * The only kind PM forwards even when no service is bound. Its fields are public and mutable,
     * unlike the getter-only update events.
     */
    public static class WebviewEvent extends Event {

        /**
         * Defaults to true, so the one-argument constructor always reports created.
         */
        public boolean created = true;
        public LWebview webview;

        public WebviewEvent(LWebview webview) {
            this.webview = webview;
        }

        /**
         * Lets the caller pass created explicitly, including false.
         */
        public WebviewEvent(LWebview webview, boolean created) {
            this.webview = webview;
            this.created = created;
        }
    }
}
