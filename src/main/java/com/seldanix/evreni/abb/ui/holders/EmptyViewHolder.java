/*
 * Holds a row view that bind() never changes, whatever Serializable it receives, and it sets no
 * click listener on it.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.ui.activities.MusicActivity;

import java.io.Serializable;

public class EmptyViewHolder extends BaseItemHolder<Serializable> {
    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MusicActivity activity, Serializable serializable) {
        //Nothing to bind here
    }
}
