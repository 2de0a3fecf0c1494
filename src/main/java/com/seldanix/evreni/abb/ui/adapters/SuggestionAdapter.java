/*
 * Shows a list of suggestion strings as rows, each with a title and a take button, and sends taps
 * to a SuggestionListener given at construction. The list is replaced as a whole through
 * refreshSuggestions, which redraws every row. Rows are bound as RecyclerView scrolls, so each
 * bind attaches new click handlers that capture that row's string.
 */
package com.seldanix.evreni.abb.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;

import java.util.ArrayList;

/**
 * Search suggestions and past searches. Tapping the text searches it at once; the arrow beside it
 * only copies it into the search box.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionHolder> {

    /**
     * Two outcomes per row: onClick for a tap on the row itself, onTake for a tap on the take
     * button.
     */
    public interface SuggestionListener {
        void onClick(String suggestion);

        void onTake(String suggestion);
    }

    private final MusicActivity musicActivity;
    private final SuggestionListener listener;
    private ArrayList<String> suggestions = new ArrayList<>();

    public SuggestionAdapter(MusicActivity musicActivity, SuggestionListener listener) {
        this.musicActivity = musicActivity;
        this.listener = listener;
    }

    /**
     * Keeps the passed list itself rather than a copy, so later binds and getItemCount read it
     * directly. notifyDataSetChanged rebinds every visible row because no per-item change is
     * worked out.
     */
    public void refreshSuggestions(ArrayList<String> suggestions) {
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SuggestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies layout params, and RecyclerView attaches the
        // row itself.
        return new SuggestionHolder(LayoutInflater.from(musicActivity).inflate(R.layout.item_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionHolder holder, int position) {
        String suggestion = suggestions.get(position);
        holder.txtTitle.setText(suggestion);
        // Handlers are set on every bind because a recycled holder would otherwise keep the
        // handler for the string it showed before.
        holder.itemView.setOnClickListener(v -> listener.onClick(suggestion));
        holder.btnTake.setOnClickListener(v -> listener.onTake(suggestion));
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    /**
     * Looks up both views once per holder, so binding never searches the view tree again.
     */
    static class SuggestionHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final ImageView btnTake;

        SuggestionHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            btnTake = itemView.findViewById(R.id.btnTake);
        }
    }
}
