/*
 * Checks the home feed and the Discover list as loaded from StandInServer's catalogue, and where
 * each kind of home row leads when tapped. The first test walks every adapter position and scrolls
 * each into view so its holder exists. It groups the row texts by view type and then compares each
 * group. The second test reads each tap's result from the activity shadow's record of started
 * activities. It then repeats the rate tap on a new home screen, with activity checking on and
 * only the web intent resolvable. The third test clears Constants' homeSource and goes back to
 * home, expecting the internet error screen instead.
 */
package com.seldanix.evreni.abb.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.ui.activities.PrivacyActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;
import com.seldanix.evreni.abb.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StandInServer;
import tagger.TagEditActivity;

/**
 * Home and Discover as the launcher leaves them, with the stand-in's catalogue. The settings
 * button (ConfigFragmentTest), a stream tap (SmallPlayerTest) and a feed playlist
 * (PlaylistFilterTest) are tested elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsEveryFeedItemTypeAndDiscoverItsList() throws Exception {
        StandInServer.start();
        Activity music = AppStart.launch();
        RecyclerView list = AppStart.awaitScreen(music, HomeFragment.class).getView().findViewById(R.id.recyclerView);

        // The texts each row type shows, scrolling through the whole feed.
        Map<Integer, List<String>> shown = new HashMap<>();
        boolean configShown = false;
        // The map is keyed by GeneralAdapter view type, and rows of the same type pool their texts
        // in feed order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // The idle lets the scroll lay out position i; without it
            // findViewHolderForAdapterPosition can return null.
            AppStart.idleFor(Duration.ofMillis(30));
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Only banner rows set configShown, and each overwrites the last, so the last banner
            // decides.
            if (list.getAdapter().getItemViewType(i) == GeneralAdapter.ITEM_BANNER) configShown = row.findViewById(R.id.btnConfig).isShown();
            shown.computeIfAbsent(list.getAdapter().getItemViewType(i), type -> new ArrayList<>()).addAll(AppStart.texts(row));
        }
        assertTrue(configShown);
        assertTrue(shown.get(GeneralAdapter.ITEM_SEARCH_BAR).contains(music.getString(R.string.search_hint)));
        // Comparing the whole list also pins the order of the action buttons and that there are
        // exactly three.
        assertEquals(List.of("ID3 Tag Editor", "Privacy Policy", music.getString(R.string.rate_us)), shown.get(GeneralAdapter.ITEM_ACTION_BUTTON));
        assertTrue(shown.get(GeneralAdapter.ITEM_LARGE_NOTIFICATION).contains("New songs every week"));
        assertTrue(shown.get(GeneralAdapter.ITEM_SMALL_NOTIFICATION).contains("Get the pro version"));
        assertTrue(shown.get(GeneralAdapter.ITEM_HEADER).containsAll(List.of("New songs", "Playlists")));
        assertTrue(shown.get(GeneralAdapter.ITEM_STREAM_DATA).containsAll(List.of("Morning Light", "Evening Tide", "Paper Boats")));
        assertTrue(shown.get(GeneralAdapter.ITEM_PLAYLISTS).containsAll(List.of("Morning Mix", "Rainy Day")));
        assertTrue(shown.get(GeneralAdapter.ITEM_PLAYLIST).contains("Night Drive"));
        // The withdrawn stream is an empty row.
        assertEquals(List.of(), shown.get(GeneralAdapter.ITEM_EMPTY));

        // Tab1 leads to Discover, whose entries are checked by lookup rather than by position.
        music.findViewById(R.id.Tab1).performClick();
        RecyclerView discover = AppStart.awaitScreen(music, DiscoverFragment.class).getView().findViewById(R.id.recyclerView);
        for (String text : List.of("Picked for you", "Morning Mix", "Trending", "Light Rain", "Rain Dance")) {
            // The text is the failure message, naming the missing row.
            assertTrue(text, AppStart.row(discover, text) != null);
        }
    }

    @Test
    public void homeTapsOpenLinksStoreDetailsAndTheActionButtonsTargets() throws Exception {
        StandInServer.start();
        Activity music = AppStart.launch();
        RecyclerView list = AppStart.awaitScreen(music, HomeFragment.class).getView().findViewById(R.id.recyclerView);

        // started takes the next recorded intent off the shadow, so each assertion reads exactly
        // the activity its own tap started.
        AppStart.row(list, "New songs every week").performClick();
        // start is called again here only to get the server's httpUrl, and the banner link is
        // expected to be that image address.
        assertEquals(StandInServer.start().httpUrl("img/banner.png"), started(music).getDataString());
        AppStart.row(list, "Get the pro version").performClick();
        assertEquals("market://details?id=com.seldanix.evreni.abb.pro", started(music).getDataString());
        AppStart.row(list, "ID3 Tag Editor").performClick();
        assertEquals(TagEditActivity.class.getName(), started(music).getComponent().getClassName());
        AppStart.row(list, "Privacy Policy").performClick();
        assertEquals(PrivacyActivity.class.getName(), started(music).getComponent().getClassName());
        AppStart.row(list, music.getString(R.string.rate_us)).performClick();
        assertEquals("market://details?id=" + music.getPackageName(), started(music).getDataString());

        // The action icon on the stream row opens its details screen.
        AppStart.row(list, "Evening Tide").findViewById(R.id.imgAction).performClick();
        VideoDetailsFragment details = AppStart.awaitScreen(music, VideoDetailsFragment.class);
        assertTrue(AppStart.texts(details.getView()).contains("Evening Tide"));

        // A new home screen (the first one made the buttons), with no store app: the web page.
        music.findViewById(R.id.Tab2).performClick();
        list = AppStart.awaitScreen(music, HomeFragment.class).getView().findViewById(R.id.recyclerView);
        // With checkActivities on, starting an intent that nothing resolves throws, so the market
        // link now fails and the expected result is the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + music.getPackageName()));
        // An empty ResolveInfo is enough to make this one web intent resolvable.
        shadowOf(music.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        AppStart.row(list, music.getString(R.string.rate_us)).performClick();
        // Compares Uri objects, so the scheme, host and package id must all match.
        assertEquals(web.getData(), started(music).getData());
    }

    @Test
    public void homeShownAgainWithoutItsSourceOpensTheInternetScreen() throws Exception {
        StandInServer.start();
        Activity music = AppStart.launch();
        // Leaves home for the search screen first, so the back press below returns to home.
        SearchTest.openSearch(music);
        // As a later log answer without a home list leaves it.
        Constants.getInstance().homeSource = null;
        music.onBackPressed();
        AppStart.awaitScreen(music, InternetFragment.class);
    }

    private static Intent started(Activity activity) {
        // Returns the oldest started activity not yet read from the shadow, or null if there is
        // none.
        return shadowOf(activity).getNextStartedActivity();
    }
}
