/*
 * Shows a BannerData image loaded by Glide from artLow and forwards taps to the shared
 * GeneralClickListener, passing either the whole row or btnConfig as the view so the listener can
 * tell the two targets apart.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.BannerData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.GlideApp;

public class BannerHolder extends BaseItemHolder<BannerData> {
    @BindView(R.id.btnConfig)
    protected ImageView btnConfig;

    @BindView(R.id.imgThumbnail)
    protected ImageView imgThumbnail;

    public BannerHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(MusicActivity activity, BannerData data) {
        // The listener is read when the tap happens, so it must be set before the user taps, or
        // the tap throws NullPointerException.
        itemView.setOnClickListener(v -> getGeneralClickListener().onClick(data, itemView));
        btnConfig.setOnClickListener(v -> getGeneralClickListener().onClick(data, btnConfig));
        GlideApp.with(activity)
                .load(data.artLow)
                .thumbnail(0.1f)
                .into(imgThumbnail);
    }
}
