/*
 * Connects a stream holder to the seven views of its row and later disconnects them. The
 * constructor looks up each view by id and assigns it to the matching public field of the holder.
 * Unbind nulls those same fields so the holder no longer keeps the row's views alive. Each
 * instance can be unbound only once.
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

public class StreamDataHolder_ViewBinding implements Unbinder {
    private StreamDataHolder target;

    @UiThread
    public StreamDataHolder_ViewBinding(StreamDataHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has another type, and names the
        // field in the message. The layout must therefore contain all seven ids.
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
        target.imgThumbnail = Utils.findRequiredViewAsType(source, R.id.imgThumbnail, "field 'imgThumbnail'", ImageView.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txtSubtitle, "field 'txtSubtitle'", TextView.class);
        target.imgAction = Utils.findRequiredViewAsType(source, R.id.imgAction, "field 'imgAction'", ImageView.class);
        target.btnAudio = Utils.findRequiredViewAsType(source, R.id.btnAudio, "field 'btnAudio'", ImageView.class);
        target.imgDownload = Utils.findRequiredViewAsType(source, R.id.imgDownload, "field 'imgDownload'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StreamDataHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind hit the check above and throw.
        this.target = null;

        target.root = null;
        target.imgThumbnail = null;
        target.txtTitle = null;
        target.txtSubtitle = null;
        target.imgAction = null;
        target.btnAudio = null;
        target.imgDownload = null;
    }
}
