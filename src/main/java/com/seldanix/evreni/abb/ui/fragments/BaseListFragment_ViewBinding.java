/*
 * Fills BaseListFragment's view fields from an inflated layout and clears them later. The
 * constructor looks up each id in the source view and checks its type, failing at once if one is
 * missing. unbind nulls every field and works only once, throwing on a second call.
 * BaseSearchListFragment_ViewBinding builds on this, calling this constructor first and this
 * unbind last.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class BaseListFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind. That null is what unbind checks to refuse a second call.
     */
    private BaseListFragment target;

    @UiThread
    public BaseListFragment_ViewBinding(BaseListFragment target, View source) {
        this.target = target;

        // Each lookup passes a field description, which appears in the error raised when the id is
        // absent or the view has another type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.btnAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'btnAction'", Button.class);
        target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txtInfo, "field 'txtInfo'", TextView.class);
        target.txtSubInfo = Utils.findRequiredViewAsType(source, R.id.txtSubInfo, "field 'txtSubInfo'", TextView.class);
        target.layoutInfo = Utils.findRequiredViewAsType(source, R.id.layoutInfo, "field 'layoutInfo'", RelativeLayout.class);
        target.imgInfo = Utils.findRequiredViewAsType(source, R.id.imgInfo, "field 'imgInfo'", ImageView.class);
        target.txtInfoText = Utils.findRequiredViewAsType(source, R.id.txtInfoText, "field 'txtInfoText'", TextView.class);
        target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layoutProgress, "field 'layoutProgress'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before the fields are cleared, so this object stops holding the
        // fragment.
        this.target = null;

        // Nulling the fields lets the old views be collected while the fragment itself stays
        // alive, for example on the back stack.
        target.recyclerView = null;
        target.btnBack = null;
        target.btnAction = null;
        target.txtInfo = null;
        target.txtSubInfo = null;
        target.layoutInfo = null;
        target.imgInfo = null;
        target.txtInfoText = null;
        target.layoutProgress = null;
    }
}
