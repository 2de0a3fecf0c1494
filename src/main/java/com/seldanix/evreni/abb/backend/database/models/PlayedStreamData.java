/*
 * Room entity for table played_stream_data holding a count against a localID; id stays 0 until
 * insert, when autoGenerate assigns the key.
 */
package com.seldanix.evreni.abb.backend.database.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "played_stream_data")
public class PlayedStreamData {

    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "localID")
    public long localID;

    @ColumnInfo(name = "count")
    public int count;

    public PlayedStreamData(long localID, int count) {
        this.localID = localID;
        this.count = count;
    }

}
