/*
 * Shows one stream row with title, channel, thumbnail, an action icon and a download marker, and
 * highlights the row equal to the current selection. Callers use the eight-argument bind, which
 * takes the selected item, colours and icons from outside so all rows share them. The two-argument
 * override leaves the views untouched. Every tap target reports the item and the view that was hit
 * to the base holder's click listener, so row, action and audio taps can be told apart by that
 * view.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.GlideApp;

public class StreamDataHolder extends BaseItemHolder<StreamData> {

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

    @BindView(R.id.btnAudio)
    public ImageView btnAudio;

    @BindView(R.id.imgDownload)
    public ImageView imgDownload;

    public StreamDataHolder(@NonNull View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bind(MusicActivity activity, StreamData item, StreamData selectedData,
                     int colorSelected, int colorNormal, Drawable actionDrawable,
                     Drawable removeDrawable, Drawable addDrawable) {
        txtTitle.setText(item.title);
        txtSubtitle.setText(item.channelTitle);
        // Clears art left over from a recycled row so it does not show while the new image loads.
        imgThumbnail.setImageDrawable(null);
        // Network streams show the download marker and the given action icon. Other sources hide
        // the marker and pick remove or add depending on isListItem.
        if (item.sourceType == StreamData.SourceType.NETWORK) {
            imgDownload.setVisibility(View.VISIBLE);
            // Decodes at 160 by 80 pixels, and shows the placeholder when artLow is null or the
            // load fails.
            GlideApp.with(activity)
                    .load(item.artLow)
                    .override(160, 80)
                    .thumbnail(0.1f)
                    .fallback(R.drawable.dummy_thumbnail)
                    .error(R.drawable.dummy_thumbnail)
                    .into(imgThumbnail);

            imgAction.setImageDrawable(actionDrawable);
        } else {
            imgDownload.setVisibility(View.GONE);
            GlideApp.with(activity)
                    .load(item.artLow)
                    .thumbnail(0.1f)
                    .override(160, 80)
                    .fallback(R.drawable.dummy_thumbnail)
                    .error(R.drawable.dummy_thumbnail)
                    .into(imgThumbnail);

            if (item.isListItem()) {
                imgAction.setImageDrawable(removeDrawable);
            } else {
                imgAction.setImageDrawable(addDrawable);
            }
        }

        // Selection is decided by equals, so a null selectedData marks no row.
        if (item.equals(selectedData)) {
            imgThumbnail.setSelected(true);
            txtTitle.setTextColor(colorSelected);
        } else {
            imgThumbnail.setSelected(false);
            txtTitle.setTextColor(colorNormal);
        }

        root.setOnClickListener(v ->
                getGeneralClickListener().onClick(item, StreamDataHolder.this.root));
        // A long press reports imgAction as the source, acting like a tap on the action icon.
        // Returning true consumes the press so no ordinary click follows.
        root.setOnLongClickListener(v -> {
            getGeneralClickListener().onClick(item, StreamDataHolder.this.imgAction);
            return true;
        });

        imgAction.setOnClickListener(v ->
                getGeneralClickListener().onClick(item, StreamDataHolder.this.imgAction));
        btnAudio.setOnClickListener(v ->
                getGeneralClickListener().onClick(item, StreamDataHolder.this.btnAudio));
    }

    /**
     * Leaves the row unchanged; stream rows are filled only through the overload above.
     */
    @Override
    public void bind(MusicActivity activity, StreamData item) {

    }
}
