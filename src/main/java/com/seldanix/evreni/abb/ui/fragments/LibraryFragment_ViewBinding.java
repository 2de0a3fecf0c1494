/*
 * Binds the library fragment's seven menu buttons and two count badges to views found by ID in the
 * inflated layout, and clears them all on unbind. Each lookup is required: if a view is missing or
 * has another type, the library throws at once and names the field in its message.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class LibraryFragment_ViewBinding implements Unbinder {
    private LibraryFragment target;

    @UiThread
    public LibraryFragment_ViewBinding(LibraryFragment target, View source) {
        // The target is kept so that unbind can clear the same fragment's fields later.
        this.target = target;

        // Fields are assigned in a fixed order that differs from their declaration order; any new
        // bound view needs a lookup here and a matching null in unbind.
        target.btnAllMusics = Utils.findRequiredViewAsType(source, R.id.btnAllMusics, "field 'btnAllMusics'", LinearLayout.class);
        target.btnLatestMusics = Utils.findRequiredViewAsType(source, R.id.btnLatestMusics, "field 'btnLatestMusics'", LinearLayout.class);
        target.btnPlaylists = Utils.findRequiredViewAsType(source, R.id.btnPlaylists, "field 'btnPlaylists'", LinearLayout.class);
        target.btnVideos = Utils.findRequiredViewAsType(source, R.id.btnVideos, "field 'btnVideos'", LinearLayout.class);
        target.btnFolders = Utils.findRequiredViewAsType(source, R.id.btnFolders, "field 'btnFolders'", LinearLayout.class);
        target.txtAudioCounter = Utils.findRequiredViewAsType(source, R.id.txtAudioCounter, "field 'txtAudioCounter'", TextView.class);
        target.txtVideoCounter = Utils.findRequiredViewAsType(source, R.id.txtVideoCounter, "field 'txtVideoCounter'", TextView.class);
        target.btnLastPlayed = Utils.findRequiredViewAsType(source, R.id.btnLastPlayed, "field 'btnLastPlayed'", LinearLayout.class);
        target.btnMostPlayed = Utils.findRequiredViewAsType(source, R.id.btnMostPlayed, "field 'btnMostPlayed'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LibraryFragment target = this.target;
        // Clearing twice is treated as an error, because the target reference is already null
        // after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field drops the fragment's references to the old view hierarchy.
        target.btnAllMusics = null;
        target.btnLatestMusics = null;
        target.btnPlaylists = null;
        target.btnVideos = null;
        target.btnFolders = null;
        target.txtAudioCounter = null;
        target.txtVideoCounter = null;
        target.btnLastPlayed = null;
        target.btnMostPlayed = null;
    }
}
