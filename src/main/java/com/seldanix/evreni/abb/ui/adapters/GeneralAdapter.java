/*
 * Drives one RecyclerView over a mixed list of Serializable items. getItemViewType picks a
 * view-type constant from each item's class, onCreateViewHolder inflates the matching layout and
 * holder and gives it the click listener, and onBindViewHolder passes the item to that holder.
 * When load-more is on, one footer row after the items shows playlistFooterData. Playback events
 * record the playing stream in currentStreamData and rebind the rows that gain or lose the
 * highlight, which StreamDataHolder draws using the colours and drawables loaded in the
 * constructor. Filtering goes through a SerializableFilter built from the item list and this
 * adapter.
 */
package com.seldanix.evreni.abb.ui.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.PlaybackEvents;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.models.ActionButtonData;
import com.seldanix.evreni.abb.backend.models.BannerAdData;
import com.seldanix.evreni.abb.backend.models.BannerData;
import com.seldanix.evreni.abb.backend.models.FileBackData;
import com.seldanix.evreni.abb.backend.models.HeaderData;
import com.seldanix.evreni.abb.backend.models.NotificationData;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.backend.models.PlaylistFooterData;
import com.seldanix.evreni.abb.backend.models.PlaylistHeaderData;
import com.seldanix.evreni.abb.backend.models.PlaylistsData;
import com.seldanix.evreni.abb.backend.models.SearchBarData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.models.VideoData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.holders.ActionButtonHolder;
import com.seldanix.evreni.abb.ui.holders.AdHolder;
import com.seldanix.evreni.abb.ui.holders.BannerHolder;
import com.seldanix.evreni.abb.ui.holders.BaseItemHolder;
import com.seldanix.evreni.abb.ui.holders.EmptyViewHolder;
import com.seldanix.evreni.abb.ui.holders.FileBackHolder;
import com.seldanix.evreni.abb.ui.holders.FileHolder;
import com.seldanix.evreni.abb.ui.holders.HeaderItemHolder;
import com.seldanix.evreni.abb.ui.holders.HorizontalPlaylistItemHolder;
import com.seldanix.evreni.abb.ui.holders.LocalPlaylistHolder;
import com.seldanix.evreni.abb.ui.holders.NotificationItemHolder;
import com.seldanix.evreni.abb.ui.holders.PlaylistFooterHolder;
import com.seldanix.evreni.abb.ui.holders.PlaylistHeaderHolder;
import com.seldanix.evreni.abb.ui.holders.PlaylistItemHolder;
import com.seldanix.evreni.abb.ui.holders.SearchBarHolder;
import com.seldanix.evreni.abb.ui.holders.StreamDataHolder;
import com.seldanix.evreni.abb.ui.holders.VideoHolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class GeneralAdapter extends RecyclerView.Adapter<BaseItemHolder> implements PM.PlaybackEventListener, Filterable {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder. They must
     * stay distinct, and ITEM_EMPTY is also the fallback for anything not recognised.
     */
    public static final int ITEM_LARGE_NOTIFICATION = 0;
    public static final int ITEM_SMALL_NOTIFICATION = 1;
    public static final int ITEM_PLAYLISTS = 2;
    public static final int ITEM_HEADER = 3;
    public static final int ITEM_PLAYLIST = 4;
    public static final int ITEM_EMPTY = 5;
    public static final int ITEM_BANNER = 6;
    public static final int ITEM_SEARCH_BAR = 7;
    public static final int ITEM_PLAYLIST_HEADER = 8;
    public static final int ITEM_PLAYLIST_FOOTER = 9;
    public static final int ITEM_STREAM_DATA = 10;
    public static final int ITEM_LOCAL_PLAYLIST = 11;
    public static final int ITEM_ACTION_BUTTON = 12;
    public static final int ITEM_AD = 13;
    public static final int ITEM_FILE = 14;
    public static final int ITEM_VIDEO = 15;
    public static final int ITEM_FILE_BACK = 16;

    protected MusicActivity musicActivity;

    private ArrayList<Serializable> items;
    /**
     * Returns the live list, so changes made through it skip the change notices.
     */
    public ArrayList<Serializable> getItems() {
        return items;
    }

    /**
     * Given to each holder when it is created. Holders created before a later
     * setGeneralClickListener call keep the listener they received.
     */
    private GeneralClickListener generalClickListener;
    private SerializableFilter filter;

    /**
     * When true, the list shows one extra footer row at index items.size().
     */
    private boolean loadMoreEnabled = false;
    private PlaylistFooterData playlistFooterData = null;

    /**
     * The -1 starting values are replaced in the constructor, and defaultColor becomes white.
     */
    protected int highlightedColor = -1;
    protected int defaultColor = -1;
    private Drawable optionsDrawable;
    private Drawable listDrawable;
    private Drawable networkDrawable;

    /**
     * The stream named by the last MetaDataUpdateEvent, or null after a ServiceStoppedEvent. It is
     * passed to StreamDataHolder so the matching row can be highlighted.
     */
    private StreamData currentStreamData = null;

    public GeneralAdapter(MusicActivity musicActivity) {
        this.musicActivity = musicActivity;
        this.items = new ArrayList<>();

        highlightedColor = musicActivity.getResources().getColor(R.color.colorAccent);
        defaultColor = Color.parseColor("#FFFFFF");
        optionsDrawable = musicActivity.getResources().getDrawable(R.drawable.ic_take);
        listDrawable = musicActivity.getResources().getDrawable(R.drawable.ic_drag_handle_white_24dp);
        networkDrawable = musicActivity.getResources().getDrawable(R.drawable.ic_video);
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setFilterItems(ArrayList<Serializable> filterItems) {
        // Replaces the item list with the given one, kept by reference, and redraws every row.
        this.items = filterItems;
        notifyDataSetChanged();
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        // Turning load-more on creates the footer data once, with state 2, and the data is kept
        // when load-more is turned off. No notice is sent here, so the caller has to notify the
        // adapter before the footer row appears or goes away.
        this.loadMoreEnabled = loadMoreEnabled;
        if (loadMoreEnabled && playlistFooterData == null) {
            playlistFooterData = new PlaylistFooterData(2);
        }
    }

    public void updateLoadState(int state) {
        // Requires setLoadMoreEnabled(true) first, because playlistFooterData is null until then.
        // The footer sits at index items.size(), so with 20 items row 20 is rebound.
        playlistFooterData.setState(state);
        notifyItemChanged(items.size());
    }

    public interface GeneralClickListener {
        void onClick(Serializable data, View target);

        void onHeld(Serializable data, View target);
    }

    public void setGeneralClickListener(GeneralClickListener generalClickListener) {
        this.generalClickListener = generalClickListener;
    }

    /**
     * Appends the item and notifies its new last index. For example, when the list grows from 5 to
     * 6 items, index 5 is notified and a footer row, if on, moves down with it.
     */
    public void addItem(Serializable item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Inserts before the item currently at position, moving it and every later item down by one.
     */
    public void addItem(Serializable item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void clearItems(boolean notify) {
        items.clear();
        // With notify false the RecyclerView is not told, so the caller has to send a notice
        // before the next layout.
        if (notify)
            notifyDataSetChanged();
    }

    public void addItems(ArrayList<Serializable> newItems) {
        // The offset is the old size, so the inserted range starts just after the last old item.
        // With 5 old items and 3 new ones, rows 5 to 7 are reported.
        int offset = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(offset, newItems.size());
    }

    public void refreshItems(ArrayList<Serializable> newItems) {
        // Appends to the list instead of replacing it, then redraws every row.
        items.addAll(newItems);
        notifyDataSetChanged();
    }


    public Serializable getAt(int index) {
        return items.get(index);
    }

    /**
     * addTo and removeAt change the list without sending a notice, so the caller has to send the
     * matching one.
     */
    public void addTo(int index, Serializable serializable) {
        items.add(index, serializable);
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    @Override
    public void onEventReceived(PlaybackEvents.Event event) {
        if (event instanceof PlaybackEvents.MetaDataUpdateEvent) {
            PlaybackEvents.MetaDataUpdateEvent metaDataUpdateEvent = (PlaybackEvents.MetaDataUpdateEvent) event;
            // The old row is looked up before currentStreamData is replaced, so both the row
            // losing the highlight and the row gaining it are rebound. For example, playback
            // moving from row 3 to row 7 rebinds rows 3 and 7. A stream not in the list gives -1
            // and is skipped.
            int oldPosition = -1;
            if (currentStreamData != null) {
                oldPosition = getIndexOf(currentStreamData);
            }
            this.currentStreamData = metaDataUpdateEvent.getStreamData();
            int newPosition = -1;
            if (currentStreamData != null) {
                newPosition = getIndexOf(currentStreamData);
            }
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition);
            }
            if (newPosition >= 0) {
                notifyItemChanged(newPosition);
            }
        } else if (event instanceof PlaybackEvents.ServiceStoppedEvent) {
            // When playback stops, the previously highlighted row is rebound with no current
            // stream, if it is still in the list.
            int oldPosition = -1;
            if (currentStreamData != null) {
                oldPosition = getIndexOf(currentStreamData);
            }
            this.currentStreamData = null;
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition);
            }
        }
    }

    /**
     * Scans in order and compares with equals only against StreamData items. Returns the first
     * match, or -1 if there is none.
     */
    public int getIndexOf(StreamData streamData) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof StreamData && items.get(i).equals(streamData)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * addStreams, addFiles, addPlaylists and addVideos each append and notify the range that
     * starts at the old size, the same way addItems does.
     */
    public void addStreams(ArrayList<StreamData> newItems) {
        int offset = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(offset, newItems.size());
    }

    public void addFiles(ArrayList<File> files) {
        int offset = items.size();
        items.addAll(files);
        notifyItemRangeInserted(offset, files.size());
    }

    public void addPlaylists(ArrayList<PlaylistData> playlistData) {
        int offset = items.size();
        items.addAll(playlistData);
        notifyItemRangeInserted(offset, playlistData.size());

    }

    public void addVideos(ArrayList<VideoData> videoData) {
        int offset = items.size();
        items.addAll(videoData);
        notifyItemRangeInserted(offset, videoData.size());
    }

    public void refreshSongs() {
        // Rebinds every row without changing the list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A row past the item list can only be the load-more footer, and only at exactly
        // items.size(). Any position beyond that falls back to ITEM_EMPTY.
        if (position < items.size()) {
            Serializable item = items.get(position);
            if (item instanceof StreamData) {
                return ITEM_STREAM_DATA;
            } else if (item instanceof NotificationData) {
                // NotificationData type 0 uses the large layout. Type 1 and any other value use
                // the small one.
                switch (((NotificationData) item).type) {

                    case 0:
                        return ITEM_LARGE_NOTIFICATION;
                    case 1:
                        return ITEM_SMALL_NOTIFICATION;
                    default:
                        return ITEM_SMALL_NOTIFICATION;
                }
            } else if (item instanceof PlaylistsData) {
                return ITEM_PLAYLISTS;
            } else if (item instanceof HeaderData) {
                return ITEM_HEADER;
            } else if (item instanceof PlaylistData) {
                // Only NETWORK and FILE playlists have layouts. Any other source type becomes an
                // empty row.
                switch (((PlaylistData) item).sourceType) {
                    case NETWORK:
                        return ITEM_PLAYLIST;
                    case FILE:
                        return ITEM_LOCAL_PLAYLIST;
                    default:
                        return ITEM_EMPTY;
                }
            } else if (item instanceof BannerData) {
                return ITEM_BANNER;
            } else if (item instanceof SearchBarData) {
                return ITEM_SEARCH_BAR;
            } else if (item instanceof PlaylistHeaderData) {
                return ITEM_PLAYLIST_HEADER;
            } else if (item instanceof ActionButtonData) {
                return ITEM_ACTION_BUTTON;
            } else if (item instanceof BannerAdData) {
                return ITEM_AD;
            } else if (item instanceof VideoData) {
                return ITEM_VIDEO;
            } else if (item instanceof File) {
                return ITEM_FILE;
            } else if (item instanceof FileBackData) {
                return ITEM_FILE_BACK;
            } else {
                return ITEM_EMPTY;
            }
        } else {
            if (loadMoreEnabled && position == items.size()) {
                return ITEM_PLAYLIST_FOOTER;
            } else {
                return ITEM_EMPTY;
            }
        }
    }

    @NonNull
    @Override
    public BaseItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_LARGE_NOTIFICATION:
                return new NotificationItemHolder(prepareHolder(R.layout.item_home_large_notification, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_SMALL_NOTIFICATION:
                return new NotificationItemHolder(prepareHolder(R.layout.item_home_small_notification, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_PLAYLISTS:
                return new HorizontalPlaylistItemHolder(prepareHolder(R.layout.item_home_horizontal_recycler_item, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_PLAYLIST:
                return new PlaylistItemHolder(prepareHolder(R.layout.item_playlist, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_LOCAL_PLAYLIST:
                return new LocalPlaylistHolder(prepareHolder(R.layout.item_local_playlist, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_HEADER:
                return new HeaderItemHolder(prepareHolder(R.layout.item_header, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_BANNER:
                return new BannerHolder(prepareHolder(R.layout.item_banner, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_SEARCH_BAR:
                return new SearchBarHolder(prepareHolder(R.layout.item_search_bar, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_PLAYLIST_HEADER:
                return new PlaylistHeaderHolder(prepareHolder(R.layout.item_list_header, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_PLAYLIST_FOOTER:
                return new PlaylistFooterHolder(prepareHolder(R.layout.item_list_footer, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_STREAM_DATA:
                return new StreamDataHolder(prepareHolder(R.layout.item_stream_data, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_ACTION_BUTTON:
                return new ActionButtonHolder(prepareHolder(R.layout.item_action_button, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_AD:
                // This is the only holder created without the click listener.
                return new AdHolder(prepareHolder(R.layout.item_banner_ad, parent));
            case ITEM_FILE:
                return new FileHolder(prepareHolder(R.layout.item_file, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_VIDEO:
                return new VideoHolder(prepareHolder(R.layout.item_video, parent))
                        .setGeneralClickListener(generalClickListener);
            case ITEM_FILE_BACK:
                return new FileBackHolder(prepareHolder(R.layout.item_file_back, parent))
                        .setGeneralClickListener(generalClickListener);
            default:
                return new EmptyViewHolder(prepareHolder(R.layout.item_empty, parent))
                        .setGeneralClickListener(generalClickListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemHolder baseItemHolder, int position) {
        if (position < items.size()) {
            // StreamDataHolder also receives the current stream, both colours and three drawables
            // so it can highlight the playing stream. Other holders receive only the item.
            if (baseItemHolder instanceof StreamDataHolder) {
                ((StreamDataHolder) baseItemHolder).bind(musicActivity, (StreamData) items.get(position), currentStreamData, highlightedColor, defaultColor, networkDrawable, listDrawable, optionsDrawable);
            } else {
                baseItemHolder.bind(musicActivity, items.get(position));
            }
        } else {
            // The footer position binds playlistFooterData only if the holder there is a
            // PlaylistFooterHolder. Any other holder at that position is left unbound.
            if (loadMoreEnabled && position == items.size()) {
                if (baseItemHolder instanceof PlaylistFooterHolder) {
                    baseItemHolder.bind(musicActivity, playlistFooterData);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer when load-more is on, so 20 items report 21 rows.
        if (loadMoreEnabled) {
            return items.size() + 1;
        } else {
            return items.size();
        }

    }

    private View prepareHolder(int itemRes, ViewGroup parent) {
        // Inflated with the parent so layout params apply, but not attached, because RecyclerView
        // attaches the view itself.
        return LayoutInflater.from(musicActivity).inflate(itemRes, parent, false);
    }

    @Override
    public Filter getFilter() {
        // Built on the first call from the list current at that moment and this adapter, then
        // reused on later calls.
        if (filter == null) {
            filter = new SerializableFilter(this.getItems(), this);
        }
        return filter;
    }
}
