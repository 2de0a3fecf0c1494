/*
 * Looks up FileHolder's five views (root layout, thumbnail, title, subtitle and action image) in a
 * source view by id, checks each against its expected type, and writes them into the holder's
 * public fields; unbind() later sets all five back to null.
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

public class FileHolder_ViewBinding implements Unbinder {
  private FileHolder target;

  @UiThread
  public FileHolder_ViewBinding(FileHolder target, View source) {
    // Keeping target lets unbind() reach the holder, and whether it is null shows whether the
    // bindings are still live.
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    target.imgThumbnail = Utils.findRequiredViewAsType(source, R.id.imgThumbnail, "field 'imgThumbnail'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txtSubtitle, "field 'txtSubtitle'", TextView.class);
    target.imgAction = Utils.findRequiredViewAsType(source, R.id.imgAction, "field 'imgAction'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileHolder target = this.target;
    // Only the first unbind() succeeds; any later call throws because target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.imgThumbnail = null;
    target.txtTitle = null;
    target.txtSubtitle = null;
    target.imgAction = null;
  }
}
