/*
 * Shows a NotificationData row: title, subtitle and button text are copied straight from the data,
 * and the artLow image is loaded by Glide. Only the row itself gets a click handler, which passes
 * the data and the row to the GeneralClickListener; btnAction gets text here but no listener.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.NotificationData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.GlideApp;

public class NotificationItemHolder extends BaseItemHolder<NotificationData> {

    @BindView(R.id.imgThumbnail)
    public ImageView imgThumbnail;

    @BindView(R.id.txtTitle)
    public TextView txtTitle;

    @BindView(R.id.txtSubtitle)
    public TextView txtSubtitle;

    @BindView(R.id.btnAction)
    public TextView btnAction;

    public NotificationItemHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(MusicActivity activity, NotificationData data) {
        txtTitle.setText(data.title);
        txtSubtitle.setText(data.subtitle);
        btnAction.setText(data.buttonText);
        itemView.setOnClickListener(o -> {
            getGeneralClickListener().onClick(data, itemView);
        });
        // A null artLow shows the fallback drawable and a failed load shows the error drawable,
        // both the playlist placeholder; thumbnail(0.1f) first shows a tenth-size version.
        GlideApp.with(activity)
                .load(data.artLow)
                .thumbnail(0.1f)
                .error(R.drawable.dummy_thumbnail_playlist)
                .fallback(R.drawable.dummy_thumbnail_playlist)
                .into(imgThumbnail);
    }
}
