/*
 * Simple XML mapping of one release entry in a search reply. Missing id, title, status or artist
 * name each stay "[unknown]".
 */
package tagger.networking.musicbrainz_org.responses.release.search;

import com.drarato.genericrv.items.GRItem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "release", strict = false)
public class ReleaseSearchRelease implements GRItem
{
    @Attribute(name = "id", required = false)
    public String id = "[unknown]";

    @Element(name = "title", required = false)
    public String title = "[unknown]";

    @Element(name = "status", required = false)
    public String status = "[unknown]";

    /**
     * The value is taken from the artist name under artist-credit/name-credit/artist and stays
     * "[unknown]" when that path is absent.
     */
    @Element(name = "name", required = false)
    @Path("artist-credit/name-credit/artist")
    public String artistName = "[unknown]";
}
