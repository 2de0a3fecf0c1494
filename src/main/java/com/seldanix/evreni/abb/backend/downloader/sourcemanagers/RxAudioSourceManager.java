/*
 * Resolves a downloadable audio URL for a video id by walking an ordered option list from
 * Constants, one option per pass, until an option yields a loaded source or the list runs out.
 * Each option type picks one strategy: a web view that reports the URL, a converter service whose
 * link is checked by following its redirects, or the app's own API. The strategies report failure
 * as an RxFailedDataSource value rather than an error, and getSourceOf turns any stray error into
 * one as well. Callers therefore get one Single that emits the last outcome. State across passes
 * lives in atomic counters and flags that the lambdas capture.
 */
package com.seldanix.evreni.abb.backend.downloader.sourcemanagers;

import android.util.Log;

import com.seldanix.evreni.abb.backend.downloader.datasources.RxDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxFailedDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxLoadedDataSource;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.network.ApiManager;
import com.seldanix.evreni.abb.network.responses.LogResponse;
import com.seldanix.evreni.abb.network.responses.SourceResponse;
import com.seldanix.evreni.abb.service.DownloadService;
import com.seldanix.evreni.abb.ui.views.LWebview;
import com.seldanix.evreni.abb.utils.Constants;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxAudioSourceManager {
    /**
     * Returns the outcome of the first option that loads, or of the last option tried. Example:
     * with options [web, api], pass one runs web and moves the index to 1; if web fails, 1 < 2, so
     * a second pass runs api and moves the index to 2, and the api outcome is emitted. An empty
     * list emits "undefined index" after one pass.
     */
    public static Single<RxDataSource> getSourceOf(DownloadItem.SourceListener sourceListener, String yid, TYPE type) {
        logInfo("<----------------------------------------------------->");
        logInfo("source is preparing for " + yid);
        logInfo("<----------------------------------------------------->");

        ArrayList<LogResponse.OptionType> availableOptionTypes = null;

        if (type == TYPE.LISTEN) availableOptionTypes = Constants.getInstance().options.audio.listen;
        else if (type == TYPE.DOWNLOAD) availableOptionTypes = Constants.getInstance().options.audio.download;

        // Next option to try, shared by all passes; each branch below advances it before
        // returning, so a failing option is never retried.
        AtomicInteger index = new AtomicInteger(0);
                // Set downstream in doOnNext when a loaded source passes, and read by the stop
                // check.
                AtomicBoolean hasSuccessfullResponse = new AtomicBoolean(false);
        // Effectively final copy, so the lambdas can capture the list even though
        // availableOptionTypes is reassigned.
        ArrayList<LogResponse.OptionType> finalAvailableOptionTypes = availableOptionTypes;

        // Tries each configured option in order until one yields a loaded source.
        return Flowable.just(1).subscribeOn(Schedulers.io()).flatMapSingle(i -> {
            // Runs once per pass, because repeatUntil resubscribes to the single-item Flowable
            // after each pass completes.
            if (index.get() >= 0 && finalAvailableOptionTypes != null && index.get() < finalAvailableOptionTypes.size()) {
                LogResponse.OptionType optionType = finalAvailableOptionTypes.get(index.get());
                // Type names are matched ignoring case, so "WEB" and "web" select the same
                // strategy.
                if (optionType.type.equalsIgnoreCase("web")) {
                    index.incrementAndGet();
                    return getWebSource(sourceListener, optionType, yid);
                } else if (optionType.type.equalsIgnoreCase("convertmp3.io")) {
                    index.incrementAndGet();
                    return getConvertSource(sourceListener, yid);
                } else if (optionType.type.equalsIgnoreCase("api")) {
                    index.incrementAndGet();
                    return getApiSource(sourceListener, yid);
                } else {
                    // An unknown type still advances the index, so the loop moves on to the next
                    // option.
                    index.incrementAndGet();
                    return Single.just(new RxFailedDataSource("undefined type"));
                }
            } else {
                index.incrementAndGet();
                return Single.just(new RxFailedDataSource("undefined index"));
            }
        }).repeatUntil(() -> (index.get() >= finalAvailableOptionTypes.size() || hasSuccessfullResponse.get())).doOnNext(rxDataSource -> {
            if (rxDataSource instanceof RxLoadedDataSource) {
                hasSuccessfullResponse.set(true);
                log("got response: " + ((RxLoadedDataSource) rxDataSource).source);
            } else if (rxDataSource instanceof RxFailedDataSource) {
                log("could not get response with error: " + ((RxFailedDataSource) rxDataSource).errorMessage);
            } else {
                log("unknown type of source returned");
            }
        }).onErrorReturn(throwable -> {
            // Any error, from a strategy or from the loop itself, becomes a failed source and ends
            // the stream, so lastOrError emits this value.
            log("could not get response with error: " + throwable.getLocalizedMessage());
            return new RxFailedDataSource(throwable.getLocalizedMessage());
        }).lastOrError();
    }

    /**
     * Resolves the URL with an LWebview that reports back through a listener; every outcome,
     * exceptions included, is delivered as a success value.
     */
    private static SingleSource<? extends RxDataSource> getWebSource(DownloadItem.SourceListener sourceListener, LogResponse.OptionType optionType, String yid) {
        // Called while the Single is being built, on the io thread that runs the outer
        // flatMapSingle, before the create block runs on the main thread.
        if (sourceListener != null) sourceListener.onStart(optionType.url);
        // The block runs on the Android main thread, and results are observed there as well. Only
        // the first onSuccess counts, so a later callback has no effect, and the final map only
        // widens the type to RxDataSource.
        return Single.create(e -> {
            // The web view is built from the application object held by Constants; without it the
            // lookup fails with "Activity corrupted.".
            if (Constants.getInstance() != null && Constants.getInstance().app != null) {
                try {
                    LWebview webview = new LWebview(Constants.getInstance().app).setListener(new LWebview.DownloadListener() {
                        @Override
                        public void onFinish(String url, LWebview webview) {
                            // The finished URL becomes a loaded source with the default "Untitled"
                            // title, and the view is destroyed right away.
                            e.onSuccess(new RxLoadedDataSource(url));
                            webview.destroy();
                            if (sourceListener != null) sourceListener.onFinish(url);
                        }

                        @Override
                        public void onProgress(int progress, LWebview webview) {
                            DownloadService.logInfo("progress => " + progress);
                            if (sourceListener != null) sourceListener.onProgress(progress);
                        }

                        @Override
                        public void onFail(String reason, LWebview webview) {
                            e.onSuccess(new RxFailedDataSource(reason));
                            // On failure, destruction is posted to the view's queue instead of
                            // being run immediately, and the reason becomes a failed source.
                            webview.post(webview::destroy);
                            if (sourceListener != null) sourceListener.onFail(reason);
                        }
                    }).download(optionType, yid);
                    if (sourceListener != null) sourceListener.onWebview(webview);
                } catch (Exception ex) {
                    // Any exception while building or starting the view is logged and reported as
                    // a failed source, not as an error.
                    logError(ex.getMessage());
                    e.onSuccess(new RxFailedDataSource("Unknown."));
                }
            } else {
                e.onSuccess(new RxFailedDataSource("Activity corrupted."));
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(o -> (RxDataSource) o);
    }

    // Returns the URL after the first redirect if the served filename ends with one of the required suffixes.
    private static String isUrlMatches(String url, int maxRedirect, String... required) throws Exception {
        // Makes one blocking GET on the calling thread with a fresh OkHttpClient whose network
        // interceptor sees every hop, redirects included.
        Request request = new Request.Builder().url(url).build();

        // Counts every request the network interceptor sees, redirects included. At count 1 the
        // request is the first redirect target, and that URL is the link returned. Without a
        // redirect it stays null.
        AtomicInteger counter = new AtomicInteger(0);
        AtomicReference<String> link = new AtomicReference<>();

        Interceptor interceptor = chain -> {
            if (counter.get() == 1) {
                link.set(chain.request().url().toString());
            }
            logWarning(counter.get() + ". redirect: " + chain.request().url().toString());
            counter.getAndIncrement();
            return chain.proceed(chain.request());
        };

        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .build();


        Response response = client.newCall(request).execute();

        // Only a 2xx final response is inspected; anything else returns null after the response is
        // closed.
        if (response.isSuccessful()) {
            String contentType = response.header("Content-Type");
            String contentDisposition = response.header("Content-Disposition");
            // Takes the name after filename= and drops the surrounding quotes: attachment;
            // filename="song.mp3" gives song.mp3. A header without filename= does not match and
            // stays whole, and a missing header gives an empty name, which fails an ".mp3" check.
            String filename = contentDisposition != null
                    ? contentDisposition.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1")
                    : "";

            // Content type is only logged; the decision rests on the filename alone.
            logWarning("isUrlMatches() content type is " + (contentType == null ? "null" : contentType));
            logWarning("isUrlMatches() content disposition is " + (contentDisposition == null ? "null" : contentDisposition));
            logWarning("isUrlMatches() filename is " + filename);

            // Suffixes are tried in order and the first match decides; endsWith is case-sensitive,
            // so a name ending in ".MP3" fails an ".mp3" check.
            for (String s : required) {
                logWarning("isUrlMatches() filename trying to match with " + s);
                if (filename.endsWith(s)) {
                    // counter now holds the number of requests made, which is one plus the
                    // redirects. With maxRedirect 2, one redirect gives 2 and passes, while two
                    // redirects give 3 and return null.
                    if (counter.get() > maxRedirect) {
                        logError("too much redirects!");
                        response.close();
                        return null;
                    }
                    log("isUrlMatches() filename matched with " + s);
                    response.close();
                    // With maxRedirect 2 at most one redirect passes, so the returned link is also
                    // the last URL requested. When there was no redirect the result is null even
                    // though the name matched, and getConvertSource counts that as a failed
                    // attempt.
                    return link.get();
                }
            }
            logError("isUrlMatches() filename couldn't be matched");
            response.close();
            return null;
        } else {
            response.close();
            logError("isUrlMatches() response is not successfull");
            return null;
        }
    }


    /**
     * Asks the app's API for the audio sources of the id and turns the first listed audio into a
     * loaded source; the listener is not called. Empty lists, unsuccessful responses and errors
     * all become failed sources.
     */
    private static Single<RxDataSource> getApiSource(DownloadItem.SourceListener sourceListener, String yid) {
        logInfo("trying api source");

        // firstOrError takes only the first emitted response, so the result is a Single.
        return ApiManager.api.getSource(yid, "audio", "YOUR_API_SECRET", 0)
                .onErrorReturn(throwable -> null)
                .flatMapSingle(new Function<SourceResponse, SingleSource<? extends RxDataSource>>() {
                    @Override
                    public SingleSource<? extends RxDataSource> apply(SourceResponse sourceResponse) throws Exception {
                        if (sourceResponse != null) {
                            if (sourceResponse.success) {
                                // content.audios is read without a null check; an exception in
                                // this function, such as one from a missing content object,
                                // reaches the onErrorReturn below.
                                if (sourceResponse.content.audios.size() > 0) {
                                    log("got response => " + sourceResponse.content.audios.get(0).source);
                                    return Single.just(new RxLoadedDataSource(sourceResponse.content.audios.get(0).source));
                                } else {
                                    logError("no audio provided from server");
                                    return Single.just(new RxFailedDataSource("no audio provided from server"));
                                }
                            } else {
                                logError("response is not successfull");
                                return Single.just(new RxFailedDataSource("response is not successfull"));
                            }
                        } else {
                            logError("response is null");
                            return Single.just(new RxFailedDataSource("response is null"));
                        }
                    }
                })
                .onErrorReturn(new Function<Throwable, RxDataSource>() {
                    @Override
                    public RxDataSource apply(Throwable throwable) throws Exception {
                        // Errors, network failures included, are returned as a failed source that
                        // carries the throwable's message.
                        logError(throwable.getLocalizedMessage());
                        return new RxFailedDataSource(throwable.getLocalizedMessage());
                    }
                }).firstOrError();
    }

    /**
     * Asks a converter service for a link for the video's watch URL and checks that link with
     * isUrlMatches, allowing at most one redirect and requiring an .mp3 filename. Each repeat
     * resubscribes to the converter call, so every attempt starts from a new response.
     */
    private static Single<RxDataSource> getConvertSource(DownloadItem.SourceListener sourceListener, String yid) {
        logInfo("trying convert source...");

        // Ends the loop; it is set on a match and also on timeout.
        AtomicBoolean hasSuccessfullResponse = new AtomicBoolean(false);
        // Failed attempts so far; the loop stops once this reaches 3. Example: three attempts
        // whose links do not match raise it to 1, 2 and 3, and the third failure is the emitted
        // result.
        AtomicInteger counter = new AtomicInteger(0);
        // Taken when this method is called, not per attempt, so the 10-second limit covers all
        // attempts together.
        AtomicLong startTime = new AtomicLong(System.currentTimeMillis());
        return ApiManager.convert.getSource("https://www.youtube.com/watch?v=" + yid, "JSON")
                .onErrorReturn(throwable -> null)
                .flatMapSingle(apiResponse -> {
                    log(counter.get() + ".attempt started");
                    // The limit is checked only after a response arrives, so it stops new attempts
                    // rather than cutting a slow request short. A timeout gives a failed source,
                    // yet it sets the success flag so the loop ends.
                    if (System.currentTimeMillis() - startTime.get() > 10000) {
                        logError(counter.get() + ".attempt => timeout");
                        hasSuccessfullResponse.set(true);
                        return Single.just(new RxFailedDataSource("timeout"));
                    }

                    if (apiResponse != null) {
                        if (apiResponse.link != null) {

                            // Blocks on the redirect check; any exception it throws skips to the
                            // onErrorReturn below.
                            String link = isUrlMatches(apiResponse.link, 2, ".mp3");
                            if (link != null) {
                                logInfo(counter.get() + ".attempt => got response => " + link);
                                hasSuccessfullResponse.set(true);
                                return Single.just(new RxLoadedDataSource(link));
                            } else {
                                logError(counter.get() + ".attempt => url doesn't match");
                                counter.incrementAndGet();
                                return Single.just(new RxFailedDataSource("url doesn't match"));
                            }
                        } else {
                            logError(counter.get() + ".attempt => link is null");
                            counter.incrementAndGet();
                            return Single.just(new RxFailedDataSource("link is null"));
                        }
                    } else {
                        logError(counter.get() + ".attempt => response is null");
                        counter.incrementAndGet();
                        return Single.just(new RxFailedDataSource("response is null"));
                    }
                })
                .onErrorReturn(throwable -> {
                    // Thrown errors count as failed attempts, like the null and mismatch cases
                    // above, and the returned value lets repeatUntil try again.
                    logError(counter.get() + ".attempt failed with error: " + throwable.getLocalizedMessage());
                    counter.incrementAndGet();
                    return new RxFailedDataSource(throwable.getLocalizedMessage());
                })
                .repeatUntil(() -> hasSuccessfullResponse.get() || counter.get() >= 3)
                .lastOrError();
    }


    /**
     * Selects which option list from Constants getSourceOf walks: LISTEN uses
     * options.audio.listen, DOWNLOAD uses options.audio.download.
     */
    public enum TYPE {
        LISTEN, DOWNLOAD
    }

    /**
     * The logging helpers all use the class name as their tag and differ only in level: debug,
     * info, error and warning.
     */
    public static void log(String message) {
        Log.d("RxAudioSourceManager", message);
    }

    public static void logInfo(String message) {
        Log.i("RxAudioSourceManager", message);
    }

    public static void logError(String message) {
        Log.e("RxAudioSourceManager", message);
    }

    public static void logWarning(String message) {
        Log.w("RxAudioSourceManager", message);
    }
}
