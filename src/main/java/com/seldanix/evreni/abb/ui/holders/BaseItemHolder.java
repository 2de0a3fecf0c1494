/*
 * Base for the list's row holders: each subclass receives its data type T, which must be
 * Serializable, through bind(), and reads the GeneralClickListener stored here when one of its
 * views is tapped.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;

import java.io.Serializable;

public abstract class BaseItemHolder<T extends Serializable> extends RecyclerView.ViewHolder {

    private GeneralAdapter.GeneralClickListener generalClickListener;

    public BaseItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    public GeneralAdapter.GeneralClickListener getGeneralClickListener() {
        return generalClickListener;
    }

    /**
     * Returning this lets the call be chained, as in
     * holder.setGeneralClickListener(l).bind(activity, item); the listener stays null until this
     * is called.
     */
    public BaseItemHolder<T> setGeneralClickListener(GeneralAdapter.GeneralClickListener generalClickListener) {
        this.generalClickListener = generalClickListener;
        return this;
    }


    /**
     * Binds related data to related views
     *
     * @param activity interaction with the activity
     * @param data     data to be bound
     */
    public abstract void bind(MusicActivity activity, T data);
}
