/*
 * Resolves the header holder's two text views from a row and later releases them. The constructor
 * assigns each field, and unbind clears them so the holder no longer holds the views. Each
 * instance can be unbound once.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class PlaylistHeaderHolder_ViewBinding implements Unbinder {
    private PlaylistHeaderHolder target;

    @UiThread
    public PlaylistHeaderHolder_ViewBinding(PlaylistHeaderHolder target, View source) {
        this.target = target;

        // Throws if the row lacks this id or the view is not a TextView; the quoted name goes into
        // that error message.
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txtSubtitle, "field 'txtSubtitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlaylistHeaderHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtTitle = null;
        target.txtSubtitle = null;
    }
}
