/*
 * Shows a filtered list of GRItem items in a RecyclerView and picks each row's type by the item's
 * class. The full list lives in items and the subset that passes the search lives in shownItems;
 * the inner adapter only ever reads shownItems, so adapter positions index that subset. init
 * creates the adapter, while search and set refill shownItems through applyFilter. The LayoutProps
 * and ViewProps builders record the decoration and the view types, and build() hands them to
 * apply(). A click is reported by the holder as a position, and a callback made in
 * onCreateViewHolder looks that position up in shownItems.
 */
package com.drarato.genericrv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.genericrv.items.GRItem;
import com.drarato.genericrv.props.GRDecoration;
import com.drarato.genericrv.viewholders.GRViewHolder;
import com.drarato.genericrv.viewholders.GRViewHolderClickEventListener;

import java.util.ArrayList;

/**
 * A RecyclerView over GRItem items. Each view type pairs an item class with a holder class and a
 * row layout; an item is shown with the first view type whose item class it is an instance of.
 * <br>
 * <p>
 * Call {@link #init(Context)} first, then optionally {@link #search(EditText, SearchFilter)}, then
 * the chain listener(..).layout()...addView().item(..).holder(..).layout(..).build().
 */
public class GRView<T extends GRItem> extends RecyclerView {
    /**
     * Full list as last passed to set; it is never shown directly.
     */
    private ArrayList<T> items = new ArrayList<>();
    /**
     * Subset of items that passes the current query, in the same order. Every adapter position
     * indexes this list, and applyFilter replaces it with a new list rather than editing it.
     */
    private ArrayList<T> shownItems = new ArrayList<>();
    /**
     * The index of an entry in this list is the view type number the adapter uses, so entries must
     * not be reordered or removed once rows exist.
     */
    private ArrayList<ViewProps> viewTypes = new ArrayList<>();
    /**
     * Read by apply; NONE draws no divider.
     */
    private GRDecoration decoration = GRDecoration.NONE;
    private ItemClickListener<T> listener;
    private SearchFilter<T> filter;
    /**
     * Upper-cased copy of the search text; an empty string means no filtering.
     */
    private String query = "";
    /**
     * Null until init runs, so applyFilter skips the notify before then.
     */
    private GRAdapter adapter;

    public GRView(@NonNull Context context) {
        super(context);
    }

    public GRView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GRView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clears the items and view types; build() attaches the adapter.
     */
    public GRView<T> init(Context context) {
        // Starts from new lists rather than clearing the old ones; filter, listener and decoration
        // are kept across init calls.
        items = new ArrayList<>();
        shownItems = new ArrayList<>();
        viewTypes = new ArrayList<>();
        query = "";
        // The adapter has no lists of its own and reads the outer ones, so it sees whatever set or
        // search puts there.
        adapter = new GRAdapter();
        return this;
    }

