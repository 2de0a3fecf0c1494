/*
 * Gives list screens a common cycle. Subclasses build their adapter and list layout, then fill in
 * data. They switch among three exclusive states (list, progress and info) with setLoading,
 * setInfo and clearInfo. Rx work registered through run is dropped when the view goes. The list's
 * scroll position is saved with the instance state and put back by loadRestoredState once a
 * subclass has filled the list.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.seldanix.evreni.abb.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the list screens on fragment_search_results: a header with back, title, subtitle and an
 * action button, and a list that can be swapped for a progress view or an info message. Once the
 * view exists it runs initAdapter, initRecyclerView, initViews and loadData in that order.
 */
public abstract class BaseListFragment extends BaseFragment {

    /**
     * Bundle key under which the layout manager's scroll state is saved and read back.
     */
    private static final String BUNDLE_RECYCLER_LAYOUT = "BUNDLE_RECYCLER_LAYOUT";

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.btnBack)
    protected ImageButton btnBack;
    @BindView(R.id.btnAction)
    protected Button btnAction;
    @BindView(R.id.txtInfo)
    protected TextView txtInfo;
    @BindView(R.id.txtSubInfo)
    protected TextView txtSubInfo;
    @BindView(R.id.layoutInfo)
    protected RelativeLayout layoutInfo;
    @BindView(R.id.imgInfo)
    protected ImageView imgInfo;
    @BindView(R.id.txtInfoText)
    protected TextView txtInfoText;
    @BindView(R.id.layoutProgress)
    protected RelativeLayout layoutProgress;

    /**
     * Exists from construction, so work started in onCreate can be added. It is cleared, not
     * disposed, with the view: a screen popped back from the back stack gets a new view and uses
     * it again.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Set in onViewStateRestored, which runs after onViewCreated. When loadData runs, this field
     * does not yet hold the new view's state, so subclasses must call loadRestoredState once their
     * rows are in place.
     */
    private Parcelable recyclerViewScrollState = null;

    protected abstract void initAdapter();

    protected abstract void initRecyclerView();

    protected abstract void loadData();

    /**
     * Back leaves the screen unless a subclass gives it another target.
     */
    protected void initViews() {
        btnBack.setOnClickListener(v -> {
            if (getMusicActivity() != null) {
                getMusicActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. initRecyclerView attaches the adapter, so initAdapter must create it
        // first. loadData may fill rows, so the list must already be set up.
        initAdapter();
        initRecyclerView();
        initViews();
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Clearing happens before super unbinds the views, so running work is disposed before its
        // callbacks could reach fields that are about to be nulled. clear keeps the container
        // usable for the next view, which dispose would not.
        compositeDisposable.clear();
        super.onDestroyView();
    }

    /**
     * Ties the subscription to the current view. It is disposed in onDestroyView.
     */
    protected void run(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Hides the info view in both cases. true shows only the progress view, and false shows only
     * the list.
     */
    protected void setLoading(boolean loading) {
        layoutInfo.setVisibility(View.GONE);
        layoutProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the icon and message in place of the list.
     */
    protected void setInfo(@DrawableRes int icon, String message) {
        imgInfo.setImageResource(icon);
        txtInfoText.setText(message);
        layoutProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the plain list state with both overlays hidden.
     */
    protected void clearInfo() {
        layoutInfo.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the scroll position kept from the last saved state, once the list is filled.
     */
    protected void loadRestoredState() {
        // The checks let this be called safely after the view has been unbound, when recyclerView
        // is null.
        if (recyclerViewScrollState != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewScrollState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when the view is gone, for example while the screen sits on the back
        // stack. That state then has no saved position.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With no saved state the field is reset, so a position from an earlier view is never
        // applied to a fresh one.
        if (savedInstanceState != null) {
            recyclerViewScrollState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
        } else {
            recyclerViewScrollState = null;
        }
    }
}
