/*
 * Builds one shared Retrofit client for the tutube search API and runs searches on it, sending
 * each outcome to a MediaQuery.ApiResult callback. getClient creates the client on its first call
 * and reuses it afterwards. search builds the interface from that client, runs the request on the
 * IO scheduler and delivers the outcome on the Android main thread. Each completed request reaches
 * exactly one of result.error or result.success.
 */
package tagger.networking.tutube_net;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tagger.MediaQuery;
import tagger.networking.tutube_net.responses.SearchResponse;

public class TutubeApiClient
{
    /**
     * Retrofit object.
     */
    private static Retrofit retrofit = null;

    /**
     * Root directory to API.
     */
    private static final String BASE_URL = "https://tutube.net/api/com.music.peggo/";

    /**
     * Get Retrofit object of tuTube.net Peggo API.
     *
     * @return Retrofit object.
     */
    public static Retrofit getClient()
    {
        if (retrofit == null)
        {
            // When the tagger.tutube_url system property is set, it replaces the default base URL.
            // The property is read only when the client is first built, so later changes have no
            // effect.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("tagger.tutube_url", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(new OkHttpClient())
                    .build();

            return retrofit;
        }
        else
        {
            return retrofit;
        }
    }

    /**
     * Search for quality art as well as video ID and metadata of a song.
     *
     * @param query Search query
     *
     * @return Request object
     */
    public static Disposable search(String query, MediaQuery.ApiResult<SearchResponse> result)
    {
        // The returned Disposable lets the caller cancel the request before the callback runs.
        TutubeApiInterface tutube = TutubeApiClient.getClient().create(TutubeApiInterface.class);

        return tutube
                .search(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response, error) ->
                {
                    // Network or parsing failures arrive here without a response and are reported
                    // with code -1 and the exception's message.
                    if (error!=null)
                    {
                        result.error(-1, error.getMessage());
                        return;
                    }

                    if (response.code() == 404)
                    {
                        result.error(404, "Not found.");
                    }
                    else if (response.body() == null)
                    {
                        // Any other reply without a body, such as a non-2xx status, is also
                        // reported with code 404 instead of its own status.
                        result.error(404, "No response.");
                    }
                    else
                    {
                        // Because of the checks above, success only ever receives a non-null body.
                        result.success(response.body());
                    }
                });
    }
}
