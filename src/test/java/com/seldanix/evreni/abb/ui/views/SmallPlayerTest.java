/*
 * Drives the app from launch to check the small player bar end to end. A tap on a home-feed row
 * only records a service start, so the test builds BackgroundPlayerService itself from that
 * Intent. It then waits with AppStart.idleUntil on the bar's visibility, its texts, the play/pause
 * icon's resource and colours read from the drawn view as the service plays, pauses, resumes,
 * finishes and is destroyed.
 */
package com.seldanix.evreni.abb.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;


import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.player.BackgroundPlayerService;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import stubs.MediaCodecs;
import stubs.StandInServer;

/**
 * pixel() reads colours from a real rendered bitmap, which only the NATIVE graphics mode below
 * paints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallPlayerTest {

    @Test
    public void tappedSongShowsInTheBarWithArtAndProgressAndItsButtonPausesAndResumesIt() throws Exception {
        // Codecs and StandInServer are set up before the app launches, so its first requests and
        // decoders already meet them.
        MediaCodecs.install();
        StandInServer.start();
        MusicActivity music = (MusicActivity) AppStart.launch();
        AppStart.awaitScreen(music, HomeFragment.class);
        SmallPlayer bar = music.findViewById(R.id.SmallPlayer);
        // The bar stays hidden until something plays.
        assertEquals(View.GONE, bar.getVisibility());

        // Tap the "Morning Light" row of the home feed; the row asks for the background player.
        AppStart.row(music.findViewById(R.id.recyclerView), "Morning Light").performClick();
        // Robolectric only records startService calls, so the test takes the recorded Intent and
        // runs the service by hand; startCommand(0, 1) passes flags 0 and start id 1.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<BackgroundPlayerService> service =
                Robolectric.buildService(BackgroundPlayerService.class, play).create().startCommand(0, 1);

        ImageView button = bar.findViewById(R.id.btnPlayPause);
        // The pause icon is awaited as the sign that the service reports playing.
        AppStart.idleUntil(() -> bar.getVisibility() == View.VISIBLE
                && AppStart.texts(bar).contains("Morning Light") && AppStart.texts(bar).contains("Blue Harbor")
                && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_player_pause);

        // The song's art is the stand-in's red picture, not the grey placeholder.
        AppStart.idleUntil(() -> Color.red(pixel(bar.findViewById(R.id.imgThumbnail), 0.5f)) > 150);

        button.performClick();
        // The first click pauses, so the icon turns to play.
        AppStart.idleUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_player_play);

        // Resumed, the song plays to its end and the progress line fills.
        View progress = bar.findViewById(R.id.lineProgress);
        button.performClick();
        // The line is sampled at 90% of its width, for example x 360 on a 400 px line. The test
        // waits for both that accent colour and the play icon, which together mean the resumed
        // song ran to its end.
        AppStart.idleUntil(() -> pixel(progress, 0.9f) == music.getColor(R.color.colorDarkDividerAccent)
                && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_player_play);

        service.destroy();
        // Destroying the service must hide the bar again.
        AppStart.idleUntil(() -> bar.getVisibility() == View.GONE);
    }

    /**
     * The colour the view shows at that fraction of its width, halfway down.
     */
    private static int pixel(View view, float x) {
        // createBitmap throws IllegalArgumentException for a zero width or height, so the view
        // must already be laid out. For a 200 by 4 view and x 0.5 the pixel read is (100, 2),
        // since the cast truncates.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (view.getWidth() * x), view.getHeight() / 2);
    }
}
