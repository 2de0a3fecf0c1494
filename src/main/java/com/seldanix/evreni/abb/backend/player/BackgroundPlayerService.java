/*
 * Turns player callbacks into PM events. onItemStarted publishes the item and stores a play count,
 * and onStateChanged maps the player state to one of four values and restarts the progress loop.
 * The progress Runnable runs on the main thread and reposts itself every 500 ms only while
 * playing, so it stops on its own after a pause or at the end. onCreate registers the service with
 * PM, and onDestroy cancels the loop, announces the stop and unregisters. play, pause and stop act
 * on the player inherited from QueuePlayerService.
 */
package com.seldanix.evreni.abb.backend.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.PlaybackEvents;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.database.DatabaseClient;
import com.seldanix.evreni.abb.backend.models.StreamData;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Plays the queues that NavigationHelper enqueues, as audio, while the app is in the background.
 * It is the service PM hands to the mini player: it publishes the current item, the playback
 * state and the progress through PM, and records each play of a local song for the recently and
 * most played lists.
 */
public class BackgroundPlayerService extends QueuePlayerService {

    /**
     * Values of PlaybackUpdateEvent.getState().
     */
    public static final int STATE_BUFFERING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;

    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * Bound to the main looper, so every progress read happens on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            Player player = queuePlayer.player;
            // getDuration is negative while the duration is unknown, so it is clamped to 0. The
            // millisecond values are cast to int, which holds about 24 days.
            PM.publish(new PlaybackEvents.ProgressUpdateEvent((int) player.getCurrentPosition(),
                    (int) Math.max(0, player.getDuration()), player.getBufferedPercentage()));
            // Not reposting while paused ends the loop; the next onStateChanged starts it again.
            if (player.isPlaying()) handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public BackgroundPlayerService() {
        super(1001, R.drawable.ic_music, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PM.boundService(this);
    }

    @Override
    public void onItemStarted(StreamData item) {
        super.onItemStarted(item);
        PM.publish(new PlaybackEvents.MetaDataUpdateEvent(item));
        if (item.sourceType == StreamData.SourceType.FILE) {
            // The database write runs on the io scheduler, off the main thread; failures are only
            // printed and do not affect playback.
            Completable.fromAction(() -> DatabaseClient.getInstance(this).getAppDatabase().playedStreamDataDao().recordPlay(item.localID))
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                    }, Throwable::printStackTrace);
        }
    }

    @Override
    public void onStateChanged() {
        Player player = queuePlayer.player;
        int state;
        // ENDED maps to completed, IDLE and BUFFERING map to buffering, and READY maps to playing
        // or paused by playWhenReady; READY with playWhenReady false publishes STATE_PAUSED.
        if (player.getPlaybackState() == Player.STATE_ENDED) state = STATE_COMPLETED;
        else if (player.getPlaybackState() != Player.STATE_READY) state = STATE_BUFFERING;
        else state = player.getPlayWhenReady() ? STATE_PLAYING : STATE_PAUSED;
        PM.publish(new PlaybackEvents.PlaybackUpdateEvent(state, player.getRepeatMode(),
                player.getShuffleModeEnabled(), player.getPlaybackParameters()));
        // Removing the pending tick before running one keeps a single loop; without this, every
        // state change would start another chain and the updates would multiply.
        handler.removeCallbacks(progressUpdater);
        progressUpdater.run();
    }

    /**
     * Resumes the current item, from its start when it has ended.
     */
    public void play() {
        // A player in the ended state does not restart on play(), so it is moved back to position
        // 0 first.
        if (queuePlayer.player.getPlaybackState() == Player.STATE_ENDED) queuePlayer.player.seekTo(0);
        queuePlayer.player.play();
    }

    public void pause() {
        queuePlayer.player.pause();
    }

    /**
     * Ends playback and the service; the mini player then gets ServiceStoppedEvent.
     */
    public void stop() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Cancels the loop first, so no pending tick reads the player after the service is gone.
        handler.removeCallbacks(progressUpdater);
        PM.publish(new PlaybackEvents.ServiceStoppedEvent());
        PM.unboundService(this);
        super.onDestroy();
    }
}
