/*
 * Shows the download queue as rows, each with a thumbnail, a title, a subtitle naming the source
 * and status, a status icon or percentage, and a cancel button. The adapter keeps the list passed
 * to setDownloadItems and reads it on every bind. The update, append, remove and move methods only
 * send RecyclerView change notices, so whoever owns the list has to change the list itself. Each
 * row's cancel button passes that row's current item to RxDownloader.cancel.
 */
package com.seldanix.evreni.abb.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.GlideApp;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadsRecyclerAdapter extends RecyclerView.Adapter<DownloadsRecyclerAdapter.DownloadsViewHolder> {

    /**
     * Used for resources, strings, Glide requests and layout inflation, and as the context passed
     * to RxDownloader.cancel.
     */
    private MusicActivity musicActivity;
    /**
     * Null until setDownloadItems is called, and getItemCount reports that as an empty list.
     */
    private ArrayList<DownloadItem> downloadItems;

    /**
     * The status icons are loaded once here and shared by every row, instead of being looked up on
     * each bind.
     */
    private Drawable icPending;
    private Drawable icCanceled;
    private Drawable icCompleted;
    private Drawable icFailed;
    private Drawable icProgress;

    public DownloadsRecyclerAdapter(MusicActivity musicActivity) {
        this.musicActivity = musicActivity;
        icPending = musicActivity.getResources().getDrawable(R.drawable.ic_pending);
        icCanceled = musicActivity.getResources().getDrawable(R.drawable.ic_canceled);
        icCompleted = musicActivity.getResources().getDrawable(R.drawable.ic_completed);
        icFailed = musicActivity.getResources().getDrawable(R.drawable.ic_failed);
        icProgress = musicActivity.getResources().getDrawable(R.drawable.ic_progress);
    }

    public void setDownloadItems(ArrayList<DownloadItem> downloadItems) {
        // Only the reference is stored, so changes the owner later makes to the list show up on
        // the next bind.
        this.downloadItems = downloadItems;
        notifyDataSetChanged();
    }

    /**
     * Finds the first row whose item has the same id and rebinds only that row. An unknown id or a
     * null list does nothing.
     */
    public void updateItem(DownloadItem item) {
        if (downloadItems == null) return;
        int index = -1;
        for (int i = 0; i < downloadItems.size(); i++) {
            if (downloadItems.get(i).getId() == item.getId()) {
                index = i;
                break;
            }
        }
        if (index >= 0) notifyItemChanged(index);
    }

    /**
     * Only sends a notice and does not add the item, so the list must already hold it at position.
     */
    public void appendItem(DownloadItem item, int position) {
        notifyItemInserted(position);
    }

    /**
     * Looks up the row by id in the current list and reports that index as removed. The list is
     * not changed here.
     */
    public void removeItem(DownloadItem item) {
        if (downloadItems == null) return;
        int index = -1;
        for (int i = 0; i < downloadItems.size(); i++) {
            if (downloadItems.get(i).getId() == item.getId()) {
                index = i;
                break;
            }
        }
        if (index >= 0) notifyItemRemoved(index);
    }

    public void moveItem(DownloadItem item, int fromPos, int toPos) {
        // The move notice only moves the row. The change notice after it rebinds the row at toPos
        // so its status views match the item. For example, fromPos 4 and toPos 0 move row 4 to the
        // top and then redraw row 0.
        notifyItemMoved(fromPos, toPos);
        notifyItemChanged(toPos);
    }

    public ArrayList<DownloadItem> getDownloadItems() {
        return downloadItems;
    }

    @NonNull
    @Override
    public DownloadsRecyclerAdapter.DownloadsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated against the parent so its layout params apply, but not attached, because
        // RecyclerView attaches rows itself.
        return new DownloadsViewHolder(LayoutInflater.from(musicActivity).inflate(R.layout.item_download, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadsViewHolder downloadsViewHolder, int position) {
        DownloadItem downloadItem = downloadItems.get(position);

        // A null thumbnail is passed as an empty string, so a request is still made for this
        // recycled ImageView. Images are decoded at 160 by 80 pixels, and a version at 10 percent
        // of that size is shown first.
        GlideApp.with(musicActivity)
                .load(downloadItem.getThumbnail() != null ? downloadItem.getThumbnail() : "")
                .thumbnail(0.1f)
                .override(160, 80)
                .into(downloadsViewHolder.imgThumbnail);

        downloadsViewHolder.txtTitle.setText(downloadItem.getTitle());

        // Each case sets the visibility of every view and the row's selected state, because a
        // recycled row keeps whatever the previous item left. PROGRESS and DOWNLOADING mark the
        // row selected and hide the status icon. PENDING shows both the icon and the cancel
        // button. COMPLETED, CANCELED and FAILED show the icon and hide the button.
        switch (downloadItem.getProgressType()) {
            case PENDING:
                downloadsViewHolder.txtSubtitle.setText(String.format("%s - %s",
                        musicActivity.getResources().getString(downloadItem.getSourceTypeResource()),
                        musicActivity.getResources().getString(R.string.download_status_pending)));
                downloadsViewHolder.txtProgress.setVisibility(View.GONE);
                downloadsViewHolder.root.setSelected(false);
                downloadsViewHolder.imgProgress.setImageDrawable(icPending);
                downloadsViewHolder.imgProgress.setVisibility(View.VISIBLE);
                downloadsViewHolder.btnCancel.setVisibility(View.VISIBLE);
                break;
            case PROGRESS:
                downloadsViewHolder.txtSubtitle.setText(String.format("%s - %s",
                        musicActivity.getResources().getString(downloadItem.getSourceTypeResource()),
                        musicActivity.getResources().getString(R.string.download_status_progress)));
                downloadsViewHolder.txtProgress.setVisibility(View.GONE);
                downloadsViewHolder.root.setSelected(true);
                downloadsViewHolder.imgProgress.setImageDrawable(icProgress);
                downloadsViewHolder.imgProgress.setVisibility(View.GONE);
                downloadsViewHolder.btnCancel.setVisibility(View.VISIBLE);
                break;
            case DOWNLOADING:
                downloadsViewHolder.txtSubtitle.setText(String.format("%s - %s",
                        musicActivity.getResources().getString(downloadItem.getSourceTypeResource()),
                        musicActivity.getResources().getString(R.string.download_status_downloading)));
                // A negative progress hides the percentage. "%%%d" writes a literal percent sign
                // before the number, so 42 shows as "%42".
                if (downloadItem.getProgress() >= 0) {
                    downloadsViewHolder.txtProgress.setText(String.format(Locale.getDefault(), "%%%d", downloadItem.getProgress()));
                    downloadsViewHolder.txtProgress.setVisibility(View.VISIBLE);
                } else {
                    downloadsViewHolder.txtProgress.setVisibility(View.GONE);
                }
                downloadsViewHolder.root.setSelected(true);
                downloadsViewHolder.imgProgress.setImageDrawable(icProgress);
                downloadsViewHolder.imgProgress.setVisibility(View.GONE);
                downloadsViewHolder.btnCancel.setVisibility(View.VISIBLE);
                break;
            case COMPLETED:
                downloadsViewHolder.txtSubtitle.setText(String.format("%s - %s",
                        musicActivity.getResources().getString(downloadItem.getSourceTypeResource()),
                        musicActivity.getResources().getString(R.string.download_status_completed)));
                downloadsViewHolder.txtProgress.setVisibility(View.GONE);
                downloadsViewHolder.root.setSelected(false);
                downloadsViewHolder.imgProgress.setImageDrawable(icCompleted);
                downloadsViewHolder.imgProgress.setVisibility(View.VISIBLE);
                downloadsViewHolder.btnCancel.setVisibility(View.GONE);
                break;
            case CANCELED:
                downloadsViewHolder.txtSubtitle.setText(String.format("%s - %s",
                        musicActivity.getResources().getString(downloadItem.getSourceTypeResource()),
                        musicActivity.getResources().getString(R.string.download_status_canceled)));
                downloadsViewHolder.txtProgress.setVisibility(View.GONE);
                downloadsViewHolder.root.setSelected(false);
                downloadsViewHolder.imgProgress.setImageDrawable(icCanceled);
                downloadsViewHolder.imgProgress.setVisibility(View.VISIBLE);
                downloadsViewHolder.btnCancel.setVisibility(View.GONE);
                break;
            case FAILED:
                downloadsViewHolder.txtSubtitle.setText(String.format("%s - %s",
                        musicActivity.getResources().getString(downloadItem.getSourceTypeResource()),
                        musicActivity.getResources().getString(R.string.download_status_failed)));
                downloadsViewHolder.txtProgress.setVisibility(View.GONE);
                downloadsViewHolder.root.setSelected(false);
                downloadsViewHolder.imgProgress.setImageDrawable(icFailed);
                downloadsViewHolder.imgProgress.setVisibility(View.VISIBLE);
                downloadsViewHolder.btnCancel.setVisibility(View.GONE);
                break;
            // Any other state shows only the source name and hides the progress text, icon and
            // cancel button. The icon drawable is left unchanged.
            default:
                downloadsViewHolder.txtSubtitle.setText(String.format("%s",
                        musicActivity.getResources().getString(downloadItem.getSourceTypeResource())));
                downloadsViewHolder.root.setSelected(false);
                downloadsViewHolder.txtProgress.setVisibility(View.GONE);
                downloadsViewHolder.imgProgress.setVisibility(View.GONE);
                downloadsViewHolder.btnCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setDownloadItems
        // is called.
        if (downloadItems == null) {
            return 0;
        } else {
            return downloadItems.size();
        }
    }

    /**
     * Declared as an inner class, not static, so the cancel listener can read the adapter's
     * current downloadItems and musicActivity.
     */
    public class DownloadsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root)
        public RelativeLayout root;

        @BindView(R.id.imgThumbnail)
        public ImageView imgThumbnail;

        @BindView(R.id.txtTitle)
        public TextView txtTitle;

        @BindView(R.id.txtSubtitle)
        public TextView txtSubtitle;

        @BindView(R.id.txtProgress)
        public TextView txtProgress;

        @BindView(R.id.imgProgress)
        public ImageView imgProgress;

        @BindView(R.id.btnCancel)
        public ImageView btnCancel;

        public DownloadsViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the @BindView fields through
            // DownloadsRecyclerAdapter$DownloadsViewHolder_ViewBinding, which throws if a view id
            // is missing from item_download.
            ButterKnife.bind(this, itemView);

            // The item is looked up from the holder's adapter position at click time, not bind
            // time, so the download cancelled is the one the row shows at that moment. A row
            // without a position (removed, or not laid out since the list changed) cancels nothing.
            btnCancel.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    RxDownloader.cancel(musicActivity, downloadItems.get(getAdapterPosition()));
            });
        }
    }
}
