/*
 * Base for the rows GRView shows: it keeps the click callback that GRView supplies and runs the
 * subclass's setup hooks from its own constructor. assignClickEvent links a view's click to that
 * callback, passing the holder's current position.
 */
package com.drarato.genericrv.viewholders;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.genericrv.items.GRItem;

/**
 * This is the base of the view holders in the list. <br>
 * <p>
 * A subclass finds its views in {@link #init()} and attaches its click events in {@link #assign()};
 * both run once, in this order, when the holder is created, so they are done before the first
 * {@link #bind(GRItem, int)}.
 */
public abstract class GRViewHolder<T extends GRItem> extends RecyclerView.ViewHolder {
    private final GRViewHolderClickEventListener listener;

    /**
     * GRView creates holders through this constructor by reflection, so every subclass must keep
     * one with exactly these parameters.
     */
    public GRViewHolder(@NonNull View itemView, GRViewHolderClickEventListener listener) {
        super(itemView);
        this.listener = listener;

        // These calls run before the subclass constructor body and its field initializers. A
        // subclass field assigned in init must therefore have no initializer of its own, or that
        // initializer will overwrite it.
        init();
        assign();
    }

    public abstract void bind(T item, int position);

    public abstract void init();

    public abstract void assign();

    protected <V extends View> V init(@IdRes int id) {
        // Returns null when no view has this id. The cast to V is unchecked, so a wrong type fails
        // where the result is assigned.
        return itemView.findViewById(id);
    }

    /**
     * A click on the view reports the holder's current position with sub position 0.
     */
    protected void assignClickEvent(View view) {
        view.setOnClickListener(v -> {
            if (listener != null)
                listener.onClickEvent(getAdapterPosition(), 0);
        });
    }
}
