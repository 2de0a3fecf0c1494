/*
 * Builds the Retrofit instance for the Cover Art Archive once, on first use, and reuses it for
 * every call. release turns a release ID into an image list by running the request on RxJava's I/O
 * scheduler and handing the outcome to the caller's ApiResult on the Android main thread. Each
 * request reports exactly one of success or error, with a code that separates transport failures
 * from missing art.
 */
package tagger.networking.coverartarchive_org;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tagger.MediaQuery;
import tagger.networking.coverartarchive_org.responses.release.art.Art;

/**
 * Keeps one shared Gson-based Retrofit instance for the Cover Art Archive and delivers the images
 * of a release on the main thread.
 */
public class CoverArtArchiveApiClient
{
    /**
     * Retrofit object.
     */
    private static Retrofit retrofit = null;

    /**
     * Root directory to API.
     */
    private static final String BASE_URL = "https://coverartarchive.org/";

    /**
     * Get Retrofit object of Cover Art Archive API.
     *
     * @return Retrofit object.
     */
    public static Retrofit getClient()
    {
        if (retrofit == null)
        {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("tagger.coverartarchive_url", BASE_URL))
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
     * Get the cover art images of a MusicBrainz release.
     *
     * @param releaseID MusicBrainz release ID
     *
     * @return Request object
     */
    public static Disposable release(String releaseID, MediaQuery.ApiResult<Art> result)
    {
        // A new interface proxy is made per call, but it wraps the shared Retrofit instance and
        // its OkHttp client.
        CoverArtArchiveApiInterface coverArtArchive = CoverArtArchiveApiClient.getClient().create(CoverArtArchiveApiInterface.class);

        return coverArtArchive
                .release(releaseID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response, error) ->
                {
                    // Failures before an HTTP answer, such as no network or a body that Gson
                    // cannot convert, arrive as error and are reported with code -1 and the
                    // throwable's message, which may be null.
                    if (error!=null)
                    {
                        result.error(-1, error.getMessage());
                        return;
                    }

                    // A release without art answers 404; a null body is reported the same way, so
                    // success always receives a non-null body.
                    if (response.code() == 404)
                    {
                        result.error(404, "Not found.");
                    }
                    else if (response.body() == null)
                    {
                        result.error(404, "No response.");
                    }
                    else
                    {
                        result.success(response.body());
                    }
                });
    }
}
