/*
 * Gson shape of a search reply: a success flag, a message, and content holding the query, a "next"
 * string and the songs, which Gson fills by reflection as StreamData objects.
 */
package com.seldanix.evreni.abb.network.responses;

import com.google.gson.annotations.SerializedName;
import com.seldanix.evreni.abb.backend.models.StreamData;

import java.util.ArrayList;

public class SearchResponse {

    @SerializedName("success")
    public boolean success;
    @SerializedName("message")
    public String message;
    @SerializedName("content")
    public Content content;

    public class Content {
        @SerializedName("query")
        public String query;
        @SerializedName("next")
        public String next;
        @SerializedName("songs")
        public ArrayList<StreamData> songs;
    }

}
