/*
 * Holds a copied list of StreamData and a current index; QueuePlayer moves the index, reads the
 * current item and appends another queue's streams to this one.
 */
package com.seldanix.evreni.abb.backend.player.playqueue;

import com.seldanix.evreni.abb.backend.models.StreamData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The streams a player walks through and the index of the current one. The queue travels to the
 * player as a serialized copy (SerializedCache).
 */
public abstract class PlayQueue implements Serializable {

    private final ArrayList<StreamData> streams;
    private int queueIndex;

    PlayQueue(final int index, final List<StreamData> startWith) {
        streams = new ArrayList<>(startWith);
        queueIndex = index;
    }

    public int getIndex() {
        return queueIndex;
    }

    /**
     * No range check here; QueuePlayer.select tests the index before it sets it.
     */
    public void setIndex(final int index) {
        queueIndex = index;
    }

    /**
     * The current stream, or null when the index has run past the end.
     */
    public StreamData getItem() {
        return getItem(queueIndex);
    }

    public StreamData getItem(final int index) {
        if (index < 0 || index >= streams.size()) return null;
        return streams.get(index);
    }

    public int size() {
        return streams.size();
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this queue.
     */
    public List<StreamData> getStreams() {
        return streams;
    }

    public void append(final List<StreamData> items) {
        streams.addAll(items);
    }
}
