/*
 * Fills MusicActivity's @BindView fields with views looked up by id under a source view, and nulls
 * them again on unbind. ButterKnife.bind(this) in MusicActivity's onCreate creates it, after
 * setContentView has set the layout.
 */
package com.seldanix.evreni.abb.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.ui.views.SmallPlayer;

public class MusicActivity_ViewBinding implements Unbinder {
  private MusicActivity target;

  @UiThread
  public MusicActivity_ViewBinding(MusicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicActivity_ViewBinding(MusicActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or the view has another type, naming the
    // field in the message. If construction succeeds, every field set here is non-null.
    target.layoutNotification = Utils.findRequiredViewAsType(source, R.id.layoutNotification, "field 'layoutNotification'", RelativeLayout.class);
    target.imgNotificaiton = Utils.findRequiredViewAsType(source, R.id.imgNotificaiton, "field 'imgNotificaiton'", ImageView.class);
    target.txtNotification = Utils.findRequiredViewAsType(source, R.id.txtNotification, "field 'txtNotification'", TextView.class);
    target.smallPlayer = Utils.findRequiredViewAsType(source, R.id.SmallPlayer, "field 'smallPlayer'", SmallPlayer.class);
    target.tab1 = Utils.findRequiredViewAsType(source, R.id.Tab1, "field 'tab1'", LinearLayout.class);
    target.tab2 = Utils.findRequiredViewAsType(source, R.id.Tab2, "field 'tab2'", LinearLayout.class);
    target.tab3 = Utils.findRequiredViewAsType(source, R.id.Tab3, "field 'tab3'", LinearLayout.class);
    target.tab4 = Utils.findRequiredViewAsType(source, R.id.Tab4, "field 'tab4'", LinearLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    target.layoutDownload = Utils.findRequiredViewAsType(source, R.id.layoutDownload, "field 'layoutDownload'", RelativeLayout.class);
    target.txtDownloadTitle = Utils.findRequiredViewAsType(source, R.id.txtDownloadTitle, "field 'txtDownloadTitle'", TextView.class);
    target.txtDownloadProgress = Utils.findRequiredViewAsType(source, R.id.txtDownloadProgress, "field 'txtDownloadProgress'", TextView.class);
    target.txtCounter = Utils.findRequiredViewAsType(source, R.id.txtCounter, "field 'txtCounter'", TextView.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicActivity target = this.target;
    // target is cleared before the fields are, so a second call throws instead of repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field set in the constructor, so this activity no longer holds references
    // to those views.
    target.layoutNotification = null;
    target.imgNotificaiton = null;
    target.txtNotification = null;
    target.smallPlayer = null;
    target.tab1 = null;
    target.tab2 = null;
    target.tab3 = null;
    target.tab4 = null;
    target.root = null;
    target.layoutDownload = null;
    target.txtDownloadTitle = null;
    target.txtDownloadProgress = null;
    target.txtCounter = null;
    target.adContainer = null;
  }
}
