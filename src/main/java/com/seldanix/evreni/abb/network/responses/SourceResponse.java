/*
 * Gson shape of a source reply whose content splits SourceData lists by kind; the JSON keys
 * "video" and "audio" fill the fields videos and audios.
 */
package com.seldanix.evreni.abb.network.responses;

import com.google.gson.annotations.SerializedName;
import com.seldanix.evreni.abb.backend.models.SourceData;

import java.util.ArrayList;

public class SourceResponse {

    @SerializedName("success")
    public boolean success;
    @SerializedName("message")
    public String message;
    @SerializedName("content")
    public Content content;

    public class Content {
        @SerializedName("video")
        public ArrayList<SourceData> videos;
        @SerializedName("audio")
        public ArrayList<SourceData> audios;

    }
}
