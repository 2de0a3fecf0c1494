/*
 * Root of an artist search reply, collecting the artist entries found inside the artist-list
 * element.
 */
package tagger.networking.musicbrainz_org.responses.artist.search;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "metadata", strict = false)
public class ArtistSearchMetadata
{
    @ElementList(name = "artist-list")
    public ArrayList<ArtistSearchArtist> artists;
}
