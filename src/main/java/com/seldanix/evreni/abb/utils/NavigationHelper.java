/*
 * Builds Intents that hand a play queue to one of three player targets (one activity and two
 * services), and swaps full-screen fragments inside the fragmentHolder container. Player intents
 * do not carry the queue itself: it is stored in SerializedCache and only the returned key travels
 * as an extra, with enqueue and playback-parameter variants layering more extras on that base
 * intent. The play and enqueue helpers then start the activity or a service, and the popup ones
 * first check that popup permission is granted. The fragment helpers share one animated
 * transaction builder. Some clear the whole back stack first, and the ones that need online data
 * check the Constants singleton and fall back to the internet fragment.
 */
package com.seldanix.evreni.abb.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.BackgroundPlayerService;
import com.seldanix.evreni.abb.backend.player.MainVideoPlayerActivity;
import com.seldanix.evreni.abb.backend.player.PopupVideoPlayerService;
import com.seldanix.evreni.abb.backend.player.playqueue.PlayQueue;
import com.seldanix.evreni.abb.ui.fragments.ConfigFragment;
import com.seldanix.evreni.abb.ui.fragments.DiscoverFragment;
import com.seldanix.evreni.abb.ui.fragments.DownloadsFragment;
import com.seldanix.evreni.abb.ui.fragments.FoldersFragment;
import com.seldanix.evreni.abb.ui.fragments.HomeFragment;
import com.seldanix.evreni.abb.ui.fragments.InternetFragment;
import com.seldanix.evreni.abb.ui.fragments.LibraryFragment;
import com.seldanix.evreni.abb.ui.fragments.MusicListFragment;
import com.seldanix.evreni.abb.ui.fragments.PlaylistEditFragment;
import com.seldanix.evreni.abb.ui.fragments.PlaylistsFragment;
import com.seldanix.evreni.abb.ui.fragments.SearchFragment;
import com.seldanix.evreni.abb.ui.fragments.SearchResultsFragment;
import com.seldanix.evreni.abb.ui.fragments.VideosFragment;

public class NavigationHelper {
    /**
     * Each tag is used twice, as the fragment tag in replace and as the back-stack entry name in
     * addToBackStack, so popBackStackImmediate(tag, 0) can later find and return to that entry by
     * name.
     */
    public static final String LIB_FRAGMENT_TAG = "lib_fragment_tag";
    public static final String MAIN_FRAGMENT_TAG = "main_fragment_tag";
    public static final String PLAYLISTS_FRAGMENT_TAG = "playlists_fragment_tag";
    public static final String SEARCH_FRAGMENT_TAG = "search_fragment_tag";
    public static final String DISCOVER_FRAGMENT_TAG = "discover_fragment_tag";
    public static final String SEARCH_RESULTS_FRAGMENT_TAG = "search_results_fragment_tag";
    public static final String MUSIC_LIST_FRAGMENT_TAG = "music_list_fragment_tag";
    public static final String DOWNLOAD_FRAGMENT_TAG = "download_fragment_tag";

    @NonNull
    public static Intent getPlayerIntent(@NonNull final Context context,
                                         @NonNull final Class targetClazz,
                                         @NonNull final PlayQueue playQueue,
                                         @Nullable final String quality) {
        final Intent playerIntent = new Intent(context, targetClazz);
        // The queue is put into SerializedCache and only its key goes into the Intent; when put
        // returns null, the Intent is built with no "play_queue_key" extra at all.
        String cacheKey = SerializedCache.getInstance().put(playQueue, PlayQueue.class);
        if (cacheKey != null) {
            playerIntent.putExtra("play_queue_key", cacheKey);
        }
        // The extra is added only for a non-null quality, so a receiver sees the key as absent
        // rather than holding a null value.
        if (quality != null) {
            playerIntent.putExtra("playback_quality", quality);
        }

        return playerIntent;
    }

    @NonNull
    public static Intent getPlayerIntent(@NonNull final Context context,
                                         @NonNull final Class targetClazz,
                                         @NonNull final PlayQueue playQueue) {
        // Delegates with a null quality, so Intents from this overload never contain
        // "playback_quality".
        return getPlayerIntent(context, targetClazz, playQueue, null);
    }

