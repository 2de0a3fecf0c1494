/*
 * Holds one shared, mutable instance, created on the first synchronized getInstance call, whose
 * public fields other code fills and reads directly. The two default folder paths are worked out
 * once, when the class loads. isAdActive is the check for whether an ad id from the log answer is
 * usable.
 */
package com.seldanix.evreni.abb.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import com.seldanix.evreni.abb.network.responses.LogResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Process-wide values: the server's log answer as SplashActivity copies it, and the application
 * and main screen for code that has no context of its own.
 */
public class Constants {

    /**
     * Default download folders, used while no folder is chosen in the settings. They are the
     * public Music and Movies folders, so downloads are found by the library and other players.
     */
    public static final String DEFAULT_AUDIO_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    public static final String DEFAULT_VIDEO_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();

    /**
     * Created lazily and kept for the life of the process.
     */
    private static Constants instance;

    /**
     * Set by other code; null until then.
     */
    public Application app;
    public Activity musicActivity;

    /**
     * True once the log answer has arrived and the fields below are filled.
     */
    public boolean got = false;
    /**
     * 2 enables the online cover search of the tag editor.
     */
    public int mode;
    public String ad_app;
    public String ad_banner;
    public String ad_recycler;
    public String ad_splash;
    public String ad_download;
    public String pro_package;
    public LogResponse.Message message;
    public LogResponse.Options options;
    public ArrayList<Serializable> homeSource;
    public ArrayList<Serializable> discoverSource;

    public static synchronized Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    /**
     * An ad unit or app id is active when the server sent one; an empty or missing id turns that
     * ad off.
     */
    public static boolean isAdActive(String id) {
        // Both null and "" count as inactive; any other text, even blank spaces, counts as active.
        return !TextUtils.isEmpty(id);
    }
}
