/*
 * A title and address pair, filled by Gson from JSON keys or built in code with chained setters.
 */
package com.seldanix.evreni.abb.backend.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One playable or downloadable address of a stream: a file path for local items, a URL for items
 * read from the "source" response.
 */
public class SourceData implements Serializable {

    @SerializedName("title")
    public String title;
    @SerializedName("source")
    public String source;

    /**
     * Gson needs this no-argument constructor; both fields stay null until they are set.
     */
    public SourceData() {
    }

    public SourceData setTitle(String title) {
        this.title = title;
        return this;
    }

    public SourceData setSource(String source) {
        this.source = source;
        return this;
    }
}
