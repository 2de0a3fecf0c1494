/*
 * Shows one video row with a title, a formatted duration and a thumbnail loaded from the item's
 * data. Taps on the row or on the action icon go to the base holder's click listener, together
 * with the view that was hit.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.VideoData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.GlideApp;
import com.seldanix.evreni.abb.utils.Localization;

public class VideoHolder extends BaseItemHolder<VideoData> {

    @BindView(R.id.root)
    public RelativeLayout root;

    @BindView(R.id.imgThumbnail)
    public ImageView imgThumbnail;

    @BindView(R.id.txtTitle)
    public TextView txtTitle;

    @BindView(R.id.txtSubtitle)
    public TextView txtSubtitle;

    @BindView(R.id.imgAction)
    public ImageView imgAction;

    public VideoHolder(@NonNull View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(MusicActivity activity, VideoData item) {
        txtTitle.setText(item.getTitle());
        // Divides the duration by 1000 and drops the fraction, so 125999 becomes 125 before
        // formatting.
        txtSubtitle.setText(Localization.getDurationString((long) (item.getDuration() / 1000f)));
        // Unlike the other holders, this sets no fallback image; a failed load shows the
        // placeholder.
        GlideApp.with(activity)
                .load(item.getData())
                .override(160, 80)
                .thumbnail(0.1f)
                .error(R.drawable.dummy_thumbnail)
                .into(imgThumbnail);

        itemView.setOnClickListener(view ->
                getGeneralClickListener().onClick(item, VideoHolder.this.itemView));

        imgAction.setOnClickListener(v ->
                getGeneralClickListener().onClick(item, VideoHolder.this.imgAction));
    }
}
