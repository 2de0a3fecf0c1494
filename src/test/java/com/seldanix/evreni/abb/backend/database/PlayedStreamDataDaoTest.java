/*
 * Checks that recordPlay counts plays per song ID and that the two queries read those counts back
 * in different orders. Every database call runs on the I/O scheduler and is awaited, so each write
 * has finished before the next starts and before the lists are read.
 */
package com.seldanix.evreni.abb.backend.database;

import android.app.Application;

import com.seldanix.evreni.abb.backend.database.models.PlayedStreamData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;

/**
 * Played songs as the player records them and the "last played" and "most played" lists read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayedStreamDataDaoTest {

    @Test
    public void playsCountUpPerSongAndTheListsOrderByLastPlayAndByCount() {
        PlayedStreamDataDao dao = DatabaseClient.getInstance(RuntimeEnvironment.getApplication())
                .getAppDatabase().playedStreamDataDao();
        // Plays of 7, 8, 8, 9, 7, 7 give 7 three plays, 8 two and 9 one; by last play the order is
        // 7 (sixth), 9 (fourth), 8 (third), and by count it is 7, 8, 9.
        for (long localID : new long[]{7, 8, 8, 9, 7, 7}) {
            Completable.fromAction(() -> dao.recordPlay(localID)).subscribeOn(Schedulers.io()).blockingAwait();
        }

        assertEquals(Arrays.asList("7x3", "9x1", "8x2"), rows(dao.getRecentlyPlayedMusics()));
        assertEquals(Arrays.asList("7x3", "8x2", "9x1"), rows(dao.getMostPlayedSongs()));
    }

    private static List<String> rows(Single<List<PlayedStreamData>> single) {
        List<String> rows = new ArrayList<>();
        for (PlayedStreamData data : single.subscribeOn(Schedulers.io()).blockingGet()) {
            rows.add(data.localID + "x" + data.count);
        }
        return rows;
    }
}
