/*
 * Binds the four search-bar views of BaseSearchListFragment on top of the base list bindings. The
 * parent constructor runs first and binds the shared list views. unbind clears the search fields
 * and then calls the parent, so one call releases both sets.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class BaseSearchListFragment_ViewBinding extends BaseListFragment_ViewBinding {
    /**
     * Holds the same fragment as the parent's target, typed as the subclass. Each level checks its
     * own copy against a repeated unbind.
     */
    private BaseSearchListFragment target;

    @UiThread
    public BaseSearchListFragment_ViewBinding(BaseSearchListFragment target, View source) {
        super(target, source);

        this.target = target;

        target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", ImageButton.class);
        target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layoutSearch, "field 'layoutSearch'", LinearLayout.class);
        target.etxtSearch = Utils.findRequiredViewAsType(source, R.id.etxtSearch, "field 'etxtSearch'", EditText.class);
        target.btnClear = Utils.findRequiredViewAsType(source, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    }

    @Override
    public void unbind() {
        BaseSearchListFragment target = this.target;
        // Throws before calling the parent, so a second call fails here with nothing cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSearch = null;
        target.layoutSearch = null;
        target.etxtSearch = null;
        target.btnClear = null;

        super.unbind();
    }
}
