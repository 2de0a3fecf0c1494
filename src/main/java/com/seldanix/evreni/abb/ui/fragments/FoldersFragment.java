/*
 * State lives in currentDir and in the mode flags read from the arguments in onCreate. loadData
 * lists currentDir into a GeneralAdapter. Each row click either moves currentDir through open,
 * which rebuilds the adapter and reloads, or ends in select or play. select writes the path under
 * the key the settings screen reads, then leaves the screen. Search filters the current adapter,
 * and opening a folder closes the search first.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.loaders.SongLoader;
import com.seldanix.evreni.abb.backend.loaders.VideoLoader;
import com.seldanix.evreni.abb.backend.models.FileBackData;
import com.seldanix.evreni.abb.backend.models.SourceData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.models.VideoData;
import com.seldanix.evreni.abb.backend.player.playqueue.SinglePlayQueue;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.GeneralAdapter;
import com.seldanix.evreni.abb.ui.holders.FileHolder;
import com.seldanix.evreni.abb.utils.Constants;
import com.seldanix.evreni.abb.utils.NavigationHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Browses the folders of the external storage. In browse mode it lists folders and music and
 * video files: a folder opens, music plays in the background player and a video on the main
 * player. In select mode it lists folders only, and "select" stores a folder as the music or the
 * video download folder.
 */
public class FoldersFragment extends BaseSearchListFragment {

    /**
     * Argument keys written by newInstance(boolean, boolean) and read in onCreate.
     */
    private static final String ARG_SELECT = "ARG_SELECT";
    private static final String ARG_AUDIO = "ARG_AUDIO";

    /**
     * These defaults apply when there are no arguments, as with newInstance(): browse mode and the
     * music folder.
     */
    private boolean selectMode = false;
    private boolean audioFolder = true;
    /**
     * Set once in onCreate. At this folder no up row is shown.
     */
    private File root;
    /**
     * Changed only by open and kept when the view is rebuilt from the back stack, so returning
     * shows the last folder browsed. onCreate resets it when the fragment itself is created again.
     */
    private File currentDir;
    /**
     * Replaced each time a folder is opened, so recyclerView must be pointed at the new instance.
     */
    private GeneralAdapter generalAdapter;

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    /**
     * @param selectMode  select a folder instead of browsing files
     * @param audioFolder the selected folder becomes the music download folder; otherwise the
     *                    video download folder
     */
    public static FoldersFragment newInstance(boolean selectMode, boolean audioFolder) {
        FoldersFragment fragment = new FoldersFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SELECT, selectMode);
        args.putBoolean(ARG_AUDIO, audioFolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_search_results;
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.FOLDERS;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance() sets no arguments, so the field defaults stay.
        if (getArguments() != null) {
            selectMode = getArguments().getBoolean(ARG_SELECT);
            audioFolder = getArguments().getBoolean(ARG_AUDIO);
        }
        root = Environment.getExternalStorageDirectory();
        currentDir = root;
        // Select mode starts in the folder chosen so far, when it exists.
        if (selectMode) {
            // The stored path for the chosen kind, or its default constant when none is stored.
            File chosen = new File(audioFolder
                    ? PreferenceManager.getDefaultSharedPreferences(getContext()).getString("PREFS_DOWNLOAD_AUDIO_DIR", Constants.DEFAULT_AUDIO_DIR)
                    : PreferenceManager.getDefaultSharedPreferences(getContext()).getString("PREFS_DOWNLOAD_VIDEO_DIR", Constants.DEFAULT_VIDEO_DIR));
            // A stored path that no longer exists, or that names a file, leaves the browser at the
            // storage root.
            if (chosen.isDirectory()) {
                currentDir = chosen;
            }
        }
    }

    @Override
    protected void onSearch(String query) {
        // Filters only the current folder's adapter. Android's Filter delivers its results
        // asynchronously.
        generalAdapter.getFilter().filter(query);
    }

    @Override
    protected void initAdapter() {
        generalAdapter = new GeneralAdapter(getMusicActivity());
        generalAdapter.setGeneralClickListener(new GeneralAdapter.GeneralClickListener() {
            @Override
            public void onClick(Serializable data, View view) {
                // getParentFile is not null here, because loadData adds this row only when
                // currentDir has a parent.
                if (data instanceof FileBackData) {
                    open(currentDir.getParentFile());
                } else if (data instanceof File) {
                    File file = (File) data;
                    if (file.isDirectory()) {
                        // In select mode, a folder row's action icon picks that folder and a tap
                        // elsewhere on the row opens it. In browse mode every tap on a folder
                        // opens it.
                        if (selectMode && view.getId() == R.id.imgAction) {
                            select(file);
                        } else {
                            open(file);
                        }
                    } else {
                        // list() admits plain files only in browse mode, so this branch is reached
                        // only there.
                        play(file);
                    }
                }
            }

            @Override
            public void onHeld(Serializable data, View view) {

            }
        });
    }

