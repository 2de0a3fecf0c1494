/*
 * Collects data sources one at a time into a growing list and shows each source's title as a row.
 * A tap passes that row's source to the listener set through setVideoOptionListener. Options only
 * ever accumulate here, because nothing removes or resets them, so starting over needs a new
 * adapter.
 */
package com.seldanix.evreni.abb.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxLoadedDataSource;

import java.util.ArrayList;

/**
 * The video sources found for a download, one row each, in the order they arrive. Tapping a row
 * hands its source to the listener.
 */
public class VideoOptionAdapter extends RecyclerView.Adapter<VideoOptionAdapter.OptionHolder> {

    public interface VideoOptionListener {
        void onOptionSelected(RxLoadedDataSource source);
    }

    private final Context context;
    private final ArrayList<RxLoadedDataSource> options = new ArrayList<>();
    /**
     * Set apart from the constructor and read only when a row is tapped, not when it is bound. A
     * listener set after rows are already bound still receives their taps.
     */
    private VideoOptionListener videoOptionListener;

    public VideoOptionAdapter(Context context) {
        this.context = context;
    }

    public void setVideoOptionListener(VideoOptionListener videoOptionListener) {
        this.videoOptionListener = videoOptionListener;
    }

    /**
     * Appends and announces only the new last position, so existing rows are not rebound. For
     * example, the third option added goes to index 2.
     */
    public void addOption(RxLoadedDataSource source) {
        options.add(source);
        notifyItemInserted(options.size() - 1);
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(context).inflate(R.layout.item_video_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        RxLoadedDataSource source = options.get(position);
        holder.txtTitle.setText(source.title);
        // The handler captures this row's source, so a recycled holder always reports the source
        // it currently shows.
        holder.itemView.setOnClickListener(v -> videoOptionListener.onOptionSelected(source));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;

        OptionHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }
}
