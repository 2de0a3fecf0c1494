/*
 * Error screen shown when home data is missing. Its message says whether the device has no network
 * or the data failed to load, and tapping anywhere relaunches through the splash screen.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.activities.SplashActivity;

public class InternetFragment extends BaseFragment {
    @BindView(R.id.layoutInfo)
    protected RelativeLayout root;

    @BindView(R.id.txtInfoText)
    protected TextView txtInfo;

    public static InternetFragment newInstance() {
        InternetFragment fragment = new InternetFragment();
        return fragment;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_internet;
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.INTERNET;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the splash activity and finishes the current activity, so the user leaves this
        // error screen for a fresh launch.
        root.setOnClickListener(v -> {
            Intent intent = new Intent(getMusicActivity(), SplashActivity.class);
            getMusicActivity().startActivity(intent);
            getMusicActivity().finish();
        });
        // With a network present the failure is blamed on the data; without one, on the
        // connection.
        if (isNetworkConnected()) {
            txtInfo.setText(getString(R.string.error_data));
        } else {
            txtInfo.setText(getString(R.string.error_internet));
        }
    }

    /**
     * Returns true only when an active network exists; a missing activity or connectivity service
     * counts as offline.
     */
    private boolean isNetworkConnected() {
        if (getMusicActivity() == null) return false;
        ConnectivityManager cm = (ConnectivityManager) getMusicActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            return cm.getActiveNetworkInfo() != null;
        }
        return false;
    }
}
