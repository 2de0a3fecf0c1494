/*
 * Shows the discover list from the shared Constants singleton in a six-column grid and routes taps
 * by item type: a playlist opens a music list, a notification opens a URL or a store page, and a
 * stream either opens a details fragment or is played in the background. onResume sends the user
 * to the internet fragment when the home or discover source is missing or the `got` flag is false.
 * Scroll position is saved in onSaveInstanceState and reapplied in onViewStateRestored, because
 * onViewCreated runs before the saved bundle is read into the field.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.NotificationData;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.playqueue.SinglePlayQueue;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;
import com.seldanix.evreni.abb.utils.Constants;
import com.seldanix.evreni.abb.utils.NavigationHelper;

import java.io.Serializable;

public class DiscoverFragment extends BaseFragment {
    /**
     * Bundle key under which the layout manager's scroll state is written and read back.
     */
    private static final String BUNDLE_RECYCLER_LAYOUT = "BUNDLE_RECYCLER_LAYOUT";

    private GeneralAdapter generalAdapter;

    /**
     * Scroll state read from the saved bundle; it is null on a fresh start or when nothing was
     * saved, and loadRestoredState then does nothing.
     */
    private Parcelable recyclerViewScrollState = null;

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    public static DiscoverFragment newInstance() {
        DiscoverFragment discoverFragment = new DiscoverFragment();
        return discoverFragment;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_discover;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays only when both source lists are non-null and `got` is true; if any of
        // the three checks fails, the internet fragment is opened.
        if ((Constants.getInstance().homeSource==null || Constants.getInstance().discoverSource==null) || !Constants.getInstance().got) {
            NavigationHelper.openInternetFragment(getMusicActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        generalAdapter = new GeneralAdapter(getMusicActivity());
        generalAdapter.setGeneralClickListener(new GeneralAdapter.GeneralClickListener() {
            @Override
            public void onClick(Serializable item, View view) {
                // The branch follows the runtime type of the tapped item, and items of any other
                // type do nothing on tap.
                if (item instanceof PlaylistData) {
                    NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), (PlaylistData) item);
                } else if (item instanceof NotificationData) {
                    // Only trigger types 0 and 3 are handled; any other value falls through the
                    // switch and does nothing.
                    switch (((NotificationData) item).triggerType) {
                        // open the trigger as a URL
                        case 0:
                            // Any failure while building or launching the view intent is printed
                            // and swallowed, so a bad trigger leaves the screen unchanged.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(((NotificationData) item).trigger));
                                getMusicActivity().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // open the store page of the package named by the trigger
                        case 3:
                            String packageName = ((NotificationData) item).trigger;
                            Uri marketUri = Uri.parse("market://details?id=" + packageName);
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            // The store page opens as its own document in a separate task and is
                            // kept out of the history stack.
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                getMusicActivity().startActivity(marketIntent);
                            } catch (ActivityNotFoundException e) {
                                getMusicActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                            }
                            break;
                    }
                } else if (item instanceof StreamData) {
                    // Tapping the action image opens the details screen, while a tap on any other
                    // view of a stream row plays it.
                    if (view.getId()==R.id.imgAction){
                        VideoDetailsFragment videoDetailsFragment = VideoDetailsFragment.newInstance((StreamData) item);
                        FragmentTransaction fragmentTransaction = getMusicActivity().getSupportFragmentManager().beginTransaction();
                        // The details fragment is added on top of the current one rather than
                        // replacing it, and the back-stack entry lets Back remove it again.
                        fragmentTransaction.add(R.id.fragmentHolder, videoDetailsFragment, "VIDEO_DETAILS_FRAGMENT");
                        fragmentTransaction.addToBackStack("VIDEO_DETAILS_FRAGMENT");
                        fragmentTransaction.commit();
                        // The early return keeps the stream from also being queued for playback.
                        return;
                    }
                    // The single stream is wrapped in a one-item queue and handed to the
                    // background player.
                    SinglePlayQueue singlePlayQueue = new SinglePlayQueue(((StreamData) item));
                    NavigationHelper.enqueueOnBackgroundPlayer(getActivity(), singlePlayQueue, true);
                }
            }

            @Override
            public void onHeld(Serializable item, View view) {

            }
        });
        // Six spans allow two half-width cells of 3 spans each to share a row, while every other
        // item takes all 6; for example, two playlists in a row fill 3 + 3.
        GridLayoutManager layoutManager = new GridLayoutManager(getMusicActivity(), 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span size is derived from the adapter's view type at that position, so the
                // layout follows whatever the adapter holds.
                int viewType = generalAdapter.getItemViewType(position);
                // playlist and action button rows take half a row, all others the full row
                switch (viewType) {
                    case GeneralAdapter.ITEM_PLAYLIST:
                    case GeneralAdapter.ITEM_ACTION_BUTTON:
                        return 3;
                }
                return 6;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(generalAdapter);
        // The grid is filled from the same shared discover list that onResume checks for null.
        generalAdapter.addItems(Constants.getInstance().discoverSource);
        // When a view is recreated in the same instance, this reapplies the position kept from
        // earlier; onViewStateRestored runs afterwards and may replace it.
        loadRestoredState();
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.DISCOVER;
    }


    protected void loadRestoredState() {
        // Nothing is restored when no state was saved or when the view or its layout manager does
        // not exist yet.
        if (recyclerViewScrollState != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewScrollState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no view or layout manager nothing is stored under the key, so a later restore reads
        // null.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle clears any earlier state, so an old position is not reapplied to a fresh
        // view.
        if (savedInstanceState != null) {
            recyclerViewScrollState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
        } else {
            recyclerViewScrollState = null;
        }
        // onViewCreated ran before the field was set, so the saved position is applied here.
        loadRestoredState();
    }
}
