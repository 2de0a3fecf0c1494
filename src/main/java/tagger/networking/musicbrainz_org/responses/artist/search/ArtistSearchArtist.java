/*
 * Simple XML mapping of one artist entry in a search reply. Fields absent from the XML keep their
 * defaults, which are "[unknown]" for id and name and empty text for both country fields.
 */
package tagger.networking.musicbrainz_org.responses.artist.search;

import com.drarato.genericrv.items.GRItem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "artist", strict = false)
public class ArtistSearchArtist implements GRItem
{
    @Attribute(name = "id", required = false)
    public String id = "[unknown]";

    @Element(name = "name", required = false)
    public String name = "[unknown]";

    @Element(name = "country", required = false)
    public String countryCode = "";

    /**
     * This reads the name nested inside the area element, so it is separate from the artist's own
     * top-level name.
     */
    @Element(name = "name", required = false)
    @Path("area")
    public String country = "";
}
