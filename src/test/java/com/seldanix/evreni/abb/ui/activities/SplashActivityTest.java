/*
 * Drives the app from its launcher to the first screen, once against StandInServer and once
 * against a local port where nothing listens. The first test reads the expected row titles from
 * the catalogue JSON through homeTitles, so its check follows that file rather than a fixed list.
 * The second test points the abb.api_url system property at a free port and checks the error
 * screen and its text. It then taps through to the restart intent, drops the active network and
 * starts that intent again. The property is put back in a finally block, so later tests see their
 * own setting.
 */
package com.seldanix.evreni.abb.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.ui.fragments.HomeFragment;
import com.seldanix.evreni.abb.ui.fragments.InternetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensHomeWithTheStandInsRows() throws Exception {
        // The server is started before the launch, since the rows checked below come from what it
        // serves.
        StandInServer.start();
        Activity music = AppStart.launch();
        // The activity returned after the launch must be MusicActivity, because every later lookup
        // starts from it.
        assertTrue(music instanceof MusicActivity);
        RecyclerView list = AppStart.awaitScreen(music, HomeFragment.class).getView().findViewById(R.id.recyclerView);

        List<String> titles = homeTitles();
        // Requiring more than three titles guards against a parse that yields few or none, which
        // would let the loop below pass without checking anything.
        assertTrue(titles.size() > 3);
        for (String title : titles) {
            // The title is also the failure message, so a missing row names itself.
            assertNotNull(title, AppStart.row(list, title));
        }
    }

    /**
     * Its own sandbox (the network package instrumented anew), so ApiManager is built here with
     * an address where no server listens, while the shared stand-in keeps serving other tests.
     */
    @Test
    @Config(instrumentedPackages = "com.seldanix.evreni.abb.network")
    public void withNoServerItShowsTheNoInternetScreenAndATapGoesBackThroughSplash() throws Exception {
        // Saved so the finally block can restore it, or clear it when it was unset.
        String apiUrl = System.getProperty("abb.api_url");
        int port;
        // Binding port 0 lets the OS choose a free port, and closing the socket at once leaves
        // that port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set before the launch below, so the app's requests go to the closed port.
        System.setProperty("abb.api_url", "http://127.0.0.1:" + port + "/api/");
        try {
            Activity music = AppStart.launch();
            AppStart.awaitScreen(music, InternetFragment.class);
            // error_data is the text expected while a network is still reported, unlike
            // error_internet, which is checked at the end once the network is removed.
            assertTrue(AppStart.texts(music.getWindow().getDecorView()).contains(music.getString(R.string.error_data)));

            music.findViewById(R.id.layoutInfo).performClick();
            // The restart is read from the shadow's record of started activities instead of being
            // run, so it can be started by hand below.
            Intent restart = shadowOf(music).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
            // isFinishing shows that the tap also finished the old screen.
            assertTrue(music.isFinishing());

            // With no network up either, the screen blames the connection.
            shadowOf((ConnectivityManager) music.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // Follows the restart through SplashActivity to the activity it opens next, which must
            // land on InternetFragment again.
            Activity again = AppStart.start(AppStart.awaitStarted(AppStart.start(restart)));
            AppStart.awaitScreen(again, InternetFragment.class);
            assertTrue(AppStart.texts(again.getWindow().getDecorView()).contains(again.getString(R.string.error_internet)));
        } finally {
            // Runs even when an assertion fails, so the tests after this one keep their address.
            if (apiUrl == null) System.clearProperty("abb.api_url");
            else System.setProperty("abb.api_url", apiUrl);
        }
    }

    /**
     * The header titles and the stream titles of the catalogue's home feed.
     */
    private static List<String> homeTitles() throws Exception {
        JsonObject catalogue;
        // The relative path resolves against the working directory the tests run in.
        try (FileReader reader = new FileReader("stubs/data/catalogue.json")) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<String> titles = new ArrayList<>();
        // The order of the home array is kept, so titles come out in feed order.
        for (JsonElement element : catalogue.getAsJsonArray("home")) {
            JsonObject entry = element.getAsJsonObject();
            // Entries of type 2 carry their own title, entries of type 7 name a stream only by id,
            // and any other type adds nothing.
            if (entry.get("type").getAsInt() == 2) {
                titles.add(entry.get("title").getAsString());
            } else if (entry.get("type").getAsInt() == 7) {
                for (JsonElement stream : catalogue.getAsJsonArray("streams")) {
                    // JsonElement equality compares values, so the entry's stream field matches a
                    // stream whose id has the same value. An entry with no match adds no title,
                    // and two matching streams would each add one.
                    if (stream.getAsJsonObject().get("id").equals(entry.get("stream"))) {
                        titles.add(stream.getAsJsonObject().get("title").getAsString());
                    }
                }
            }
        }
        return titles;
    }
}
