/*
 * Lists the user's playlists in a single-column list with dividers, using data from
 * PlaylistLoader. A tap or a long press on a playlist passes it to the listener and dismisses the
 * dialog. When there are no playlists, an error notification is posted through PM and dismiss is
 * called. Views and the adapter are rebuilt on every show().
 */
package com.seldanix.evreni.abb.ui.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.loaders.PlaylistLoader;
import com.seldanix.evreni.abb.backend.models.PlaylistData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPlaylistDialog extends BaseDialog {

    private String title;

    private SelectPlaylistListener selectPlaylistListener;
    private MusicActivity activity;
    private GeneralAdapter playlistAdapter;
    private ArrayList<PlaylistData> playlistArrayList;

    private ImageView btnCancel;
    private TextView txtTitle;
    private RecyclerView recyclerView;

    public SelectPlaylistDialog(@NonNull MusicActivity activity, SelectPlaylistListener selectPlaylistListener) {
        super(activity);
        this.activity = activity;
        this.selectPlaylistListener = selectPlaylistListener;
    }

    public SelectPlaylistDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    void onDialogCreated() {
        playlistArrayList = new ArrayList<>();
        btnCancel = findViewById(R.id.btnCancel);
        txtTitle = findViewById(R.id.txtTitle);
        recyclerView = findViewById(R.id.RecyclerView);


        txtTitle.setText(title);


        btnCancel.setOnClickListener(view -> dismiss());
        playlistAdapter = new GeneralAdapter(activity);
        // Load-more is off because the whole playlist list is added in one call.
        playlistAdapter.setLoadMoreEnabled(false);
        playlistAdapter.setGeneralClickListener(new GeneralAdapter.GeneralClickListener() {
            @Override
            public void onClick(Serializable serializable, View view) {
                // A click on an item that is not a PlaylistData is ignored, and the dialog stays
                // open.
                if (serializable instanceof PlaylistData) {
                    selectPlaylistListener.onPlaylistSelected((PlaylistData) serializable);
                    dismiss();
                }
            }

            @Override
            public void onHeld(Serializable serializable, View view) {
                // A long press is handled exactly like a tap.
                onClick(serializable, view);
            }
        });

        // A GridLayoutManager with a span of 1 lays items out as a plain vertical list. It extends
        // LinearLayoutManager, which is why the cast on the next statement works and gives the
        // divider a vertical orientation.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        dividerItemDecoration.setDrawable(activity.getResources().getDrawable(R.drawable.divider_recycler_view_light));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(playlistAdapter);


        // The condition below is true only for an empty list, since size() cannot be negative.
        List<PlaylistData> playlists = PlaylistLoader.getPlaylists(activity);
        if (playlists.size() <= 0) {
            PM.notification(R.drawable.ic_add_error, activity.getString(R.string.you_dont_have_playlist), false);
            dismiss();
        }

        // This cast succeeds only when getPlaylists returns an actual ArrayList. Any other List
        // type throws a ClassCastException, which BaseDialog.show() catches.
        playlistAdapter.addPlaylists((ArrayList<PlaylistData>) playlists);
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_select_playlist;
    }

    public interface SelectPlaylistListener {
        void onPlaylistSelected(PlaylistData playlistData);
    }
}
