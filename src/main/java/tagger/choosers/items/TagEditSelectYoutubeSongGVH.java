/*
 * Fills the row's image with the song's lowest-quality art through Glide, or with the launcher
 * icon when there is none. Taps on the whole row go to the list's click listener.
 */
package tagger.choosers.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.drarato.genericrv.viewholders.GRViewHolder;
import com.drarato.genericrv.viewholders.GRViewHolderClickEventListener;
import com.seldanix.evreni.abb.R;

import tagger.networking.tutube_net.responses.SearchResponse;

/**
 * Row for a song search result. The song's title and channel title fill the two text views.
 */
public class TagEditSelectYoutubeSongGVH extends GRViewHolder<SearchResponse.Song> {
    private TextView txtAlbum, txtArtist;
    private ImageView imgAlbumArt;

    public TagEditSelectYoutubeSongGVH(@NonNull View itemView, GRViewHolderClickEventListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(SearchResponse.Song song, int position) {
        txtAlbum.setText(song.title);
        txtArtist.setText(song.channelTitle);

        // getWorstQualityArt is called once for the null test and again for the load, so its value
        // decides which branch is taken.
        if (song.getWorstQualityArt() != null) {
            Glide.with(itemView.getContext()).load(song.getWorstQualityArt()).error(R.mipmap.ic_launcher_round).fitCenter().into(imgAlbumArt);
        } else {
            // With no art, the launcher icon is loaded, and the round icon is used if that fails.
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
