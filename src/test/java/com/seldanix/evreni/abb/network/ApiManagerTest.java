/*
 * Runs ApiManager.api's requests against StandInServer and blocks on the first answer of each,
 * checking how the answers are turned into models. One test checks that every entry of the log
 * answer's home list becomes the model class of its kind, in order, and spot-checks fields of
 * several entries. The other test follows the search answer's next-page token until it runs out.
 * No Android runtime is involved.
 */
package com.seldanix.evreni.abb.network;

import com.google.gson.Gson;
import com.seldanix.evreni.abb.backend.models.ActionButtonsDataWrap;
import com.seldanix.evreni.abb.backend.models.BannerData;
import com.seldanix.evreni.abb.backend.models.EmptyData;
import com.seldanix.evreni.abb.backend.models.HeaderData;
import com.seldanix.evreni.abb.backend.models.NotificationData;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.backend.models.PlaylistsData;
import com.seldanix.evreni.abb.backend.models.SearchBarData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.network.responses.LogResponse;
import com.seldanix.evreni.abb.network.responses.SearchResponse;

import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's API client against the stand-in server (stubs/data/catalogue.json). Plain JUnit:
 * nothing here needs Android.
 */
public class ApiManagerTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test; other tests also use the value that start() returns to reach
        // the running server, so repeated calls are expected.
        StandInServer.start();
    }

    @Test
    public void logAnswerItemsBecomeTheModelsOfTheirType() {
        // blockingFirst waits on the calling thread for the first emitted answer, so no scheduler
        // has to be driven.
        LogResponse log = ApiManager.api.requestLog("en_US", "Europe/Istanbul", "TR", false).blockingFirst();

        assertTrue(log.success);
        List<Class<?>> home = new ArrayList<>();
        // Recording the runtime class of each entry, in order, checks both the type chosen for
        // every entry and that none is dropped or reordered.
        for (Serializable item : log.content.home) {
            home.add(item.getClass());
        }
        // The catalogue's home: banner, search bar, action buttons, large notification, header,
        // three streams with a withdrawn one (only its id is sent) among them, header, playlists
        // row, small notification, playlist.
        assertEquals(Arrays.asList(BannerData.class, SearchBarData.class, ActionButtonsDataWrap.class,
                NotificationData.class, HeaderData.class, StreamData.class, StreamData.class, EmptyData.class,
                StreamData.class, HeaderData.class, PlaylistsData.class, NotificationData.class, PlaylistData.class), home);
        // Entries 3 and 11 are the large and small notifications from the catalogue comment, and
        // their type field tells them apart as 0 and 1.
        assertEquals(0, ((NotificationData) log.content.home.get(3)).type);
        assertEquals(1, ((NotificationData) log.content.home.get(11)).type);
        // Entry 5 is the first stream; it keeps its remote id and is marked as coming from the
        // network.
        StreamData stream = (StreamData) log.content.home.get(5);
        assertEquals("s001", stream.remoteID);
        assertEquals(StreamData.SourceType.NETWORK, stream.sourceType);
        // The playlists row at index 10 holds three playlists.
        assertEquals(3, ((PlaylistsData) log.content.home.get(10)).size());
        // discover is a separate list in the same answer, and its entry 1 is a playlist that is
        // also marked NETWORK.
        PlaylistData playlist = (PlaylistData) log.content.discover.get(1);
        assertEquals("p1", playlist.remoteID);
        assertEquals(PlaylistData.SourceType.NETWORK, playlist.sourceType);
        // An option that leaves out "checkMimeType" keeps the check on.
        assertTrue(new Gson().fromJson("{\"type\": \"web\"}", LogResponse.OptionType.class).checkMimeType);
    }

    @Test
    public void searchPagesWalkToTheEnd() {
        // The first page is asked for by query alone; later pages also pass the token from the
        // previous page's next field.
        SearchResponse page = ApiManager.api.getSearchResults("rain").blockingFirst();
        List<String> ids = new ArrayList<>();
        int pages = 1;
        for (StreamData song : page.content.songs) ids.add(song.remoteID);
        // The cap of 5 pages keeps a next token that never clears from looping forever; the
        // assertions below expect the walk to stop on its own after 2 pages.
        while (page.content.next != null && pages < 5) {
            page = ApiManager.api.getSearchResultsForPage("rain", page.content.next).blockingFirst();
            pages++;
            assertTrue(page.success);
            // Ids are appended page by page, so their order shows the pages were joined in the
            // order they were fetched.
            for (StreamData song : page.content.songs) ids.add(song.remoteID);
        }

        assertEquals(2, pages);
        assertEquals(Arrays.asList("s005", "s007", "s008"), ids);
    }
}
