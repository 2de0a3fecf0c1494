/*
 * Retrofit endpoint fetching a conversion result as a Flowable.
 */
package com.seldanix.evreni.abb.network.routes;

import com.seldanix.evreni.abb.network.responses.ConvertResponse;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConvertRoutes {
    /**
     * encoded = true sends the video value unescaped, so callers must URL-encode it first.
     */
    @GET("fetch")
    Flowable<ConvertResponse> getSource(
            @Query(value = "video", encoded = true) String youtubeUrl,
            @Query("format") String format);
}
