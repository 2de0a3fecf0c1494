/*
 * Looks up PlaylistFooterHolder's title text, progress bar and load-more image by id in a source
 * view, checks each view's type, and stores them in the holder; unbind() clears all three and the
 * stored target.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class PlaylistFooterHolder_ViewBinding implements Unbinder {
  private PlaylistFooterHolder target;

  @UiThread
  public PlaylistFooterHolder_ViewBinding(PlaylistFooterHolder target, View source) {
    this.target = target;

    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.btnProgress = Utils.findRequiredViewAsType(source, R.id.btnProgress, "field 'btnProgress'", ProgressBar.class);
    target.btnLoadMore = Utils.findRequiredViewAsType(source, R.id.btnLoadMore, "field 'btnLoadMore'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistFooterHolder target = this.target;
    // Calling unbind() twice throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.btnProgress = null;
    target.btnLoadMore = null;
  }
}
