/*
 * Adds DownloadsFragment's search button to the inherited list-view bindings, looking it up by ID
 * as a required ImageButton. unbind clears the button and then calls the parent unbind.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class DownloadsFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private DownloadsFragment target;

  @UiThread
  public DownloadsFragment_ViewBinding(DownloadsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DownloadsFragment target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSearch = null;

    super.unbind();
  }
}
