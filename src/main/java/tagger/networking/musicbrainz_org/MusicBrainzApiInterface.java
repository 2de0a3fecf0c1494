/*
 * Retrofit endpoints for MusicBrainz artist and release searches. Each sends the search text as
 * the query parameter and yields the full HTTP response in a Single.
 */
package tagger.networking.musicbrainz_org;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tagger.networking.musicbrainz_org.responses.artist.search.ArtistSearchMetadata;
import tagger.networking.musicbrainz_org.responses.release.search.ReleaseSearchMetadata;

public interface MusicBrainzApiInterface
{
    @GET("artist")
    Single<Response<ArtistSearchMetadata>> searchArtist(@Query("query") String query);

    @GET("release")
    Single<Response<ReleaseSearchMetadata>> searchRelease(@Query("query") String query);
}
