/*
 * Footer row for a paged list, drawn from PlaylistFooterData.getState(). State 0 shows the
 * load-more image and makes the row tappable, state 1 shows the progress bar, and every other
 * value shows the all-loaded text with neither. The tap passes the data and the row to the
 * GeneralClickListener.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.PlaylistFooterData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;

public class PlaylistFooterHolder extends BaseItemHolder<PlaylistFooterData> {

    @BindView(R.id.txtTitle)
    protected TextView txtTitle;

    @BindView(R.id.btnProgress)
    protected ProgressBar btnProgress;

    @BindView(R.id.btnLoadMore)
    protected ImageView btnLoadMore;

    public PlaylistFooterHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(MusicActivity activity, PlaylistFooterData data) {
        // Rows are recycled, so without this a listener set while the holder showed state 0 would
        // survive a rebind to another state and still fire on a tap during or after loading.
        itemView.setOnClickListener(null);//Clear the click listener just in case
        switch (data.getState()) {
            case 0: // can load more
                txtTitle.setText(R.string.results_load_more);
                btnLoadMore.setVisibility(View.VISIBLE);
                btnProgress.setVisibility(View.GONE);
                itemView.setOnClickListener(v -> {
                    getGeneralClickListener().onClick(data, itemView);
                });
                break;
            case 1: // loading more
                txtTitle.setText(R.string.results_loading_more);
                btnLoadMore.setVisibility(View.GONE);
                btnProgress.setVisibility(View.VISIBLE);
                break;
            // Any state other than 0 or 1, for example 2 or -1, lands here.
            default:
                txtTitle.setText(R.string.results_all_loaded);
                btnLoadMore.setVisibility(View.GONE);
                btnProgress.setVisibility(View.GONE);
        }
    }
}
