/*
 * The row's owner passes its click listener in, and every holder made here gets it, so taps go
 * straight to the feed without this adapter handling them. Until setItems is called the list is
 * empty and the row shows nothing.
 */
package com.seldanix.evreni.abb.ui.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.backend.models.PlaylistsData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.holders.PlaylistItemHolder;

import java.util.ArrayList;

/**
 * The playlists of one horizontal feed row. A tap reaches the feed's listener as
 * onClick(playlist, row), the same as a full-width playlist row.
 */
public class HorizontalPlaylistItemAdapter extends RecyclerView.Adapter<PlaylistItemHolder> {

    private final MusicActivity musicActivity;
    private final GeneralAdapter.GeneralClickListener generalClickListener;
    private ArrayList<PlaylistData> items = new ArrayList<>();

    public HorizontalPlaylistItemAdapter(MusicActivity musicActivity, GeneralAdapter.GeneralClickListener generalClickListener) {
        this.musicActivity = musicActivity;
        this.generalClickListener = generalClickListener;
    }

    public void setItems(PlaylistsData playlists) {
        // Keeps the given list itself rather than a copy (PlaylistsData fits the ArrayList field)
        // and redraws the whole row.
        this.items = playlists;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PlaylistItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since the
        // RecyclerView attaches it. The listener is set once here and stays with the holder when
        // it is recycled.
        PlaylistItemHolder holder = new PlaylistItemHolder(LayoutInflater.from(musicActivity)
                .inflate(R.layout.item_horizontal_playlist, parent, false));
        holder.setGeneralClickListener(generalClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistItemHolder holder, int position) {
        holder.bind(musicActivity, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
