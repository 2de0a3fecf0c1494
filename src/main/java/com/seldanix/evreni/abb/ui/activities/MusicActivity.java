/*
 * Hosts the app's main screen: it may show a server-sent message, sets up banner and interstitial
 * ads, links the bottom tabs to NavigationHelper fragment navigation, and can open a library
 * screen named in an intent extra. It listens to PM for playback events and in-app notifications,
 * to RxDownloader for download progress, and to the default SharedPreferences for the audio and
 * video counters. onCreate registers each of these listeners and onDestroy unregisters them.
 * Notifications from PM wait in a first-in, first-out list and are shown one at a time in a
 * sliding banner, timed by two Handlers. Storage permission results either resume a pending
 * download or open the library.
 */
package com.seldanix.evreni.abb.ui.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;
import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.PlaybackEvents;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.RxDownloadEvent;
import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.backend.models.LocalNotificationData;
import com.seldanix.evreni.abb.ui.dialogs.ConfirmDialog;
import com.seldanix.evreni.abb.ui.dialogs.MessageDialog;
import com.seldanix.evreni.abb.ui.fragments.MusicListFragment;
import com.seldanix.evreni.abb.ui.views.AWebview;
import com.seldanix.evreni.abb.ui.views.SmallPlayer;
import com.seldanix.evreni.abb.utils.Constants;
import com.seldanix.evreni.abb.utils.GlideApp;
import com.seldanix.evreni.abb.utils.NavigationHelper;
import com.seldanix.evreni.abb.utils.PermissionHelper;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;

