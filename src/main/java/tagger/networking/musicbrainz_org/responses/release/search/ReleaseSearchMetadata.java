/*
 * Root of a release search reply, collecting the release entries found inside the release-list
 * element.
 */
package tagger.networking.musicbrainz_org.responses.release.search;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "metadata", strict = false)
public class ReleaseSearchMetadata
{
    @ElementList(name = "release-list")
    public ArrayList<ReleaseSearchRelease> releases;
}
