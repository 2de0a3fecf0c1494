/*
 * Lets the user choose which songs belong to one playlist by toggling rows in a list of every song
 * returned by SongLoader. loadData fetches the playlist's songs and all songs on an io thread,
 * adds each song to the adapter unselected, then matchSongs sets each song's flag in the adapter's
 * selectList to whether the playlist already holds it. Taps flip those flags in place. The save
 * button walks selectList and writes only the songs whose flag differs from the membership
 * captured at load time, then opens the playlist's music list whether saving succeeded or failed.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.loaders.PlaylistSongLoader;
import com.seldanix.evreni.abb.backend.loaders.SongLoader;
import com.seldanix.evreni.abb.backend.loaders.SongUtils;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;
import com.seldanix.evreni.abb.ui.adapters.SelectableStreamAdapter;
import com.seldanix.evreni.abb.utils.NavigationHelper;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class PlaylistEditFragment extends BaseSearchListFragment {

    /**
     * Bundle key under which newInstance stores the playlist and onViewCreated reads it back.
     */
    private static final String ARG_PLAYLIST = "ARG_PLAYLIST";

    /**
     * Set in onViewCreated before the superclass call; initViews, loadData and the save handler
     * all dereference it.
     */
    private PlaylistData currentPlaylist = null;
    private SelectableStreamAdapter selectableAdapter;
    /**
     * Membership snapshot taken once in loadData; both isPlaylistSong overloads compare against
     * it, so saving writes the difference from load time, not from the last save.
     */
    private ArrayList<StreamData> playlistSongs = new ArrayList<>();
    private ArrayList<StreamData> allSongs = new ArrayList<>();

    @Override
    public int getLayoutID() {
        return R.layout.fragment_search_results;
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.PLAYLIST_EDIT;
    }

    public static PlaylistEditFragment newInstance(PlaylistData playlistData) {
        PlaylistEditFragment playlistEditFragment = new PlaylistEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PLAYLIST, playlistData);
        playlistEditFragment.setArguments(bundle);
        return playlistEditFragment;
    }

    @Override
    protected void onSearch(String query) {
        selectableAdapter.getFilter().filter(query);
    }

    @Override
    protected void initAdapter() {
        selectableAdapter = new SelectableStreamAdapter(getMusicActivity());

        selectableAdapter.setGeneralClickListener(new GeneralAdapter.GeneralClickListener() {
            @Override
            public void onClick(Serializable data, View view) {
                if (data instanceof StreamData) {
                    StreamData song = (StreamData) data;
                    // matchSongs puts an entry for every loaded song, so a flag exists for each
                    // song the adapter shows.
                    boolean isSelected = selectableAdapter.selectList.get(song.localID);

                    // Flips the flag, e.g. a playlist song stored as true becomes false and is
                    // removed when the user saves.
                    selectableAdapter.selectList.remove(song.localID);
                    selectableAdapter.selectList.put(song.localID, !isSelected);

                    // A full refresh redraws the row with its new selected state.
                    selectableAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHeld(Serializable data, View view) {
                onClick(data, view);
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // The divider follows the orientation of the vertical layout manager set just above.
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        Drawable divider = getResources().getDrawable(R.drawable.divider_recycler_view_light);
        decoration.setDrawable(divider);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(selectableAdapter);
    }

    @Override
    protected void initViews() {
        super.initViews();

        btnBack.setOnClickListener(v -> getMusicActivity().onBackPressed());
        txtInfo.setText(currentPlaylist.title);
        txtSubInfo.setText(R.string.edit_playlist);
        btnBack.setVisibility(View.VISIBLE);
        btnSearch.setVisibility(View.VISIBLE);
        btnAction.setText(R.string.save);

        btnAction.setOnClickListener(v -> {
            setLoading(true);
            compositeDisposable.add(Completable.fromAction(() -> {
                // Example: song 7 is in the playlist and was unticked, so its value is false and
                // isPlaylistSong(7) is true, and it is removed. A song left as loaded matches its
                // membership and causes no write.
                for (Map.Entry<Long, Boolean> entry : selectableAdapter.selectList.entrySet()) {
                    if (entry.getValue()) {
                        //Should be at playlist but it is not existing. Add it
                        if (!isPlaylistSong(entry.getKey()))
                            SongUtils.addToPlaylist(getMusicActivity(), new long[]{entry.getKey()}, currentPlaylist.localID);
                    } else {
                        //Should not be at playlist but it is existing. Remove it
                        if (isPlaylistSong(entry.getKey()))
                            SongUtils.removeFromPlaylist(getMusicActivity(), entry.getKey(), currentPlaylist.localID);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                // On success the user returns to the playlist's music list, which is also where
                // the error path leads.
                NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), currentPlaylist);
                PM.notification(R.drawable.ic_plays, getString(R.string.playlist_saved), true);
            }, throwable -> {
                PM.notification(R.drawable.ic_add_error, getString(R.string.couldnt_save_playlist), false);
                NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), currentPlaylist);
            }));
        });
        // Keeps the loading state on until loadData's success or error handler clears it.
        setLoading(true);
    }

    @Override
    protected void loadData() {
        run(Completable.fromAction(() -> {
            playlistSongs.addAll(PlaylistSongLoader.getSongsInPlaylist(getMusicActivity(), currentPlaylist.localID));
            allSongs.addAll(SongLoader.getAllSongs(getMusicActivity()));

            // Every song starts unselected; matchSongs then sets the real flags before the adapter
            // refreshes on the main thread.
            for (StreamData song : allSongs)
                selectableAdapter.addSong(song, false);

            matchSongs();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            selectableAdapter.refreshSongs();
            setLoading(false);
        }, throwable -> {
            setLoading(false);
            NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), currentPlaylist);
        }));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null)
            currentPlaylist = (PlaylistData) getArguments().getSerializable(ARG_PLAYLIST);

        // Without a playlist argument the fragment pops itself, but the superclass call below
        // still runs.
        if (currentPlaylist == null && getMusicActivity() != null)
            getMusicActivity().onBackPressed();

        super.onViewCreated(view, savedInstanceState);
    }

    private void matchSongs() {
        for (StreamData song : allSongs)
            selectableAdapter.selectList.put(song.localID, isPlaylistSong(song));
    }

    /**
     * Linear scan by localID, so matchSongs costs all songs times playlist songs comparisons.
     */
    private boolean isPlaylistSong(StreamData song) {
        for (StreamData pSong : playlistSongs)
            if (pSong.localID == song.localID)
                return true;

        return false;
    }

    /**
     * Same scan keyed by a bare ID, used by the save loop, which only has selectList keys.
     */
    private boolean isPlaylistSong(Long id) {
        for (StreamData song : playlistSongs)
            if (song.localID == id)
                return true;

        return false;
    }
}
