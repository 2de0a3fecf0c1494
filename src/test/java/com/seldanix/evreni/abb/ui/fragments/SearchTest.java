package com.seldanix.evreni.abb.ui.fragments;

import static org.junit.Assert.assertNotNull;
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
public class SearchTest {

    @Test
    public void typedTextGivesSuggestionsAndATappedOneListsItsResults() throws Exception {
        StandInServer.start();
        Activity music = AppStart.launch();
        HomeFragment home = AppStart.awaitScreen(music, HomeFragment.class);
        String hint = music.getString(R.string.search_hint);
        AppStart.row(home.getView().findViewById(R.id.recyclerView), hint).performClick();

        SearchFragment search = AppStart.awaitScreen(music, SearchFragment.class);
        ((EditText) search.getView().findViewById(R.id.etxtSearch)).setText("rain");
        RecyclerView suggestions = search.getView().findViewById(R.id.recyclerViewSuggestions);
        AppStart.idleUntil(() -> AppStart.texts(suggestions).contains("Rain Dance"));
        assertTrue(AppStart.texts(suggestions).contains("Light Rain"));

        AppStart.row(suggestions, "Rain Dance").performClick();
        SearchResultsFragment results = AppStart.awaitScreen(music, SearchResultsFragment.class);
        RecyclerView list = results.getView().findViewById(R.id.recyclerView);
        AppStart.idleUntil(() -> AppStart.texts(list).contains("Rain Dance"));
        assertTrue(AppStart.texts(results.getView()).contains("Rain Dance"));
        assertNotNull(AppStart.row(list, "Amber Fields"));
    }
}
