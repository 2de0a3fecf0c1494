/*
 * Shows one java.io.File in a list row, with its name as the title and an icon and subtitle chosen
 * by its kind. The row and the imgAction button both report to the GeneralClickListener with the
 * File and the tapped view, so the listener tells the targets apart by that view. isAudio and
 * isVideo are static and can be used without a holder.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.GlideApp;

import java.io.File;

public class FileHolder extends BaseItemHolder<File> {

    @BindView(R.id.root)
    public RelativeLayout root;

    @BindView(R.id.imgThumbnail)
    public ImageView imgThumbnail;

    @BindView(R.id.txtTitle)
    public TextView txtTitle;

    @BindView(R.id.txtSubtitle)
    public TextView txtSubtitle;

    @BindView(R.id.imgAction)
    public ImageView imgAction;

    public FileHolder(@NonNull View itemView) {
        super(itemView);
        // Must run before bind(), which uses every bound field.
        ButterKnife.bind(this,itemView);
    }

    /**
     * Directories get the folder icon and no subtitle. Names ending .mp3 or .m4a, or .mp4, .3gp or
     * .webm, get an icon and a subtitle, matched case-insensitively; other files get neither.
     */
    @Override
    public void bind(MusicActivity activity, File data) {
        txtTitle.setText(data.getName());
        if(data.isDirectory()){
            // override(160, 80) asks Glide for a 160 by 80 pixel image regardless of the
            // ImageView's size.
            GlideApp.with(activity)
                    .load(R.drawable.ic_folder_white)
                    .override(160, 80)
                    .thumbnail(0.1f)
                    .error(R.drawable.dummy_thumbnail)
                    .into(imgThumbnail);
            txtSubtitle.setVisibility(View.GONE);
        }
        else if(data.isFile()){
            // The audio check runs first; the two extension lists share no suffix, so with the
            // current lists the order decides nothing.
            if(isAudio(data)){
                GlideApp.with(activity)
                        .load(R.drawable.ic_music)
                        .override(160, 80)
                        .thumbnail(0.1f)
                        .error(R.drawable.dummy_thumbnail)
                        .into(imgThumbnail);
                txtSubtitle.setText(R.string.audio);
                txtSubtitle.setVisibility(View.VISIBLE);
            }
            else
            if(isVideo(data)) {
                GlideApp.with(activity)
                        .load(R.drawable.ic_video)
                        .override(160, 80)
                        .thumbnail(0.1f)
                        .error(R.drawable.dummy_thumbnail)
                        .into(imgThumbnail);
                txtSubtitle.setText(R.string.video);
                txtSubtitle.setVisibility(View.VISIBLE);

            }
            else {
                // Clearing the target drops any request or image left from an earlier bind of this
                // recycled holder, so an unrecognised file shows no stale icon.
                GlideApp.with(activity).clear(imgThumbnail);
                txtSubtitle.setVisibility(View.GONE);
            }
        }
        itemView.setOnClickListener(v->{
            getGeneralClickListener().onClick(data, itemView);
        });
        imgAction.setOnClickListener(v->{
            getGeneralClickListener().onClick(data, imgAction);
        });
    }

    public static boolean isAudio(File file) {
        // The whole name is lower-cased first, so for example Song.MP3 becomes song.mp3 and
        // matches; a name that is exactly .mp3 also matches.
        String name = file.getName().toLowerCase();
        return name.endsWith(".mp3") || name.endsWith(".m4a");
    }

    public static boolean isVideo(File file) {
        String name = file.getName().toLowerCase();
        // Only the final suffix counts: clip.mp4.txt is not video, while a.webm is.
        return name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".webm");
    }
}
