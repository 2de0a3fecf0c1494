/*
 * Has no logic of its own: it only inflates activity_privacy, and the framework finishes it on
 * Back.
 */
package com.seldanix.evreni.abb.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.seldanix.evreni.abb.R;

/**
 * Shows the privacy policy bundled with the app (R.string.privacy_text); Back returns.
 */
public class PrivacyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
