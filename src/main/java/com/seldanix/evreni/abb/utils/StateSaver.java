/*
 * Clears and recreates a "state" folder under the app's cache folder; init is meant to run once at
 * process start.
 */
package com.seldanix.evreni.abb.utils;

import android.content.Context;

import java.io.File;

/**
 * Keeps the folder for saved screen states in the app's cache. Saved states belong to one run of
 * the process, so init empties what an earlier run left there.
 */
public class StateSaver {

    public static void init(Context context) {
        File stateDir = new File(context.getCacheDir(), "state");
        // listFiles returns null when the folder does not exist yet, and then the loop is skipped.
        File[] oldFiles = stateDir.listFiles();
        if (oldFiles != null) {
            for (File file : oldFiles) {
                file.delete();
            }
        }
        // Creates the folder on the first run; when it already exists this does nothing.
        stateDir.mkdirs();
    }
}