    @Override
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter already exists because onViewCreated runs initAdapter before this.
        recyclerView.setAdapter(generalAdapter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        txtInfo.setText(R.string.folders);
        if (selectMode) {
            btnAction.setText(R.string.select_this_folder);
            // Stores the folder being viewed, not a row picked from the list.
            btnAction.setOnClickListener(v -> select(currentDir));
        } else {
            btnAction.setVisibility(View.GONE);
        }
    }

    /**
     * Lists currentDir: an "up" row unless it is the storage root (or has no parent), then folders
     * and, in browse mode, music and video files.
     */
    @Override
    protected void loadData() {
        txtSubInfo.setText(currentDir.getAbsolutePath());
        // At the storage root there is no up row. In a direct subfolder of it, the up row leads
        // back to the root.
        if (!currentDir.equals(root) && currentDir.getParentFile() != null) {
            generalAdapter.addItem(new FileBackData());
        }
        generalAdapter.addFiles(list(currentDir));
        // The up row counts as an item, so a subfolder with nothing listable still shows its up
        // row rather than the empty message. Only the root, or a folder without a parent, can end
        // up empty.
        if (generalAdapter.getItems().size() > 0) {
            setLoading(false);
        } else {
            setInfo(R.drawable.ic_folder_white, getString(R.string.empty));
        }
    }

    /**
     * Each folder gets a new adapter, so a filter never mixes the rows of two folders.
     */
    private void open(File dir) {
        // Closing the search first empties the query on the old adapter, so the search box never
        // shows text that was not applied to the new folder.
        if (isSearchBarOpened()) {
            closeSearchBar();
        }
        // currentDir must change before initAdapter and loadData, because loadData reads it to
        // build the rows and the subtitle.
        currentDir = dir;
        initAdapter();
        recyclerView.setAdapter(generalAdapter);
        loadData();
    }

    private ArrayList<File> list(File dir) {
        ArrayList<File> entries = new ArrayList<>();
        // listFiles returns null for an unreadable path or one that is not a directory, which
        // leaves the list empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Names starting with a dot are skipped in both modes.
                if (file.getName().startsWith(".")) continue;
                // In select mode only folders pass. In browse mode, music and video files pass as
                // well.
                if (file.isDirectory() || (!selectMode && (FileHolder.isAudio(file) || FileHolder.isVideo(file)))) {
                    entries.add(file);
                }
            }
        }
        // Folders first, then by name.
        Collections.sort(entries, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        // A folder named "b" sorts before a file "A.mp3", and "alpha" sorts before "Beta" because
        // case is ignored.
        return entries;
    }

    private void select(File dir) {
        // apply saves in the background and does not report failure. The key matches the one
        // ConfigFragment reads, so the settings screen shows this path.
        PreferenceManager.getDefaultSharedPreferences(getMusicActivity().getApplicationContext()).edit()
                .putString(audioFolder ? "PREFS_DOWNLOAD_AUDIO_DIR" : "PREFS_DOWNLOAD_VIDEO_DIR", dir.getAbsolutePath())
                .apply();
        PM.notification(R.drawable.ic_added, getString(R.string.folder_selected), true);
        // Leaves this screen as soon as the choice is stored.
        getMusicActivity().onBackPressed();
    }

    /**
     * Files are played through their media library rows, as the library screens play them.
     */
    private void play(File file) {
        // Music is looked up by path through SongLoader. A null result means there is no library
        // row, and control falls through to the message at the end.
        if (FileHolder.isAudio(file)) {
            StreamData song = SongLoader.getSongFromPath(file.getAbsolutePath(), getMusicActivity());
            if (song != null) {
                NavigationHelper.enqueueOnBackgroundPlayer(getActivity(), new SinglePlayQueue(song), true);
                return;
            }
        } else {
            // Videos are matched by scanning the whole video list for an equal absolute path.
            for (VideoData videoData : VideoLoader.getAllVideos(getMusicActivity())) {
                if (file.getAbsolutePath().equals(videoData.getData())) {
                    // Builds a single-item queue whose only video source is the file's own path.
                    NavigationHelper.playOnMainPlayer(getActivity(), new SinglePlayQueue(new StreamData(videoData.getId(), videoData.getTitle(), getString(R.string.video), videoData.getData())
                            .addVideoSource(new SourceData().setTitle("video").setSource(videoData.getData()))));
                    return;
                }
            }
        }
        // Reached from either branch when no library row matches the file.
        PM.notification(R.drawable.ic_add_error, getString(R.string.file_not_in_library), false);
    }
}
