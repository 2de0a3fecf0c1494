/*
 * Shows a PlaylistData row with its title and a subtitle built from songCount. Both the row and
 * btnOptions report taps to the GeneralClickListener with the data and the tapped view.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;

public class LocalPlaylistHolder extends BaseItemHolder<PlaylistData>{
    @BindView(R.id.txtTitle)
    protected TextView txtTitle;

    @BindView(R.id.txtSubtitle)
    protected TextView txtSubtitle;

    @BindView(R.id.imgThumbnail)
    protected ImageView imgThumbnail;

    @BindView(R.id.btnOptions)
    protected ImageView btnOptions;

    public LocalPlaylistHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(MusicActivity activity, PlaylistData data) {
        txtTitle.setText(data.title);
        // The string resource serves as the format pattern; a pattern such as "%d songs" with
        // songCount 12 would give "12 songs".
        txtSubtitle.setText(String.format(activity.getString(R.string.song_count), data.songCount));
        itemView.setOnClickListener(o -> {
            getGeneralClickListener().onClick(data, itemView);
        });
        btnOptions.setOnClickListener(o -> {
            getGeneralClickListener().onClick(data, btnOptions);
        });
    }
}
