/*
 * Connects the twelve view fields of VideoDetailsFragment to views in an inflated layout and
 * clears them again. The constructor looks up each id under source and casts it to the field's
 * declared type. unbind nulls the same fields and may be called only once per binding.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldanix.evreni.abb.R;

public class VideoDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * cleared.
   */
  private VideoDetailsFragment target;

  @UiThread
  public VideoDetailsFragment_ViewBinding(VideoDetailsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // field name is used in that error message.
    target.btnPlayVideo = Utils.findRequiredViewAsType(source, R.id.btnPlayVideo, "field 'btnPlayVideo'", ImageView.class);
    target.btnPlayBackground = Utils.findRequiredViewAsType(source, R.id.btnPlayOnBackground, "field 'btnPlayBackground'", LinearLayout.class);
    target.btnPlayPopup = Utils.findRequiredViewAsType(source, R.id.btnPlayOnPopup, "field 'btnPlayPopup'", LinearLayout.class);
    target.btnPlayFullscreen = Utils.findRequiredViewAsType(source, R.id.btnPlayOnFullScreen, "field 'btnPlayFullscreen'", LinearLayout.class);
    target.btnDownloadAudio = Utils.findRequiredViewAsType(source, R.id.btnDownloadAudio, "field 'btnDownloadAudio'", LinearLayout.class);
    target.btnDownloadVideo = Utils.findRequiredViewAsType(source, R.id.btnDownloadVideo, "field 'btnDownloadVideo'", LinearLayout.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'btnPlay'", TextView.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btnDownload, "field 'btnDownload'", TextView.class);
    target.layoutPlay = Utils.findRequiredViewAsType(source, R.id.layoutPlay, "field 'layoutPlay'", LinearLayout.class);
    target.layoutDownload = Utils.findRequiredViewAsType(source, R.id.layoutDownload, "field 'layoutDownload'", LinearLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoDetailsFragment target = this.target;
    // A second unbind fails loudly here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so this binding no longer holds the fragment.
    this.target = null;

    // Dropping the view references keeps the fragment from holding a destroyed view tree.
    target.btnPlayVideo = null;
    target.btnPlayBackground = null;
    target.btnPlayPopup = null;
    target.btnPlayFullscreen = null;
    target.btnDownloadAudio = null;
    target.btnDownloadVideo = null;
    target.btnPlay = null;
    target.btnDownload = null;
    target.layoutPlay = null;
    target.layoutDownload = null;
    target.root = null;
    target.btnBack = null;
  }
}