    /**
     * Shows only the items the filter accepts for the text in the field. The filter gets the text
     * upper-cased; an empty field shows every item.
     */
    public GRView<T> search(EditText editText, SearchFilter<T> filter) {
        this.filter = filter;

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Because the text is upper-cased here, the SearchFilter must compare against
                // upper-cased item text; typing "rock" reaches the filter as "ROCK".
                query = editable.toString().toUpperCase();
                applyFilter();
            }
        });
        // Applies the field's current text at once, so text typed before search is called also
        // filters the list.
        query = editText.getText().toString().toUpperCase();
        applyFilter();
        return this;
    }

    /**
     * Replaces the items; the current search text is applied to them.
     */
    public void set(ArrayList<T> items) {
        // Copies the caller's list, so later changes to that list are not seen until set is called
        // again.
        this.items = new ArrayList<>(items);
        applyFilter();
    }

    public GRView<T> listener(ItemClickListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public LayoutProps layout() {
        return new LayoutProps();
    }

    private void applyFilter() {
        shownItems = new ArrayList<>();
        // Keeps the order of items. For example, with items [A, B, C] and a filter that accepts
        // only B and C, shownItems becomes [B, C], and adapter position 0 is then B.
        for (T item : items) {
            if (filter == null || query.length() == 0 || filter.filter(query, item))
                shownItems.add(item);
        }
        // The whole list may change, so a full notify is sent; without it the RecyclerView would
        // keep reading stale positions.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * A vertical linear layout, the only one the builder offers.
     */
    private void apply() {
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // LIGHT draws light gray and any other style except NONE draws dark gray. The 1×1 drawable
        // gives a one-pixel line between rows.
        if (decoration != GRDecoration.NONE) {
            GradientDrawable divider = new GradientDrawable();
            divider.setColor(decoration == GRDecoration.LIGHT ? Color.LTGRAY : Color.DKGRAY);
            divider.setSize(1, 1);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
            itemDecoration.setDrawable(divider);
            addItemDecoration(itemDecoration);
        }
        // The adapter is attached only here, so the view types are registered before any row is
        // laid out.
        setAdapter(adapter);
    }

    public interface SearchFilter<K extends GRItem> {
        /**
         * Called once per item on every filter pass, with the upper-cased query; returning true
         * keeps the item.
         */
        boolean filter(String text, K item);
    }

    /**
     * subPosition is the one the holder reported, view is the row that was clicked.
     */
    public interface ItemClickListener<K extends GRItem> {
        void onClick(K item, int subPosition, View view);
    }

    public class LayoutProps {
        public LayoutProps linear() {
            return this;
        }

        public LayoutProps decoration(GRDecoration decoration) {
            GRView.this.decoration = decoration;
            return this;
        }

        public ViewProps addView() {
            ViewProps viewProps = new ViewProps();
            // The position in viewTypes becomes the view type number, and an entry added earlier
            // wins over a later one that also matches.
            viewTypes.add(viewProps);
            return viewProps;
        }
    }

    public class ViewProps {
        /**
         * Matched with isInstance, so subclasses of this class match too.
         */
        private Class<? extends T> item;
        private Class<? extends GRViewHolder> holder;
        @LayoutRes
        private int layoutRes;

        public ViewProps item(Class<? extends T> item) {
            this.item = item;
            return this;
        }

        public ViewProps holder(Class<? extends GRViewHolder> holder) {
            this.holder = holder;
            return this;
        }

        public ViewProps layout(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public GRView<T> build() {
            // Each chain that ends here runs apply with all view types added so far.
            apply();
            return GRView.this;
        }
    }

    private class GRAdapter extends RecyclerView.Adapter<GRViewHolder<T>> {
        @Override
        public int getItemViewType(int position) {
            T item = shownItems.get(position);
            for (int i = 0; i < viewTypes.size(); i++) {
                // The first match wins, so a subclass must be added before its parent class. With
                // [Song, Item], a Song gets type 0 and any other Item type 1; with [Item, Song],
                // type 1 is never used.
                if (viewTypes.get(i).item.isInstance(item))
                    return i;
            }
            // An item that no view type matches fails here as soon as its row is laid out.
            throw new IllegalStateException("No view type for " + item.getClass().getName());
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public GRViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewProps viewProps = viewTypes.get(viewType);
            View view = LayoutInflater.from(parent.getContext()).inflate(viewProps.layoutRes, parent, false);

            // The callback reads shownItems at click time, not when the holder is made, so a
            // position is resolved against the list on screen even after a later filter change.
            // Clicks reporting NO_POSITION are dropped.
            GRViewHolderClickEventListener clickEventListener = (position, subPosition) -> {
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onClick(shownItems.get(position), subPosition, view);
            };

            try {
                // getConstructor finds only public constructors. The holder must therefore be a
                // top-level or static nested class with exactly these two parameters, or the
                // lookup fails.
                return viewProps.holder
                        .getConstructor(View.class, GRViewHolderClickEventListener.class)
                        .newInstance(view, clickEventListener);
            } catch (ReflectiveOperationException e) {
                // Any reflection failure becomes an unchecked exception that names the holder
                // class.
                throw new IllegalStateException("Cannot create " + viewProps.holder.getName(), e);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GRViewHolder<T> holder, int position) {
            // The position passed is an index in shownItems, not in items.
            holder.bind(shownItems.get(position), position);
        }

        @Override
        public int getItemCount() {
            return shownItems.size();
        }
    }
}
