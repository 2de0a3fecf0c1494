/*
 * Starts PopupVideoPlayerService under Robolectric with a one-item play queue that points at a
 * local mp4. It checks that the service adds exactly one window and that decoded sound reaches the
 * audio track. It then taps the window's close button and checks that the service stops itself and
 * its window goes away. setUp installs the codec setup and a sound listener before each test,
 * intent() passes the queue to the service only through a SerializedCache key, and runUntil()
 * drives the main looper until playback has produced sound.
 */
package com.seldanix.evreni.abb.backend.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.SourceData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.playqueue.PlayQueue;
import com.seldanix.evreni.abb.backend.player.playqueue.SinglePlayQueue;
import com.seldanix.evreni.abb.utils.SerializedCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.MediaCodecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The popup player plays a stored video in its window (its sound reaches the audio output) and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {

    /**
     * Running total of audio bytes written to any AudioTrack, added to by the listener from setUp
     * and polled by runUntil; it becomes positive only once playback has pushed sound out.
     */
    private final AtomicInteger soundBytes = new AtomicInteger();
    private Application app;

    @Before
    public void setUp() {
        // Runs before any service is built, so the codec setup from stubs.MediaCodecs is in place
        // by the time the player prepares the clip.
        MediaCodecs.install();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> soundBytes.addAndGet(data.length));
        app = RuntimeEnvironment.getApplication();
    }

    private Intent intent(Class<?> player) {
        // A relative path is resolved against the working directory, so the test must run from the
        // folder that holds stubs/data.
        String path = new File("stubs/data/media/clip.mp4").getAbsolutePath();
        // The title "Clip" is what the foreground notification is later expected to carry; the
        // same path serves as both the stream and its only video source.
        StreamData video = new StreamData(5L, "Clip", "video", path).addVideoSource(new SourceData().setTitle("video").setSource(path));
        // The service receives only the key that SerializedCache.put returns, not the queue
        // itself.
        return new Intent(app, player)
                .putExtra("play_queue_key", SerializedCache.getInstance().put(new SinglePlayQueue(video), PlayQueue.class));
    }

    @Test
    public void popupShowsWindowPlaysAndCloses() throws Exception {
        // create() runs before startCommand(0, 1), in the order the system uses, and the queue key
        // arrives along with the two boolean extras.
        ServiceController<PopupVideoPlayerService> service = Robolectric.buildService(PopupVideoPlayerService.class,
                intent(PopupVideoPlayerService.class).putExtra("append_only", true).putExtra("select_on_append", true))
                .create().startCommand(0, 1);
        // Robolectric's window manager shadow records every view added to it, so the popup's
        // window shows up as one entry in getViews().
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        assertEquals(1, windows.size());
        // Playback is asynchronous, so the test waits for sound bytes rather than for a fixed
        // time; a positive count proves audio reached the output.
        runUntil(() -> soundBytes.get() > 0);
        // The notification's title extra must be the stream title set in intent().
        assertEquals("Clip", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));

        // The close button is looked up inside the popup window's own view tree, not inside an
        // activity.
        windows.get(0).findViewById(R.id.playersPopupClose).performClick();
        // The click alone only has to make the service call stopSelf; destroy() is what runs
        // onDestroy, and the window is expected to be gone only after that.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(0, windowManager.getViews().size());
    }

    /**
     * Polls the condition on each round, advancing the main looper's clock by 10 ms and sleeping 5
     * ms of real time so playback threads can progress. It fails after 20 s of wall-clock time.
     * For example, a condition that becomes true on the third round costs about 15 ms of real time
     * and 30 ms of looper time.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
