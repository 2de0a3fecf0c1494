/*
 * Shows a search bar row whose only behaviour is to pass any tap on it, with the item and the
 * tapped view, to the base holder's click listener.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.backend.models.SearchBarData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;

public class SearchBarHolder extends BaseItemHolder<SearchBarData> {

    public SearchBarHolder(@NonNull View view) {
        super(view);
    }

    @Override
    public void bind(MusicActivity activity, SearchBarData item) {
        itemView.setOnClickListener(v -> getGeneralClickListener().onClick(item, v));
    }
}
