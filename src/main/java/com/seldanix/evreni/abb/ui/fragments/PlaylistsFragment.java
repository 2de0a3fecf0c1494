/*
 * Lists the user's playlists with search, create, open, rename and delete. loadPlaylists clears
 * the adapter, loads the playlists off the main thread through PlaylistLoader, adds them, and on
 * completion either hides the loader or shows an empty-list message, then shows the count. The
 * action button opens a dialog whose text creates a playlist; a non-negative returned ID triggers
 * a reload. Each row's options button opens a popup menu whose rename and delete entries update
 * PlaylistLoader and then patch the adapter's items in place instead of reloading.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.loaders.PlaylistLoader;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;
import com.seldanix.evreni.abb.ui.dialogs.ConfirmDialog;
import com.seldanix.evreni.abb.ui.dialogs.SingleInputDialog;
import com.seldanix.evreni.abb.utils.NavigationHelper;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaylistsFragment extends BaseSearchListFragment {

    /**
     * Holds the PlaylistData rows; handleMenu and loadPlaylists both read and change its item
     * list.
     */
    private GeneralAdapter generalAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_search_results;
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.PLAYLISTS;
    }

    public static PlaylistsFragment newInstance() {
        return new PlaylistsFragment();
    }

    @Override
    protected void onSearch(String query) {
        generalAdapter.getFilter().filter(query);
    }

    @Override
    protected void initAdapter() {
        generalAdapter = new GeneralAdapter(getMusicActivity());

        generalAdapter.setGeneralClickListener(new GeneralAdapter.GeneralClickListener() {
            @Override
            public void onClick(Serializable data, View view) {
                if (data instanceof PlaylistData) {
                    // The row's options button opens the menu; a tap on any other view of the row
                    // opens the playlist.
                    if (view.getId() == R.id.btnOptions)
                        handleMenu((PlaylistData) data, view);
                    else
                        NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), (PlaylistData) data);
                }
            }

            // A long press on a playlist does nothing.
            @Override
            public void onHeld(Serializable data, View view) {
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        Drawable divider = getResources().getDrawable(R.drawable.divider_recycler_view_light);
        decoration.setDrawable(divider);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(generalAdapter);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Hidden until loadPlaylists finishes and writes the playlist count into it.
        txtSubInfo.setVisibility(View.INVISIBLE);
        btnAction.setText(R.string.new_playlist);
        txtInfo.setText(R.string.my_playlists);

        btnAction.setOnClickListener(v -> new SingleInputDialog(getMusicActivity(), text ->
                run(Single.fromCallable(() -> PlaylistLoader.createPlaylist(getMusicActivity(), text)).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(id -> {
                    // A negative ID is reported as an existing name, and a thrown error shows the
                    // same message.
                    if (id >= 0) {
                        loadPlaylists(true);
                        PM.notification(R.drawable.ic_plays, getString(R.string.playlist_created), true);
                    } else
                        PM.notification(R.drawable.ic_add_error, getString(R.string.playlist_exists), false);
                }, throwable -> PM.notification(R.drawable.ic_add_error, getString(R.string.playlist_exists), false)))).
                setHint(getString(R.string.new_playlist)).setSetHintAsText().setTitle(getString(R.string.new_playlist_message)).show());
        btnBack.setOnClickListener(v -> {
            if (getMusicActivity() != null) {
                // When tryGotoLibraryFragment returns false, a new library fragment is opened
                // instead.
                if (!NavigationHelper.tryGotoLibraryFragment(getMusicActivity().getSupportFragmentManager()))
                    NavigationHelper.openLibraryFragment(getMusicActivity().getSupportFragmentManager());
            }
        });
    }

    @Override
    protected void loadData() {
        loadPlaylists(false);
    }

    private void handleMenu(PlaylistData playlistData, View menuBtn) {
        if (isSearchBarOpened())
            closeSearchBar();

        // The wrapper applies the dark popup style to the menu built from it.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getMusicActivity(), R.style.DarkPopupTheme);

        PopupMenu playlistMenu = new PopupMenu(wrapper, menuBtn);
        playlistMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_playlist_details:
                    NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), playlistData);
                    break;
                case R.id.item_playlist_remove:
                    new ConfirmDialog(getMusicActivity(), () -> {
                        PlaylistLoader.deletePlaylist(getMusicActivity(), playlistData.localID);

                        // The index is read before removal so notifyItemRemoved targets the row
                        // where the playlist sat.
                        int index = generalAdapter.getItems().indexOf(playlistData);
                        generalAdapter.getItems().remove(playlistData);
                        generalAdapter.notifyItemRemoved(index);
                        PM.notification(R.drawable.ic_added, getString(R.string.playlist_deleted), true);
                    }).setTitle(getString(R.string.are_you_sure_delete_playlist)).setButton(getString(R.string.yes_delete)).show();
                    break;
                case R.id.item_playlist_rename:
                    new SingleInputDialog(getMusicActivity(), text -> {
                        PlaylistLoader.renamePlaylist(getMusicActivity(), text, playlistData.localID);
                        // Changes the same object the adapter holds, so notifying its row shows
                        // the new name without a reload.
                        playlistData.title = text;

                        generalAdapter.notifyItemChanged(generalAdapter.getItems().indexOf(playlistData));
                        PM.notification(R.drawable.ic_plays, getString(R.string.playlist_renamed), true);
                    }).setTitle(getString(R.string.rename_playlist)).setHint(playlistData.title).setSetHintAsText().show();
                    break;
            }

            return false;
        });
        playlistMenu.inflate(R.menu.menu_playlist);
        playlistMenu.show();
    }

    private void loadPlaylists(boolean notify) {
        setLoading(true);
        // The first load passes false and a reload after creating passes true, so only reloads
        // notify the adapter when clearing.
        generalAdapter.clearItems(notify);

        // fromCallable emits the single list, so the item handler runs once and then the
        // completion handler. An exception from the loader goes to the error handler instead,
        // which shows the empty message and skips the count.
        run(Observable.fromCallable(() -> (ArrayList) PlaylistLoader.getPlaylists(getMusicActivity())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(playlistData -> {
            if (playlistData != null) {
                generalAdapter.addPlaylists(playlistData);
                loadRestoredState();
            }
        }, throwable -> {
            setInfo(R.drawable.ic_plays, getString(R.string.no_playlist_found));
            throwable.printStackTrace();
        }, () -> {
            // With zero playlists the info message replaces the list, and the count line still
            // shows 0.
            if (generalAdapter.getItems().size() > 0)
                setLoading(false);
            else
                setInfo(R.drawable.ic_plays, getString(R.string.no_playlist_found));

            // count_playlist is formatted with the number of rows now in the adapter.
            txtSubInfo.setText(String.format(getString(R.string.count_playlist), generalAdapter.getItems().size()));
            txtSubInfo.setVisibility(View.VISIBLE);
        }));
    }
}
