/*
 * Builds a queue either from one stream, starting at it, or from a screen's mixed rows, keeping
 * only the streams.
 */
package com.seldanix.evreni.abb.backend.player.playqueue;

import com.seldanix.evreni.abb.backend.models.StreamData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SinglePlayQueue extends PlayQueue {

    public SinglePlayQueue(final StreamData item) {
        super(0, Collections.singletonList(item));
    }

    /**
     * Takes the streams of a screen's list. Other rows (ads, headers, nulls) are left out, and
     * the index moves with them: it points at the first stream at or after the given row.
     */
    public SinglePlayQueue(final List<? extends Serializable> items, final int index) {
        super(streamsBefore(items, index), streamsOf(items));
    }

    private static List<StreamData> streamsOf(final List<? extends Serializable> items) {
        List<StreamData> streams = new ArrayList<>();
        for (Serializable item : items) {
            if (item instanceof StreamData)
                streams.add((StreamData) item);
        }
        return streams;
    }

    private static int streamsBefore(final List<? extends Serializable> items, final int index) {
        // Counts the streams in the rows before the given one: rows [header, s1, ad, s2] with
        // index 2 count 1, so the queue starts at s2; an index past the end is clipped to the list
        // size and points past the last stream.
        return streamsOf(items.subList(0, Math.min(index, items.size()))).size();
    }
}
