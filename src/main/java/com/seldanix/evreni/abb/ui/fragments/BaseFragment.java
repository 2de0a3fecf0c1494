/*
 * Gives the activity's screens a shared lifecycle. A subclass names its layout and its screen
 * type. onCreateView inflates that layout and binds the annotated views, and onDestroyView
 * releases those bindings. onResume reports the screen type to the activity, together with whether
 * the screen is a root.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.seldanix.evreni.abb.ui.activities.MusicActivity;

/**
 * Base of the screens shown in MusicActivity's fragment holder. It inflates the screen's layout,
 * binds its views and, whenever the screen comes to the front, tells the activity which tab to
 * highlight.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Holds the bindings made in onCreateView. It is null before that and after onDestroyView, so
     * unbind runs at most once per view.
     */
    private Unbinder unbinder;

    public abstract int getLayoutID();

    public abstract MusicActivity.FragmentType getFragmentType();

    /**
     * Null once the fragment is detached.
     */
    public MusicActivity getMusicActivity() {
        return (MusicActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutID(), container, false);
        // Binding must happen right after inflation so the bound fields are set before later
        // callbacks such as onViewCreated use them.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen with at most one back-stack entry below it is a root: home, library and the
        // internet screen clear the stack when they open.
        if (getMusicActivity() != null) {
            // A back-stack count of 0 or 1 passes true. A screen opened on top of a root sees a
            // count of 2 and passes false.
            getMusicActivity().switchFragment(getFragmentType(), getParentFragmentManager().getBackStackEntryCount() <= 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
