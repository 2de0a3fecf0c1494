/*
 * onCreate starts one request on the io scheduler and, on the main thread, passes the answer to
 * fillConstants and then openMusicActivity, which ends this screen. The Disposable is kept so
 * onDestroy can cancel a request still pending when the screen goes away.
 */
package com.seldanix.evreni.abb.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.network.ApiManager;
import com.seldanix.evreni.abb.network.responses.LogResponse;
import com.seldanix.evreni.abb.utils.Constants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The launcher. It sends the log request, copies the answer into Constants and then opens the
 * main screen. When the request fails, Constants.got stays false and the main screen shows its
 * no-internet page. An "ACTIVITY_OPEN" extra is passed on to the main screen, and a push's launch
 * URL, which arrives as this intent's data, is opened on top of it.
 */
public class SplashActivity extends FragmentActivity {

    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Tells the server whether this is a debuggable build, read from the application flags.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Only the first answer is used, and firstOrError turns an empty stream into an error;
        // onErrorReturn then turns every failure into an unsuccessful response, so the success
        // callback always runs and needs no error handler.
        disposable = ApiManager.api.requestLog(Locale.getDefault().toString(), TimeZone.getDefault().getID(), countryCode(), debug)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .firstOrError()
                .onErrorReturn(throwable -> new LogResponse(false))
                .subscribe(response -> {
                    fillConstants(response);
                    openMusicActivity();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) disposable.dispose();
    }

    /**
     * The network's country, else the SIM's, else the one of the device's language.
     */
    private String countryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Carrier and SIM codes come in lower case and are upper-cased in a fixed locale to
            // match Locale's country form; the last fallback is empty when the language names no
            // country.
            if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) return telephonyManager.getNetworkCountryIso().toUpperCase(Locale.ROOT);
            if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) return telephonyManager.getSimCountryIso().toUpperCase(Locale.ROOT);
        }
        return Locale.getDefault().getCountry();
    }

    private void fillConstants(LogResponse response) {
        Constants constants = Constants.getInstance();
        // An unsuccessful or empty answer only clears got; the other fields keep what they held.
        if (!response.success || response.content == null) {
            constants.got = false;
            return;
        }
        LogResponse.Content content = response.content;
        constants.ad_app = content.ad_app;
        constants.ad_banner = content.ad_banner;
        constants.ad_recycler = content.ad_recycler;
        constants.ad_splash = content.ad_splash;
        constants.ad_download = content.ad_download;
        constants.pro_package = content.pro_package;
        constants.homeSource = content.home;
        constants.discoverSource = content.discover;
        constants.message = content.message;
        constants.options = content.options;
        constants.mode = content.status;
        constants.got = true;
    }

    private void openMusicActivity() {
        Intent intent = new Intent(this, MusicActivity.class);
        if (getIntent().hasExtra("ACTIVITY_OPEN")) {
            intent.putExtra("ACTIVITY_OPEN", getIntent().getStringExtra("ACTIVITY_OPEN"));
        }
        // The launch URL is started after the main screen so it lands above it; when no app can
        // open it, the error is printed and the main screen stays.
        startActivity(intent);
        if (getIntent().getData() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, getIntent().getData()));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Finishing takes the splash off the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
