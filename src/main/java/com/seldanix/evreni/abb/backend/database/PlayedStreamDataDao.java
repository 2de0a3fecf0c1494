/*
 * Keeps the play history of local songs and reads it back in two orders. recordPlay runs a read, a
 * delete and an insert as one transaction, and the two public list methods wrap the raw queries in
 * Singles.
 */
package com.seldanix.evreni.abb.backend.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import com.seldanix.evreni.abb.backend.database.models.PlayedStreamData;

import java.util.List;

import io.reactivex.Single;

/**
 * One row per local song. A new play replaces the song's row by a new one, so the newest id is
 * the latest play and the count carries over.
 */
@Dao
public abstract class PlayedStreamDataDao {

    @Insert
    abstract void insert(PlayedStreamData playedStreamData);

    @Query("SELECT * FROM played_stream_data WHERE localID = :localID")
    abstract PlayedStreamData getForLocalID(long localID);

    @Query("DELETE FROM played_stream_data WHERE localID = :localID")
    abstract void deleteForLocalID(long localID);

    @Query("SELECT * FROM played_stream_data ORDER BY id DESC")
    abstract List<PlayedStreamData> getRecentlyPlayedList();

    /**
     * count is quoted because COUNT is an SQL keyword; songs with the same count are ordered with
     * the most recently played first.
     */
    @Query("SELECT * FROM played_stream_data ORDER BY `count` DESC, id DESC")
    abstract List<PlayedStreamData> getMostPlayedList();

    /**
     * Records one play of the MediaStore song with this id. Room refuses the main thread, so the
     * caller runs it on a background thread.
     */
    @Transaction
    public void recordPlay(long localID) {
        // All three steps run in one transaction, so two plays of the same song cannot both read
        // the old count. For example, a row with count 3 is replaced by one with count 4, and a
        // first play writes 1.
        PlayedStreamData played = getForLocalID(localID);
        deleteForLocalID(localID);
        insert(new PlayedStreamData(localID, played == null ? 1 : played.count + 1));
    }

    public Single<List<PlayedStreamData>> getRecentlyPlayedMusics() {
        // fromCallable runs the query only when subscribed, on the subscribing thread, so callers
        // need subscribeOn with a background scheduler.
        return Single.fromCallable(this::getRecentlyPlayedList);
    }

    public Single<List<PlayedStreamData>> getMostPlayedSongs() {
        return Single.fromCallable(this::getMostPlayedList);
    }
}