    @NonNull
    public static Intent getPlayerEnqueueIntent(@NonNull final Context context,
                                                @NonNull final Class targetClazz,
                                                @NonNull final PlayQueue playQueue,
                                                final boolean selectOnAppend,
                                                final boolean resumePlayback,
                                                final boolean resumePlaybackEnabled) {
        // Intent.putExtra returns the same Intent, which lets the extras chain; "append_only" is
        // always true here and "select_on_append" carries the caller's flag.
        return getPlayerIntent(context, targetClazz, playQueue)
                .putExtra("append_only", true)
                .putExtra("select_on_append", selectOnAppend);
    }

    @NonNull
    public static Intent getPlayerIntent(@NonNull final Context context,
                                         @NonNull final Class targetClazz,
                                         @NonNull final PlayQueue playQueue,
                                         final int repeatMode,
                                         final float playbackSpeed,
                                         final float playbackPitch,
                                         final boolean playbackSkipSilence,
                                         @Nullable final String quality) {
        // Starts from the quality-aware base Intent, so the queue key and optional quality are
        // present before repeat mode, speed, pitch and skip-silence are added.
        return getPlayerIntent(context, targetClazz, playQueue, quality)
                .putExtra("repeat_mode", repeatMode)
                .putExtra("playback_speed", playbackSpeed)
                .putExtra("playback_pitch", playbackPitch)
                .putExtra("playback_skip_silence", playbackSkipSilence);
    }

    public static void playOnMainPlayer(final Context context, final PlayQueue queue) {
        final Intent playerIntent = getPlayerIntent(context, MainVideoPlayerActivity.class, queue);
        // FLAG_ACTIVITY_NEW_TASK is needed because Android refuses startActivity from a
        // non-Activity context (such as a service or the application context) without it.
        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(playerIntent);
    }

    public static void playOnPopupPlayer(final Context context, final PlayQueue queue) {
        // When popup permission is not granted, a toast is shown and the method returns before any
        // Intent is built or cached.
        if (!PermissionHelper.isPopupEnabled(context)) {
            PermissionHelper.showPopupEnablementToast(context);
            return;
        }
        // Goes through startService below so the API-level choice between foreground and plain
        // service start lives in one place.
        startService(context, getPlayerIntent(context, PopupVideoPlayerService.class, queue));
    }

    public static void playOnBackgroundPlayer(final Context context, final PlayQueue queue) {
        startService(context, getPlayerIntent(context, BackgroundPlayerService.class, queue));
    }

    public static void enqueueOnPopupPlayer(final Context context, final PlayQueue queue) {
        // Defaults selectOnAppend to false, so the appended items are added without being
        // selected.
        enqueueOnPopupPlayer(context, queue, false);
    }

    public static void enqueueOnPopupPlayer(final Context context, final PlayQueue queue, final boolean selectOnAppend) {
        // Same permission gate as playOnPopupPlayer; nothing is enqueued while popups are
        // disabled.
        if (!PermissionHelper.isPopupEnabled(context)) {
            PermissionHelper.showPopupEnablementToast(context);
            return;
        }
        startService(context, getPlayerEnqueueIntent(context, PopupVideoPlayerService.class, queue, selectOnAppend, true, false));
    }

    public static void enqueueOnBackgroundPlayer(final Context context, final PlayQueue queue) {
        // Same false default for selectOnAppend as the popup variant.
        enqueueOnBackgroundPlayer(context, queue, false);
    }

    public static void enqueueOnBackgroundPlayer(final Context context, final PlayQueue queue, final boolean selectOnAppend) {
        startService(context, getPlayerEnqueueIntent(context, BackgroundPlayerService.class, queue, selectOnAppend, false, false));
    }

    public static void startService(@NonNull final Context context, @NonNull final Intent intent) {
        // From Android O (API 26) a background app must use startForegroundService, and the
        // started service is then required by the system to call startForeground soon after; older
        // versions use plain startService.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent);
        else context.startService(intent);
    }