public class MusicActivity extends FragmentActivity implements PM.NotificationListener, PM.PlaybackEventListener, RxDownloadEvent.Listener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Request codes matched in onRequestPermissionsResult. A granted code 1 enqueues the pending
     * download, and a granted code 2 opens the library, so the two values must stay distinct.
     */
    public static final int STORAGE_ALL_PERMISSIONS_REQUEST_CODE = 1;
    public static final int STORAGE_READ_PERMISSIONS_REQUEST_CODE = 2;
    @BindView(R.id.SmallPlayer)
    SmallPlayer smallPlayer;
    /**
     * Notifications waiting to be shown, oldest first. While currentNotification is non-null one
     * is on screen, and checkNextNotification leaves the list alone until it is cleared.
     */
    public ArrayList<LocalNotificationData> notifications = new ArrayList<>();
    public LocalNotificationData currentNotification = null;
    /**
     * Both Handlers are created in onCreate on the main thread, so their runnables touch views on
     * that thread. The first hides the banner after 3000 ms; the second clears currentNotification
     * 600 ms after that.
     */
    public Handler notificationHandler;
    public Handler innerNotificationHandler;
    public Runnable notificationRunnable = null;
    public Runnable innerNotificationRunnable = null;
    @BindView(R.id.layoutNotification)
    public RelativeLayout layoutNotification;
    @BindView(R.id.imgNotificaiton)
    public ImageView imgNotificaiton;
    @BindView(R.id.txtNotification)
    public TextView txtNotification;
    @BindView(R.id.Tab1)
    public LinearLayout tab1;
    @BindView(R.id.Tab2)
    public LinearLayout tab2;
    @BindView(R.id.Tab3)
    public LinearLayout tab3;
    @BindView(R.id.Tab4)
    public LinearLayout tab4;
    @BindView(R.id.root)
    public RelativeLayout root;
    @BindView(R.id.layoutDownload)
    public RelativeLayout layoutDownload;
    @BindView(R.id.txtDownloadTitle)
    public TextView txtDownloadTitle;
    @BindView(R.id.txtDownloadProgress)
    public TextView txtDownloadProgress;
    @BindView(R.id.txtCounter)
    public TextView txtCounter;
    @BindView(R.id.adContainer)
    public LinearLayout adContainer;
    /**
     * Set by switchFragment only when the root flag is true.
     */
    private FragmentType currentFragmentType = FragmentType.HOME;
    /**
     * Holds tab1, tab2 and tab3 at indexes 0 to 2, matching activateTab's index. tab4 is left out,
     * so it never gets the navigation listener or the dimming.
     */
    private View[] tabs = new View[3];
    /**
     * Created and loaded in onCreate and destroyed in onDestroy.
     */
    AWebview aWebview = null;
    /**
     * Each interstitial exists only when its ad unit is active, and each shows itself as soon as
     * it loads. splash is loaded in onCreate; download is loaded only by showAd.
     */
    public InterstitialAd download;
    public InterstitialAd splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.aWebview = new AWebview(this).load();
        // The message is shown when it is active and either its always flag is set or its id is
        // above the stored PREFS_LAST_MESSAGE_ID. The default of -1 lets any id of 0 or more
        // through. For example, a stored 4 shows id 5 but not id 4.
        if (Constants.getInstance()!=null && Constants.getInstance().message!=null){
            boolean messageShow = false;
            if (Constants.getInstance().message.active){
                if (!Constants.getInstance().message.always){
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                    long last = sharedPreferences.getLong("PREFS_LAST_MESSAGE_ID",-1);
                    if (Constants.getInstance().message.id > last){
                        messageShow = true;
                    }else{
                        Log.d("MESSAGE","prefs");
                    }
                }else{
                    messageShow = true;
                }
            }else{
                Log.d("MESSAGE","not active");
            }
            if (messageShow){
                new MessageDialog(this).setMessage(Constants.getInstance().message).show();
            }
        }else{
            Log.d("MESSAGE","null");
        }
        // Empties Glide's disk cache on an IO thread each time this activity is created, then its
        // memory cache on the main thread, which Glide requires for it.
        Completable.fromCallable(() -> {
            GlideApp.get(this).clearDiskCache();
            return null;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Glide.get(this).clearMemory());
        // FLAG_SECURE blocks screenshots and screen recording of this window, and blanks it in the
        // recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (Constants.isAdActive(Constants.getInstance().ad_app))
        MobileAds.initialize(this, Constants.getInstance().ad_app);
        this.notificationHandler = new Handler();
        this.innerNotificationHandler = new Handler();
        // setContentView must run before ButterKnife.bind. The bind fills every @BindView field
        // from that layout, and all later uses of tabs, layouts and adContainer depend on it.
        setContentView(R.layout.activity_music);
        ButterKnife.bind(this);
        PM.registerNotificationListener(this);
        // tab4 appears only when a non-empty pro package name is configured; tapping it opens that
        // package's store listing.
        if (Constants.getInstance().pro_package!=null && Constants.getInstance().pro_package.length()>0 && tab4!=null){
            tab4.setVisibility(View.VISIBLE);
            tab4.setOnClickListener(view -> {
                Uri uri = Uri.parse("market://details?id=" + Constants.getInstance().pro_package);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page off this task's back stack once the user leaves
                // it. MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + Constants.getInstance().pro_package)));
                }
            });
        }

        // The banner is added to adContainer and loaded at once. Its listener only calls super, so
        // load failures are not acted on.
        if (Constants.isAdActive(Constants.getInstance().ad_banner)) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constants.getInstance().ad_banner);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        // This interstitial is not loaded here. showAd starts the load, and onAdLoaded then shows
        // it.
        if (Constants.isAdActive(Constants.getInstance().ad_download)) {
            download = new InterstitialAd(this);
            download.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    download.show();
                }
            });
            download.setAdUnitId(Constants.getInstance().ad_download);
        }
        // The splash ad is loaded right away and shown whenever loading finishes, which may be
        // after the user has started navigating.
        if (Constants.isAdActive(Constants.getInstance().ad_splash)) {
            splash = new InterstitialAd(this);
            splash.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    splash.show();
                }
            });
            splash.setAdUnitId(Constants.getInstance().ad_splash);
            splash.loadAd(new AdRequest.Builder().build());
        }
        smallPlayer.init(this, root);
        // The main fragment is always opened first. An ACTIVITY_OPEN extra, matched ignoring case,
        // then stacks the library and, for audio or video, the downloaded list or the videos
        // screen on top of it, so back steps through them. Any other value leaves only the main
        // fragment.
        NavigationHelper.openMainFragment(getSupportFragmentManager());
        if (getIntent() != null && getIntent().hasExtra("ACTIVITY_OPEN")) {
            if (getIntent().getStringExtra("ACTIVITY_OPEN").equalsIgnoreCase("ACTIVITY_OPEN_AUDIO")) {
                NavigationHelper.openLibraryFragment(getSupportFragmentManager());
                NavigationHelper.openMusicListFragment(getSupportFragmentManager(), MusicListFragment.ListType.DOWNLOADED);
            } else if (getIntent().getStringExtra("ACTIVITY_OPEN").equalsIgnoreCase("ACTIVITY_OPEN_VIDEO")) {
                NavigationHelper.openLibraryFragment(getSupportFragmentManager());
                NavigationHelper.openVideosFragment(getSupportFragmentManager());
            } else if (getIntent().getStringExtra("ACTIVITY_OPEN").equalsIgnoreCase("ACTIVITY_OPEN_LIBRARY")) {
                NavigationHelper.openLibraryFragment(getSupportFragmentManager());
            }
        }
        tabs[0] = tab1;
        tabs[1] = tab2;
        tabs[2] = tab3;
        for (View view : tabs) {
            // One listener serves all three tabs and dispatches on the view id. Tab3 navigates
            // only if read permission is already granted. Otherwise nothing opens now, and a
            // granted result for request code 2 opens the library in onRequestPermissionsResult.
            view.setOnClickListener(v -> {
                switch (v.getId()) {
                    case R.id.Tab1:
                        NavigationHelper.openDiscoverFragment(getSupportFragmentManager());
                        break;
                    case R.id.Tab2:
                        NavigationHelper.openMainFragment(getSupportFragmentManager());
                        break;
                    case R.id.Tab3:
                        if (PermissionHelper.checkReadStoragePermissions(this, STORAGE_READ_PERMISSIONS_REQUEST_CODE)) {
                            // Tries to return to a library fragment that already exists, and opens
                            // a new one only if that fails.
                            if (!NavigationHelper.tryGotoLibraryFragment(getSupportFragmentManager())) {
                                NavigationHelper.openLibraryFragment(getSupportFragmentManager());
                            }
                        }
                        break;
                }
            });
        }
        layoutDownload.setOnClickListener(view -> {
            NavigationHelper.openDownloadsFragment(getSupportFragmentManager());
        });
        // PM delivers playback events to onEventReceived, and RxDownloader delivers progress to
        // onDownloadEvent; both are undone in onDestroy.
        PM.register(this);
        RxDownloader.listen(this);
        // Push notifications received in the foreground are shown as system notifications. Opening
        // one starts SplashActivity with the payload's launch URL as its data. Any exception
        // thrown here, such as from a missing URL, is printed and ignored.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(result -> {
                    try {
                        String url = result.notification.payload.launchURL;
                        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .init();
        // Lets incrementAudioCount and incrementVideoCount refresh the badge through
        // onSharedPreferenceChanged.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        checkMusicCounter();
        // Tapping the banner cancels both pending callbacks and runs the hide step at once, which
        // then schedules the 600 ms clear. Before the first notification both runnables are null,
        // so a tap does nothing.
        layoutNotification.setOnClickListener(view -> {
            if (notificationRunnable != null && innerNotificationRunnable != null) {
                notificationHandler.removeCallbacks(notificationRunnable);
                innerNotificationHandler.removeCallbacks(innerNotificationRunnable);
                notificationRunnable.run();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.aWebview!=null)
            this.aWebview.destroy();
        // Removes pending callbacks so they do not run against this activity's views after it is
        // destroyed.
        notificationHandler.removeCallbacks(notificationRunnable);
        innerNotificationHandler.removeCallbacks(innerNotificationRunnable);
        PM.unregister(this);
        RxDownloader.unlisten(this);
        PM.unregisterNotificationListener();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back pops one fragment while two or more back-stack entries exist; otherwise it asks
        // whether to exit.
        oneStepBack();
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onDownloadEvent(RxDownloadEvent rxDownloadEvent) {
        // Only Update events change the download bar; every other event type is ignored.
        if (!(rxDownloadEvent instanceof RxDownloadEvent.Update)) return;
        DownloadItem item = rxDownloadEvent.getDownloadItem();
        txtDownloadTitle.setText(item.getTitle());
        // As the downloads screen's rows: "%45" while downloading with a known percent, else the
        // state's word (in the order of DownloadItem.ProgressType).
        if (item.getProgressType() == DownloadItem.ProgressType.DOWNLOADING && item.getProgress() >= 0) {
            txtDownloadProgress.setText(String.format(Locale.getDefault(), "%%%d", item.getProgress()));
        } else {
            // Each state's array index must equal its ProgressType ordinal. For example, ordinal 5
            // shows download_status_failed. A DOWNLOADING item with a negative, unknown progress
            // also lands here and shows its state word.
            int[] states = {R.string.download_status_pending, R.string.download_status_progress, R.string.download_status_downloading,
                    R.string.download_status_completed, R.string.download_status_canceled, R.string.download_status_failed};
            txtDownloadProgress.setText(states[item.getProgressType().ordinal()]);
        }
    }

    /**
     * This check matches the one in onCreate that creates download, so download is non-null
     * whenever this branch runs. Loading triggers onAdLoaded, which shows the ad.
     */
    public void showAd(){
        if (Constants.isAdActive(Constants.getInstance().ad_download)) {
            download.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The new notification is queued, and it appears at once only when nothing else is on screen.
     */
    @Override
    public void onNotification(LocalNotificationData data) {
        notifications.add(data);
        checkNextNotification();
    }

    /**
     * Takes the head of the list, styles the banner by success, and slides it in. After 3000 ms it
     * slides out, and after another 600 ms currentNotification is cleared and this method runs
     * again for the next item. That gives each notification about 3.6 s. With an empty list the
     * banner is hidden.
     */
    public void checkNextNotification() {
        if (currentNotification == null) {
            if (notifications.size() > 0) {
                currentNotification = notifications.remove(0);
                if (currentNotification.success) {
                    layoutNotification.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_not_success));
                } else {
                    layoutNotification.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_not_error));
                }
                txtNotification.setText(currentNotification.text);
                imgNotificaiton.setImageDrawable(getResources().getDrawable(currentNotification.drawable));
                TransitionManager.beginDelayedTransition(root, new Slide(Gravity.END).setDuration(250).addTarget(layoutNotification));
                layoutNotification.setVisibility(View.VISIBLE);
                // Both runnables read the fields when they run, not when they are created.
                // notificationRunnable therefore posts whichever innerNotificationRunnable is
                // current.
                innerNotificationRunnable = () -> {
                    currentNotification = null;
                    checkNextNotification();
                };
                notificationRunnable = () -> {
                    TransitionManager.beginDelayedTransition(root, new Slide(Gravity.END).setDuration(250).addTarget(layoutNotification));
                    layoutNotification.setVisibility(View.GONE);
                    // The 600 ms gap lets the 250 ms slide-out finish before the next slide-in
                    // starts.
                    innerNotificationHandler.postDelayed(innerNotificationRunnable, 600);
                };
                notificationHandler.postDelayed(notificationRunnable, 3000);
            } else {
                layoutNotification.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a fragment type to the tab that gets highlighted. DISCOVER selects index 0; the six
     * library-related types select index 2; the six remaining types select index 1.
     */
    public void switchFragment(FragmentType fragmentType, boolean root) {
        if (root) {
            this.currentFragmentType = fragmentType;
        }
        switch (fragmentType) {
            case HOME:
            case INTERNET:
                activateTab(1);
                break;
            case SEARCH:
                activateTab(1);
                break;
            case SEARCH_RESULTS:
                activateTab(1);
                break;
            case DOWNLOADS:
                activateTab(1);
                break;
            case CONFIG:
                activateTab(1);
                break;
            case VIDEOS:
            case MUSIC_LIST:
            case LIBRARY:
            case PLAYLISTS:
            case PLAYLIST_EDIT:
            case FOLDERS:
                activateTab(2);
                break;
            case DISCOVER:
                activateTab(0);
                break;
        }
    }

    /**
     * The tab at index i is drawn fully opaque and the others at half alpha. An index outside 0 to
     * 2 dims all three tabs.
     */
    public void activateTab(int i) {
        for (int j = 0; j < tabs.length; j++) {
            if (j == i) {
                tabs[j].setAlpha(1.0f);
            } else {
                tabs[j].setAlpha(0.5f);
            }
        }
    }

    private void oneStepBack() {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        FragmentManager fm = getSupportFragmentManager();
        // With only one entry left on the back stack, nothing is popped and the exit dialog is
        // shown instead.
        if (fm.getBackStackEntryCount() >= 2) {
            fm.popBackStackImmediate();
            ft.commit();
            return;
        }
        confirmExit();
    }

    /**
     * Asks for confirmation before closing the activity.
     */
    private void confirmExit() {
        // Confirming calls finish; setRateActive(true) enables the dialog's rate option.
        new ConfirmDialog(this, this::finish).setTitle(getString(R.string.are_you_sure_to_exit)).setRateActive(true).setButton(getString(R.string.yes)).show();
    }

    @Override
    public void onEventReceived(PlaybackEvents.Event event) {
        if (event instanceof PlaybackEvents.WebviewEvent) {
            PlaybackEvents.WebviewEvent webviewEvent = (PlaybackEvents.WebviewEvent) event;
            // The webview is removed before it is added, so a repeated created event does not add
            // the same view to root twice. It is placed at a fixed 700 by 800 pixels.
            if (webviewEvent.created) {
                root.removeView(webviewEvent.webview);
                root.addView(webviewEvent.webview, new RelativeLayout.LayoutParams(700, 800));
            } else {
                root.removeView(webviewEvent.webview);
            }

        } else {
            // Every event other than a webview event goes to the small player.
            this.smallPlayer.onEventReceived(event);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Any denied entry takes the failure path and returns. An empty grantResults array means
        // the request was interrupted, so nothing was granted and nothing runs.
        if (grantResults.length == 0) return;
        switch (requestCode) {
            // If any result is denied, all downloads are cancelled and the pending item is
            // dropped. If all are granted, the pending item, when present, is enqueued and then
            // cleared so it runs only once.
            case STORAGE_ALL_PERMISSIONS_REQUEST_CODE:
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        PM.notification(R.drawable.ic_add_error, getString(R.string.download_canceled_cause_of_permissions), false);
                        RxDownloader.cancelAll();
                        PM.get().pendingDownloadItem = null;
                        return;
                    }
                }
                PM.notification(R.drawable.ic_added, this.getString(R.string.permission_granted), true);
                if (PM.get().pendingDownloadItem != null) {
                    RxDownloader.enqueue(this, PM.get().pendingDownloadItem);
                    PM.get().pendingDownloadItem = null;
                }
                break;
            // Once read permission is granted, the library opens here, finishing the Tab3 tap that
            // had to ask for permission first.
            case STORAGE_READ_PERMISSIONS_REQUEST_CODE:
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        PM.notification(R.drawable.ic_add_error, getString(R.string.library_cancel_cause_of_permissions), false);
                        return;
                    }
                }
                PM.notification(R.drawable.ic_added, this.getString(R.string.permission_granted), true);

                NavigationHelper.openLibraryFragment(getSupportFragmentManager());
                break;
        }
    }

    /**
     * The badge shows the sum of both stored counts, capped at 99. For example, 70 audio and 45
     * video give 115, so the badge shows 99. A sum of 0 hides the badge.
     */
    public void checkMusicCounter() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        int audioCount = sharedPreferences.getInt("PREFS_AUDIO_COUNT", 0);
        int videoCount = sharedPreferences.getInt("PREFS_VIDEO_COUNT", 0);
        int total = audioCount + videoCount;
        if (total > 0) {
            if (total > 99) {
                total = 99;
            }
            txtCounter.setText(String.valueOf(total));
            txtCounter.setVisibility(View.VISIBLE);
        } else {
            txtCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Read-modify-write of the stored count. apply updates memory at once and writes to disk in
     * the background, and the change reaches onSharedPreferenceChanged, which refreshes the badge.
     */
    public void incrementAudioCount() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putInt("PREFS_AUDIO_COUNT", sharedPreferences.getInt("PREFS_AUDIO_COUNT", 0) + 1);
        e.apply();
    }

    public void incrementVideoCount() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putInt("PREFS_VIDEO_COUNT", sharedPreferences.getInt("PREFS_VIDEO_COUNT", 0) + 1);
        e.apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two counter keys refresh the badge, and the key comparison ignores case.
        if (key.equalsIgnoreCase("PREFS_AUDIO_COUNT") || key.equalsIgnoreCase("PREFS_VIDEO_COUNT")) {
            checkMusicCounter();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Passed to switchFragment, whose switch gives each constant its tab. A constant added here
     * but not to that switch changes no tab highlight.
     */
    public enum FragmentType {
        HOME,
        SEARCH,
        SEARCH_RESULTS,
        DOWNLOADS,
        CONFIG,
        INTERNET,
        VIDEOS,
        DISCOVER,
        LIBRARY,
        PLAYLISTS,
        PLAYLIST_EDIT,
        MUSIC_LIST,
        FOLDERS
    }
}
