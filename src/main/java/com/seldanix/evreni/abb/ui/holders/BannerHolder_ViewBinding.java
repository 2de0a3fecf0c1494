/*
 * Looks up BannerHolder's two image views in a source view by id and assigns them to the holder;
 * unbind() clears them and the stored target.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class BannerHolder_ViewBinding implements Unbinder {
  private BannerHolder target;

  @UiThread
  public BannerHolder_ViewBinding(BannerHolder target, View source) {
    this.target = target;

    // Fails with an exception naming the field when the id is missing from source.
    target.imgThumbnail = Utils.findRequiredViewAsType(source, R.id.imgThumbnail, "field 'imgThumbnail'", ImageView.class);
    target.btnConfig = Utils.findRequiredViewAsType(source, R.id.btnConfig, "field 'btnConfig'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerHolder target = this.target;
    // A second unbind() throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgThumbnail = null;
    target.btnConfig = null;
  }
}
