/*
 * Gson model of a cover art reply: a list of images, each with flags and optional thumbnail URLs
 * keyed small, 250, large and 500. getThumbnail reduces each image to one URL for display in a
 * list item.
 */
package tagger.networking.coverartarchive_org.responses.release.art;

import com.drarato.genericrv.items.GRItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Art
{
    public class Thumbnails
    {
        @SerializedName("small")
        public String small = null;

        @SerializedName("250")
        public String small_250 = null;

        @SerializedName("large")
        public String large = null;

        @SerializedName("500")
        public String large_500 = null;
    }

    public class Image implements GRItem
    {
        public boolean approved = false;
        public String image     = null;

        public Thumbnails thumbnails;

        public boolean front = false;
        public boolean back  = false;

        public String getThumbnail()
        {
            // With no thumbnails object, the full-size image URL is returned, and that URL may
            // itself be null.
            if (thumbnails == null) return image;

            // The order of preference is large, then 500, then small, then 250, and then the full
            // image. For example, when only small and 250 are set, small is returned.
            if (thumbnails.large  != null) return thumbnails.large;
            if (thumbnails.large_500 != null) return thumbnails.large_500;
            if (thumbnails.small != null) return thumbnails.small;
            if (thumbnails.small_250 != null) return thumbnails.small_250;

            return image;
        }
    }

    public ArrayList<Image> images;
}
