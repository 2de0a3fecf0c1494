/*
 * Row for a FileBackData entry with no views of its own to fill: bind() only makes a tap on the
 * row call the GeneralClickListener with the data and the row view.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.backend.models.FileBackData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;

public class FileBackHolder extends BaseItemHolder<FileBackData> {
    public FileBackHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MusicActivity activity, FileBackData data) {
        itemView.setOnClickListener(v -> {
            getGeneralClickListener().onClick(data, itemView);
        });
    }
}
