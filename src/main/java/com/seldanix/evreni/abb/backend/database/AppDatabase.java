/*
 * Declares the app's Room database with two tables, played streams and search history, and
 * provides one DAO for each; Room generates the implementation.
 */
package com.seldanix.evreni.abb.backend.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.seldanix.evreni.abb.backend.database.models.PlayedStreamData;
import com.seldanix.evreni.abb.backend.database.models.SearchHistory;

@Database(entities = {PlayedStreamData.class, SearchHistory.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract PlayedStreamDataDao playedStreamDataDao();

    public abstract SearchHistoryDao searchHistoryDao();
}
