/*
 * Declares Retrofit endpoints that issue HTTP calls relative to the client's base URL and emit
 * each parsed body through an RxJava Flowable. Search, paging and playlist lookups all parse into
 * SearchResponse.
 */
package com.seldanix.evreni.abb.network.routes;

import com.seldanix.evreni.abb.network.responses.LogResponse;
import com.seldanix.evreni.abb.network.responses.SearchResponse;
import com.seldanix.evreni.abb.network.responses.SourceResponse;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiRoutes {

    @GET("search")
    Flowable<SearchResponse> getSearchResults(@Query("q") String query);

    /**
     * Same search path as above, adding the next query value to request a further page of results.
     */
    @GET("search")
    Flowable<SearchResponse> getSearchResultsForPage(
            @Query("q") String query,
            @Query("next") String nextPage);

    @GET("playlistDetails")
    Flowable<SearchResponse> getPlaylistDetails(@Query("id") String playlistId);

    @GET("source")
    Flowable<SourceResponse> getSource(
            @Query("id") String id,
            @Query("type") String type,
            @Query("key") String key,
            @Query("attempt") int attempt);

    /**
     * FormUrlEncoded is required for the Field parameters, which go in the POST body; the boolean
     * is sent as true or false.
     */
    @FormUrlEncoded
    @POST("log")
    Flowable<LogResponse> requestLog(
            @Field("locale") String locale,
            @Field("timezone") String timezone,
            @Field("countryCode") String countryCode,
            @Field("debug") boolean debugMode);
}
