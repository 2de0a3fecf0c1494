/*
 * Resolves a playable video source for an id by trying the configured options in order until one
 * loads. The LISTEN or DOWNLOAD list is read from Constants, and a counter shared across repeated
 * subscriptions picks the next option. An "api" option asks ApiManager for the first video, a
 * "web" option loads the page in an LWebview on the main thread, and any other type counts as a
 * failure. Each attempt emits a loaded or failed RxDataSource. The Single returned yields the
 * first loaded result, or the last failure if every option failed.
 */
package com.seldanix.evreni.abb.backend.downloader.sourcemanagers;

import android.util.Log;

import com.seldanix.evreni.abb.backend.downloader.datasources.RxDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxFailedDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxLoadedDataSource;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.backend.models.SourceData;
import com.seldanix.evreni.abb.network.ApiManager;
import com.seldanix.evreni.abb.network.responses.LogResponse;
import com.seldanix.evreni.abb.service.DownloadService;
import com.seldanix.evreni.abb.ui.views.LWebview;
import com.seldanix.evreni.abb.utils.Constants;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RxVideoSourceManager {

    /**
     * Chooses the option list: DOWNLOAD reads options.video.download and LISTEN reads
     * options.video.listen.
     */
    public enum TYPE {
        LISTEN,
        DOWNLOAD
    }

    /**
     * Returns a Single built from a Flowable that is resubscribed once per option. A subscriber
     * therefore sees one result even when several sources were tried. The sourceListener only
     * receives callbacks from web attempts.
     */
    public static Single<RxDataSource> getSourceOf(final DownloadItem.SourceListener sourceListener, final String yid, TYPE type) {

        logInfo("<----------------------------------------------------->");
        logInfo(String.format("source is preparing for %s", yid));
        logInfo("<----------------------------------------------------->");
        ArrayList<LogResponse.OptionType> options = null;

        if (type == TYPE.DOWNLOAD)
            options = Constants.getInstance().options.video.download;
        else if (type == TYPE.LISTEN)
            options = Constants.getInstance().options.video.listen;


        // Index of the next option to try. It lives outside the lambdas so that each
        // resubscription made by repeatUntil continues where the previous attempt stopped.
        final AtomicInteger currentSource = new AtomicInteger(0);
        // Set by doOnNext when a loaded source arrives, so repeatUntil can stop early.
        final AtomicBoolean sucessfull = new AtomicBoolean(false);
        final ArrayList<LogResponse.OptionType> finalOptions = options;

        // Tries each configured source in order until one yields a loaded source
        return Flowable.just(1).subscribeOn(Schedulers.io()).flatMapSingle(i -> {
            if((currentSource.get() >= 0) && finalOptions != null && (currentSource.get() < finalOptions.size())){
                LogResponse.OptionType option = finalOptions.get(currentSource.get());
                // The option type is compared case-insensitively, so "API" and "Api" both take
                // this branch.
                if(option.type.equalsIgnoreCase("api")){
                    Log.d("RxVideoSourceManager","trying api source...");
                    return ApiManager.api.getSource(yid,"video","YOUR_API_KEY",1)
                            .subscribeOn(Schedulers.io())
                            .onErrorReturn(throwable -> null)
                            .flatMapSingle(response -> {
                                // Every branch advances the index before it returns. Without that,
                                // repeatUntil would try the same option forever.
                                if (response != null && response.success && response.content != null) {
                                    // The loop returns on its first pass, so only the first video
                                    // is used. An empty list falls through to the "Failed" result
                                    // below.
                                    for (SourceData sd : response.content.videos) {
                                        currentSource.incrementAndGet();
                                        return Single.just(new RxLoadedDataSource(sd.source,sd.title));
                                    }
                                    currentSource.incrementAndGet();
                                    return Single.just(new RxFailedDataSource("Failed"));
                                } else {
                                    currentSource.incrementAndGet();
                                    return Single.just(new RxFailedDataSource("Source response is null"));
                                }
                            }).onErrorReturn(throwable -> {
                                currentSource.incrementAndGet();
                                logError(throwable.getLocalizedMessage());
                                return new RxFailedDataSource(throwable.getLocalizedMessage());
                            }).firstOrError();
                } else if(option.type.equalsIgnoreCase("web")){
                    Log.d("RxVideoSourceManager","trying web source...");
                    // The index is advanced here because getWebSource never touches the counter.
                    currentSource.incrementAndGet();
                    return getWebSource(sourceListener,option,yid);
                } else {
                    currentSource.incrementAndGet();
                    return Single.just(new RxFailedDataSource("Failed"));
                }
            } else {
               currentSource.incrementAndGet();
               return Single.just(new RxFailedDataSource("undefined index"));
            }
        }).repeatUntil(() -> (currentSource.get() >= finalOptions.size()) || sucessfull.get())
                .doOnNext(rxDataSource -> {
                    if(rxDataSource instanceof RxLoadedDataSource){
                        sucessfull.set(true);
                        log("got response: "+((RxLoadedDataSource)rxDataSource).source);
                    } else if(rxDataSource instanceof RxFailedDataSource){
                        log("could not get response with error: " + ((RxFailedDataSource)rxDataSource).errorMessage);
                    }  else {
                        log("unknown type of source returned");
                    }
                })
                .onErrorReturn(throwable -> {
                    log("could not get response with error: " + throwable.getLocalizedMessage());
                    return new RxFailedDataSource(throwable.getLocalizedMessage());
                }).lastOrError();
    }

    /**
     * Wraps an LWebview load in a Single. Every outcome, including a thrown exception or missing
     * app Constants, is emitted as a success carrying a loaded or failed RxDataSource.
     */
    private static SingleSource<? extends RxDataSource> getWebSource(final DownloadItem.SourceListener sourceListener,final LogResponse.OptionType option,String yid) {
        // onStart fires when this method is called, which is when flatMapSingle builds the
        // attempt, before anything subscribes.
        if(sourceListener != null)
            sourceListener.onStart(option.url);

        return Single.create(emitter -> {
            if (Constants.getInstance() != null && Constants.getInstance().app != null) {
                try {
                    // The webview is built from the application stored in Constants. Android
                    // webviews must be created and used on the main thread, which the schedulers
                    // below provide.
                    LWebview webview = new LWebview(Constants.getInstance().app).setListener(new LWebview.DownloadListener() {
                        @Override
                        public void onFinish(String source, LWebview webview) {
                            // The result is emitted first, then the webview is destroyed, then the
                            // listener is told.
                            emitter.onSuccess(new RxLoadedDataSource(source,"MP4"));
                            webview.destroy();
                            if(sourceListener != null)
                                sourceListener.onFinish(source);
                        }

                        @Override
                        public void onProgress(int progress, LWebview webview) {
                            DownloadService.logInfo("progress => "+progress);
                            if (sourceListener != null)
                                sourceListener.onProgress(progress);
                        }

                        @Override
                        public void onFail(String message, LWebview webview) {
                            emitter.onSuccess(new RxFailedDataSource(message));
                            // Destruction is posted to the webview's own message queue rather than
                            // done inline inside its callback.
                            webview.post(webview::destroy);
                            if(sourceListener != null)
                                sourceListener.onFail(message);
                        }

                    }).download(option,yid);
                    // The listener gets the webview after download has started, for example so it
                    // can be shown.
                    if(sourceListener != null)
                        sourceListener.onWebview(webview);
                } catch ( Exception e ) {
                    emitter.onSuccess(new RxFailedDataSource("Unknown."));
                }
            }
            else {
                emitter.onSuccess(new RxFailedDataSource("Activity corrupted."));
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).map(o -> (RxDataSource) o);
    }

    /**
     * Linear scan: returns true as soon as any entry equals the value, and false for an empty
     * array.
     */
    private static boolean containsOption(int elemnet, int[] list) {
        for(int x:list)
            if(x == elemnet)
                return true;
        return false;
    }


    /**
     * Boxes each int into a new list, keeping the array's order.
     */
    private static ArrayList<Integer> convertToList(int[] options) {
        ArrayList<Integer> list = new ArrayList<>();
        for(int i:options){
            list.add(i);
        }
        return list;
    }

    /**
     * All log helpers share the class-name tag and differ only in log level.
     */
    public static void log(String message) {
        Log.d("RxVideoSourceManager",message);
    }

    public static void logInfo(String message) {
        Log.i("RxVideoSourceManager",message);
    }

    public static void logError(String message) {
        Log.e("RxVideoSourceManager",message);
    }

    public static void logWarning(String message) {
        Log.w("RxVideoSourceManager",message);
    }

}
