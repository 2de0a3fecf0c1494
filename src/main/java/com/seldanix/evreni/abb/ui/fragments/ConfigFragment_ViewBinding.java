/*
 * Assigns ConfigFragment's five bound views from its inflated layout, failing at once if an id is
 * missing or of the wrong type, and nulls them again on unbind. The object can be used only once:
 * unbind clears its target, and a second call throws.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class ConfigFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private ConfigFragment target;

    @UiThread
    public ConfigFragment_ViewBinding(ConfigFragment target, View source) {
        this.target = target;

        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.layoutAudioDir = Utils.findRequiredViewAsType(source, R.id.layoutAudioDir, "field 'layoutAudioDir'", LinearLayout.class);
        target.txtAudioDir = Utils.findRequiredViewAsType(source, R.id.txtAudioDir, "field 'txtAudioDir'", TextView.class);
        target.layoutVideoDir = Utils.findRequiredViewAsType(source, R.id.layoutVideoDir, "field 'layoutVideoDir'", LinearLayout.class);
        target.txtVideoDir = Utils.findRequiredViewAsType(source, R.id.txtVideoDir, "field 'txtVideoDir'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfigFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every bound view so the fragment no longer refers to the destroyed layout.
        target.btnBack = null;
        target.layoutAudioDir = null;
        target.txtAudioDir = null;
        target.layoutVideoDir = null;
        target.txtVideoDir = null;
    }
}
