/*
 * addSong queues a song and records its tick at once; refreshSongs moves the queued songs, in
 * order, onto the end of the adapter's items before GeneralAdapter's own refresh. onBindViewHolder
 * draws stream rows with their tick state and leaves every other row to GeneralAdapter.
 */
package com.seldanix.evreni.abb.ui.adapters;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.holders.BaseItemHolder;
import com.seldanix.evreni.abb.ui.holders.StreamDataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Song rows with a tick state per song, for editing which songs a playlist holds. selectList maps
 * a song's local id to whether it is ticked. Songs may be added from a background thread; they are
 * held back until refreshSongs shows them on the main thread.
 */
public class SelectableStreamAdapter extends GeneralAdapter {

    public Map<Long, Boolean> selectList = new HashMap<>();

    private final ArrayList<StreamData> pendingSongs = new ArrayList<>();
    private final Drawable selectedDrawable;
    private final Drawable unselectedDrawable;

    public SelectableStreamAdapter(MusicActivity musicActivity) {
        super(musicActivity);
        selectedDrawable = musicActivity.getResources().getDrawable(R.drawable.ic_added);
        unselectedDrawable = musicActivity.getResources().getDrawable(R.drawable.ic_add);
    }

    public void addSong(StreamData song, boolean selected) {
        pendingSongs.add(song);
        // A repeated local id overwrites the earlier tick, and all rows with that id share it.
        selectList.put(song.localID, selected);
    }

    @Override
    public void refreshSongs() {
        getItems().addAll(pendingSongs);
        pendingSongs.clear();
        super.refreshSongs();
    }

    /**
     * A ticked song is drawn highlighted with the "added" mark, an unticked one with the "add"
     * mark.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseItemHolder baseItemHolder, int position) {
        // Positions past the item list, and holders that are not stream rows, are bound by
        // GeneralAdapter.
        if (baseItemHolder instanceof StreamDataHolder && position < getItems().size()) {
            StreamData song = (StreamData) getItems().get(position);
            // A song missing from selectList reads as null and is drawn unticked.
            boolean selected = Boolean.TRUE.equals(selectList.get(song.localID));
            // A ticked song passes itself as the highlighted item, an unticked one passes null;
            // the same mark fills all three icon slots.
            Drawable mark = selected ? selectedDrawable : unselectedDrawable;
            ((StreamDataHolder) baseItemHolder).bind(musicActivity, song, selected ? song : null,
                    highlightedColor, defaultColor, mark, mark, mark);
        } else {
            super.onBindViewHolder(baseItemHolder, position);
        }
    }
}
