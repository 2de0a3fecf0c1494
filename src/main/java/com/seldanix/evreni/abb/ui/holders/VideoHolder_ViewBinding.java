/*
 * Connects a video holder to the five views of its row and disconnects them again. The constructor
 * assigns each field from the row, and unbind nulls the same fields after clearing its own
 * reference.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class VideoHolder_ViewBinding implements Unbinder {
    private VideoHolder target;

    @UiThread
    public VideoHolder_ViewBinding(VideoHolder target, View source) {
        this.target = target;

        // Every lookup throws when its id is absent or the view has a different type; the quoted
        // field name appears in that error.
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
        target.imgThumbnail = Utils.findRequiredViewAsType(source, R.id.imgThumbnail, "field 'imgThumbnail'", ImageView.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txtSubtitle, "field 'txtSubtitle'", TextView.class);
        target.imgAction = Utils.findRequiredViewAsType(source, R.id.imgAction, "field 'imgAction'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoHolder target = this.target;
        // A repeated unbind throws here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.imgThumbnail = null;
        target.txtTitle = null;
        target.txtSubtitle = null;
        target.imgAction = null;
    }
}
