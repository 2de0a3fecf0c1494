/*
 * A vertical view that shows the current cover image and offers four ways to replace it. Camera
 * and gallery clicks go to the attached TagFragment. The YouTube and web buttons open searchable
 * chooser dialogs, seeded with the title read from a sibling TagEditLayout and filled by network
 * searches. A picked song, or a picked MusicBrainz release followed by one of its Cover Art
 * Archive images, is downloaded as a bitmap with Glide, saved through BitmapUtils and passed to
 * the image cropper, whose result goes back to the host activity rather than to this view. Each
 * chooser stores its running request in an AtomicReference, and its dismiss listener disposes that
 * request.
 */
package tagger.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.utils.Constants;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

import tagger.BitmapUtils;
import tagger.MediaQuery;
import tagger.TagFragment;
import tagger.choosers.BaseChooserFragment;
import tagger.choosers.items.TagEditSelectCAAImageGVH;
import tagger.choosers.items.TagEditSelectMBReleaseGVH;
import tagger.choosers.items.TagEditSelectYoutubeSongGVH;
import tagger.networking.coverartarchive_org.CoverArtArchiveApiClient;
import tagger.networking.coverartarchive_org.responses.release.art.Art;
import tagger.networking.musicbrainz_org.MusicBrainzApiClient;
import tagger.networking.musicbrainz_org.responses.release.search.ReleaseSearchMetadata;
import tagger.networking.musicbrainz_org.responses.release.search.ReleaseSearchRelease;
import tagger.networking.tutube_net.TutubeApiClient;
import tagger.networking.tutube_net.responses.SearchResponse;

public class TagEditCoverArt extends LinearLayout {
    private static final String TAG = "TagEditCoverArt";
    private ImageView imgCoverArt;
    /**
     * Set only by setBitmap and cleared by setDrawable; getCover returns it, so a cover shown as a
     * plain drawable reads back as null.
     */
    private Bitmap currentBitmap;
    /**
     * Stays null until setTagFragment is called, and while it is null the camera and gallery
     * buttons do nothing.
     */
    private TagFragment tagFragment;
    private Button btnCamera;
    private Button btnGallery;
    private Button btnYoutube;
    private Button btnWeb;


