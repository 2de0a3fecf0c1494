/*
 * Shows the downloader's queue and keeps it current by listening for RxDownloader events.
 * initAdapter builds the adapter that initRecyclerView attaches and loadData fills, so it must run
 * before both. The listener is registered in loadData and removed in onDestroyView, so events
 * reach the list only while the view exists. Update events refresh one row, while Append and
 * Remove events change the list and toggle the empty-state message.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.RxDownloadEvent;
import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.DownloadsRecyclerAdapter;

public class DownloadsFragment extends BaseListFragment implements RxDownloadEvent.Listener {
    protected @BindView(R.id.btnSearch) ImageButton btnSearch;
    private DownloadsRecyclerAdapter downloadsRecyclerAdapter;

    public static DownloadsFragment newInstance() {
        DownloadsFragment downloadsFragment = new DownloadsFragment();
        return downloadsFragment;
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.DOWNLOADS;
    }

    @Override
    public int getLayoutID() {
        // Reuses the search results layout; its search button, action button and sub-info text are
        // hidden in initViews.
        return R.layout.fragment_search_results;
    }

    @Override
    protected void initAdapter() {
        downloadsRecyclerAdapter = new DownloadsRecyclerAdapter(getMusicActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        // The divider takes its orientation from the vertical linear manager set just above, which
        // is why that cast holds.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        recyclerView.addItemDecoration(itemDecoration);
        // Marks the RecyclerView's own size as independent of item changes, so adapter updates do
        // not trigger a full relayout of the list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(downloadsRecyclerAdapter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        btnBack.setOnClickListener(view -> {
            // The null check skips the back action when the fragment is no longer attached to an
            // activity.
            if (getMusicActivity() != null) {
                getMusicActivity().onBackPressed();
            }
        });
        btnAction.setVisibility(View.GONE);
        btnSearch.setVisibility(View.GONE);
        txtSubInfo.setVisibility(View.GONE);
        txtInfo.setText(R.string.now_downloading);
    }

    @Override
    protected void loadData() {
        // The live queue is shown; its changes arrive through onDownloadEvent.
        downloadsRecyclerAdapter.setDownloadItems(RxDownloader.getQueue());
        RxDownloader.listen(this);
        setLoading(false);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down keeps later events from reaching the adapter
        // or the RecyclerView.
        RxDownloader.unlisten(this);
        super.onDestroyView();
    }
    @Override
    public void onDownloadEvent(RxDownloadEvent event) {
        Log.v("RxDownloader", "!!!!! GOT EVENT "+event.getClass().getSimpleName());
        DownloadItem item = event.getDownloadItem();
        if (event instanceof RxDownloadEvent.Update) {
            downloadsRecyclerAdapter.updateItem(item);
            // After a row is refreshed, the list scrolls to it only while that item is in progress
            // or downloading.
            if (item.getProgressType() == DownloadItem.ProgressType.PROGRESS ||
                    item.getProgressType() == DownloadItem.ProgressType.DOWNLOADING) {
                recyclerView.smoothScrollToPosition(downloadsRecyclerAdapter.getDownloadItems().indexOf(item));
            }
        } else if (event instanceof RxDownloadEvent.Append) {
            // The item is inserted at the index carried by the Append event; after an Append or
            // Remove, the empty-state message is shown when the adapter has no items and cleared
            // otherwise.
            downloadsRecyclerAdapter.appendItem(item, ((RxDownloadEvent.Append) event).getIndex());
            if(downloadsRecyclerAdapter.getItemCount()>0){
                clearInfo();
            }else{
                setInfo(R.drawable.ic_downloading, "Herhangi bir indirmeniz yok");
            }
        } else if (event instanceof RxDownloadEvent.Remove) {
            downloadsRecyclerAdapter.removeItem(item);
            if(downloadsRecyclerAdapter.getItemCount()>0){
                clearInfo();
            }else{
                setInfo(R.drawable.ic_downloading, "Herhangi bir indirmeniz yok");
            }
        }
    }
}
