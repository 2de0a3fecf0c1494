/*
 * Binds one cover-art image row: its approved, back and front values go into a single text line,
 * and Glide loads the image's thumbnail. Taps on the whole row go to the list's click listener.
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

import tagger.networking.coverartarchive_org.responses.release.art.Art;

public class TagEditSelectCAAImageGVH extends GRViewHolder<Art.Image> {
    private TextView txtInfo;
    private ImageView imgImage;

    public TagEditSelectCAAImageGVH(@NonNull View itemView, GRViewHolderClickEventListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(Art.Image image, int position) {
        // Each value is formatted with %s, so a null value prints as "null".
        txtInfo.setText(String.format("Approved: %s, Back Cover: %s, Front Cover: %s", image.approved, image.back, image.front));

        // When the thumbnail fails to load, the round launcher icon is shown instead.
        Glide.with(itemView.getContext()).load(image.getThumbnail()).error(R.mipmap.ic_launcher_round).fitCenter().into(imgImage);
    }

    @Override
    public void init() {
        imgImage = init(R.id.imgImage);
        txtInfo = init(R.id.txtInfo);
    }

    @Override
    public void assign() {
        assignClickEvent(itemView);
    }
}
