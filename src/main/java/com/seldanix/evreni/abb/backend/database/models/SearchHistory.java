/*
 * Room entity keeping one search query per row in search_history; id stays 0 until insert, when
 * autoGenerate assigns the key.
 */
package com.seldanix.evreni.abb.backend.database.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "search_history")
public class SearchHistory {

    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "query")
    public String query;

    public SearchHistory(String query) {
        this.query = query;
    }

}
