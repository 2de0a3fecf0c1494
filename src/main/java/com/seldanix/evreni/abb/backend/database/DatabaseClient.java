/*
 * Builds one Room database on the first getInstance call and returns the same client on every
 * later call.
 */
package com.seldanix.evreni.abb.backend.database;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one Room database of the app. It is built with the application context, so the
 * activity passed in by a screen is not kept.
 */
public class DatabaseClient {

    private static DatabaseClient instance;

    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        appDatabase = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "abb_database").build();
    }

    /**
     * Synchronized, so two threads calling at the same time still build only one database; the
     * context is used only on that first call.
     */
    public static synchronized DatabaseClient getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseClient(context);
        }
        return instance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
