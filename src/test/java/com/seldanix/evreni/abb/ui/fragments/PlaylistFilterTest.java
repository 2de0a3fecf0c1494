package com.seldanix.evreni.abb.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFilterTest {

    @Test
    public void aFeedPlaylistOpensAndItsSearchBarFiltersTheSongs() throws Exception {
        StandInServer.start();
        Activity music = AppStart.launch();
        HomeFragment home = AppStart.awaitScreen(music, HomeFragment.class);
        // "Morning Mix" sits in the feed's horizontal playlists row.
        RecyclerView feed = home.getView().findViewById(R.id.recyclerView);
        // The feed row that holds "Morning Mix" is the nested playlists list itself, so it is cast
        // and searched a second time to reach the playlist's own row.
        RecyclerView playlists = (RecyclerView) AppStart.row(feed, "Morning Mix");
        AppStart.row(playlists, "Morning Mix").performClick();

        MusicListFragment songs = AppStart.awaitScreen(music, MusicListFragment.class);
        RecyclerView list = songs.getView().findViewById(R.id.recyclerView);
        // Waiting for all three songs first means the later drop to one can only come from the
        // filter.
        AppStart.idleUntil(() -> list.getAdapter().getItemCount() == 3);

        songs.getView().findViewById(R.id.btnSearch).performClick();
        ((EditText) songs.getView().findViewById(R.id.etxtSearch)).setText("PAPER");
        AppStart.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Gives the filtered list time to lay out its row before the row texts are read.
        AppStart.idleFor(java.time.Duration.ofMillis(100));
        assertTrue(AppStart.texts(list).contains("Paper Boats"));
        assertFalse(AppStart.texts(list).contains("Morning Light"));

        songs.getView().findViewById(R.id.btnClear).performClick();
        AppStart.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(android.view.View.GONE, songs.getView().findViewById(R.id.layoutSearch).getVisibility());
    }
}
