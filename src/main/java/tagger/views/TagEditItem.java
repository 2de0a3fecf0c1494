/*
 * Builds one editable tag row: a text field with a remove button and a pick button. The
 * constructor flags set up the row once, in init. They decide whether the field takes signed
 * integers, whether the pick button opens a local-library chooser, and whether the remove button
 * detaches the row from its parent. The chooser is picked at click time by comparing the field's
 * hint with the album, genre and artist hint strings, and a pick writes the chosen name into the
 * field.
 */
package tagger.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.seldanix.evreni.abb.R;

import tagger.MediaQuery;
import tagger.choosers.BaseChooserFragment;
import tagger.choosers.items.TagEditLocalAlbumGVH;
import tagger.choosers.items.TagEditLocalArtistGVH;
import tagger.choosers.items.TagEditLocalGenreGVH;

public class TagEditItem extends LinearLayout {

    private ImageView btnRemove;
    private ImageView btnSelect;
    EditText etxtValue;

    /**
     * Copied from the constructor arguments and read only by init, so changing them afterwards
     * does not alter the views.
     */
    private String hint;
    private String defaultValue;
    private boolean isRemovable = false;
    private boolean isSelectable = false;
    private boolean isInteger = false;

    /**
     * Used when rows are created in code; the fields are assigned before init because init reads
     * them to wire the buttons and input type.
     */
    public TagEditItem(Context context, String hint, String value, boolean isRemovable, boolean isSelectable, boolean isInteger) {
        super(context);

        this.hint = hint;
        this.defaultValue = value;
        this.isRemovable = isRemovable;
        this.isSelectable = isSelectable;
        this.isInteger = isInteger;

        init(context, null);
    }

    /**
     * Used for XML inflation: the row gets an empty hint and value and is removable, while
     * selection and integer input stay off because those fields keep their false defaults.
     */
    public TagEditItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        hint = "";
        defaultValue = "";
        isRemovable = true;

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates the row layout with this view as root, so the lookups below find this row's own
        // children.
        inflate(context, R.layout.view_edit_tag_item, this);

        btnRemove = findViewById(R.id.btnRemove);
        etxtValue = findViewById(R.id.etxtValue);
        btnSelect = findViewById(R.id.btnSelect);

        if (isInteger) {
            // The signed flag lets the keyboard accept a minus sign, so negative numbers can be
            // typed.
            etxtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        if (isSelectable) {
            TagEditItem item = this;
            btnSelect.setOnClickListener(v -> {
                // The hint is read on click, not when the listener is set, so it sees the hint
                // assigned further down; a hint matching none of the three strings makes the click
                // do nothing. Each branch casts the context to FragmentActivity, so the row must
                // be created with such a context or the click throws ClassCastException.
                if (item.etxtValue.getHint().toString().equalsIgnoreCase(context.getString(R.string.tag_edit_album_hint))) {
                    (new BaseChooserFragment.Builder<MediaQuery.AlbumModel>())
                            .setHint("Search in local albums")
                            .setTitle("Choose from local albums")
                            .setItems(MediaQuery.Albums(context))
                            .setItemClass(MediaQuery.AlbumModel.class)
                            .setHolderClass(TagEditLocalAlbumGVH.class)
                            .setHolderResourceID(R.layout.item_edit_tag_album)
                            .setListener(new BaseChooserFragment.BaseChooserListener<MediaQuery.AlbumModel>() {
                                @Override
                                public boolean filter(String query, MediaQuery.AlbumModel model) {
                                    // Matches when the upper-cased album name or artist contains
                                    // the query exactly as passed in; a null field never matches.
                                    return (model.name != null && model.name.toUpperCase().contains(query))
                                            || (model.artist != null && model.artist.toUpperCase().contains(query));
                                }

                                @Override
                                public void onClick(MediaQuery.AlbumModel model) {
                                    // Replaces whatever the field held with the picked album's
                                    // name.
                                    item.etxtValue.setText(model.name);
                                }
                            })
                            .build()
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "BaseChooserFragment");
                } else if (item.etxtValue.getHint().toString().equalsIgnoreCase(context.getString(R.string.tag_edit_genre_hint))) {
                    (new BaseChooserFragment.Builder<MediaQuery.GenreModel>())
                            .setHint("Search in local genres")
                            .setTitle("Choose from local genres")
                            .setItems(MediaQuery.Genres(context))
                            .setItemClass(MediaQuery.GenreModel.class)
                            .setHolderClass(TagEditLocalGenreGVH.class)
                            .setHolderResourceID(R.layout.item_edit_tag_genre)
                            .setListener(new BaseChooserFragment.BaseChooserListener<MediaQuery.GenreModel>() {
                                @Override
                                public boolean filter(String query, MediaQuery.GenreModel model) {
                                    // Same test as for albums, on the genre name alone.
                                    return (model.name != null && model.name.toUpperCase().contains(query));
                                }

                                @Override
                                public void onClick(MediaQuery.GenreModel model) {
                                    item.etxtValue.setText(model.name);
                                }
                            })
                            .build()
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "BaseChooserFragment");
                } else if (item.etxtValue.getHint().toString().equalsIgnoreCase(context.getString(R.string.tag_edit_artist_hint))) {
                    (new BaseChooserFragment.Builder<MediaQuery.ArtistModel>())
                            .setHint("Search in local artists")
                            .setTitle("Choose from local artist")
                            .setItems(MediaQuery.Artists(context))
                            .setItemClass(MediaQuery.ArtistModel.class)
                            .setHolderClass(TagEditLocalArtistGVH.class)
                            .setHolderResourceID(R.layout.item_edit_tag_artist)
                            .setListener(new BaseChooserFragment.BaseChooserListener<MediaQuery.ArtistModel>() {
                                @Override
                                public boolean filter(String query, MediaQuery.ArtistModel model) {
                                    return (model.name != null && model.name.toUpperCase().contains(query));
                                }

                                @Override
                                public void onClick(MediaQuery.ArtistModel model) {
                                    item.etxtValue.setText(model.name);
                                }
                            })
                            .build()
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "BaseChooserFragment");
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the button still takes its space in the layout.
            btnSelect.setVisibility(View.INVISIBLE);
        }

        etxtValue.setHint(hint);
        etxtValue.setText(defaultValue);

        if (isRemovable) {
            // The parent is cast to LinearLayout, so the row must sit directly inside one; once
            // removed, its value no longer appears when that container is read.
            btnRemove.setOnClickListener(v -> ((LinearLayout) getParent()).removeView(this));
        } else {
            btnRemove.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the live text, so it reflects typing and chooser picks made after construction.
     */
    public String getValue() {
        return etxtValue.getText().toString();
    }
}
