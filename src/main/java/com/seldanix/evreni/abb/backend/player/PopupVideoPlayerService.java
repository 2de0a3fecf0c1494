/*
 * Shows the video of a QueuePlayerService in a floating overlay window that it adds in onCreate
 * and removes in onDestroy, before the base class releases the player. The window starts two
 * thirds of the screen wide at 16:9 and is reshaped once the video's size is known. One touch
 * listener both drags the window, by moving the layout params' x and y, and tells a tap from a
 * drag to toggle playback.
 */
package com.seldanix.evreni.abb.backend.player;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;
import com.seldanix.evreni.abb.R;

/**
 * Plays the enqueued videos in a small window over other apps (the caller has checked the overlay
 * permission). The window can be dragged; a tap pauses or resumes, and its close button ends the
 * service.
 */
public class PopupVideoPlayerService extends QueuePlayerService {

    private WindowManager windowManager;
    private View popup;
    private WindowManager.LayoutParams params;

    public PopupVideoPlayerService() {
        // Notification id 1002, the video icon, and video mode, so network items resolve to video
        // sources.
        super(1002, R.drawable.ic_video, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is added before windowManager, popup and params are set below; it can only
        // fire once an item plays, which starts in onStartCommand after onCreate returns.
        queuePlayer.player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                if (videoSize.width == 0 || videoSize.height == 0) return;
                // Keeps the width and derives the height: a 1280x720 video with square pixels in a
                // 720-pixel-wide window gives 720 * 720 / 1280 = 405.
                params.height = (int) (params.width * videoSize.height * videoSize.pixelWidthHeightRatio / videoSize.width);
                windowManager.updateViewLayout(popup, params);
            }
        });

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        popup = LayoutInflater.from(this).inflate(R.layout.players_popup, null);
        queuePlayer.player.setVideoSurfaceView(popup.findViewById(R.id.playersPopupSurface));
        popup.findViewById(R.id.playersPopupClose).setOnClickListener(v -> stopSelf());

        int width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        params = new WindowManager.LayoutParams(width, width * 9 / 16,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y offsets from the screen's top-left corner, which the
        // drag below adds to.
        params.gravity = Gravity.TOP | Gravity.START;
        popup.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are screen-based, so they do not shift as the window
                        // moves under the finger.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        moved = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - downX), dy = (int) (event.getRawY() - downY);
                        // Once the finger has gone more than 10 pixels (horizontal plus vertical),
                        // the gesture stays a drag, so lifting it will not toggle playback.
                        moved |= Math.abs(dx) + Math.abs(dy) > 10;
                        params.x = startX + dx;
                        params.y = startY + dy;
                        windowManager.updateViewLayout(popup, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moved) queuePlayer.player.setPlayWhenReady(!queuePlayer.player.getPlayWhenReady());
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(popup, params);
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(popup);
        super.onDestroy();
    }
}
