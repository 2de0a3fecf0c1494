/*
 * Library menu fragment whose buttons open the music, playlist, folder and video lists. It also
 * shows badges for the new audio and video counts kept in default shared preferences. The fragment
 * registers as a preference listener when its view is created and unregisters when the view is
 * destroyed, so a change to either count key refreshes the badges while the view exists. Opening
 * the latest-music list or the video list resets that count to zero before the badges are redrawn.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import butterknife.BindView;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.NavigationHelper;

public class LibraryFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @BindView(R.id.btnAllMusics)
    protected LinearLayout btnAllMusics;

    @BindView(R.id.btnLatestMusics)
    protected LinearLayout btnLatestMusics;

    @BindView(R.id.btnPlaylists)
    protected LinearLayout btnPlaylists;

    @BindView(R.id.btnVideos)
    protected LinearLayout btnVideos;

    @BindView(R.id.btnMostPlayed)
    protected LinearLayout btnMostPlayed;

    @BindView(R.id.btnLastPlayed)
    protected LinearLayout btnLastPlayed;

    @BindView(R.id.btnFolders)
    protected LinearLayout btnFolders;

    @BindView(R.id.txtAudioCounter)
    protected TextView txtAudioCounter;

    @BindView(R.id.txtVideoCounter)
    protected TextView txtVideoCounter;

    private SharedPreferences sharedPreferences;

    public static LibraryFragment newInstance() {
        LibraryFragment fragment = new LibraryFragment();
        return fragment;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_library;
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.LIBRARY;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnAllMusics.setOnClickListener(v -> {
            if (getMusicActivity() != null) {
                NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), MusicListFragment.ListType.ALL);
            }
        });
        // Opening the latest list clears the new-audio count, then the badges are redrawn at once.
        btnLatestMusics.setOnClickListener(v -> {
            if (getMusicActivity() != null) {
                NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), MusicListFragment.ListType.DOWNLOADED);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                        getMusicActivity().getApplicationContext()
                );
                resetAudioCount(preferences);
                setAudioAndVideoCounters(preferences);
            }
        });
        btnPlaylists.setOnClickListener(v -> {
            if (getMusicActivity() != null) {
                NavigationHelper.openPlaylistsFragment(getMusicActivity().getSupportFragmentManager());
            }
        });
        btnMostPlayed.setOnClickListener(v -> {
            if (getMusicActivity() != null) {
                NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), MusicListFragment.ListType.MOST);
            }
        });
        btnLastPlayed.setOnClickListener(v -> {
            if (getMusicActivity() != null) {
                NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), MusicListFragment.ListType.LAST);
            }
        });
        btnFolders.setOnClickListener(v -> {
            if (getMusicActivity() != null) {
                NavigationHelper.openFoldersFragment(getMusicActivity().getSupportFragmentManager());
            }
        });
        // Same pattern as the latest list, but it clears the video count.
        btnVideos.setOnClickListener(v -> {
            if (getMusicActivity() != null) {
                NavigationHelper.openVideosFragment(getMusicActivity().getSupportFragmentManager());
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                        getMusicActivity().getApplicationContext()
                );
                resetVideoCount(preferences);
                setAudioAndVideoCounters(preferences);
            }
        });
        // The badges are drawn once here, since the listener fires only on later changes;
        // registration uses the application context's default preferences, the same instance
        // unregistered in onDestroyView.
        if (getMusicActivity() != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                    getMusicActivity().getApplicationContext()
            );
            preferences.registerOnSharedPreferenceChangeListener(this);
            setAudioAndVideoCounters(preferences);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onViewCreated, so the listener stops being called once
        // the badge views are gone.
        if (getMusicActivity() != null) {
            PreferenceManager.getDefaultSharedPreferences(
                    getMusicActivity().getApplicationContext()
            ).unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Missing keys read as 0. Counts above 99 are clamped, so 150 shows "99", and zero or negative
     * counts hide the badge.
     */
    public void setAudioAndVideoCounters(SharedPreferences preferences) {
        int audioCount = preferences.getInt("PREFS_AUDIO_COUNT", 0);
        int videoCount = preferences.getInt("PREFS_VIDEO_COUNT", 0);
        if (audioCount > 0) {
            if (audioCount > 99) audioCount = 99;
            txtAudioCounter.setText(String.valueOf(audioCount));
            txtAudioCounter.setVisibility(View.VISIBLE);
        } else {
            txtAudioCounter.setVisibility(View.GONE);
        }
        if (videoCount > 0) {
            if (videoCount > 99) videoCount = 99;
            txtVideoCounter.setText(String.valueOf(videoCount));
            txtVideoCounter.setVisibility(View.VISIBLE);
        } else {
            txtVideoCounter.setVisibility(View.GONE);
        }
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so the read
     * that follows sees 0 and registered listeners are notified.
     */
    public void resetAudioCount(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("PREFS_AUDIO_COUNT", 0);
        editor.apply();
    }

    public void resetVideoCount(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("PREFS_VIDEO_COUNT", 0);
        editor.apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared ignoring case; changes to any other preference are ignored.
        if (key.equalsIgnoreCase("PREFS_AUDIO_COUNT") || key.equalsIgnoreCase("PREFS_VIDEO_COUNT")) {
            setAudioAndVideoCounters(sharedPreferences);
        }
    }
}
