/*
 * Retrofit endpoint for autocomplete suggestions, returned as a raw ResponseBody rather than a
 * parsed type.
 */
package com.seldanix.evreni.abb.network.routes;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SuggestionRoutes {
    /**
     * Retrofit leaves out any query parameter whose value is null.
     */
    @GET("complete/search")
    Flowable<ResponseBody> getAutoComplete(
            @Query("client") String client,
            @Query("hl") String language,
            @Query("ds") String googleDs,
            @Query("q") String query);

}
