/*
 * Binds the error fragment's layout root and message text to views found by ID, and clears both
 * again on unbind.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class InternetFragment_ViewBinding implements Unbinder {
    private InternetFragment target;

    @UiThread
    public InternetFragment_ViewBinding(InternetFragment target, View source) {
        this.target = target;

        target.root = Utils.findRequiredViewAsType(source, R.id.layoutInfo, "field 'root'", RelativeLayout.class);
        target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txtInfoText, "field 'txtInfo'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InternetFragment target = this.target;
        // A second unbind throws instead of clearing twice, because the target reference is
        // dropped on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.txtInfo = null;
    }
}