    /**
     * The lint warning is suppressed because the transaction is returned uncommitted on purpose;
     * every caller must chain its own replace, addToBackStack and commit. The four animations are
     * enter, exit, popEnter and popExit, so forward and back navigation both fade.
     */
    @SuppressLint("CommitTransaction")
    private static FragmentTransaction defaultTransaction(FragmentManager fragmentManager) {
        return fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.custom_fade_in, R.animator.custom_fade_out,
                        R.animator.custom_fade_in, R.animator.custom_fade_out);
    }

    //
    //main
    //
    public static void gotoMainFragment(FragmentManager fragmentManager) {
        // Frees the image loader's in-memory bitmap cache each time the user returns to the main
        // screen.
        ImageLoader.getInstance().clearMemoryCache();
        // With flag 0 the pop stops at the MAIN entry and keeps it, returning true; it returns
        // false when no entry with that name exists, and only then is a fresh home fragment
        // opened.
        if (!fragmentManager.popBackStackImmediate(MAIN_FRAGMENT_TAG, 0)) openMainFragment(fragmentManager);
    }

    public static void openMainFragment(FragmentManager fragmentManager) {
        // Home needs both homeSource and discoverSource to be set and got to be true; if any one
        // fails, the internet fragment is shown instead.
        if(Constants.getInstance().homeSource == null || Constants.getInstance().discoverSource == null || !Constants.getInstance().got) {
            openInternetFragment(fragmentManager);
            return;
        }
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the home transaction
        // becomes the only back-stack entry.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, HomeFragment.newInstance(), MAIN_FRAGMENT_TAG)
                .addToBackStack(MAIN_FRAGMENT_TAG)
                .commit();
    }

    public static void openInternetFragment(FragmentManager fragmentManager) {
        // Clears the stack like home does, but adds the entry with a null name and no tag, so none
        // of the tryGoto methods can pop back to it.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, InternetFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    //
    //library
    //
    public static void openLibraryFragment(FragmentManager fragmentManager) {
        // Library is opened as a new root: the stack is emptied first, then one LIB-named entry is
        // pushed, which tryGotoLibraryFragment can find.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, LibraryFragment.newInstance(), LIB_FRAGMENT_TAG)
                .addToBackStack(LIB_FRAGMENT_TAG)
                .commit();
    }

    //
    //music list
    //
    public static void openMusicListFragment(FragmentManager fragmentManager, MusicListFragment.ListType listType) {
        // Pushes on top of the current stack without clearing it. Both openMusicListFragment
        // overloads use the same tag and name, so several music-list entries can be stacked.
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, MusicListFragment.newInstance(listType), MUSIC_LIST_FRAGMENT_TAG)
                .addToBackStack(MUSIC_LIST_FRAGMENT_TAG)
                .commit();
    }

    //
    //playlist list
    //
    public static void openMusicListFragment(FragmentManager fragmentManager, PlaylistData playlist) {
        // Same transaction as the list-type overload, only the fragment is built from the
        // playlist.
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, MusicListFragment.newInstance(playlist), MUSIC_LIST_FRAGMENT_TAG)
                .addToBackStack(MUSIC_LIST_FRAGMENT_TAG)
                .commit();
    }

    //
    //playlist edit
    //
    public static void openPlaylistEditFragment(FragmentManager fragmentManager, PlaylistData playlistData) {
        // Added under a null name and without a tag, so back navigation can reach it only by plain
        // pops, not by name.
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, PlaylistEditFragment.newInstance(playlistData))
                .addToBackStack(null)
                .commit();
    }

    //
    //playlists
    //
    public static void openPlaylistsFragment(FragmentManager fragmentManager) {
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, PlaylistsFragment.newInstance(), PLAYLISTS_FRAGMENT_TAG)
                .addToBackStack(PLAYLISTS_FRAGMENT_TAG)
                .commit();
    }

    public static boolean tryGotoPlaylistsFragment(FragmentManager fragmentManager) {
        // Returns true after popping down to the most recent PLAYLISTS entry; returns false and
        // leaves the stack unchanged when none exists, so the caller can fall back to
        // openPlaylistsFragment.
        return fragmentManager.popBackStackImmediate(PLAYLISTS_FRAGMENT_TAG, 0);
    }

    //
    //search
    //
    public static boolean tryGotoSearchFragment(FragmentManager fragmentManager) {
        // Same contract as tryGotoPlaylistsFragment, keyed by the SEARCH name pushed in
        // openSearchFragment.
        return fragmentManager.popBackStackImmediate(SEARCH_FRAGMENT_TAG, 0);
    }

    //
    //library
    //
    public static boolean tryGotoLibraryFragment(FragmentManager fragmentManager) {
        // Finds the LIB entry that openLibraryFragment pushes as the stack root, so a true result
        // leaves only the library on the stack.
        return fragmentManager.popBackStackImmediate(LIB_FRAGMENT_TAG, 0);
    }

    public static void openSearchFragment(FragmentManager fragmentManager) {
        // Same online-data guard as openMainFragment; unlike home, search is pushed on the
        // existing stack rather than replacing it.
        if(Constants.getInstance().homeSource == null || Constants.getInstance().discoverSource == null || !Constants.getInstance().got) {
            openInternetFragment(fragmentManager);
            return;
        }
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, SearchFragment.newInstance(), SEARCH_FRAGMENT_TAG)
                .addToBackStack(SEARCH_FRAGMENT_TAG)
                .commit();
    }

    //
    //folders
    //
    public static void openFoldersFragment(FragmentManager fragmentManager) {
        // Untagged, null-named entry pushed on top of the current stack.
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, FoldersFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Same transaction as the no-argument overload, with the two modes passed into the fragment's
     * factory.
     */
    public static void openFoldersFragment(FragmentManager fragmentManager, boolean selectMode, boolean audioFolder) {
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, FoldersFragment.newInstance(selectMode, audioFolder))
                .addToBackStack(null)
                .commit();
    }

    //
    //config
    //
    public static void openConfigFragment(FragmentManager fragmentManager) {
        // Pushed without a tag or back-stack name, like the folders and videos screens.
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, ConfigFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    //
    //videos
    //
    public static void openVideosFragment(FragmentManager fragmentManager) {
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, VideosFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    //
    //discover
    //
    public static void openDiscoverFragment(FragmentManager fragmentManager) {
        // Discover needs the same three Constants conditions as home and search before it opens.
        if(Constants.getInstance().homeSource == null || Constants.getInstance().discoverSource == null || !Constants.getInstance().got) {
            openInternetFragment(fragmentManager);
            return;
        }
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, DiscoverFragment.newInstance(), DISCOVER_FRAGMENT_TAG)
                .addToBackStack(DISCOVER_FRAGMENT_TAG)
                .commit();
    }

    //
    //search results
    //
    public static void openSearchResultsFragment(FragmentManager fragmentManager, String query) {
        // The query is handed to the fragment's factory only after the online-data guard passes;
        // otherwise the internet fragment replaces the whole stack.
        if(Constants.getInstance().homeSource == null || Constants.getInstance().discoverSource == null || !Constants.getInstance().got) {
            openInternetFragment(fragmentManager);
            return;
        }
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, SearchResultsFragment.newInstance(query), SEARCH_RESULTS_FRAGMENT_TAG)
                .addToBackStack(SEARCH_RESULTS_FRAGMENT_TAG)
                .commit();
    }

    //
    //video detail
    //
    public static void openVideoDetailFragment(FragmentManager fragmentManager,
                                               StreamData streamData) {
        fragmentManager.findFragmentById(R.id.fragmentHolder);
    }

    //
    //downloads
    //
    public static void openDownloadsFragment(FragmentManager fragmentManager) {
        // Pushed on top without clearing the stack; the DOWNLOAD tag and name make the entry
        // findable with findFragmentByTag or a pop by name.
        defaultTransaction(fragmentManager)
                .replace(R.id.fragmentHolder, DownloadsFragment.newInstance(), DOWNLOAD_FRAGMENT_TAG)
                .addToBackStack(DOWNLOAD_FRAGMENT_TAG)
                .commit();
    }
}
