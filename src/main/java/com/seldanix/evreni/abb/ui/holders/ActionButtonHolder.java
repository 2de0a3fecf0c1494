/*
 * Shows one ActionButtonData as a row: its title goes into a text view, its drawable is loaded by
 * Glide into the thumbnail, and a tap anywhere on the row runs the data's Runnable.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.ActionButtonData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.GlideApp;

public class ActionButtonHolder extends BaseItemHolder<ActionButtonData> {

    @BindView(R.id.txtTitle)
    protected TextView txtTitle;

    @BindView(R.id.imgThumbnail)
    protected ImageView imgThumbnail;

    public ActionButtonHolder(@NonNull View itemView) {
        super(itemView);
        // Fills the @BindView fields from itemView; bind() depends on them being set here.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(MusicActivity activity, ActionButtonData data) {
        txtTitle.setText(data.getTitle());
        // A failed load uses the error drawable and a null source uses the fallback drawable, both
        // the playlist placeholder; thumbnail(0.1f) first shows a tenth-size version of the image.
        GlideApp.with(activity)
                .load(data.getDrawable())
                .thumbnail(0.1f)
                .error(R.drawable.dummy_thumbnail_playlist)
                .fallback(R.drawable.dummy_thumbnail_playlist)
                .into(imgThumbnail);
        itemView.setOnClickListener(v -> data.getRunnable().run());
    }
}
