/*
 * Plays a local file through BackgroundPlayerService and checks what it publishes and records. The
 * song is copied onto external storage and wrapped in a StreamData with ID 4711 and one local
 * source, and a listener registered with PM collects every playback event. Robolectric does not
 * run services itself, so the intent NavigationHelper asks to start is taken from it and used to
 * create the service by hand. The test then waits for metadata followed by a playing state, then
 * for the play to reach the database, and finally checks that the stop event comes last.
 */
package com.seldanix.evreni.abb.backend.player;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.PlaybackEvents;
import com.seldanix.evreni.abb.backend.database.DatabaseClient;
import com.seldanix.evreni.abb.backend.database.models.PlayedStreamData;
import com.seldanix.evreni.abb.backend.models.SourceData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.playqueue.SinglePlayQueue;
import com.seldanix.evreni.abb.utils.NavigationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubs.MediaCodecs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayerServiceTest {

    private static final String SONG = "stubs/data/media/s001.mp3";

    @Test
    public void playsLocalSongPublishesEventsAndRecordsPlay() throws Exception {
        MediaCodecs.install();
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(Environment.getExternalStorageDirectory(), "Music/Morning Light.mp3");
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING lets the copy succeed when the file is already there.
        Files.copy(new File(SONG).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        StreamData song = new StreamData(4711L, "Morning Light", "Blue Harbor", (Uri) null)
                .addAudioSource(new SourceData().setTitle("local").setSource(file.getPath()));

        List<PlaybackEvents.Event> events = new ArrayList<>();
        PM.PlaybackEventListener listener = events::add;
        PM.register(listener);
        NavigationHelper.enqueueOnBackgroundPlayer(app, new SinglePlayQueue(song), true);
        // getNextStartedService removes and returns the intent the helper asked to start.
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<BackgroundPlayerService> service =
                Robolectric.buildService(BackgroundPlayerService.class, intent).create().startCommand(0, 1);

        // The song's metadata comes first, then the playback state reaches playing.
        runUntil(() -> {
            boolean meta = false;
            // A copy is scanned so that events added while the loop runs cannot disturb it; meta
            // follows the latest metadata event, so a playing update counts only after metadata
            // for this song and before metadata for any other.
            for (PlaybackEvents.Event e : new ArrayList<>(events)) {
                if (e instanceof PlaybackEvents.MetaDataUpdateEvent) {
                    meta = song.equals(((PlaybackEvents.MetaDataUpdateEvent) e).getStreamData());
                } else if (meta && e instanceof PlaybackEvents.PlaybackUpdateEvent
                        && ((PlaybackEvents.PlaybackUpdateEvent) e).getState() == BackgroundPlayerService.STATE_PLAYING) {
                    return true;
                }
            }
            return false;
        });

        runUntil(() -> {
            // The list is read again on every pass, each time on the I/O scheduler, until a row
            // with ID 4711 appears.
            List<PlayedStreamData> played = DatabaseClient.getInstance(app).getAppDatabase()
                    .playedStreamDataDao().getMostPlayedSongs().subscribeOn(Schedulers.io()).blockingGet();
            return played.stream().anyMatch(p -> p.localID == 4711L);
        });
        service.destroy();
        PM.unregister(listener);
        // The listener is unregistered only after destroy, so the stop event is still collected.
        assertTrue(events.get(events.size() - 1) instanceof PlaybackEvents.ServiceStoppedEvent);
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each pass runs 10 ms of main-looper time and sleeps 5 ms; after 20 s of wall time the
        // test fails.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
