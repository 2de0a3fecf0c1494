/*
 * Describes one stream for lists and the player; each constructor fixes the source type and the id
 * field that type uses. Local items carry localID and art made from a Uri or a file path, while
 * network items carry remoteID and two art strings. Sources are added with chained methods. equals
 * and hashCode compare only the source type and the matching id, so copies handed back by the
 * player match list items.
 */
package com.seldanix.evreni.abb.backend.models;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A song or video, either a MediaStore row (FILE) or a catalogue item of the server (NETWORK).
 * Gson fills the annotated fields from search and playlist answers, whose items use the same keys
 * as the feed's stream item. Art is kept as a String because Uri is not Serializable.
 */
public class StreamData implements Serializable {

    public enum SourceType {
        FILE, NETWORK, RINGTONE
    }

    /**
     * Checked first in equals: a FILE item is compared by localID, and any other value, including
     * null, by remoteID.
     */
    public SourceType sourceType;
    public long localID;
    @SerializedName("id")
    public String remoteID;
    @SerializedName("title")
    public String title;
    @SerializedName("channelTitle")
    public String channelTitle;
    @SerializedName("artLow")
    public String artLow;
    @SerializedName("artHigh")
    public String artHigh;
    /**
     * Stays 0 unless it is set by the constructor that takes a duration.
     */
    public int duration;

    /**
     * Playlist members are list items; their rows show the drag handle instead of the menu icon.
     */
    private boolean listItem = false;

    public ArrayList<SourceData> audioSources = new ArrayList<>();
    public ArrayList<SourceData> videoSources = new ArrayList<>();

    /**
     * Used by Gson, so the source lists above are created for parsed items too.
     */
    public StreamData() {
    }

    /**
     * This overload clashes with the String-art constructor below, so a literal null passed as
     * artwork is ambiguous and needs a cast.
     */
    public StreamData(long id, String title, String artist, Uri artwork) {
        this.sourceType = SourceType.FILE;
        this.localID = id;
        this.title = title;
        this.channelTitle = artist;
        // A null Uri gives null art strings; artHigh copies artLow, so a local item has one art
        // value.
        this.artLow = artwork == null ? null : artwork.toString();
        this.artHigh = this.artLow;
    }

    /**
     * Same as the four-argument local form, plus the duration, and it marks the item as a list
     * item.
     */
    public StreamData(long id, String title, String artist, Uri artwork, int duration) {
        this(id, title, artist, artwork);
        this.duration = duration;
        this.listItem = true;
    }

    /**
     * A stored video; art is its file path, from which Glide draws a frame.
     */
    public StreamData(long id, String title, String subtitle, String art) {
        this.sourceType = SourceType.FILE;
        this.localID = id;
        this.title = title;
        this.channelTitle = subtitle;
        this.artLow = art;
        this.artHigh = art;
    }

    public StreamData(String id, String title, String channelTitle, String artLow, String artHigh) {
        this.sourceType = SourceType.NETWORK;
        this.remoteID = id;
        this.title = title;
        this.channelTitle = channelTitle;
        this.artLow = artLow;
        this.artHigh = artHigh;
    }

    public StreamData addAudioSource(SourceData sourceData) {
        audioSources.add(sourceData);
        return this;
    }

    public StreamData addVideoSource(SourceData sourceData) {
        videoSources.add(sourceData);
        return this;
    }

    public boolean isListItem() {
        return listItem;
    }

    /**
     * Two objects are the same stream when they have the same source type and the same id: the
     * MediaStore id for files, the server id otherwise. The player hands back copies, so identity
     * of objects is not enough.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StreamData)) return false;
        StreamData that = (StreamData) o;
        if (sourceType != that.sourceType) return false;
        // FILE items match on localID alone, so two FILE items with localID 7 but different titles
        // are equal.
        if (sourceType == SourceType.FILE) return localID == that.localID;
        // Objects.equals makes two null remoteIDs equal.
        return Objects.equals(remoteID, that.remoteID);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal items give the same hash as
        // HashSet elements or HashMap keys.
        if (sourceType == SourceType.FILE) return Objects.hash(sourceType, localID);
        return Objects.hash(sourceType, remoteID);
    }
}
