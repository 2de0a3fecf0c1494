/*
 * Declares the Retrofit endpoint that fetches cover art for one release ID and returns the full
 * HTTP response wrapped in an RxJava Single.
 */
package tagger.networking.coverartarchive_org;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

import tagger.networking.coverartarchive_org.responses.release.art.Art;

public interface CoverArtArchiveApiInterface
{
    @GET("release/{releaseID}")
    Single<Response<Art>> release(@Path("releaseID") String releaseID);
}
