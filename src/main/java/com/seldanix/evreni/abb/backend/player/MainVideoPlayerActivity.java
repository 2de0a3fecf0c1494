/*
 * Drives a full-screen player around a QueuePlayer in video mode. onCreate wires the surface, a
 * size listener and a tap toggle, then hands the launch intent to the queue. The activity is the
 * queue's listener, so the window title follows the current item, and the player lives until
 * onDestroy releases it.
 */
package com.seldanix.evreni.abb.backend.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.StreamData;

/**
 * Plays the queue it is started with full screen, the video fitted to the screen in its own
 * aspect ratio. A tap pauses or resumes; leaving the screen pauses.
 */
public class MainVideoPlayerActivity extends Activity implements QueuePlayer.Listener {

    private QueuePlayer queuePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.players_main);
        View root = findViewById(R.id.playersMainRoot);
        SurfaceView surface = findViewById(R.id.playersMainSurface);

        queuePlayer = new QueuePlayer(this, true, this);
        queuePlayer.player.setVideoSurfaceView(surface);
        queuePlayer.player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                // Zero sizes come before a video is known, and a root not yet laid out is 0 wide;
                // either would give a bad or infinite ratio, so the surface is left as it is.
                if (videoSize.width == 0 || videoSize.height == 0 || root.getWidth() == 0) return;
                float aspect = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
                // Takes the largest size that fits inside the root: a 1920x1080 square-pixel video
                // (aspect 1.78) in a 1080x2340 root gets width min(1080, 4160) = 1080 and height
                // 607; in a 2340x1080 root, width min(2340, 1920) = 1920 and height 1080.
                params.width = Math.min(root.getWidth(), (int) (root.getHeight() * aspect));
                params.height = (int) (params.width / aspect);
                surface.setLayoutParams(params);
            }
        });
        root.setOnClickListener(v -> queuePlayer.player.setPlayWhenReady(!queuePlayer.player.getPlayWhenReady()));

        // With no queue in the intent there is nothing to play, so the screen closes.
        if (!queuePlayer.onIntent(getIntent())) finish();
    }

    @Override
    public void onItemStarted(StreamData item) {
        setTitle(item.title);
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    protected void onStop() {
        queuePlayer.player.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        queuePlayer.release();
        super.onDestroy();
    }
}
