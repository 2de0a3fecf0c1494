/*
 * Shows one list of songs in a search-enabled fragment. The source is picked by a list type read
 * from the fragment arguments: all device songs, downloaded songs, recently or most played songs
 * from the play database, a local media-store playlist, or a playlist fetched from the network
 * API. onViewCreated sets listType and currentPlaylist before the superclass call, and the
 * adapter, recycler, header and loader hooks below all read those two fields. Each loader runs its
 * query on the io scheduler and fills the single GeneralAdapter on the main thread. Row clicks,
 * the popup menu, drag-sort, search filtering and the image preloader all read that same adapter.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.database.DatabaseClient;
import com.seldanix.evreni.abb.backend.database.models.PlayedStreamData;
import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.backend.downloader.items.yt.YtAudioDownloadItem;
import com.seldanix.evreni.abb.backend.loaders.PlaylistSongLoader;
import com.seldanix.evreni.abb.backend.loaders.SongLoader;
import com.seldanix.evreni.abb.backend.loaders.SongUtils;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.playqueue.SinglePlayQueue;
import com.seldanix.evreni.abb.network.ApiManager;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;
import com.seldanix.evreni.abb.ui.dialogs.ConfirmDialog;
import com.seldanix.evreni.abb.ui.dialogs.SelectPlaylistDialog;
import com.seldanix.evreni.abb.ui.dialogs.SingleInputDialog;
import com.seldanix.evreni.abb.ui.views.DragSortRecycler;
import com.seldanix.evreni.abb.utils.GlideApp;
import com.seldanix.evreni.abb.utils.NavigationHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tagger.MediaQuery;
import tagger.TagEditActivity;

public class MusicListFragment extends BaseSearchListFragment {

    /**
     * The first four values select built-in lists. FILE and NETWORK mean a playlist is shown, and
     * initViews and the loaders then dereference currentPlaylist, so it must be non-null for those
     * two.
     */
    public enum ListType implements Serializable {
        ALL,
        LAST,
        MOST,
        DOWNLOADED,
        FILE,
        NETWORK
    }

    /**
     * Bundle keys under which the two factories store the list type and the playlist;
     * onViewCreated reads them back.
     */
    private static final String ARG_LIST_TYPE = "ARG_LIST_TYPE";
    private static final String ARG_PLAYLIST = "ARG_PLAYLIST";

    /**
     * Replaced in onViewCreated from the arguments; it falls back to ALL when the arguments carry
     * no list type.
     */
    private ListType listType = ListType.ALL;

    /**
     * Only the playlist factory stores one, so it is null for the built-in lists and is cleared
     * again whenever the list type falls back to ALL.
     */
    private PlaylistData currentPlaylist = null;
    private GeneralAdapter generalAdapter;

    /**
     * Factory for the built-in lists. No playlist is stored, so ARG_PLAYLIST reads back as null.
     */
    public static MusicListFragment newInstance(ListType type) {
        MusicListFragment fragment = new MusicListFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }



    /**
     * Maps the playlist source to FILE or NETWORK. For any other source no list type is stored, so
     * onViewCreated falls back to ALL and drops the playlist.
     */
    public static MusicListFragment newInstance(PlaylistData playlistData) {
        MusicListFragment fragment = new MusicListFragment();

        Bundle args = new Bundle();
        if(playlistData.sourceType == PlaylistData.SourceType.FILE)
            args.putSerializable(ARG_LIST_TYPE, ListType.FILE);
        else if(playlistData.sourceType == PlaylistData.SourceType.NETWORK)
            args.putSerializable(ARG_LIST_TYPE, ListType.NETWORK);

        args.putSerializable(ARG_PLAYLIST, playlistData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.MUSIC_LIST;
    }


    /**
     * The arguments are read before super.onViewCreated so that the hooks below already see the
     * right list type and playlist.
     */
    @Override
    public void onViewCreated(@NonNull View view,@Nullable  Bundle savedInstanceState) {
        if(getArguments() != null) {
            listType = (ListType) getArguments().getSerializable(ARG_LIST_TYPE);
            currentPlaylist = (PlaylistData) getArguments().getSerializable(ARG_PLAYLIST);
        }
        // Covers a missing list type, for example from a playlist whose source is neither FILE nor
        // NETWORK. The stored playlist is dropped so the list behaves exactly like ALL.
        if(listType == null) {
            listType = ListType.ALL;
            currentPlaylist = null;
        }

        super.onViewCreated(view, savedInstanceState);
        // Called after the superclass setup, so it receives the adapter object as it stands once
        // that setup has finished.
        PM.register(generalAdapter);
    }

    @Override
    protected void initAdapter() {
        // Clicks are routed by which row view was hit: imgAction, btnAudio, or anything else in
        // the row. Each route then splits on whether the song is a local file or a network stream.
        generalAdapter = new GeneralAdapter(getMusicActivity());
        generalAdapter.setGeneralClickListener(new GeneralAdapter.GeneralClickListener() {
            @Override
            public void onClick(Serializable object, View view) {
                if(object instanceof StreamData) {
                    // For local files imgAction opens the song menu. For network streams it opens
                    // the details screen.
                    if(view.getId() == R.id.imgAction) {
                        StreamData data = (StreamData) object;
                        if(data.sourceType == StreamData.SourceType.FILE) {
                            handleMenu(data, view);
                        } else if(data.sourceType == StreamData.SourceType.NETWORK) {
                            // The details fragment is added over fragmentHolder rather than
                            // replacing it. Because it is put on the back stack, pressing back
                            // returns to this list.
                            VideoDetailsFragment videoDetailsFragment = VideoDetailsFragment.newInstance(data);
                            FragmentTransaction fragmentTransaction = getMusicActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(R.id.fragmentHolder, videoDetailsFragment, "VIDEO_DETAILS_FRAGMENT");
                            fragmentTransaction.addToBackStack("VIDEO_DETAILS_FRAGMENT");
                            fragmentTransaction.commit();
                        }
                    } else if(view.getId() == R.id.btnAudio) {
                        StreamData data = (StreamData) object;
                        if(data.sourceType == StreamData.SourceType.FILE) {
                            Intent intent = new Intent(getMusicActivity(), TagEditActivity.class);
                            // The tag editor needs a file path, so the media-store ID is turned
                            // into one through MediaQuery.Data.
                            intent.putExtra("filePath", MediaQuery.Data(getMusicActivity(), data.localID));
                            (getMusicActivity()).startActivity(intent);
                        } else if(data.sourceType == StreamData.SourceType.NETWORK) {
                            // Network songs are queued for an audio download, passing on the
                            // remote ID, title, channel and high-resolution art.
                            RxDownloader.enqueue(getMusicActivity(), new YtAudioDownloadItem(data.remoteID, data.title).setChannelTitle(data.channelTitle).setThumbnail(data.artHigh));
                        }

                    } else {
                        // A tap anywhere else on the row enqueues just this one song on the
                        // background player.
                        SinglePlayQueue playQueue = new SinglePlayQueue((StreamData) object);
                        NavigationHelper.enqueueOnBackgroundPlayer(getActivity(), playQueue, true);
                    }
                }
            }

            @Override
            public void onHeld(Serializable object, View view) {
                if(object instanceof StreamData) {
                    handleMenu((StreamData) object, view);
                }
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        // Preloader
        int preloadWidth = 160;
        // Every preload request uses a fixed size: a width of 160 and half that height, so 160 by
        // 80.
        ListPreloader.PreloadSizeProvider sizeProvider =
                new FixedPreloadSizeProvider(preloadWidth, (int) (preloadWidth * 0.50));
        MusicListFragment.MyPreloadModelProvider modelProvider = new MusicListFragment.MyPreloadModelProvider();
        RequestManager glideRequests = Glide.with(this);

        // While scrolling, the preloader fetches art for up to 10 rows ahead of those on screen.
        RecyclerViewPreloader<StreamData> preloader = new RecyclerViewPreloader<>(
                glideRequests, modelProvider, sizeProvider, 10 /*maxPreload*/);
        recyclerView.addOnScrollListener(preloader);

        // Recycler View
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The divider takes its orientation from the layout manager set just above, so both stay
        // vertical.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(generalAdapter);

        // Drag reordering is only enabled for local playlists, because the move is written back to
        // that media-store playlist. The drag handle is imgAction, the same view whose click opens
        // the menu.
        if(listType == ListType.FILE) {
            DragSortRecycler dragSortRecycler = new DragSortRecycler();
            dragSortRecycler.setViewHandleId(R.id.imgAction);
            dragSortRecycler.setOnItemMovedListener((from, to) -> {
                // The adapter is updated first by taking the item out and putting it back in. For
                // example, moving from 3 to 1 removes index 3 and inserts it at index 1; the same
                // from and to are then passed to the media store.
                Serializable item = generalAdapter.getAt(from);
                generalAdapter.removeAt(from);
                generalAdapter.addTo(to, item);

                generalAdapter.refreshSongs();
                // Persists the new order in the media-store playlist identified by
                // currentPlaylist.localID, which is set for FILE lists.
                MediaStore.Audio.Playlists.Members.moveItem(getMusicActivity().getContentResolver(), currentPlaylist.localID, from, to);
            });

            recyclerView.addItemDecoration(dragSortRecycler);
            recyclerView.addOnItemTouchListener(dragSortRecycler);
            recyclerView.addOnScrollListener(dragSortRecycler.getScrollListener());
        }
    }


    @Override
    protected void initViews() {
        super.initViews();

        //Back
        btnBack.setOnClickListener(view -> {
            if(getMusicActivity() != null) {
                if(listType == ListType.NETWORK) {

                    if(getMusicActivity() != null)
                        getMusicActivity().onBackPressed();
                    else {
                        if(!NavigationHelper.tryGotoLibraryFragment(getMusicActivity().getSupportFragmentManager()))
                            NavigationHelper.openLibraryFragment(getMusicActivity().getSupportFragmentManager());
                    }
                } else if(listType == ListType.FILE) {
                    if(!NavigationHelper.tryGotoPlaylistsFragment(getMusicActivity().getSupportFragmentManager()))
                        NavigationHelper.openPlaylistsFragment(getMusicActivity().getSupportFragmentManager());
                } else {
                    if(!NavigationHelper.tryGotoLibraryFragment(getMusicActivity().getSupportFragmentManager()))
                        NavigationHelper.openLibraryFragment(getMusicActivity().getSupportFragmentManager());
                }
            }
        });


        //Play All
        btnAction.setOnClickListener(view -> {
            // For local playlists this button is labelled edit (see the header switch below) and
            // opens the playlist editor instead of playing.
            if(currentPlaylist != null && currentPlaylist.sourceType == PlaylistData.SourceType.FILE) {
                NavigationHelper.openPlaylistEditFragment(getMusicActivity().getSupportFragmentManager(), currentPlaylist);
                return;
            }

            // Nothing is queued when the list is empty; the user gets an error notification
            // instead.
            if(generalAdapter.getItems().size() <= 0) {
                PM.notification(R.drawable.ic_add_error, getString(R.string.list_is_empty), false);
                return;
            }

            // Queues every adapter item as one play queue starting at index 0, then confirms with
            // a notification.
            SinglePlayQueue playQueue = new SinglePlayQueue(generalAdapter.getItems(), 0);
            NavigationHelper.enqueueOnBackgroundPlayer(getActivity(), playQueue, true);
            PM.notification(R.drawable.ic_record, getString(R.string.playlist_appended_to_queue), true);
        });


        //Info set
        txtSubInfo.setVisibility(View.INVISIBLE);
        // The header title comes from a string resource for the built-in lists and from the
        // playlist title for FILE and NETWORK.
        switch(listType) {
            case ALL:
                txtInfo.setText(R.string.all_musics);
                break;
            case DOWNLOADED:
                txtInfo.setText(R.string.downloaded_musics);
                break;
            case LAST:
                txtInfo.setText(R.string.last_played);
                break;
            case MOST:
                txtInfo.setText(R.string.most_played);
                break;
            case FILE:
                btnAction.setText(R.string.edit);
                txtInfo.setText(currentPlaylist.title);
                break;
            case NETWORK:
                txtInfo.setText(currentPlaylist.title);
                txtSubInfo.setText(currentPlaylist.subtitle);
                txtSubInfo.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    @Override
    protected void loadData() {
        // The first load never clears the adapter. Only a refresh, with isRefresh true, clears
        // items before adding the new ones.
        load(false);
    }

    private void load(boolean isRefresh) {
        // ALL, DOWNLOADED and FILE share one loader that chooses its query from listType. The
        // play-history lists and the network list each have their own loader.
        switch(listType) {
            case ALL:
            case DOWNLOADED:
            case FILE:
                loadPredefinedList(isRefresh);
                break;
            case LAST:
                loadRecentlyPlayed(isRefresh);
                break;
            case MOST:
                loadMostPlayed(isRefresh);
                break;
            case NETWORK:
                loadNetworkList(isRefresh);
                break;
        }
    }

    /**
     * Reads play records from the app database and turns each one into a full song for display.
     */
    private void loadRecentlyPlayed(boolean isRefresh) {
        setLoading(true);
        // Adding the subscription to compositeDisposable ties it to that container, so disposing
        // the container cancels a query still in flight.
        compositeDisposable.add(
                DatabaseClient.getInstance(getMusicActivity())
                        .getAppDatabase()
                        .playedStreamDataDao().getRecentlyPlayedMusics()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(playedStreamDataList -> {
                            // Because observeOn comes before map, the per-ID song lookups in this
                            // map run on the main thread.
                            if(playedStreamDataList != null) {
                                ArrayList<StreamData> songs = new ArrayList<>();
                                for(PlayedStreamData data : playedStreamDataList) {
                                    // Play records hold only a local ID, so each one is looked up
                                    // again as a full song; songs deleted since are left out.
                                    StreamData song = SongLoader.getSongForID(getMusicActivity(), data.localID);
                                    if(song != null) songs.add(song);
                                }
                                return songs;
                            } else {
                                return null;
                            }
                        })
                        .doOnSuccess(songs -> {
                            if(isRefresh)
                                generalAdapter.clearItems(false);

                            // The count is shown and the loading state is cleared only when at
                            // least one song was found. Otherwise setInfo shows the "no music
                            // found" message instead.
                            if(songs != null && songs.size() > 0) {
                                txtSubInfo.setText(String.format(getMusicActivity().getString(R.string.song_count), songs.size()));
                                txtSubInfo.setVisibility(View.VISIBLE);
                                generalAdapter.addStreams(songs);
                                loadRestoredState();
                                setLoading(false);
                            } else {
                                txtSubInfo.setText(R.string.empty);
                                txtSubInfo.setVisibility(View.VISIBLE);
                                setInfo(R.drawable.ic_record, getString(R.string.no_music_found));
                            }
                        }).doOnError(throwable -> {
                            txtSubInfo.setText(R.string.empty);
                            txtSubInfo.setVisibility(View.VISIBLE);
                            setInfo(R.drawable.ic_record, getString(R.string.no_music_found));
                        })
                        .subscribe(songs -> { }, throwable -> { }));
    }

    /**
     * Works the same way as loadRecentlyPlayed; only the DAO query differs, here returning the
     * most played records.
     */
    private void loadMostPlayed(boolean isRefresh) {
        setLoading(true);
        compositeDisposable.add(
                DatabaseClient.getInstance(getMusicActivity())
                        .getAppDatabase()
                        .playedStreamDataDao().getMostPlayedSongs()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(playedStreamDataList -> {
                            if(playedStreamDataList != null) {
                                ArrayList<StreamData> songs = new ArrayList<>();
                                for(PlayedStreamData data : playedStreamDataList) {
                                    // Songs whose local ID no longer resolves are skipped, so the
                                    // count can be lower than the number of play records.
                                    StreamData song = SongLoader.getSongForID(getMusicActivity(), data.localID);
                                    if(song != null) songs.add(song);
                                }
                                return songs;
                            } else {
                                return null;
                            }
                        })
                        .doOnSuccess(songs -> {
                            if(isRefresh)
                                generalAdapter.clearItems(false);

                            if(songs != null && songs.size() > 0) {
                                txtSubInfo.setText(String.format(getMusicActivity().getString(R.string.song_count), songs.size()));
                                txtSubInfo.setVisibility(View.VISIBLE);
                                generalAdapter.addStreams(songs);
                                loadRestoredState();
                                setLoading(false);
                            } else {
                                txtSubInfo.setText(R.string.empty);
                                txtSubInfo.setVisibility(View.VISIBLE);
                                setInfo(R.drawable.ic_record, getString(R.string.no_music_found));
                            }
                        }).doOnError(throwable -> {
                            txtSubInfo.setText(R.string.empty);
                            txtSubInfo.setVisibility(View.VISIBLE);
                            setInfo(R.drawable.ic_record, getString(R.string.no_music_found));
                        })
                        .subscribe(songs -> { }, throwable -> { }));
    }

    /**
     * Fetches the playlist's songs from the API using currentPlaylist.remoteID. firstOrError
     * reduces the stream to its first response.
     */
    private void loadNetworkList(boolean isRefresh) {
        setLoading(true);
        compositeDisposable.add(ApiManager.api.getPlaylistDetails(currentPlaylist.remoteID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .firstOrError()
                .onErrorReturn(throwable -> null)
                .map(searchResponse -> {
                    if(searchResponse != null) {
                        // Every fetched song is marked as NETWORK, so the click handlers send it
                        // to the details screen or the downloader instead of the file actions.
                        for(StreamData song : searchResponse.content.songs)
                            song.sourceType = StreamData.SourceType.NETWORK;
                    }
                    return searchResponse;
                })
                .subscribe(searchResponse -> {
                    // Requires both the success flag and at least one song. Unlike the local
                    // loaders, the adapter is cleared on refresh only after these checks pass, so
                    // a failed refresh keeps the old rows.
                    if(searchResponse.success && searchResponse.content.songs.size() > 0) {
                        if(isRefresh)
                            generalAdapter.clearItems(false);
                        generalAdapter.addStreams(searchResponse.content.songs);
                        loadRestoredState();
                        setLoading(false);
                    } else {
                        // An unsuccessful or empty response gets the same network error message as
                        // a thrown error.
                        setInfo(R.drawable.ic_wifi, getString(R.string.network_list_error));
                    }
                }, throwable -> {
                    setInfo(R.drawable.ic_wifi, getString(R.string.network_list_error));
                }));
    }


    /**
     * Runs the media-store query chosen by listType on the io thread. Any type without its own
     * case falls to ALL through the default label.
     */
    private void loadPredefinedList(boolean isRefresh) {
        setLoading(true);
        compositeDisposable.add(Observable.fromCallable(() -> {
            switch (listType) {
                default:
                case ALL:
                    return SongLoader.getAllSongs(getMusicActivity());
                case DOWNLOADED:
                    return SongLoader.getDownloadedSongs(getMusicActivity());
                case FILE:
                    // For FILE lists, reads the member songs of the local playlist with ID
                    // currentPlaylist.localID.
                    return PlaylistSongLoader.getSongsInPlaylist(getMusicActivity(), currentPlaylist.localID);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .firstOrError()
                .onErrorReturn(throwable -> null)
                .subscribe(songs -> {
                    // On refresh the old rows are cleared before checking the result, so a refresh
                    // that finds nothing leaves the list empty.
                    if(isRefresh)
                        generalAdapter.clearItems(false);
                    if (songs != null) {
                        // An empty result shows the "not music exists" message, while a null
                        // result or an error shows "no music found".
                        if(songs.size() > 0) {
                            txtSubInfo.setText(String.format(getMusicActivity().getString(R.string.song_count), songs.size()));
                            txtSubInfo.setVisibility(View.VISIBLE);
                            // The raw cast expects the loader to return an ArrayList.
                            generalAdapter.addStreams((ArrayList) songs);
                            loadRestoredState();
                            setLoading(false);
                        } else {
                            txtSubInfo.setText(R.string.empty);
                            txtSubInfo.setVisibility(View.VISIBLE);
                            setInfo(R.drawable.ic_record, getString(R.string.not_music_exists));
                        }
                    } else {
                        txtSubInfo.setText(R.string.empty);
                        txtSubInfo.setVisibility(View.VISIBLE);
                        setInfo(R.drawable.ic_record, getString(R.string.no_music_found));
                    }
                }, throwable -> {
                    txtSubInfo.setText(R.string.empty);
                    txtSubInfo.setVisibility(View.VISIBLE);
                    setInfo(R.drawable.ic_record, getString(R.string.no_music_found));
                }));
    }



    @Override
    protected void onSearch(String query) {
        // Search never reloads data; it only runs the adapter's filter on the rows already loaded.
        generalAdapter.getFilter().filter(query);
    }

    /**
     * Builds the per-song popup menu. Each action updates storage first and then the adapter row,
     * keeping the shown list in step with the device.
     */
    private void handleMenu(StreamData streamData, View view) {
        // An open search bar is closed first.
        if (isSearchBarOpened())
            closeSearchBar();
        // The popup gets the dark popup theme through a themed context wrapper rather than the
        // activity's own theme.
        Context wrapper = new ContextThemeWrapper(getMusicActivity(), R.style.DarkPopupTheme);
        PopupMenu popup = new PopupMenu(wrapper, view);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_song_tag_edit:
                    Intent intent = new Intent(getMusicActivity(), TagEditActivity.class);
                    intent.putExtra("filePath", MediaQuery.Data(getMusicActivity(), streamData.localID));
                    (getMusicActivity()).startActivity(intent);
                    break;
                case R.id.item_song_rename:
                    new SingleInputDialog(getMusicActivity(), text -> {
                        // Renames the song in storage, changes the title on the same StreamData
                        // object, and refreshes only that row. The row is found again by looking
                        // up the object's index.
                        SongLoader.renameSong(getMusicActivity(), text, streamData.localID);
                        streamData.title = text;
                        generalAdapter.notifyItemChanged(generalAdapter.getIndexOf(streamData));
                        PM.notification(R.drawable.ic_add, getString(R.string.song_renamed), true);
                    }).setTitle(getString(R.string.rename_song)).setHint(streamData.title).setSetHintAsText().show();
                    break;
                case R.id.item_song_remove_from_list:
                    // This item is only visible for FILE lists (see the visibility switch below),
                    // so currentPlaylist is set whenever it runs.
                    SongUtils.removeFromPlaylist(getMusicActivity(), streamData.localID, currentPlaylist.localID);
                    int indexRemove = generalAdapter.getIndexOf(streamData);
                    // Removes the item straight from the adapter's backing list and notifies that
                    // one position. The count is then recomputed from what remains, so 5 songs
                    // become "4".
                    generalAdapter.getItems().remove(indexRemove);
                    generalAdapter.notifyItemRemoved(indexRemove);
                    txtSubInfo.setText(String.format(getMusicActivity().getString(R.string.song_count), generalAdapter.getItems().size()));
                    PM.notification(R.drawable.ic_add, getString(R.string.song_removed_from_playlist), true);
                    break;
                case R.id.item_song_remove:
                    new ConfirmDialog(getMusicActivity(), () -> {
                        // Runs only after the user confirms. The file is deleted first, then its
                        // row is removed in the same way as for playlist removal.
                        SongLoader.deleteSong(getMusicActivity(), streamData.localID);
                        int indexDelete = generalAdapter.getIndexOf(streamData);
                        generalAdapter.getItems().remove(indexDelete);
                        generalAdapter.notifyItemRemoved(indexDelete);
                        txtSubInfo.setText(String.format(getMusicActivity().getString(R.string.song_count), generalAdapter.getItems().size()));
                        PM.notification(R.drawable.ic_add, getString(R.string.song_removed), true);
                    }).setTitle(getString(R.string.are_you_sure_delete_song)).setButton(getString(R.string.yes_delete)).show();
                    break;
                case R.id.item_song_play:
                    // Plays only this song, the same action as a plain row tap.
                    SinglePlayQueue playQueue = new SinglePlayQueue(streamData);
                    NavigationHelper.enqueueOnBackgroundPlayer(getActivity(), playQueue, true);
                    break;
                case R.id.item_song_add_to_list:
                    new SelectPlaylistDialog(getMusicActivity(), playlistData -> {
                        // Adds the song, passed as a one-element ID array, to whichever playlist
                        // the dialog returns.
                        SongUtils.addToPlaylist(getMusicActivity(), new long[]{streamData.localID}, playlistData.localID);
                        PM.notification(R.drawable.ic_add, getString(R.string.song_appended_to_playlist), true);
                    }).setTitle(getString(R.string.choose_a_playlist)).show();
                    break;
            }
            // Returning false tells the PopupMenu the click was not consumed, even though each
            // action above has already run.
            return false;
        });
        popup.inflate(R.menu.menu_song);
        // Inside a local playlist the song can be removed from that playlist but not added to
        // another; every other list type shows the reverse.
        if (listType == ListType.FILE) {
            popup.getMenu().findItem(R.id.item_song_add_to_list).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.item_song_remove_from_list).setVisible(false);
        }
        popup.show();
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_search_results;
    }

    /**
     * Feeds the scroll preloader the songs whose low-resolution art should be fetched ahead of
     * time. It reads the same adapter the list displays.
     */
    private class MyPreloadModelProvider implements ListPreloader.PreloadModelProvider<StreamData> {

        @Override
        @NonNull
        public List<StreamData> getPreloadItems(int position) {

            // The position comes from the preloader and indexes straight into the adapter's
            // current items.
            Serializable serializable = generalAdapter.getItems().get(position);
            if(serializable instanceof StreamData) {
                StreamData streamData = (StreamData) serializable;
                String url = streamData.artLow;
                // A song with no low-resolution art URL yields nothing to preload.
                if (TextUtils.isEmpty(url)) {
                    return Collections.emptyList();
                }
                return Collections.singletonList(streamData);
            }
            return Collections.emptyList();
        }

        @Override
        @Nullable
        public RequestBuilder<?> getPreloadRequestBuilder(@NonNull StreamData streamData) {
            // Requests the low-resolution art at the same 160 by 80 size as the size provider,
            // with a thumbnail at 10 percent of that size loaded first.
            return GlideApp.with(getMusicActivity())
                    .load(streamData.artLow)
                    .thumbnail(0.10f)
                    .override(160, (int) (160 * 0.50));
        }
    }

}
