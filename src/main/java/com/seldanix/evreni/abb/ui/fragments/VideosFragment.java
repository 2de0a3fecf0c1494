/*
 * Lists the device's stored videos on top of BaseSearchListFragment, filling the hooks it defines
 * for the adapter, recycler view, header views and data loading. Tapping a row plays the video in
 * the main player as a one-item queue. The action icon or a long press opens a menu to play,
 * delete or rename the video. Delete and rename update storage through VideoLoader first and then
 * patch the adapter's list in place instead of reloading it. Search text is passed to the
 * adapter's filter.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.loaders.VideoLoader;
import com.seldanix.evreni.abb.backend.models.SourceData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.models.VideoData;
import com.seldanix.evreni.abb.backend.player.playqueue.SinglePlayQueue;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;
import com.seldanix.evreni.abb.ui.dialogs.ConfirmDialog;
import com.seldanix.evreni.abb.ui.dialogs.SingleInputDialog;
import com.seldanix.evreni.abb.utils.NavigationHelper;

import java.io.Serializable;

public class VideosFragment extends BaseSearchListFragment {
    private GeneralAdapter generalAdapter;

    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    @Override
    protected void onSearch(String text) {
        // Filtering is delegated to the adapter's Filter, which runs asynchronously and publishes
        // its result back to the adapter.
        generalAdapter.getFilter().filter(text);
    }

    @Override
    protected void initAdapter() {
        generalAdapter = new GeneralAdapter(getMusicActivity());
        // Load-more is off because loadData adds the whole list in one call.
        generalAdapter.setLoadMoreEnabled(false);
        generalAdapter.setGeneralClickListener(new GeneralAdapter.GeneralClickListener() {
            @Override
            public void onClick(Serializable object, View view) {
                if (object instanceof VideoData) {
                    // A tap on the row's action icon opens the menu; a tap anywhere else plays the
                    // video.
                    if (view.getId() == R.id.imgAction)
                        handleMenu((VideoData) object, view);
                    else {
                        VideoData videoData = (VideoData) object;

                        // Builds a stream from the video's id and title, the "video" label string
                        // and getData(). The same getData() value becomes the source of a single
                        // SourceData titled "video".
                        SinglePlayQueue singlePlayQueue = new SinglePlayQueue(new StreamData(videoData.getId(), videoData.getTitle(), getString(R.string.video), videoData.getData()).addVideoSource(new SourceData().setTitle("video").setSource(videoData.getData())));
                        NavigationHelper.playOnMainPlayer(getActivity(), singlePlayQueue);
                    }
                }
            }

            @Override
            public void onHeld(Serializable object, View view) {
                // Casts without an instanceof check, so only VideoData rows should report a long
                // press.
                handleMenu((VideoData) object, view);
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(generalAdapter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        btnBack.setOnClickListener(v -> {
            if (getMusicActivity() != null)
                getMusicActivity().onBackPressed();
        });
        // Header shows the "my videos" title. The count line stays invisible until loadData fills
        // it in, and the action button is not used here.
        txtInfo.setText(R.string.my_videos);
        txtSubInfo.setVisibility(View.INVISIBLE);
        btnAction.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        // Loading is synchronous: the videos are read and added on the calling thread before the
        // count is set. Example: with 3 videos, count_video is formatted with 3.
        setLoading(true);
        generalAdapter.addVideos(VideoLoader.getLatestVideos(getMusicActivity()));
        txtSubInfo.setText(String.format(getString(R.string.count_video), generalAdapter.getItems().size()));
        txtSubInfo.setVisibility(View.VISIBLE);
        // An empty list switches the loading state to an info message with the video icon instead
        // of hiding it.
        if (generalAdapter.getItems().size()>0)
            setLoading(false);
        else
            setInfo(R.drawable.ic_video,"Herhangi bir video yok");
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.VIDEOS;
    }

    private void handleMenu(VideoData videoData, View view) {
        // An open search bar is closed before the menu is shown.
        if (isSearchBarOpened())
            closeSearchBar();
        // The theme wrapper gives the popup menu the dark popup style.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getMusicActivity(), R.style.DarkPopupTheme);
        PopupMenu popup = new PopupMenu(wrapper, view);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_video_play:
                    SinglePlayQueue singlePlayQueue = new SinglePlayQueue(new StreamData(videoData.getId(), videoData.getTitle(), getString(R.string.video), videoData.getData()).addVideoSource(new SourceData().setTitle("video").setSource(videoData.getData())));
                    NavigationHelper.playOnMainPlayer(getActivity(), singlePlayQueue);
                    break;
                case R.id.item_video_remove:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMusicActivity(), () -> {
                        VideoLoader.deleteVideo(getMusicActivity(),videoData.getId());
                        // The row is found by indexOf on the adapter's list. The same index is
                        // used for both remove and notifyItemRemoved, so the right row animates
                        // out.
                        int index = generalAdapter.getItems().indexOf(videoData);
                        generalAdapter.getItems().remove(index);
                        generalAdapter.notifyItemRemoved(index);
                        // Recounts after the removal so the header matches the list.
                        txtSubInfo.setText(String.format(getMusicActivity().getString(R.string.count_video), generalAdapter.getItems().size()));
                        PM.notification(R.drawable.ic_video, getString(R.string.video_deleted), true);
                    });
                    confirmDialog.setTitle(getString(R.string.are_you_sure_delete_video))
                            .setButton(getString(R.string.yes_delete))
                            .show();
                    break;
                case R.id.item_video_rename:
                    // Rename order: storage first, then the in-memory title, then a refresh of
                    // that single row.
                    SingleInputDialog inputDialog = new SingleInputDialog(getMusicActivity(), s -> {
                        VideoLoader.renameVideo(getMusicActivity(),s,videoData.getId());
                        videoData.setTitle(s);
                        generalAdapter.notifyItemChanged(generalAdapter.getItems().indexOf(videoData));
                        PM.notification(R.drawable.ic_video, getString(R.string.video_renamed), true);
                    });
                    // The current title is passed as the dialog's hint and setSetHintAsText is
                    // chained before showing it.
                    inputDialog.setTitle(getString(R.string.rename_video)).setHint(videoData.getTitle()).setSetHintAsText().show();
                    break;
            }
            // Returns false for every item, reporting the click as not consumed.
            return false;
        });
        popup.inflate(R.menu.menu_video);
        popup.show();
    }

    @Override
    public int getLayoutID() {
        // Reuses the search-results layout, which supplies the recycler view and header views the
        // base class binds.
        return R.layout.fragment_search_results;
    }
}
