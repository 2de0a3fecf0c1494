/*
 * Holds one video row; the id, duration and path are fixed, and only the title can change.
 */
package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

/**
 * A video row of MediaStore: id, title, duration in milliseconds and the file path (DATA).
 */
public class VideoData implements Serializable {

    private long id;
    private String title;
    private long duration;
    private String data;

    public VideoData(long id, String title, long duration, String data) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Mirrors VideoLoader.renameVideo, which also changes only the TITLE column.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public String getData() {
        return data;
    }
}
