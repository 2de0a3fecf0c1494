/*
 * An adapter creates it with the list it keeps, and performFiltering reads that list on Filter's
 * worker thread. publishResults, on the main thread, hands either that same list or a new list of
 * matches to adapter.setFilterItems.
 */
package com.seldanix.evreni.abb.ui.adapters;

import android.widget.Filter;

import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.models.VideoData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Filters a GeneralAdapter's rows by the text they show, ignoring case. The list given at creation
 * is the unfiltered source: an empty query hands that same list back, so the adapter shows and
 * grows its full list again. Rows without text (banners, ads, footers) are left out while a query
 * is set.
 */
class SerializableFilter extends Filter {

    private final ArrayList<Serializable> items;
    private final GeneralAdapter adapter;

    SerializableFilter(ArrayList<Serializable> items, GeneralAdapter adapter) {
        this.items = items;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // Trims and lower-cases the query, so "  Rock " searches for "rock"; null counts as empty.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        if (query.isEmpty()) {
            results.values = items;
            results.count = items.size();
            return results;
        }
        ArrayList<Serializable> matches = new ArrayList<>();
        // Iterates over a copy, since the adapter may add rows to the shared list on the main
        // thread while this runs.
        for (Serializable item : new ArrayList<>(items)) {
            if (contains(textOf(item), query)) {
                matches.add(item);
            }
        }
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.setFilterItems((ArrayList<Serializable>) results.values);
    }

    private static String textOf(Serializable item) {
        if (item instanceof StreamData) {
            StreamData stream = (StreamData) item;
            // Title and channel are joined with a space, so a song "Rock On" by "Band" also
            // matches "on band".
            return stream.title + " " + stream.channelTitle;
        } else if (item instanceof PlaylistData) {
            return ((PlaylistData) item).title;
        } else if (item instanceof VideoData) {
            return ((VideoData) item).getTitle();
        } else if (item instanceof File) {
            return ((File) item).getName();
        }
        return null;
    }

    private static boolean contains(String text, String query) {
        // Null text, as for unknown row types, never matches.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }
}