    /**
     * Constructor for code-created instances; like the XML constructor below, it runs init so both
     * paths end with the same child views and listeners.
     */
    public TagEditCoverArt(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Used when the view is inflated from XML; attrs is passed to init but init never reads it.
     */
    public TagEditCoverArt(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Returns this so the call can be chained right after construction or lookup.
     */
    public TagEditCoverArt setTagFragment(TagFragment tagFragment) {
        this.tagFragment = tagFragment;
        return this;
    }

    /**
     * Inflates the layout into this LinearLayout, looks up the children, wires the four buttons
     * and sets the online buttons' visibility from Constants. It runs from the constructors, so
     * tagFragment is always still null here, which is why the click handlers check it at click
     * time.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_edit_tag_cover_art, this);

        setOrientation(LinearLayout.VERTICAL);


        imgCoverArt = findViewById(R.id.imgCoverArt);
        btnCamera = findViewById(R.id.btnCamera);
        btnGallery = findViewById(R.id.btnGallery);
        btnYoutube = findViewById(R.id.btnYoutube);
        btnWeb = findViewById(R.id.btnWeb);

        // Inside the anonymous listener and Glide target classes below, `this` means the anonymous
        // object, so this local keeps a handle on the view for getContext calls.
        var art = this;

        btnCamera.setOnClickListener(v -> {
            // Tapping before setTagFragment has run is silently ignored.
            if (tagFragment != null)
                tagFragment.requestCameraPhoto();
        });

        btnGallery.setOnClickListener(v -> {
            if (tagFragment != null)
                tagFragment.requestGalleryPhoto();
        });

        btnYoutube.setOnClickListener(v -> {
            // This assumes the view's grandparent is a LinearLayout that contains a TagEditLayout
            // with id layoutTitle. Any other nesting fails here with a cast error or a null
            // lookup.
            var layoutTitle = (TagEditLayout) ((LinearLayout) this.getParent().getParent()).findViewById(R.id.layoutTitle);
            var title = layoutTitle.getFirstValue();

            // A lambda can only capture effectively final locals, so the current request is held
            // in this mutable box. Each query replaces the stored value, which means dismissing
            // the chooser disposes only the latest request.
            final var disposable = new AtomicReference<Disposable>();

            // With dismiss-on-click turned off, the chooser stays open after a pick until onClick
            // dismisses it itself. It opens in the loading state, and the first search further
            // down clears that state.
            var fragment = new BaseChooserFragment.Builder<SearchResponse.Song>()
                    .setHint("Search in youtube results")
                    .setTitle("Choose cover from youtube")
                    .setItemClass(SearchResponse.Song.class)
                    .setHolderClass(TagEditSelectYoutubeSongGVH.class)
                    .setHolderResourceID(R.layout.item_edit_tag_album)
                    .setDismissOnClick(false)
                    .setLoading(true)
                    .setQueryListener(title, (query, queryDoneListener) -> {
                        disposable.set(TutubeApiClient.search(query, new MediaQuery.ApiResult<SearchResponse>() {
                            @Override
                            public void success(SearchResponse result) {
                                // Even when the result is empty, the empty list is still passed to
                                // onDone after the toast, so the chooser gets an answer either
                                // way.
                                if (result.content.songs.size() <= 0)
                                    Toast.makeText(context, "No result found.", Toast.LENGTH_SHORT).show();
                                queryDoneListener.onDone(result.content.songs);
                            }

                            @Override
                            public void error(int code, String message) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                // The error is both shown as a toast and reported to the chooser
                                // through onError, while the chooser itself stays open.
                                queryDoneListener.onError(message);
                            }
                        }));
                    })
                    .build();

            // Disposing on dismiss stops a search that is still running from calling back into a
            // chooser that has already closed.
            fragment.setDismissListener(() -> {
                if (disposable.get() != null && !disposable.get().isDisposed())
                    disposable.get().dispose();
            });
            // Showing the dialog requires the context to be a FragmentActivity, otherwise the cast
            // fails.
            fragment.show(((FragmentActivity) this.getContext()).getSupportFragmentManager(), "ChooseYoutubeSongFragment");

            fragment.setListener(new BaseChooserFragment.BaseChooserListener<SearchResponse.Song>() {
                @Override
                public void onClick(SearchResponse.Song item) {
                    // The chooser is closed before the download begins. Its dismiss listener only
                    // disposes the search request and has no effect on the Glide load that
                    // follows.
                    fragment.dismiss();

                    var progressDialog = new ProgressDialog(art.getContext());
                    // The dialog cannot be cancelled by the user, so it only goes away through the
                    // dismiss calls in onResourceReady, or when the retry fails too.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();

                    // Loads the song's best-quality artwork first. If that fails, onLoadFailed
                    // retries once with the lowest-quality artwork.
                    Glide.with(art.getContext())
                            .asBitmap()
                            .load(item.getBestQualityArt())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    progressDialog.dismiss();
                                    // The downloaded bitmap is turned into a Uri by BitmapUtils
                                    // and opened in the crop screen. The crop result is delivered
                                    // to the host activity, which must be an Activity for this
                                    // cast to work.
                                    CropImage.activity(
                                            BitmapUtils.getImageUri(art.getContext(), "youtube", resource))
                                            .setGuidelines(CropImageView.Guidelines.ON)
                                            .start((Activity) art.getContext());
                                }

                                // Nothing here holds on to the bitmap after onResourceReady, so
                                // there is nothing to release when the load is cleared.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    // The dialog stays open and only its message changes, so the
                                    // user sees a single dialog through both attempts.
                                    progressDialog.setMessage("Retrying...");
                                    Glide.with(art.getContext())
                                            .asBitmap()
                                            .load(item.getWorstQualityArt())
                                            .into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                    progressDialog.dismiss();
                                                    CropImage.activity(
                                                            BitmapUtils.getImageUri(art.getContext(), "youtube", resource))
                                                            .setGuidelines(CropImageView.Guidelines.ON)
                                                            .start((Activity) art.getContext());
                                                }

                                                @Override
                                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                                }

                                                @Override
                                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                    // When the fallback image also fails, the dialog
                                                    // closes and no message is shown.
                                                    progressDialog.dismiss();
                                                }
                                            });
                                }
                            });

                }

                @Override
                public boolean filter(String query, SearchResponse.Song item) {
                    // Every song is kept. The list shown comes straight from the search for the
                    // query, not from filtering on this device.
                    return true;
                }
            });

            // This initial search uses the title field as its query, and its result takes the
            // place of the chooser's loading state. On error the chooser is dismissed, which also
            // triggers the dismiss listener above.
            disposable.set(TutubeApiClient.search(title, new MediaQuery.ApiResult<SearchResponse>() {
                @Override
                public void success(SearchResponse result) {
                    if (result.content.songs.size() <= 0)
                        Toast.makeText(context, "No result found.", Toast.LENGTH_SHORT).show();

                    fragment.setItems(result.content.songs);
                    fragment.setLoading(false);
                }

                @Override
                public void error(int code, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    fragment.dismiss();
                }
            }));
        });

        // Works in two steps: search MusicBrainz releases for the title, then, for the chosen
        // release, list its Cover Art Archive images in a second chooser.
        btnWeb.setOnClickListener(v -> {
            var layoutTitle = (TagEditLayout) ((LinearLayout) this.getParent().getParent()).findViewById(R.id.layoutTitle);
            var title = layoutTitle.getFirstValue();

            final var disposable = new AtomicReference<Disposable>();

            var fragment = new BaseChooserFragment.Builder<ReleaseSearchRelease>()
                    .setHint("Search in web results")
                    .setTitle("Choose release from web")
                    .setItemClass(ReleaseSearchRelease.class)
                    .setHolderClass(TagEditSelectMBReleaseGVH.class)
                    .setHolderResourceID(R.layout.item_edit_tag_select_release)
                    .setDismissOnClick(false)
                    .setLoading(true)
                    .setQueryListener(title, (query, queryDoneListener) -> {
                        // The query is scoped to the recording field. For example, a query of
                        // Yesterday is sent as recording:Yesterday.
                        disposable.set(MusicBrainzApiClient.searchRelease(
                                String.format("recording:%s", query),
                                new MediaQuery.ApiResult<ReleaseSearchMetadata>() {
                                    @Override
                                    public void success(ReleaseSearchMetadata result) {
                                        if (result.releases.size() <= 0)
                                            Toast.makeText(context, "No release found.", Toast.LENGTH_SHORT).show();

                                        queryDoneListener.onDone(result.releases);
                                    }

                                    @Override
                                    public void error(int code, String message) {
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                                        queryDoneListener.onError(message);
                                    }
                                }));
                    })
                    .build();
            fragment.setListener(new BaseChooserFragment.BaseChooserListener<ReleaseSearchRelease>() {
                @Override
                public boolean filter(String query, ReleaseSearchRelease item) {
                    // Keeps a release whose upper-cased title or artist name contains the query
                    // exactly as given. For example, the title Abbey Road becomes ABBEY ROAD,
                    // which contains ROAD.
                    return (item.title != null && item.title.toUpperCase().contains(query)) ||
                            (item.artistName != null && item.artistName.toUpperCase().contains(query));
                }

                @Override
                public void onClick(ReleaseSearchRelease item) {
                    // Has its own holder, separate from the release search's, so closing the image
                    // chooser cancels only the image lookup.
                    var imageDisposable = new AtomicReference<Disposable>();

                    // Shows the images in two staggered vertical columns, which allows for images
                    // of different heights.
                    var layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

                    // Filtering is turned off because the chooser only displays the images of one
                    // release. Unlike the release chooser, it is built without a query listener.
                    var imageFragment = new BaseChooserFragment.Builder<Art.Image>()
                            .setHint("Search in web results")
                            .setTitle("Choose cover from web")
                            .setItemClass(Art.Image.class)
                            .setFilterable(false)
                            .setLoading(true)
                            .setLayoutManager(layoutManager)
                            .setHolderClass(TagEditSelectCAAImageGVH.class)
                            .setHolderResourceID(R.layout.item_edit_tag_select_image)
                            .build();
                    imageFragment.setListener(new BaseChooserFragment.BaseChooserListener<Art.Image>() {
                        @Override
                        public boolean filter(String query, Art.Image item) {
                            return true;
                        }

                        @Override
                        public void onClick(Art.Image item) {
                            // Closes both choosers so the user goes straight from picking an image
                            // to the crop screen.
                            imageFragment.dismiss();
                            fragment.dismiss();

                            var progressDialog = new ProgressDialog(art.getContext());
                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();

                            // Unlike the YouTube path, there is no smaller fallback here. A failed
                            // load just closes the dialog.
                            Glide.with(art.getContext())
                                    .asBitmap()
                                    .load(item.image)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            progressDialog.dismiss();
                                            CropImage.activity(
                                                    BitmapUtils.getImageUri(art.getContext(), "covertartarchive", resource))
                                                    .setGuidelines(CropImageView.Guidelines.ON)
                                                    .start((Activity) art.getContext());
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            progressDialog.dismiss();
                                        }
                                    });
                        }
                    });
                    // Disposes the Cover Art Archive request if this chooser is closed before the
                    // request returns.
                    imageFragment.setDismissListener(() -> {
                        if (imageDisposable.get() != null && !imageDisposable.get().isDisposed())
                            imageDisposable.get().dispose();
                    });
                    imageFragment.show(((FragmentActivity) art.getContext()).getSupportFragmentManager(), "ChooseImageFragment");

                    // Looks up the images by the release's id. The call is made after show, so the
                    // chooser is already on screen in its loading state when the result comes in.
                    imageDisposable.set(CoverArtArchiveApiClient.release(item.id, new MediaQuery.ApiResult<Art>() {
                        @Override
                        public void success(Art result) {
                            if (result.images.size() <= 0)
                                Toast.makeText(context, "No image found.", Toast.LENGTH_SHORT).show();

                            imageFragment.setItems(result.images);
                            imageFragment.setLoading(false);
                        }

                        @Override
                        public void error(int code, String message) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            // When the lookup fails, the image chooser closes, but the release
                            // chooser underneath stays open so the user can pick another release.
                            imageFragment.dismiss();
                        }
                    }));
                }
            });
            // The dismiss listener is attached before show, the same order the YouTube flow uses.
            fragment.setDismissListener(() -> {
                if (disposable.get() != null && !disposable.get().isDisposed())
                    disposable.get().dispose();
            });
            fragment.show(((FragmentActivity) this.getContext()).getSupportFragmentManager(), "ChooseReleaseFragment");

            // This search is the same recording-scoped query used for later searches, but run on
            // the title field's value. Its result replaces the chooser's loading state, and on
            // error the chooser is dismissed.
            disposable.set(MusicBrainzApiClient.searchRelease(String.format("recording:%s", title), new MediaQuery.ApiResult<ReleaseSearchMetadata>() {
                @Override
                public void success(ReleaseSearchMetadata result) {
                    if (result.releases.size() <= 0)
                        Toast.makeText(context, "No release found.", Toast.LENGTH_SHORT).show();
                    fragment.setItems(result.releases);
                    fragment.setLoading(false);
                }

                @Override
                public void error(int code, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    fragment.dismiss();
                }
            }));
        });

        // Online cover search is only offered in mode 2
        if (Constants.getInstance() != null && Constants.getInstance().mode == 2) {
            btnWeb.setVisibility(VISIBLE);
            btnYoutube.setVisibility(VISIBLE);
        } else {
            // If Constants has no instance, the else branch runs as well, so both online buttons
            // are hidden.
            btnWeb.setVisibility(GONE);
            btnYoutube.setVisibility(GONE);
        }
    }

    /**
     * The bitmap is stored so that getCover can return it. The image view is then updated to show
     * it.
     */
    public void setBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        imgCoverArt.setImageBitmap(bitmap);
    }

    /**
     * Clears the stored bitmap, so getCover returns null while a drawable is shown.
     */
    public void setDrawable(Drawable drawable) {
        currentBitmap = null;
        imgCoverArt.setImageDrawable(drawable);
    }

    public Bitmap getCover() {
        return currentBitmap;
    }

    public void reset() {
        // Changes only the displayed image. currentBitmap is left untouched, so getCover still
        // returns whatever setBitmap or setDrawable last left there.
        imgCoverArt.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_note_black_24dp));
    }

    /**
     * A callback for passing on a chosen bitmap. No code in this view calls it.
     */
    public interface ImageSelectListener {
        void onBitmapSelected(Bitmap bitmap);
    }
}
