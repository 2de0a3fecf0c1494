package com.seldanix.evreni.abb.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.BackgroundPlayerService;
import com.seldanix.evreni.abb.backend.player.playqueue.PlayQueue;
import com.seldanix.evreni.abb.service.DownloadService;
import com.seldanix.evreni.abb.ui.activities.WebActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;
import com.seldanix.evreni.abb.utils.SerializedCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchBarOpensSearchWithKeyboardBackLeadsHomeAndEarlierSearchesShowNewestFirst() throws Exception {
        StandInServer.start();
        Activity music = AppStart.launch();
        SearchFragment search = openSearch(music);
        InputMethodManager keyboard = (InputMethodManager) music.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening search must both raise the soft keyboard and give the query box focus.
        AppStart.idleUntil(() -> shadowOf(keyboard).isSoftInputVisible());
        assertTrue(search.getView().findViewById(R.id.etxtSearch).isFocused());

        // Back from results returns to the search screen, and back from there returns home.
        submit(music, search, "night");
        music.onBackPressed();
        // The search screen is fetched again after back, so the next query is typed into the
        // screen that is now shown.
        search = AppStart.awaitScreen(music, SearchFragment.class);
        SearchResultsFragment results = submit(music, search, "paper");
        // The second query leaves through the screen's own back button instead of system back, and
        // both routes must land on the search screen.
        results.getView().findViewById(R.id.btnBack).performClick();
        AppStart.awaitScreen(music, SearchFragment.class);
        music.onBackPressed();
        AppStart.awaitScreen(music, HomeFragment.class);

        // With the box empty, the suggestions list shows earlier queries, newest first. Only the
        // first two entries are compared because the list may hold more.
        RecyclerView history = openSearch(music).getView().findViewById(R.id.recyclerViewSuggestions);
        AppStart.idleUntil(() -> history.isShown() && AppStart.texts(history).size() >= 2);
        assertEquals(Arrays.asList("paper", "night"), AppStart.texts(history).subList(0, 2));
    }

    @Test
    public void typedTextGivesSuggestionsToTakeClearOrTapToSearch() throws Exception {
        StandInServer.start();
        Activity music = AppStart.launch();
        SearchFragment search = openSearch(music);
        EditText box = search.getView().findViewById(R.id.etxtSearch);
        RecyclerView suggestions = search.getView().findViewById(R.id.recyclerViewSuggestions);
        box.setText("r");
        // With only one letter typed, the suggestion list stays hidden.
        assertEquals(View.GONE, suggestions.getVisibility());

        box.setText("rain");
        // Suggestions match the text anywhere in a title, so "Night Train" appears because of
        // "Train".
        AppStart.idleUntil(() -> AppStart.texts(suggestions).containsAll(Arrays.asList("Night Train", "Light Rain", "Rain Dance")));
        // The take button copies the suggestion into the box without searching and puts the cursor
        // at the end of the new text.
        AppStart.row(suggestions, "Light Rain").findViewById(R.id.btnTake).performClick();
        assertEquals("Light Rain", box.getText().toString());
        assertEquals(box.length(), box.getSelectionStart());

        search.getView().findViewById(R.id.btnClear).performClick();
        // Clearing empties the box and brings back the info view.
        assertEquals("", box.getText().toString());
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.infoView).getVisibility());

        box.setText("rain");
        AppStart.idleUntil(() -> AppStart.texts(suggestions).contains("Rain Dance"));
        // Tapping the row itself, unlike the take button, submits the suggestion as a query.
        AppStart.row(suggestions, "Rain Dance").performClick();
        SearchResultsFragment results = AppStart.awaitScreen(music, SearchResultsFragment.class);
        RecyclerView list = results.getView().findViewById(R.id.recyclerView);
        // Waiting for the text "Amber Fields" makes sure the rows are bound; the results then hold
        // exactly one stream row, titled "Rain Dance".
        AppStart.idleUntil(() -> AppStart.texts(list).contains("Amber Fields"));
        assertEquals(Arrays.asList("Rain Dance"), titles(list));
    }

    @Test
    public void resultsShowPagesWithAdRowsAndTheFooterLoadsUntilAllAreLoaded() throws Exception {
        StandInServer.start();
        Activity music = AppStart.launch();
        // "er" matches five streams; the stand-in pages them two at a time.
        SearchResultsFragment results = submit(music, openSearch(music), "er");
        RecyclerView list = results.getView().findViewById(R.id.recyclerView);
        // The first page of two streams gives five rows: each stream is followed by an ad row, and
        // the footer ends the list.
        AppStart.idleUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList(GeneralAdapter.ITEM_STREAM_DATA, GeneralAdapter.ITEM_AD, GeneralAdapter.ITEM_STREAM_DATA,
                GeneralAdapter.ITEM_AD, GeneralAdapter.ITEM_PLAYLIST_FOOTER), types(list));
        assertEquals(Arrays.asList("Paper Boats", "Night Train"), titles(list));

        // Each page's rows are told to the list as inserted, so its count follows.
        int[] told = AppStart.toldCount(list);
        String more = music.getString(R.string.results_load_more);
        // The footer row carrying the load-more text fetches the next page. After that there are
        // four titles and the footer offers more again.
        AppStart.row(list, more).performClick();
        AppStart.idleUntil(() -> titles(list).size() == 4 && AppStart.row(list, more) != null);
        AppStart.row(list, more).performClick();
        // The third page holds only the fifth stream, and the titles keep page order: two, then
        // two, then one.
        AppStart.idleUntil(() -> titles(list).size() == 5);
        assertEquals(Arrays.asList("Paper Boats", "Night Train", "Quiet Field", "Light Rain", "Rain Dance"), titles(list));
        // The adapter's final count must equal the count built up from insertion notices, so no
        // page was added without being reported.
        assertEquals(list.getAdapter().getItemCount(), told[0]);
        // Once all five streams are loaded, the footer shows the all-loaded text and no load-more
        // row is left.
        AppStart.idleUntil(() -> AppStart.row(list, music.getString(R.string.results_all_loaded)) != null);
        assertNull(AppStart.row(list, more));
    }

    @Test
    public void refusedQueryOpensTheWebPageAndSaysNoResultAsAnEmptyAnswerDoes() throws Exception {
        StandInServer.start();
        Activity music = AppStart.launch();
        SearchResultsFragment results = submit(music, openSearch(music), "adult");
        // The refused query starts WebActivity, and the results screen still shows the no-result
        // text.
        assertEquals(WebActivity.class.getName(), AppStart.awaitStarted(music).getComponent().getClassName());
        AppStart.idleUntil(() -> AppStart.texts(results.getView()).contains(music.getString(R.string.no_result_found)));

        music.onBackPressed();
        // An empty answer shows the same text, but no further activity is started.
        SearchResultsFragment empty = submit(music, AppStart.awaitScreen(music, SearchFragment.class), "nothing like this");
        AppStart.idleUntil(() -> AppStart.texts(empty.getView()).contains(music.getString(R.string.no_result_found)));
        assertNull(shadowOf(music).getNextStartedActivity());
    }

    /**
     * Its own sandbox (the stand-ins' package loaded anew), so it has its own stand-in server and
     * ApiManager, and stops that server while the shared one keeps serving other tests.
     */
    @Test
    @Config(instrumentedPackages = "stubs")
    public void aStandInThatIsDownGivesTheErrorScreen() throws Exception {
        // These properties are read before the test so the finally block can put back the values
        // that tests using the shared server still depend on.
        List<String> keys = Arrays.asList("abb.api_url", "abb.suggestion_url", "abb.convert_url",
                "tagger.musicbrainz_url", "tagger.coverartarchive_url", "tagger.tutube_url");
        List<String> shared = new ArrayList<>();
        keys.forEach(key -> shared.add(System.getProperty(key)));
        try {
            StandInServer.start();
            Activity music = AppStart.launch();
            SearchFragment search = openSearch(music);
            // The server is stopped after the search screen is open, so only the query itself
            // meets the down server.
            StandInServer.stop();
            SearchResultsFragment results = submit(music, search, "rain");
            // A failed query shows the info layout with the no-result text in place of the result
            // list.
            AppStart.idleUntil(() -> results.getView().findViewById(R.id.layoutInfo).isShown());
            assertTrue(AppStart.texts(results.getView()).contains(music.getString(R.string.no_result_found)));
            assertFalse(results.getView().findViewById(R.id.recyclerView).isShown());
        } finally {
            for (int i = 0; i < keys.size(); i++) {
                // A property that was unset before is cleared, because System.setProperty throws
                // on a null value.
                if (shared.get(i) == null) System.clearProperty(keys.get(i));
                else System.setProperty(keys.get(i), shared.get(i));
            }
        }
    }

    @Test
    public void resultsSearchBarFiltersTheRowsAndClosingRestoresThem() throws Exception {
        StandInServer.start();
        Activity music = AppStart.launch();
        SearchResultsFragment results = submit(music, openSearch(music), "morning");
        View screen = results.getView();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // "morning" matches two streams.
        AppStart.idleUntil(() -> titles(list).size() == 2);

        screen.findViewById(R.id.btnSearch).performClick();
        ((EditText) screen.findViewById(R.id.etxtSearch)).setText("RUN");
        AppStart.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Morning Run"), titles(list));

        // Clearing restores both streams with an ad row between them and the footer last, and
        // hides the search bar.
        screen.findViewById(R.id.btnClear).performClick();
        AppStart.idleUntil(() -> titles(list).size() == 2);
        assertEquals(Arrays.asList("Morning Light", "Morning Run"), titles(list));
        assertEquals(Arrays.asList(GeneralAdapter.ITEM_STREAM_DATA, GeneralAdapter.ITEM_AD, GeneralAdapter.ITEM_STREAM_DATA,
                GeneralAdapter.ITEM_PLAYLIST_FOOTER), types(list));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutSearch).getVisibility());
    }

    @Test
    public void resultRowPlaysDownloadsOpensDetailsAndPlayAllQueuesEveryResult() throws Exception {
        StandInServer.start();
        // Storage permissions are granted before launch because the audio download below is
        // expected to start the download service directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity music = AppStart.launch();
        SearchResultsFragment results = submit(music, openSearch(music), "morning");
        RecyclerView list = results.getView().findViewById(R.id.recyclerView);
        AppStart.idleUntil(() -> titles(list).size() == 2);
        View row = AppStart.row(list, "Morning Run");

        // Tapping a row starts the player service with a queue holding only that stream.
        row.performClick();
        assertEquals(Arrays.asList("Morning Run"), queued(nextService(BackgroundPlayerService.class)));

        // The audio button starts the download service, passing a DownloadItem for the row's
        // stream under DownloadService.ITEM.
        row.findViewById(R.id.btnAudio).performClick();
        DownloadItem download = (DownloadItem) nextService(DownloadService.class).getSerializableExtra(DownloadService.ITEM);
        assertEquals("Morning Run", download.getTitle());

        // The action image opens the details screen under the tag VIDEO_DETAILS_FRAGMENT. Back
        // closes it before the play-all check.
        row.findViewById(R.id.imgAction).performClick();
        AppStart.idleUntil(() -> ((FragmentActivity) music).getSupportFragmentManager().findFragmentByTag("VIDEO_DETAILS_FRAGMENT") != null);
        View details = ((FragmentActivity) music).getSupportFragmentManager().findFragmentByTag("VIDEO_DETAILS_FRAGMENT").getView();
        assertTrue(AppStart.texts(details).contains("Morning Run"));
        music.onBackPressed();

        // Play all queues every result in list order.
        results.getView().findViewById(R.id.btnAction).performClick();
        assertEquals(Arrays.asList("Morning Light", "Morning Run"), queued(nextService(BackgroundPlayerService.class)));
    }

    /**
     * The home feed holds a row showing the search hint text, and tapping it opens the search
     * screen. The method is package-private, so other tests in this package can reuse it.
     */
    static SearchFragment openSearch(Activity music) {
        HomeFragment home = AppStart.awaitScreen(music, HomeFragment.class);
        AppStart.row(home.getView().findViewById(R.id.recyclerView), music.getString(R.string.search_hint)).performClick();
        return AppStart.awaitScreen(music, SearchFragment.class);
    }

    /**
     * Types the query and presses the keyboard's search key.
     */
    private static SearchResultsFragment submit(Activity music, SearchFragment search, String query) {
        EditText box = search.getView().findViewById(R.id.etxtSearch);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultsFragment results = AppStart.awaitScreen(music, SearchResultsFragment.class);
        // The results screen shows the submitted query, which confirms the right text was sent.
        assertTrue(AppStart.texts(results.getView()).contains(query));
        return results;
    }

    /**
     * View types are read straight from the adapter, so rows that are not laid out are counted
     * too.
     */
    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    /**
     * The titles of the result rows, scrolling through the list.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and given 20 ms to bind, since
            // findViewHolderForAdapterPosition returns null for positions that are not laid out.
            // Positions still without a holder are skipped.
            list.scrollToPosition(i);
            AppStart.idleFor(java.time.Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Only stream rows count, and each title is the first text found in the row.
            if (holder != null && holder.getItemViewType() == GeneralAdapter.ITEM_STREAM_DATA) {
                titles.add(AppStart.texts(holder.itemView).get(0));
            }
        }
        return titles;
    }

    private static Intent nextService(Class<?> type) {
        // Started services are taken one at a time in start order, so callers must ask for them in
        // the order the app starts them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The titles of the queue that the intent hands the player.
     */
    private static List<String> queued(Intent intent) {
        // The queue is looked up in SerializedCache under the key the intent carries as
        // "play_queue_key".
        PlayQueue queue = SerializedCache.getInstance().take(intent.getStringExtra("play_queue_key"), PlayQueue.class);
        List<String> titles = new ArrayList<>();
        for (StreamData stream : queue.getStreams()) {
            titles.add(stream.title);
        }
        return titles;
    }
}
