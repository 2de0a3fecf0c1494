/*
 * Gson shape of an autocomplete reply: a success flag, a message, and a content object holding the
 * query and its suggestion strings.
 */
package com.seldanix.evreni.abb.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AutoCompleteResponse {

    @SerializedName("success")
    public boolean success;
    @SerializedName("message")
    public String message;
    @SerializedName("content")
    public Content content;

    public class Content {
        @SerializedName("query")
        public String query;
        @SerializedName("suggestions")
        public ArrayList<String> suggestions;
    }

}
