/*
 * Stores search history rows and reads them back newest first, wrapping the read in a Single.
 */
package com.seldanix.evreni.abb.backend.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.seldanix.evreni.abb.backend.database.models.SearchHistory;

import java.util.List;

import io.reactivex.Single;

@Dao
public abstract class SearchHistoryDao {

    @Insert
    public abstract void insert(SearchHistory searchHistory);

    @Query("SELECT * FROM search_history ORDER BY id DESC")
    abstract List<SearchHistory> getHistoryList();

    /**
     * The query runs on subscription, so subscribe off the main thread; insert is a blocking call
     * too.
     */
    public Single<List<SearchHistory>> getHistories() {
        return Single.fromCallable(this::getHistoryList);
    }
}
