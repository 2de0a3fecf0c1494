/*
 * Shows a playlist header row. The constructor looks up the row's two text views, and each bind
 * call copies the item's title and subtitle into them. The row has no click handling.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.PlaylistHeaderData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;

public class PlaylistHeaderHolder extends BaseItemHolder<PlaylistHeaderData> {

    @BindView(R.id.txtTitle)
    protected TextView txtTitle;

    @BindView(R.id.txtSubtitle)
    protected TextView txtSubtitle;

    public PlaylistHeaderHolder(@NonNull View view) {
        super(view);
        // Fills the annotated fields from view; this must happen before bind, which uses them
        // directly.
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(MusicActivity activity, PlaylistHeaderData item) {
        txtTitle.setText(item.title);
        txtSubtitle.setText(item.subtitle);
    }
}
