/*
 * Looks up LocalPlaylistHolder's title, subtitle, thumbnail and options views in a source view by
 * id and type, then assigns them to the holder's protected fields, which it can reach because it
 * is in the same package; unbind() nulls all four.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class LocalPlaylistHolder_ViewBinding implements Unbinder {
  private LocalPlaylistHolder target;

  @UiThread
  public LocalPlaylistHolder_ViewBinding(LocalPlaylistHolder target, View source) {
    this.target = target;

    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txtSubtitle, "field 'txtSubtitle'", TextView.class);
    target.imgThumbnail = Utils.findRequiredViewAsType(source, R.id.imgThumbnail, "field 'imgThumbnail'", ImageView.class);
    target.btnOptions = Utils.findRequiredViewAsType(source, R.id.btnOptions, "field 'btnOptions'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalPlaylistHolder target = this.target;
    // Guards against a second unbind(): target is null after the first call, so the call throws
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.txtSubtitle = null;
    target.imgThumbnail = null;
    target.btnOptions = null;
  }
}
