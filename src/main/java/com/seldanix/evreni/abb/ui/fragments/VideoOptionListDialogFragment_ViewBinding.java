/*
 * Connects VideoOptionListDialogFragment's recycler view and progress layout to views under
 * source, checking each view's type, and clears both fields on unbind, which throws if called a
 * second time.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class VideoOptionListDialogFragment_ViewBinding implements Unbinder {
  private VideoOptionListDialogFragment target;

  @UiThread
  public VideoOptionListDialogFragment_ViewBinding(VideoOptionListDialogFragment target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layoutProgress, "field 'layoutProgress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoOptionListDialogFragment target = this.target;
    // Repeating unbind throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.layoutProgress = null;
  }
}
