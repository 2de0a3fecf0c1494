/*
 * Retrofit endpoint for the tutube search, sending the text as the q parameter and yielding the
 * full HTTP response.
 */
package tagger.networking.tutube_net;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tagger.networking.tutube_net.responses.SearchResponse;

public interface TutubeApiInterface
{
    @GET("search")
    Single<Response<SearchResponse>> search(@Query("q") String query);
}
