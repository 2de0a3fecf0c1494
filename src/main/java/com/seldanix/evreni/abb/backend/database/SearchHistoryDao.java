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

    /**
     * Each query once, at the place of its latest search, newest first.
     */
    @Query("SELECT * FROM search_history WHERE id IN (SELECT MAX(id) FROM search_history GROUP BY `query`) ORDER BY id DESC")
    abstract List<SearchHistory> getHistoryList();

    public Single<List<SearchHistory>> getHistories() {
        return Single.fromCallable(this::getHistoryList);
    }
}
