/*
 * Presents a bottom sheet listing the downloadable video sources for one stream and enqueues the
 * one the user picks. onCreateDialog inflates and binds the content and sets up the adapter. It
 * then subscribes to RxVideoSourceManager for DOWNLOAD sources of the stream's remote id, with
 * results delivered on the main thread. Each loaded source is appended to the adapter as an
 * option. The first one hides the progress layout and expands the sheet. Choosing an option
 * enqueues a YtVideoDownloadItem bound to that source and dismisses the sheet. onDestroyView
 * disposes the subscription so no more results reach the views.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxFailedDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxLoadedDataSource;
import com.seldanix.evreni.abb.backend.downloader.items.yt.YtVideoDownloadItem;
import com.seldanix.evreni.abb.backend.downloader.sourcemanagers.RxVideoSourceManager;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.ui.adapters.VideoOptionAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class VideoOptionListDialogFragment extends BottomSheetDialogFragment {
    private static final String ARG_STREAM_DATA = "ARG_STREAM_DATA";

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.layoutProgress)
    protected RelativeLayout layoutProgress;

    /**
     * Behavior of the sheet's container, used to expand the sheet once the first source arrives.
     */
    private BottomSheetBehavior mBehavior;
    /**
     * The source subscription. It stays null when no stream was supplied, which is why
     * onDestroyView checks for null.
     */
    private Disposable disposable;

    private VideoOptionAdapter videoOptionAdapter;
    private StreamData streamData;

    public static VideoOptionListDialogFragment newInstance(StreamData streamData) {

        VideoOptionListDialogFragment fragment = new VideoOptionListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_STREAM_DATA, streamData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Inflated with no parent because setContentView attaches it to the sheet container.
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.fragment_video_option_list_dialog, null);
        dialog.setContentView(view);
        ButterKnife.bind(this, view);
        videoOptionAdapter = new VideoOptionAdapter(getActivity());
        // The picked source is handed to the download item with the stream's id, title and
        // low-res art. streamData is read at click time, so it sees the value assigned
        // further down.
        videoOptionAdapter.setVideoOptionListener(source -> {
            RxDownloader.enqueue(getActivity(), (new YtVideoDownloadItem(streamData.remoteID, streamData.title)).setThumbnail(streamData.artLow).setRxDataSource(source));
            dismiss();
        });
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // BottomSheetBehavior.from must be given the container whose layout params carry the
        // behavior, which is the parent here, not the inflated view.
        mBehavior = BottomSheetBehavior.from((View) view.getParent());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(videoOptionAdapter);

        if (getArguments() != null)
            streamData = (StreamData) getArguments().getSerializable(ARG_STREAM_DATA);

        // Without a stream the user is notified and the sheet is dismissed. No subscription is
        // made.
        if (streamData == null) {
            PM.notification(R.drawable.ic_pause_white, getString(R.string.open_error_now), false);
            dismiss();
            return dialog;
        }

        // Requests download-type sources for the stream's remote id; the first argument is passed
        // as null.
        disposable = RxVideoSourceManager.getSourceOf(null, streamData.remoteID, RxVideoSourceManager.TYPE.DOWNLOAD)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataSource -> {
                    if (dataSource instanceof RxLoadedDataSource) {
                        // The visibility check makes the progress hide and the expand happen only
                        // for the first loaded source; later sources are just appended.
                        if (layoutProgress.getVisibility() == View.VISIBLE) {
                            layoutProgress.setVisibility(View.GONE);
                            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                        videoOptionAdapter.addOption((RxLoadedDataSource) dataSource);
                        Log.w("RxVideoSourceManager", "got title: " + ((RxLoadedDataSource) dataSource).title + " source: " + ((RxLoadedDataSource) dataSource).source);
                    } else if (dataSource instanceof RxFailedDataSource) {
                        Toast.makeText(getContext(), "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                        Log.e("RxVideoSourceManager", ((RxFailedDataSource) dataSource).errorMessage);
                    }
                }, throwable -> {
                    Toast.makeText(getContext(), "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops results from reaching the recycler view and progress layout after
        // the view is gone.
        if (disposable != null)
            disposable.dispose();
    }

}
