/*
 * Binds a local artist row to its name and sends taps on the whole row to the list's click
 * listener.
 */
package tagger.choosers.items;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarato.genericrv.viewholders.GRViewHolder;
import com.drarato.genericrv.viewholders.GRViewHolderClickEventListener;
import com.seldanix.evreni.abb.R;

import tagger.MediaQuery;

public class TagEditLocalArtistGVH extends GRViewHolder<MediaQuery.ArtistModel> {
    private TextView txtName;

    public TagEditLocalArtistGVH(@NonNull View itemView, GRViewHolderClickEventListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(MediaQuery.ArtistModel artist, int position) {
        txtName.setText(artist.name);
    }

    @Override
    public void init() {
        txtName = init(R.id.txtName);
    }

    @Override
    public void assign() {
        assignClickEvent(itemView);
    }
}
