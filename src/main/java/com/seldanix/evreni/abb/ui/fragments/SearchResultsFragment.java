/*
 * Shows the results for one search query and pages through further results. The query arrives in
 * the fragment arguments, and onCreate saves it to search history on an io thread. loadData
 * fetches the first page, tags every song as coming from the network, adds the streams plus banner
 * items and keeps the response's next token. A tap on the list footer in state 0 calls loadMore,
 * which uses that token for the following page and updates the footer state. Tapping a stream
 * opens its details, queues an audio download or plays it, depending on which view was tapped.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.database.DatabaseClient;
import com.seldanix.evreni.abb.backend.database.models.SearchHistory;
import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.backend.downloader.items.yt.YtAudioDownloadItem;
import com.seldanix.evreni.abb.backend.models.BannerAdData;
import com.seldanix.evreni.abb.backend.models.PlaylistFooterData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.playqueue.SinglePlayQueue;
import com.seldanix.evreni.abb.network.ApiManager;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.activities.WebActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;
import com.seldanix.evreni.abb.utils.Constants;
import com.seldanix.evreni.abb.utils.NavigationHelper;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

public class SearchResultsFragment extends BaseSearchListFragment {

    private static final String ARG_QUERY = "ARG_QUERY";
    private GeneralAdapter generalAdapter;
    /**
     * When this is null, loadMore sends no request and sets the footer state to 2. It is replaced
     * by each page that returns songs and is cleared when the first load fails.
     */
    private String nextPageToken = null;
    private String query;

    public static SearchResultsFragment newInstance(String query) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Constants.getInstance().homeSource == null || Constants.getInstance().discoverSource == null || !Constants.getInstance().got) {
            NavigationHelper.openInternetFragment(getMusicActivity().getSupportFragmentManager());
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_search_results;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            query = getArguments().getString(ARG_QUERY);
        }
        // The activity is checked when the action runs on the io thread, not when it is scheduled.
        // Insert errors are ignored by the empty error consumer.
        if (query != null) {
            run(Completable.fromAction(() -> {
                if (getMusicActivity() != null) {
                    DatabaseClient.getInstance(getMusicActivity()).getAppDatabase().searchHistoryDao().insert(new SearchHistory(query));
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {

                    }, throwable -> {

                    }));
        }
    }

    @Override
    protected void initAdapter() {
        generalAdapter = new GeneralAdapter(getMusicActivity());
        // Load more is on by default; openSearchBar and closeSearchBar switch it off and back on.
        generalAdapter.setLoadMoreEnabled(true);
        generalAdapter.setGeneralClickListener(new GeneralAdapter.GeneralClickListener() {
            @Override
            public void onClick(Serializable item, View view) {
                if (item instanceof StreamData) {
                    if (view.getId() == R.id.imgAction) {
                        VideoDetailsFragment videoDetailsFragment = VideoDetailsFragment.newInstance((StreamData) item);
                        FragmentTransaction transaction = getMusicActivity().getSupportFragmentManager().beginTransaction();
                        // The details fragment is added over fragmentHolder, not swapped in, and
                        // is put on the back stack, so pressing back returns to these results.
                        transaction.add(R.id.fragmentHolder, videoDetailsFragment, "VIDEO_DETAILS_FRAGMENT");
                        transaction.addToBackStack("VIDEO_DETAILS_FRAGMENT");
                        transaction.commit();
                    } else if (view.getId() == R.id.btnAudio) {
                        StreamData stream = (StreamData) item;
                        RxDownloader.enqueue(getMusicActivity(), new YtAudioDownloadItem(stream.remoteID,
                                stream.title)
                                .setChannelTitle(stream.channelTitle)
                                .setThumbnail(stream.artHigh));
                    } else {
                        SinglePlayQueue queue = new SinglePlayQueue((StreamData) item);
                        NavigationHelper.enqueueOnBackgroundPlayer(getActivity(), queue, true);
                    }
                } else if (item instanceof PlaylistFooterData) {
                    // Only a footer in state 0 triggers a load. loadMore sets state 1 before its
                    // request, so taps made while that request runs are ignored.
                    if (((PlaylistFooterData) item).getState() == 0) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onHeld(Serializable item, View view) {

            }
        });
    }


    @Override
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(recyclerView.getContext(),
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(generalAdapter);
    }

    @Override
    protected void onSearch(String query) {
        // Filters only the items already loaded; no request is sent.
        generalAdapter.getFilter().filter(query);
    }

    @Override
    protected void initViews() {
        super.initViews();

        btnAction.setOnClickListener(v -> {
            if (generalAdapter.getItems().size() > 0) {
                // Queues the whole list starting at index 0, without the extra true flag that
                // single-item taps pass.
                SinglePlayQueue queue = new SinglePlayQueue(generalAdapter.getItems(), 0);
                NavigationHelper.enqueueOnBackgroundPlayer(getActivity(), queue);
                PM.notification(R.drawable.ic_record, getString(R.string.results_appended_to_queue), true);
            } else {
                PM.notification(R.drawable.ic_add_error, getString(R.string.list_is_empty), false);
            }
        });


        txtSubInfo.setText(query);

        btnBack.setOnClickListener(v -> {
            // Returns to an existing search fragment when tryGotoSearchFragment finds one;
            // otherwise a new one is opened.
            if (getMusicActivity() != null &&
                    !NavigationHelper.tryGotoSearchFragment(getMusicActivity().getSupportFragmentManager())) {
                NavigationHelper.openSearchFragment(getMusicActivity().getSupportFragmentManager());
            }
        });
    }

    @Override
    protected void loadData() {
        setLoading(true);
        // firstOrError takes only the first emission, and onErrorReturn turns a failed request
        // into a null response, so the map below skips tagging when the response is null.
        run(ApiManager.api.getSearchResults(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .firstOrError()
                .onErrorReturn(err -> null)
                .map(response -> {
                    if (response != null) {
                        for (StreamData streamData : response.content.songs) {
                            streamData.sourceType = StreamData.SourceType.NETWORK;
                        }
                    }
                    return response;
                })
                .subscribe(response -> {
                    if (response.success && response.content.songs.size() > 0) {
                        nextPageToken = response.content.next;
                        generalAdapter.addStreams(response.content.songs);

                        // With two or more songs a banner is inserted at position 1. For example,
                        // 10 songs with a next token get a banner at index 1, a second banner
                        // appended at the end and footer state 0. A single song gets no inner
                        // banner.
                        if(response.content.songs.size() > 1) {
                            generalAdapter.addItem(new BannerAdData(getMusicActivity()), 1);
                        }


                        if (nextPageToken != null) {
                            generalAdapter.addItem(new BannerAdData(getMusicActivity()));
                            generalAdapter.updateLoadState(0);
                        }
                        setLoading(false);
                    } else {
                        // A failed response whose message equals "+18", ignoring case, also starts
                        // WebActivity. Every failure clears the token and shows the no-result
                        // info.
                        if (response.message.equalsIgnoreCase("+18")) {
                            if (getMusicActivity() != null) {
                                Intent intent = new Intent(getMusicActivity(), WebActivity.class);
                                getMusicActivity().startActivity(intent);
                            }
                        }
                        nextPageToken = null;
                        setInfo(R.drawable.ic_search, getString(R.string.no_result_found));
                    }
                }, error -> {
                    nextPageToken = null;
                    setInfo(R.drawable.ic_search, getString(R.string.no_result_found));
                }));
    }

    @Override
    protected void openSearchBar() {
        super.openSearchBar();
        // Paging stays off while the search bar filters the list.
        generalAdapter.setLoadMoreEnabled(false);
    }

    @Override
    protected void closeSearchBar() {
        super.closeSearchBar();
        generalAdapter.setLoadMoreEnabled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is registered for the life of the view and unregistered in onDestroyView.
        PM.register(generalAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PM.unregister(generalAdapter);
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.SEARCH_RESULTS;
    }

    /**
     * With no token the footer goes straight to state 2. Otherwise it is set to 1 while the next
     * page is fetched, then to 0 if that page brings another token and to 2 if it does not.
     */
    private void loadMore() {
        if (nextPageToken == null) {
            generalAdapter.updateLoadState(2);
            return;
        }
        generalAdapter.updateLoadState(1);
        run(ApiManager.api.getSearchResultsForPage(query, nextPageToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).firstOrError().onErrorReturn(err -> null)
                .map(response -> {
                    if (response != null) {
                        for (StreamData streamData : response.content.songs) {
                            streamData.sourceType = StreamData.SourceType.NETWORK;
                        }
                    }
                    return response;
                })
                .subscribe(response -> {
                    // A null, unsuccessful or empty page sets state 2 and leaves the stored token
                    // unchanged.
                    if (response != null && response.success && response.content.songs.size() > 0) {
                        nextPageToken = response.content.next;
                        generalAdapter.addStreams(response.content.songs);

                        if (nextPageToken != null) {
                            generalAdapter.updateLoadState(0);
                        } else {
                            generalAdapter.updateLoadState(2);
                        }
                    } else {
                        generalAdapter.updateLoadState(2);
                    }
                }, error -> {
                    generalAdapter.updateLoadState(2);
                }));
    }
}
