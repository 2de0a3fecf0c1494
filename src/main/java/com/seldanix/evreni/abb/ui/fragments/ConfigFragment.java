/*
 * Reads the two download folders from default shared preferences when the view is created, and
 * shows them. Each row opens the folder browser for music or for video. The paths shown are those
 * stored at view creation; they are not refreshed while the view stays on screen.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import butterknife.BindView;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.Constants;
import com.seldanix.evreni.abb.utils.NavigationHelper;

/**
 * Settings: the folders that downloaded music and videos are written to. Tapping one opens the
 * folder browser in select mode, which stores the chosen folder; coming back shows it here.
 */
public class ConfigFragment extends BaseFragment {

    @BindView(R.id.btnBack)
    protected ImageButton btnBack;
    @BindView(R.id.layoutAudioDir)
    protected LinearLayout layoutAudioDir;
    @BindView(R.id.txtAudioDir)
    protected TextView txtAudioDir;
    @BindView(R.id.layoutVideoDir)
    protected LinearLayout layoutVideoDir;
    @BindView(R.id.txtVideoDir)
    protected TextView txtVideoDir;

    /**
     * Takes no arguments, so the screen's state comes only from preferences.
     */
    public static ConfigFragment newInstance() {
        return new ConfigFragment();
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_config;
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.CONFIG;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Default constants are shown when nothing has been chosen yet. The keys match those
        // written by FoldersFragment.select.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getMusicActivity().getApplicationContext());
        txtAudioDir.setText(preferences.getString("PREFS_DOWNLOAD_AUDIO_DIR", Constants.DEFAULT_AUDIO_DIR));
        txtVideoDir.setText(preferences.getString("PREFS_DOWNLOAD_VIDEO_DIR", Constants.DEFAULT_VIDEO_DIR));

        // Back goes through the activity's own back handling, the same path as the system back.
        btnBack.setOnClickListener(v -> getMusicActivity().onBackPressed());
        // The two rows differ only in the last argument to openFoldersFragment: true for the music
        // row, false for the video row.
        layoutAudioDir.setOnClickListener(v ->
                NavigationHelper.openFoldersFragment(getMusicActivity().getSupportFragmentManager(), true, true));
        layoutVideoDir.setOnClickListener(v ->
                NavigationHelper.openFoldersFragment(getMusicActivity().getSupportFragmentManager(), true, false));
    }
}
