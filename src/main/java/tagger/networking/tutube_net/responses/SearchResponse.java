/*
 * Gson model of a tutube search reply: a success flag and a content object holding songs. Each
 * song has an ID, a title, a channel title and two art URLs.
 */
package tagger.networking.tutube_net.responses;

import com.drarato.genericrv.items.GRItem;

import java.util.ArrayList;

public class SearchResponse
{
    public boolean success;

    public class Song implements GRItem
    {
        public String id;
        public String title;
        public String channelTitle;

        public String artLow;
        public String artHigh;

        /**
         * Prefers artLow and falls back to artHigh. getBestQualityArt uses the reverse order, and
         * both return null when neither URL is set.
         */
        public String getWorstQualityArt()
        {
            if (artLow != null) return artLow;
            if (artHigh != null) return artHigh;

            return null;
        }

        public String getBestQualityArt()
        {
            if (artHigh != null) return artHigh;
            if (artLow != null) return artLow;

            return null;
        }
    }

    public class Content
    {
        public ArrayList<Song> songs;
    }
    public Content content;
}
