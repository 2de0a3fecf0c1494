/*
 * Inflates its own layout in the constructor, but needs init before any event, because show uses
 * root and the art load uses activity. Each event from onEventReceived first makes the bar
 * visible, then updates the part that belongs to its type. The playing field remembers the last
 * reported state, and the button reads it to decide whether to pause or play.
 */
package com.seldanix.evreni.abb.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.PlaybackEvents;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.BackgroundPlayerService;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.GlideApp;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;

/**
 * The now-playing bar above the tabs. MusicActivity forwards it the background player's events:
 * it shows the song's title, channel and art, the playback progress and whether it plays, and its
 * button pauses or resumes the player. It stays hidden until the first event and hides again when
 * the player service stops.
 */
public class SmallPlayer extends RelativeLayout {

    private final ImageView imgThumbnail;
    private final ImageView btnPlayPause;
    private final TextView txtTitle;
    private final TextView txtSubtitle;
    private final LineProgress lineProgress;
    private MusicActivity activity;
    private RelativeLayout root;
    /**
     * Mirrors the last PlaybackUpdateEvent; false until one arrives, so the first press before
     * that calls play.
     */
    private boolean playing = false;

    public SmallPlayer(Context context) {
        this(context, null);
    }

    public SmallPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_small_player, this);
        imgThumbnail = findViewById(R.id.imgThumbnail);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        txtTitle = findViewById(R.id.txtTitle);
        txtSubtitle = findViewById(R.id.txtSubtitle);
        lineProgress = findViewById(R.id.lineProgress);
    }

    /**
     * root is the activity's root layout, in which the bar slides in and out.
     */
    public void init(MusicActivity activity, RelativeLayout root) {
        this.activity = activity;
        this.root = root;
        setVisibility(GONE);
        // Events, and so the bar, come only while the service is bound (PM.publish).
        btnPlayPause.setOnClickListener(v -> {
            if (playing) {
                PM.get().service.pause();
            } else {
                PM.get().service.play();
            }
        });
    }

    public void onEventReceived(PlaybackEvents.Event event) {
        // Only a stop hides the bar; every other event type shows it, even one that changes
        // nothing.
        if (event instanceof PlaybackEvents.ServiceStoppedEvent) {
            show(false);
            return;
        }
        show(true);
        if (event instanceof PlaybackEvents.MetaDataUpdateEvent) {
            StreamData streamData = ((PlaybackEvents.MetaDataUpdateEvent) event).getStreamData();
            txtTitle.setText(streamData.title);
            txtSubtitle.setText(streamData.channelTitle);
            // A missing art address shows the fallback image, and a failed load shows the error
            // image; both are the dummy thumbnail.
            GlideApp.with(activity)
                    .load(streamData.artLow)
                    .fallback(R.drawable.dummy_thumbnail)
                    .error(R.drawable.dummy_thumbnail)
                    .into(imgThumbnail);
        } else if (event instanceof PlaybackEvents.ProgressUpdateEvent) {
            PlaybackEvents.ProgressUpdateEvent progress = (PlaybackEvents.ProgressUpdateEvent) event;
            // The product is computed as a long, so large positions do not overflow: 30000 of
            // 120000 gives 25. A duration of zero or less shows 0 instead of dividing by it.
            lineProgress.setProgress(progress.getDuration() > 0
                    ? (int) (100L * progress.getCurrentProgress() / progress.getDuration()) : 0);
        } else if (event instanceof PlaybackEvents.PlaybackUpdateEvent) {
            // Any state other than STATE_PLAYING counts as not playing and shows the play icon.
            playing = ((PlaybackEvents.PlaybackUpdateEvent) event).getState() == BackgroundPlayerService.STATE_PLAYING;
            btnPlayPause.setImageResource(playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        }
    }

    private void show(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        // The slide starts only when the visibility really changes, so the steady stream of
        // progress events does not restart it.
        if (getVisibility() != visibility) {
            // The transition targets this view alone, so the other views in root are not animated.
            TransitionManager.beginDelayedTransition(root, new Slide(Gravity.BOTTOM).setDuration(250).addTarget(this));
            setVisibility(visibility);
        }
    }
}
