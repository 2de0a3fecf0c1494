/*
 * Home screen fragment that shows the shared home feed in a six-column grid and sends each tapped
 * item to the matching screen or action. onViewCreated builds the adapter and its click listener
 * and sets the span rules. It then swaps the action-button wrapper in the shared home list for
 * three concrete buttons and hands the list to the adapter. The feed lives in the Constants
 * singleton, so edits made here change the list other code reads too. onResume opens the internet
 * screen whenever the feed has not been loaded, and the grid's scroll position is saved in the
 * bundle and reapplied once view state is restored.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.ChangeTransform;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

import butterknife.BindView;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.ActionButtonData;
import com.seldanix.evreni.abb.backend.models.ActionButtonsDataWrap;
import com.seldanix.evreni.abb.backend.models.BannerData;
import com.seldanix.evreni.abb.backend.models.NotificationData;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.backend.models.SearchBarData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.playqueue.SinglePlayQueue;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.activities.PrivacyActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;
import com.seldanix.evreni.abb.utils.Constants;
import com.seldanix.evreni.abb.utils.NavigationHelper;

import java.io.Serializable;

import tagger.TagEditActivity;

public class HomeFragment extends BaseFragment {

    /**
     * Bundle key under which the grid's layout manager state is saved and read back.
     */
    private static final String BUNDLE_RECYCLER_LAYOUT = "BUNDLE_RECYCLER_LAYOUT";
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    private GeneralAdapter generalAdapter;
    /**
     * Layout manager state read back from the saved bundle; null means there is no position to
     * reapply.
     */
    private Parcelable recyclerViewScrollState = null;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the back stack is popped back to this fragment, its re-enter transition may overlap
        // the leaving fragment's return transition instead of waiting for it to end.
        setAllowReturnTransitionOverlap(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Home and discover sources must both be non-null and the got flag set; if any one check
        // fails, for example homeSource is loaded but discoverSource is still null, the internet
        // fragment is opened over this screen.
        if(!(Constants.getInstance().homeSource != null && Constants.getInstance().discoverSource != null && Constants.getInstance().got)) {
            NavigationHelper.openInternetFragment(getMusicActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        generalAdapter = new GeneralAdapter(getMusicActivity());
        // Each click is dispatched by the runtime type of the tapped item, and some branches also
        // check which child view was tapped.
        generalAdapter.setGeneralClickListener(new GeneralAdapter.GeneralClickListener() {
            @Override
            public void onClick(Serializable itemData, View view) {
                if (itemData instanceof SearchBarData) {
                    SearchFragment searchFragment = SearchFragment.newInstance();
                    final int SDK_INT = Build.VERSION.SDK_INT;
                    // Shared-element and fade transitions are set up only on API 21 and later;
                    // older devices get a plain replace.
                    if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        searchFragment.setSharedElementEnterTransition(new DetailsTransition());
                        searchFragment.setEnterTransition(new Fade().setDuration(250));
                        // Home fades out quickly, in 50 ms, while the search screen fades in over
                        // 250 ms.
                        HomeFragment.this.setExitTransition(new Fade().setDuration(50));
                        searchFragment.setSharedElementReturnTransition(new DetailsTransition());
                    }
                    if (getMusicActivity() != null) {
                        FragmentTransaction fragmentTransaction = getMusicActivity().getSupportFragmentManager().beginTransaction();
                        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The tapped search bar becomes the shared element, matched by the
                            // transition name search_box.
                            fragmentTransaction.addSharedElement(view, "search_box");
                        }
                        // Replace swaps Home out entirely, and the back-stack entry lets Back
                        // bring it back with the return transition.
                        fragmentTransaction.replace(R.id.fragmentHolder, searchFragment).addToBackStack(NavigationHelper.SEARCH_FRAGMENT_TAG).commit();
                    }
                } else if (itemData instanceof PlaylistData) {
                    NavigationHelper.openMusicListFragment(getMusicActivity().getSupportFragmentManager(), (PlaylistData) itemData);
                } else if (itemData instanceof NotificationData) {
                    NotificationData notificationData = (NotificationData) itemData;
                    String trigger = null;
                    // triggerType 0 opens trigger as a link and 3 opens the store page of the
                    // package named in trigger; any other value does nothing.
                    switch (notificationData.triggerType) {
                        case 0:
                            // Open Link
                            try {
                                // Any failure to parse or open the link is caught and ignored, so
                                // the tap simply has no effect.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(((NotificationData) itemData).trigger));
                                getMusicActivity().startActivity(intent);
                            } catch (Exception e) {

                            }
                            break;
                        case 3:
                            trigger = notificationData.trigger;
                            Uri uri = Uri.parse("market://details?id=" + trigger);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            // If no app handles the market URI, the same package is opened as a
                            // store web page instead.
                            try {
                                getMusicActivity().startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                getMusicActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + trigger)));
                            }
                            break;
                    }
                } else if (itemData instanceof StreamData) {
                    // Tapping the imgAction child opens the video details; tapping anywhere else
                    // on the row plays the stream.
                    if (view.getId() == R.id.imgAction) {
                        VideoDetailsFragment videoDetailsFragment = VideoDetailsFragment.newInstance((StreamData) itemData);
                        FragmentTransaction fragmentTransaction = getMusicActivity().getSupportFragmentManager().beginTransaction();
                        // add rather than replace keeps Home's view in place beneath the details
                        // fragment; the same string serves as the fragment tag and the back-stack
                        // name.
                        fragmentTransaction.add(R.id.fragmentHolder, videoDetailsFragment, "VIDEO_DETAILS_FRAGMENT");
                        fragmentTransaction.addToBackStack("VIDEO_DETAILS_FRAGMENT");
                        fragmentTransaction.commit();
                    } else {
                        // A one-item queue is built from the tapped stream and handed to the
                        // background player without leaving Home.
                        SinglePlayQueue singlePlayQueue = new SinglePlayQueue((StreamData) itemData);
                        NavigationHelper.enqueueOnBackgroundPlayer(getActivity(), singlePlayQueue, true);
                    }
                } else if (itemData instanceof BannerData) {
                    // Only the config button on a banner reacts; taps elsewhere on the banner do
                    // nothing.
                    if (view.getId() == R.id.btnConfig && getMusicActivity() != null) {
                        NavigationHelper.openConfigFragment(getMusicActivity().getSupportFragmentManager());
                    }
                }
            }

            @Override
            public void onHeld(Serializable itemData, View view) {

            }
        });

        // Six spans give a common base so half-width items (3 spans) and full-width items (6
        // spans) can share the grid.
        final GridLayoutManager layoutManager = new GridLayoutManager(getMusicActivity(), 6, RecyclerView.VERTICAL, false);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Worked example: three action buttons in a row take 3+3, the third starts a new
                // row at 3 spans, and a following full-width item does not fit the remaining 3, so
                // it wraps and that half row stays empty.
                int viewType = generalAdapter.getItemViewType(position);
                // Playlist and action button rows take 3 of 6 spans, two per row. Every other type
                // fills the row.
                if (viewType == GeneralAdapter.ITEM_PLAYLIST || viewType == GeneralAdapter.ITEM_ACTION_BUTTON) {
                    return 3;
                }
                return 6;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(generalAdapter);

        // Without the home source the list stays empty, and onResume opens the internet screen.
        if (Constants.getInstance().homeSource == null) return;

        // Position of the first ActionButtonsDataWrap in the feed, or -1 when none is present.
        int index = -1;
        for (int i = 0; i< Constants.getInstance().homeSource.size(); i++){
            if(Constants.getInstance().homeSource.get(i) instanceof ActionButtonsDataWrap){
                index = i;
                break;
            }
        }

        // The activity is stored on the singleton because the button runnables below read it when
        // they are tapped, not when they are built.
        Constants.getInstance().musicActivity = this.getMusicActivity();

        // Worked example: a wrapper at index 4 is removed, then the tag editor, privacy and rate
        // buttons go to 4, 5 and 6, so every later item moves down by two.
        if(index >= 0){
            Constants.getInstance().homeSource.remove(index);

            // Inserting at index, index+1 and index+2 in this order keeps the three buttons in the
            // order they are written here.
            Constants.getInstance().homeSource.add(
                    index,
                    new ActionButtonData(
                            R.drawable.ic_edit_white_24dp,
                            "ID3 Tag Editor"
                    ).setRunnable(() -> {
                        Intent intent = new Intent(
                                Constants.getInstance().musicActivity,
                                TagEditActivity.class
                        );
                        Constants.getInstance().musicActivity.startActivity(intent);
                    })
            );

            Constants.getInstance().homeSource.add(
                    index+1,
                    new ActionButtonData(
                            R.drawable.ic_privacy,
                            "Privacy Policy"
                    ).setRunnable(() -> {
                        Intent intent = new Intent(
                                Constants.getInstance().musicActivity,
                                PrivacyActivity.class
                        );
                        Constants.getInstance().musicActivity.startActivity(intent);
                    })
            );

            Constants.getInstance().homeSource.add(
                    index+2,
                    new ActionButtonData(
                            R.drawable.ic_add,
                            getString(R.string.rate_us)
                    ).setRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The store link uses this app's own package name.
                            Uri uri = Uri.parse("market://details?id=" + Constants.getInstance().musicActivity.getApplicationContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // To count with Play market backstack, After pressing back button,
                            // to taken back to our application, we need to add following flags to intent.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            // Falls back to the store web page when no app can handle the market
                            // URI.
                            try {
                                Constants.getInstance().musicActivity.startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Constants.getInstance().musicActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + Constants.getInstance().musicActivity.getPackageName())));
                            }
                        }
                    })
            );
        }

        // The adapter is given the singleton's list, including the buttons inserted above.
        generalAdapter.addItems(Constants.getInstance().homeSource);

        // Applies a position that was already read back, if any; the usual restore path is
        // onViewStateRestored.
        loadRestoredState();
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_home;
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.HOME;
    }

    protected void loadRestoredState() {
        // Nothing to do when no state was read back.
        if (recyclerViewScrollState == null) return;
        // When the view or its layout manager does not exist yet, the state stays in the field for
        // a later call.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewScrollState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the layout manager's scroll state is saved; the feed itself is read from the
        // singleton again.
        if (recyclerView != null && recyclerView.getLayoutManager() != null)
            outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A start with no bundle clears any old position, so a stale one is not applied.
        if (savedInstanceState != null)
            recyclerViewScrollState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
        else
            recyclerViewScrollState = null;
        // onViewCreated ran before the field was set, so the saved position is applied here.
        loadRestoredState();
    }

    /**
     * Shared-element transition that animates both the bounds and the transform of the search box
     * as it moves between Home and the search screen.
     */
    public class DetailsTransition extends TransitionSet {
        public DetailsTransition() {
            addTransition(new ChangeBounds()).
                    addTransition(new ChangeTransform());
        }
    }
}
