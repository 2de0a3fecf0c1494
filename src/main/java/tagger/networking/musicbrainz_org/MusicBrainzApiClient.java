package tagger.networking.musicbrainz_org;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import tagger.MediaQuery;
import tagger.networking.musicbrainz_org.responses.artist.search.ArtistSearchMetadata;
import tagger.networking.musicbrainz_org.responses.release.search.ReleaseSearchMetadata;

/**
 * Keeps one shared Retrofit instance for MusicBrainz and wraps its searches so that results reach
 * callers on the Android main thread.
 */
public class MusicBrainzApiClient
{
    /**
     * Retrofit object.
     */
    private static Retrofit retrofit = null;

    /**
     * Root directory to API.
     */
    private static final String BASE_URL = "https://musicbrainz.org/ws/2/";

    /**
     * Get Retrofit object of MusicBrainz API.
     *
     * @return Retrofit object.
     */
    public static Retrofit getClient()
    {
        // Built on first use and reused afterwards. The base URL must end with a slash, or
        // Retrofit will not resolve relative paths like "release".
        if (retrofit == null)
        {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("tagger.musicbrainz_url", BASE_URL))
                    .addConverterFactory(SimpleXmlConverterFactory.create())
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
     * Search for a release on MusicBrainz with given query.
     *
     * @param query Search query
     *
     * @return Request object
     */
    public static Disposable searchRelease(String query, MediaQuery.ApiResult<ReleaseSearchMetadata> result)
    {
        // Disposing the returned Disposable stops the callback from firing.
        MusicBrainzApiInterface musicbrainz = MusicBrainzApiClient.getClient().create(MusicBrainzApiInterface.class);

        return musicbrainz
                .searchRelease(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response, error) ->
                {
                    if (error!=null)
                    {
                        result.error(-1, error.getMessage());
                        return;
                    }

                    // 404 is reported as not found. Any other non-2xx reply, such as 503 from rate
                    // limiting, has a null body and is reported with its status, so success always
                    // receives a non-null body.
                    if (response.code() == 404)
                    {
                        result.error(404, "Not found.");
                    }
                    else if (response.body() == null)
                    {
                        result.error(response.code(), "No response.");
                    }
                    else
                    {
                        result.success(response.body());
                    }
                });
    }

    /**
     * Search for an artist on MusicBrainz with given query.
     *
     * @param query Search query
     *
     * @return Request object
     */
    public static Disposable searchArtist(String query, MediaQuery.ApiResult<ArtistSearchMetadata> result)
    {
        // Same flow and status handling as searchRelease.
        MusicBrainzApiInterface musicbrainz = MusicBrainzApiClient.getClient().create(MusicBrainzApiInterface.class);

        return musicbrainz
                .searchArtist(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response, error) ->
                {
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
                        result.error(response.code(), "No response.");
                    }
                    else
                    {
                        result.success(response.body());
                    }
                });
    }
}
