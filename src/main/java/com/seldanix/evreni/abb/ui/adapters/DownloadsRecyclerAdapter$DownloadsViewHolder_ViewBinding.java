/*
 * Fills a DownloadsViewHolder's view fields from its row layout and clears them again on unbind.
 * The constructor looks up each field by id in the given row view, and unbind sets them all back
 * to null; each binding can be unbound only once.
 */
package com.seldanix.evreni.abb.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class DownloadsRecyclerAdapter$DownloadsViewHolder_ViewBinding implements Unbinder {
  private DownloadsRecyclerAdapter.DownloadsViewHolder target;

  @UiThread
  public DownloadsRecyclerAdapter$DownloadsViewHolder_ViewBinding(
      DownloadsRecyclerAdapter.DownloadsViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class, and names the field in the message.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    target.imgThumbnail = Utils.findRequiredViewAsType(source, R.id.imgThumbnail, "field 'imgThumbnail'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txtSubtitle, "field 'txtSubtitle'", TextView.class);
    target.txtProgress = Utils.findRequiredViewAsType(source, R.id.txtProgress, "field 'txtProgress'", TextView.class);
    target.imgProgress = Utils.findRequiredViewAsType(source, R.id.imgProgress, "field 'imgProgress'", ImageView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadsRecyclerAdapter.DownloadsViewHolder target = this.target;
    // A second unbind fails here. target is cleared before the fields, so this binding cannot be
    // reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.imgThumbnail = null;
    target.txtTitle = null;
    target.txtSubtitle = null;
    target.txtProgress = null;
    target.imgProgress = null;
    target.btnCancel = null;
  }
}
