/*
 * Looks up NotificationItemHolder's four views by id in a source view and checks each type, with
 * btnAction required to be a TextView; unbind() nulls them once.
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

public class NotificationItemHolder_ViewBinding implements Unbinder {
  private NotificationItemHolder target;

  @UiThread
  public NotificationItemHolder_ViewBinding(NotificationItemHolder target, View source) {
    // target also serves as the bound flag: it is non-null from here until the first unbind().
    this.target = target;

    target.imgThumbnail = Utils.findRequiredViewAsType(source, R.id.imgThumbnail, "field 'imgThumbnail'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txtSubtitle, "field 'txtSubtitle'", TextView.class);
    target.btnAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'btnAction'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationItemHolder target = this.target;
    // A second unbind() throws IllegalStateException rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgThumbnail = null;
    target.txtTitle = null;
    target.txtSubtitle = null;
    target.btnAction = null;
  }
}
