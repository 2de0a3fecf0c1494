/*
 * Row whose whole item view is a TextView showing HeaderData.title; a tap sends the data and the
 * row to the GeneralClickListener.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.backend.models.HeaderData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;

public class HeaderItemHolder extends BaseItemHolder<HeaderData> {
    public TextView txtTitle;

    public HeaderItemHolder(@NonNull View itemView) {
        super(itemView);
        // The cast throws ClassCastException if the row's layout root is not a TextView.
        txtTitle = (TextView) itemView;
    }

    @Override
    public void bind(MusicActivity activity, HeaderData data) {
        txtTitle.setText(data.title);
        itemView.setOnClickListener(o -> {
            getGeneralClickListener().onClick(data, itemView);
        });
    }
}
