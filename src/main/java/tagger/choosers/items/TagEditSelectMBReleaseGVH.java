/*
 * Binds a release search result row to three text views holding its title, artist name and status,
 * with no image. Taps on the whole row go to the list's click listener.
 */
package tagger.choosers.items;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarato.genericrv.viewholders.GRViewHolder;
import com.drarato.genericrv.viewholders.GRViewHolderClickEventListener;
import com.seldanix.evreni.abb.R;

import tagger.networking.musicbrainz_org.responses.release.search.ReleaseSearchRelease;

public class TagEditSelectMBReleaseGVH extends GRViewHolder<ReleaseSearchRelease> {
    private TextView txtTitle, txtArtist, txtStatus;

    public TagEditSelectMBReleaseGVH(@NonNull View itemView, GRViewHolderClickEventListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(ReleaseSearchRelease release, int position) {
        txtTitle.setText(release.title);
        txtArtist.setText(release.artistName);
        txtStatus.setText(release.status);
    }

    @Override
    public void init() {
        txtTitle = init(R.id.txtTitle);
        txtArtist = init(R.id.txtArtist);
        txtStatus = init(R.id.txtStatus);

    }

    @Override
    public void assign() {
        assignClickEvent(itemView);
    }
}
