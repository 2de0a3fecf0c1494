/*
 * Each select stops the player, announces the item to the Listener, then resolves it to a Uri
 * through an Rx Single and plays that Uri when it arrives on the main thread. An item's end and
 * any failure, in resolving or in ExoPlayer, both lead to select(index + 1), which does nothing
 * past the last item, so playback stops there. The owner must call release when done.
 */
package com.seldanix.evreni.abb.backend.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxFailedDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxLoadedDataSource;
import com.seldanix.evreni.abb.backend.downloader.sourcemanagers.RxAudioSourceManager;
import com.seldanix.evreni.abb.backend.downloader.sourcemanagers.RxVideoSourceManager;
import com.seldanix.evreni.abb.backend.models.SourceData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.playqueue.PlayQueue;
import com.seldanix.evreni.abb.backend.player.resolver.MediaSourceTag;
import com.seldanix.evreni.abb.utils.SerializedCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Plays a PlayQueue with ExoPlayer one item at a time, for the three players. A local item plays
 * its file; a network item is resolved to a LISTEN source of the server first (audio or video,
 * as the player shows). When an item ends or fails, the next one starts.
 */
class QueuePlayer implements Player.Listener {

    /**
     * Implemented by the owning screen or service; onItemStarted fires before the item has
     * resolved, so titles change at once.
     */
    interface Listener {
        void onItemStarted(StreamData item);

        void onStateChanged();
    }

    final SimpleExoPlayer player;
    private final Context context;
    private final boolean video;
    private final Listener listener;
    private PlayQueue queue;
    /**
     * The resolution in flight, if any; disposing it keeps a late answer for an old item from
     * replacing the current one.
     */
    private Disposable resolving;

    QueuePlayer(Context context, boolean video, Listener listener) {
        this.context = context;
        this.video = video;
        this.listener = listener;
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(this);
    }

    /**
     * Takes the queue that NavigationHelper put in SerializedCache. It starts when nothing is
     * queued yet or when the intent is not append_only; otherwise it is appended, and its first
     * item is selected with select_on_append or when nothing plays any more (the queue ended or
     * its last item failed). Returns whether there is a queue to play.
     */
    boolean onIntent(Intent intent) {
        String key = intent == null ? null : intent.getStringExtra("play_queue_key");
        PlayQueue newQueue = key == null ? null : SerializedCache.getInstance().take(key, PlayQueue.class);
        // No queue in the intent, as on a restart without extras: go on with the current queue if
        // there is one.
        if (newQueue == null) return queue != null;
        if (queue == null || !intent.getBooleanExtra("append_only", false)) {
            queue = newQueue;
            select(queue.getIndex());
        } else {
            // Appended items start at the old size: a queue of 3 plus 2 new ones makes select(3)
            // play the first new item. The appended queue's own index is not used.
            int first = queue.size();
            queue.append(newQueue.getStreams());
            // ENDED remains after the last item finished; a failure leaves the player idle, and a
            // finished Rx subscription reports itself disposed, so IDLE with no live resolution
            // means nothing is playing or loading.
            boolean stopped = player.getPlaybackState() == Player.STATE_ENDED
                    || player.getPlaybackState() == Player.STATE_IDLE && (resolving == null || resolving.isDisposed());
            if (intent.getBooleanExtra("select_on_append", false) || stopped) {
                select(first);
            }
        }
        return true;
    }

    StreamData getItem() {
        return queue == null ? null : queue.getItem();
    }

    private void select(int index) {
        // Out-of-range indexes, including the step past the last item, change nothing, so the
        // player keeps its ended or idle state.
        if (index < 0 || index >= queue.size()) return;
        queue.setIndex(index);
        StreamData item = queue.getItem();
        // Drop the old resolution first, then stop and clear, so the old item goes silent while
        // the new one resolves.
        if (resolving != null) resolving.dispose();
        player.stop();
        player.clearMediaItems();
        listener.onItemStarted(item);
        // Both callbacks run on the main thread, so the player is driven from there; the tag
        // carries the StreamData with the media item.
        resolving = resolve(item).observeOn(AndroidSchedulers.mainThread()).subscribe(uri -> {
            player.setMediaItem(new MediaItem.Builder().setUri(uri).setTag(new MediaSourceTag(item)).build());
            player.prepare();
            player.play();
        }, throwable -> failed(throwable.getMessage()));
    }

    /**
     * Tells the user that the current item cannot be played and moves on to the next one.
     */
    private void failed(String reason) {
        StreamData item = queue.getItem();
        Log.e("QueuePlayer", "cannot play " + item.title + ": " + reason);
        PM.notification(R.drawable.ic_add_error, context.getString(R.string.players_could_not_play, item.title), false);
        select(queue.getIndex() + 1);
    }

    private Single<Uri> resolve(StreamData item) {
        if (item.sourceType == StreamData.SourceType.FILE) {
            return Single.fromCallable(() -> {
                // A video player with video files, or any item without audio files, uses the video
                // list; otherwise the audio list. If both are empty, get(0) throws inside the
                // callable and the item goes through failed.
                ArrayList<SourceData> sources = video && !item.videoSources.isEmpty() || item.audioSources.isEmpty()
                        ? item.videoSources : item.audioSources;
                return Uri.fromFile(new File(sources.get(0).source));
            });
        }
        Single<RxDataSource> source = video
                ? RxVideoSourceManager.getSourceOf(null, item.remoteID, RxVideoSourceManager.TYPE.LISTEN)
                : RxAudioSourceManager.getSourceOf(null, item.remoteID, RxAudioSourceManager.TYPE.LISTEN);
        // A loaded source gives its Uri; any other answer becomes an IOException with the failed
        // source's message, which the error handler in select passes to failed.
        return source.map(dataSource -> {
            if (dataSource instanceof RxLoadedDataSource) return Uri.parse(((RxLoadedDataSource) dataSource).source);
            throw new IOException(((RxFailedDataSource) dataSource).errorMessage);
        });
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        // Only these changes reach the owner; MainVideoPlayerActivity and PopupVideoPlayerService
        // leave onStateChanged empty.
        if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED,
                Player.EVENT_REPEAT_MODE_CHANGED, Player.EVENT_SHUFFLE_MODE_ENABLED_CHANGED,
                Player.EVENT_PLAYBACK_PARAMETERS_CHANGED)) {
            listener.onStateChanged();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_ENDED) select(queue.getIndex() + 1);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        failed(error.getMessage());
    }

    void release() {
        // Stops a pending resolution first, so its callback never touches the released player.
        if (resolving != null) resolving.dispose();
        player.release();
    }
}
