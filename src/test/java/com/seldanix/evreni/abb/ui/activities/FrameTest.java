/*
 * Launches MusicActivity through AppStart with StandInServer answering, and checks the frame
 * around its screens: the one-time server message, tab switching and the library's read
 * permission, queued in-app notices, the downloads badge, back handling and the exit dialog, entry
 * from download and push notifications through SplashActivity, and the setup of ads and push. Most
 * tests start from launch(), which waits for the home screen. The helpers click inside a
 * fragment's view or advance the main looper by set amounts, so timed behaviour can be checked
 * step by step.
 */
package com.seldanix.evreni.abb.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.NotificationOpenedReceiver;
import com.onesignal.OneSignal;
import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.service.DownloadService;
import com.seldanix.evreni.abb.ui.fragments.DiscoverFragment;
import com.seldanix.evreni.abb.ui.fragments.HomeFragment;
import com.seldanix.evreni.abb.ui.fragments.LibraryFragment;
import com.seldanix.evreni.abb.ui.fragments.MusicListFragment;
import com.seldanix.evreni.abb.ui.fragments.VideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stubs.StandInServer;

/**
 * MusicActivity's frame around the screens, from the launcher: the server message, tabs, in-app
 * notices, the library badge, back and exit, deep links, ads and push.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Test
    public void serverMessageShowsOnceAndItsButtonOpensTheUrl() throws Exception {
        MusicActivity music = launch();
        // The server's log answer carries a message, which shows as a dialog right after launch.
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertTrue(AppStart.texts(message.getWindow().getDecorView()).containsAll(List.of("Welcome", "Thanks for trying the app.")));

        message.findViewById(R.id.btnConfirm).performClick();
        // Confirm opens the message's URL and closes the dialog.
        assertEquals(StandInServer.start().httpUrl("img/message.png"), shadowOf(music).getNextStartedActivity().getDataString());
        assertFalse(message.isShowing());
        // The message's id, 7, is stored under PREFS_LAST_MESSAGE_ID.
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(music).getLong("PREFS_LAST_MESSAGE_ID", -1));

        // Its id is stored now, so the next start shows no message. Each start empties the image caches.
        ShadowDialog.reset();
        // A bitmap of the uncommon size 7x3 is put into Glide's pool; once the pool is emptied,
        // getDirty for that size yields a different bitmap.
        Bitmap kept = Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888);
        BitmapPool pool = Glide.get(music).getBitmapPool();
        pool.put(kept);
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        // Each poll takes a bitmap out and puts it back, so the pool stays unchanged until it is
        // emptied.
        AppStart.idleUntil(() -> {
            Bitmap pooled = pool.getDirty(7, 3, Bitmap.Config.ARGB_8888);
            pool.put(pooled);
            return pooled != kept;
        });
    }

    @Test
    public void tabsOpenTheirScreensAskForTheLibraryAndHighlightTheShownScreen() throws Exception {
        MusicActivity music = launch();
        // Home, on tab2, is highlighted right after launch.
        assertHighlighted(music, music.tab2);
        music.tab1.performClick();
        AppStart.awaitScreen(music, DiscoverFragment.class);
        assertHighlighted(music, music.tab1);

        // The library needs read permission, so the tap asks for it first.
        music.tab3.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(music).getLastRequestedPermission();
        assertEquals(MusicActivity.STORAGE_READ_PERMISSIONS_REQUEST_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // After a denial a notice explains why, and Discover stays on screen.
        music.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(music.getString(R.string.library_cancel_cause_of_permissions), music.txtNotification.getText().toString());
        assertTrue(AppStart.screen(music) instanceof DiscoverFragment);

        shadowOf(music.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once granted, the same result opens the library.
        music.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppStart.awaitScreen(music, LibraryFragment.class);
        assertHighlighted(music, music.tab3);
        music.tab2.performClick();
        AppStart.awaitScreen(music, HomeFragment.class);
        assertHighlighted(music, music.tab2);

        // The log answer names a pro package, so the Pro tab shows and opens its store page.
        assertEquals(View.VISIBLE, music.tab4.getVisibility());
        music.tab4.performClick();
        // The store page uses the market scheme with the pro package id.
        assertEquals("market://details?id=com.seldanix.evreni.abb.pro", shadowOf(music).getNextStartedActivity().getDataString());
    }

    @Test
    public void noticesShowOneAtATimeAndATapDismissesOne() throws Exception {
        MusicActivity music = launch();
        // The boolean picks the background: true gives bg_not_success and false gives
        // bg_not_error, as the assertions show.
        PM.notification(R.drawable.ic_added, "First", true);
        PM.notification(R.drawable.ic_add_error, "Second", false);
        assertEquals(View.VISIBLE, music.layoutNotification.getVisibility());
        assertEquals("First", music.txtNotification.getText().toString());
        assertEquals(R.drawable.bg_not_success, shadowOf(music.layoutNotification.getBackground()).getCreatedFromResId());

        // The first notice stays about 3 s: it is still shown at 2900 ms and gone by 3100 ms.
        idle(2900);
        assertEquals("First", music.txtNotification.getText().toString());
        idle(200);
        assertEquals(View.GONE, music.layoutNotification.getVisibility());
        // The queued second notice appears within a further 600 ms.
        idle(600);
        assertEquals(View.VISIBLE, music.layoutNotification.getVisibility());
        assertEquals("Second", music.txtNotification.getText().toString());
        assertEquals(R.drawable.bg_not_error, shadowOf(music.layoutNotification.getBackground()).getCreatedFromResId());

        // A tap hides the current notice, and with nothing queued none shows even after 4 s.
        music.layoutNotification.performClick();
        assertEquals(View.GONE, music.layoutNotification.getVisibility());
        idle(4000);
        assertEquals(View.GONE, music.layoutNotification.getVisibility());
    }

    @Test
    public void libraryBadgeCountsDownloadsUpTo99AndHidesWhenSeen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicActivity music = launch();
        assertEquals(View.GONE, music.txtCounter.getVisibility());

        // DownloadService counts each finished download under these keys.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(music);
        // The badge updates with no idling, showing the sum 2 + 3 = 5.
        preferences.edit().putInt("PREFS_AUDIO_COUNT", 2).putInt("PREFS_VIDEO_COUNT", 3).apply();
        assertEquals(View.VISIBLE, music.txtCounter.getVisibility());
        assertEquals("5", music.txtCounter.getText().toString());
        preferences.edit().putInt("PREFS_AUDIO_COUNT", 70).putInt("PREFS_VIDEO_COUNT", 45).apply();
        // 70 + 45 = 115, which is shown capped at "99".
        assertEquals("99", music.txtCounter.getText().toString());

        // Opening the new songs, then the videos, clears their counts.
        music.tab3.performClick();
        clickInScreen(AppStart.awaitScreen(music, LibraryFragment.class), R.id.btnLatestMusics);
        AppStart.awaitScreen(music, MusicListFragment.class);
        // Opening the latest songs clears the audio count, leaving the video count of 45.
        assertEquals("45", music.txtCounter.getText().toString());
        music.onBackPressed();
        clickInScreen(AppStart.awaitScreen(music, LibraryFragment.class), R.id.btnVideos);
        // Opening the videos clears the rest, and a count of 0 hides the badge.
        assertEquals(View.GONE, music.txtCounter.getVisibility());
    }

    @Test
    public void backPopsThenTheExitDialogAsksAndItsRateButtonOpensTheStore() throws Exception {
        MusicActivity music = launch();
        music.tab1.performClick();
        AppStart.awaitScreen(music, DiscoverFragment.class);
        // Back first pops Discover to return to home and its tab highlight.
        music.onBackPressed();
        AppStart.awaitScreen(music, HomeFragment.class);
        assertHighlighted(music, music.tab2);

        Dialog exit = pressBackForDialog(music);
        assertTrue(AppStart.texts(exit.getWindow().getDecorView()).contains(music.getString(R.string.are_you_sure_to_exit)));
        exit.findViewById(R.id.btnCancel).performClick();
        assertFalse(exit.isShowing());
        // Cancel only closes the dialog; the activity keeps running.
        assertFalse(music.isFinishing());

        pressBackForDialog(music).findViewById(R.id.btnConfirm).performClick();
        assertTrue(music.isFinishing());
        // The dialog shows again even after finishing, and its rate button opens the store page
        // for the app's own package.
        pressBackForDialog(music).findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=" + music.getPackageName(), shadowOf(music).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadNotificationsOpenTheirScreenThroughSplash() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Each pair holds the ACTIVITY_OPEN value and the screen it is expected to open.
        Object[][] opens = {{"ACTIVITY_OPEN_AUDIO", MusicListFragment.class}, {"ACTIVITY_OPEN_VIDEO", VideosFragment.class},
                {"ACTIVITY_OPEN_LIBRARY", LibraryFragment.class}};
        for (Object[] open : opens) {
            // As DownloadService's notification of a finished or canceled download starts it.
            Intent tap = new Intent(app, SplashActivity.class).putExtra("ACTIVITY_OPEN", (String) open[0]);
            // The tap starts SplashActivity, whose next started activity is launched in turn to
            // reach the screen.
            Activity music = AppStart.start(AppStart.awaitStarted(AppStart.start(tap)));
            AppStart.awaitScreen(music, (Class<? extends Fragment>) open[1]);
        }
    }

    @Test
    public void tappedPushRestartsThroughSplashWhichOpensItsUrl() throws Exception {
        MusicActivity music = launch();
        String url = StandInServer.start().httpUrl("img/n1.png");
        // The broadcast OneSignal's notification sends when tapped.
        Intent tap = new Intent(music, NotificationOpenedReceiver.class).putExtra("androidNotificationId", 5)
                .putExtra("onesignalData", "{\"alert\":\"New songs\",\"custom\":{\"i\":\"5b0a6e7c-1f2d-4c3b-9a8e-7d6f5e4c3b2a\",\"u\":\"" + url + "\"}}");
        music.sendBroadcast(tap);

        Intent[] restart = new Intent[1];
        // Polls for the first started activity that has a component, skipping started intents that
        // have none.
        AppStart.idleUntil(() -> {
            Intent next = shadowOf(music).getNextStartedActivity();
            if (next != null && next.getComponent() != null) restart[0] = next;
            return restart[0] != null;
        });
        assertEquals(SplashActivity.class.getName(), restart[0].getComponent().getClassName());
        // Cleared so the reads below see only what splash starts.
        shadowOf(music).clearNextStartedActivities();
        // Splash opens the main screen, then the URL (the latest started comes first).
        Activity splash = AppStart.start(restart[0]);
        Intent view = AppStart.awaitStarted(splash);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertEquals(MusicActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAdIdsTheAdsLoadAndNoneIsServedAndPushInitialises() throws Exception {
        MusicActivity music = launch();
        // MobileAds has been initialised at launch.
        assertNotNull(MobileAds.getInitializationStatus());
        // The banner's unit id is the one supplied in the server's answer.
        assertEquals("ca-app-pub-0000000000000000/2000000002", ((AdView) music.adContainer.getChildAt(0)).getAdUnitId());
        // The splash ad loads at start; the download ad loads only once a download is requested.
        assertTrue(music.splash.isLoading());
        assertFalse(music.download.isLoading());

        downloadFromDetails(music);
        assertTrue(music.download.isLoading());
        AppStart.idleFor(Duration.ofSeconds(2));
        // After 2 s neither ad has loaded, since none is served.
        assertFalse(music.splash.isLoaded() || music.download.isLoaded());

        // OneSignal's private static initDone flag is read by reflection to confirm that push was
        // set up.
        java.lang.reflect.Field initDone = OneSignal.class.getDeclaredField("initDone");
        initDone.setAccessible(true);
        assertTrue((Boolean) initDone.get(null));
    }

    @Test
    public void withEmptyAdIdsNoAdIsMade() throws Exception {
        // setAds(false) makes the ad ids in the answer empty; the finally block resets with null
        // so later tests are not affected.
        StandInServer.start().setAds(false);
        try {
            MusicActivity music = launch();
            assertEquals(0, music.adContainer.getChildCount());
            assertNull(music.splash);
            assertNull(music.download);
            // The download path must still work while both ad fields are null.
            downloadFromDetails(music);
        } finally {
            StandInServer.start().setAds(null);
        }
    }

    private static MusicActivity launch() throws Exception {
        StandInServer.start();
        MusicActivity music = (MusicActivity) AppStart.launch();
        // Waits for the home screen so every test starts from the same state.
        AppStart.awaitScreen(music, HomeFragment.class);
        return music;
    }

    /**
     * A stream's details, its download button and the audio download, with storage allowed; the
     * download service is asked for.
     */
    private static void downloadFromDetails(MusicActivity music) {
        // Grants both storage permissions so the download is requested without a permission
        // prompt.
        shadowOf(music.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppStart.row(music.findViewById(R.id.recyclerView), "Evening Tide").findViewById(R.id.imgAction).performClick();
        Fragment details = AppStart.awaitScreen(music, com.seldanix.evreni.abb.ui.fragments.VideoDetailsFragment.class);
        clickInScreen(details, R.id.btnDownload);
        clickInScreen(details, R.id.btnDownloadAudio);
        // The last step must have asked for DownloadService to start.
        assertEquals(DownloadService.class.getName(), shadowOf(music.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    private static void assertHighlighted(MusicActivity music, View tab) {
        for (View each : new View[]{music.tab1, music.tab2, music.tab3}) {
            // The given tab must have alpha 1 and the others 0.5; tab4 is not checked.
            assertEquals(each == tab ? 1f : 0.5f, each.getAlpha(), 0f);
        }
    }

    private static Dialog pressBackForDialog(MusicActivity music) {
        music.onBackPressed();
        // Back at the root shows a dialog, which must be showing for the caller to use it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void clickInScreen(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        // The 100 ms idle lets the click's fragment transaction run.
        AppStart.idleFor(Duration.ofMillis(100));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by exactly the given time and runs whatever falls due,
        // so the timing checks land on set points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
