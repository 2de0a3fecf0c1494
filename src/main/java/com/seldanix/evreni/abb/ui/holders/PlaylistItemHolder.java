/*
 * Shows one playlist row with its title and artwork, and passes taps to the click listener
 * inherited from the base holder. Bind sets the text, installs a click handler and starts an
 * asynchronous image load.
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
import com.seldanix.evreni.abb.utils.GlideApp;

public class PlaylistItemHolder extends BaseItemHolder<PlaylistData> {

    @BindView(R.id.txtTitle)
    public TextView txtTitle;

    @BindView(R.id.imgThumbnail)
    public ImageView imgThumbnail;

    public PlaylistItemHolder(@NonNull View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(MusicActivity activity, PlaylistData item) {
        txtTitle.setText(item.title);
        // The listener is fetched when the tap happens, not at bind time, and the whole row is
        // passed as the source view.
        itemView.setOnClickListener(v ->
                getGeneralClickListener().onClick(item, PlaylistItemHolder.this.itemView));

        // Loads a 10 percent size preview first; the playlist placeholder replaces a null artLow
        // (fallback) or a failed load (error).
        GlideApp.with(activity)
                .load(item.artLow)
                .thumbnail(0.1f)
                .error(R.drawable.dummy_thumbnail_playlist)
                .fallback(R.drawable.dummy_thumbnail_playlist)
                .into(imgThumbnail);
    }
}
