/*
 * Shows the details of one stream and lets the user play it or download it, then removes itself.
 * The stream arrives as a serialized argument from newInstance and is read in onCreateView, which
 * binds the views, fills in the title, channel and artwork, and wires every button. The Play and
 * Download text buttons each reveal a hidden row of options with a scale transition. Each option
 * builds a one-item play queue or a download item from the same streamData and then calls dismiss.
 * For RINGTONE sources the video-related controls are hidden, leaving background play and audio
 * download.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.backend.downloader.items.yt.RingtoneDownloadItem;
import com.seldanix.evreni.abb.backend.downloader.items.yt.YtAudioDownloadItem;
import com.seldanix.evreni.abb.backend.downloader.items.yt.YtVideoDownloadItem;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.playqueue.SinglePlayQueue;
import com.seldanix.evreni.abb.utils.GlideApp;
import com.seldanix.evreni.abb.utils.GlideRequest;
import com.seldanix.evreni.abb.utils.NavigationHelper;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.extra.Scale;

public class VideoDetailsFragment extends Fragment {
    /**
     * Bundle key shared by newInstance, which writes the stream, and onCreateView, which reads it
     * back.
     */
    private static final String ARG_STREAM_DATA = "ARG_STREAM_DATA";

    @BindView(R.id.btnPlayVideo)
    protected ImageView btnPlayVideo;
    @BindView(R.id.btnPlayOnBackground)
    protected LinearLayout btnPlayBackground;
    @BindView(R.id.btnPlayOnPopup)
    protected LinearLayout btnPlayPopup;
    @BindView(R.id.btnPlayOnFullScreen)
    protected LinearLayout btnPlayFullscreen;
    @BindView(R.id.btnDownloadAudio)
    protected LinearLayout btnDownloadAudio;
    @BindView(R.id.btnDownloadVideo)
    protected LinearLayout btnDownloadVideo;

    @BindView(R.id.btnPlay)
    protected TextView btnPlay;
    @BindView(R.id.btnDownload)
    protected TextView btnDownload;
    @BindView(R.id.layoutPlay)
    protected LinearLayout layoutPlay;
    @BindView(R.id.layoutDownload)
    protected LinearLayout layoutDownload;

    @BindView(R.id.root)
    protected LinearLayout root;
    @BindView(R.id.btnBack)
    protected ImageView btnBack;

    /**
     * Stays null when the fragment has no arguments; the click handlers read it at click time and
     * expect it to be non-null.
     */
    StreamData streamData;

    /**
     * The stream goes through the arguments bundle rather than a field so that it is still there
     * when the system recreates the fragment.
     */
    public static VideoDetailsFragment newInstance(StreamData streamData) {

        VideoDetailsFragment fragment = new VideoDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_STREAM_DATA, streamData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_details, container, false);
        if (getArguments() != null)
            streamData = (StreamData) getArguments().getSerializable(ARG_STREAM_DATA);

        // Fills every @BindView field from the inflated view; this must run before any of those
        // fields are touched below, or they are still null.
        ButterKnife.bind(this, view);

        if (streamData != null) {
            // Hides four controls for ringtones: full-screen play, popup play, video download and
            // the large play button.
            if (streamData.sourceType == StreamData.SourceType.RINGTONE) {
                btnPlayFullscreen.setVisibility(View.GONE);
                btnPlayPopup.setVisibility(View.GONE);
                btnDownloadVideo.setVisibility(View.GONE);
                btnPlayVideo.setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.titleTextView)).setText(streamData.title);
            ((TextView) view.findViewById(R.id.channelTextView)).setText(streamData.channelTitle);

            // The low-resolution request is used as the thumbnail, so artLow is shown first and
            // the artHigh image cross-fades over it once loaded.
            GlideRequest<Drawable> lowResRequest = GlideApp.with(getActivity())
                    .load(streamData.artLow);
            GlideApp.with(getActivity())
                    .load(streamData.artHigh)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(lowResRequest)
                    .centerCrop()
                    .into((ImageView) view.findViewById(R.id.imgThumbnail));
        }
        // Back simply removes the fragment without starting anything.
        btnBack.setOnClickListener(v -> dismiss());
        // Wraps the stream in a single-item queue and starts the main player; btnPlayFullscreen
        // below does exactly the same.
        btnPlayVideo.setOnClickListener(v -> {
            SinglePlayQueue singlePlayQueue = new SinglePlayQueue(streamData);
            NavigationHelper.playOnMainPlayer(getActivity(), singlePlayQueue);
            dismiss();
        });
        btnPlay.setOnClickListener(v -> {
            // The 250 ms scale transition animates the swap: the text button disappears and its
            // option row appears in its place. Nothing hides the row again.
            TransitionManager.beginDelayedTransition(root, new Scale(0).setDuration(250));
            btnPlay.setVisibility(View.GONE);
            layoutPlay.setVisibility(View.VISIBLE);
        });
        btnDownload.setOnClickListener(v -> {
            TransitionManager.beginDelayedTransition(root, new Scale(0).setDuration(250));
            btnDownload.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.VISIBLE);
        });
        btnPlayBackground.setOnClickListener(v -> {
            SinglePlayQueue singlePlayQueue = new SinglePlayQueue(streamData);
            // The boolean is passed as true to both the background and popup enqueue calls.
            NavigationHelper.enqueueOnBackgroundPlayer(getActivity(), singlePlayQueue, true);
            dismiss();
        });
        btnPlayPopup.setOnClickListener(v -> {
            SinglePlayQueue singlePlayQueue = new SinglePlayQueue(streamData);
            NavigationHelper.enqueueOnPopupPlayer(getActivity(), singlePlayQueue, true);
            dismiss();
        });
        btnPlayFullscreen.setOnClickListener(v -> {
            SinglePlayQueue singlePlayQueue = new SinglePlayQueue(streamData);
            NavigationHelper.playOnMainPlayer(getActivity(), singlePlayQueue);
            dismiss();
        });
        btnDownloadAudio.setOnClickListener(v -> {
            // Ringtones get a RingtoneDownloadItem with artLow. Everything else gets a YouTube
            // audio item that also carries the channel title and uses artHigh.
            if (streamData.sourceType == StreamData.SourceType.RINGTONE)
                RxDownloader.enqueue(getActivity(), (new RingtoneDownloadItem(streamData.remoteID, streamData.title)).setThumbnail(streamData.artLow));
            else
                RxDownloader.enqueue(getActivity(), (new YtAudioDownloadItem(streamData.remoteID, streamData.title)).setChannelTitle(streamData.channelTitle).setThumbnail(streamData.artHigh));
            dismiss();
        });
        btnDownloadVideo.setOnClickListener(v -> {
            // Video downloads use the low-resolution art as their thumbnail.
            RxDownloader.enqueue(getActivity(), (new YtVideoDownloadItem(streamData.remoteID, streamData.title)).setThumbnail(streamData.artLow));
            dismiss();
        });
        return view;
    }

    /**
     * Removes this fragment and pops the back stack; both are queued on the activity's fragment
     * manager. Does nothing when the fragment is no longer attached and getActivity returns null.
     */
    private void dismiss() {
        if (getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
            manager.popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private int convertDpToPx(int dp) {
        // Scales dp by the screen's horizontal dpi over the 160 dpi baseline and rounds. Example:
        // xdpi 320 gives 320/160 = 2, so 10 dp becomes 20 px.
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
