/*
 * Each constructor fixes sourceType and fills only the fields that belong to that source.
 */
package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

/**
 * A MediaStore playlist (FILE) or a playlist of the server's feed (NETWORK).
 */
public class PlaylistData implements Serializable {

    public enum SourceType {
        FILE, NETWORK
    }

    public SourceType sourceType;
    public long localID;
    public String remoteID;
    public String title;
    public String subtitle;
    public String artLow;
    public int songCount;

    /**
     * A FILE playlist leaves remoteID, subtitle and artLow null.
     */
    public PlaylistData(long id, String name, int count) {
        this.sourceType = SourceType.FILE;
        this.localID = id;
        this.title = name;
        this.songCount = count;
    }

    /**
     * A NETWORK playlist leaves localID and songCount at 0, so readers should check sourceType
     * before using either id.
     */
    public PlaylistData(String id, String name, String explanation, String art) {
        this.sourceType = SourceType.NETWORK;
        this.remoteID = id;
        this.title = name;
        this.subtitle = explanation;
        this.artLow = art;
    }
}
