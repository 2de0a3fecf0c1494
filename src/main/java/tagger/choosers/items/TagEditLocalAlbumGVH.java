/*
 * Binds a local album row: the album name, an "Artist: " line, and cover art loaded with Glide.
 * Art is requested from the media store album-art URI built from the album id only when album.art
 * is non-null; otherwise the launcher icon is shown. Taps anywhere on the row go to the list's
 * click listener.
 */
package tagger.choosers.items;

import android.content.ContentUris;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.drarato.genericrv.viewholders.GRViewHolder;
import com.drarato.genericrv.viewholders.GRViewHolderClickEventListener;
import com.seldanix.evreni.abb.R;

import tagger.MediaQuery;

public class TagEditLocalAlbumGVH extends GRViewHolder<MediaQuery.AlbumModel> {
    private TextView txtAlbum, txtArtist;
    private ImageView imgAlbumArt;

    public TagEditLocalAlbumGVH(@NonNull View itemView, GRViewHolderClickEventListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(MediaQuery.AlbumModel album, int position) {
        txtAlbum.setText(album.name);
        // For example, an artist value of "X" displays as "Artist: X".
        txtArtist.setText(String.format("Artist: %s", album.artist));

        if (album.art != null) {
            Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album.id);
            Glide.with(itemView.getContext()).load(albumArtUri).error(R.mipmap.ic_launcher_round).fitCenter().into(imgAlbumArt);
        } else {
            // The error drawable is used if even the fallback icon fails to load.
            Glide.with(itemView.getContext()).load(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher_round).fitCenter().into(imgAlbumArt);
        }
    }

    @Override
    public void init() {
        imgAlbumArt = init(R.id.imgAlbumArt);
        txtAlbum = init(R.id.txtAlbum);
        txtArtist = init(R.id.txtArtist);
    }

    @Override
    public void assign() {
        assignClickEvent(itemView);
    }
}
