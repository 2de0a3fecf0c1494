/*
 * Turns one PlaylistsData into a nested list that scrolls sideways: each bind builds a fresh
 * HorizontalPlaylistItemAdapter that shares this holder's GeneralClickListener, then hands the
 * adapter the data.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.seldanix.evreni.abb.backend.models.PlaylistsData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.HorizontalPlaylistItemAdapter;

public class HorizontalPlaylistItemHolder extends BaseItemHolder<PlaylistsData> {

    public RecyclerView recyclerView;
    public HorizontalPlaylistItemAdapter adapter;

    public HorizontalPlaylistItemHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // getRootView returns itemView itself while the row is not yet attached, so the row view
        // must be a RecyclerView.
        recyclerView = (RecyclerView) itemView.getRootView();
    }

    @Override
    public void bind(MusicActivity activity, PlaylistsData data) {
        adapter = new HorizontalPlaylistItemAdapter(activity, getGeneralClickListener());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // Attaching a SnapHelper to a RecyclerView that already has a fling listener throws
        // IllegalStateException, so a rebound holder skips it.
        if (recyclerView.getOnFlingListener() == null) {
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
        adapter.setItems(data);
    }
}
