/*
 * Runs a download queue in process: items are added to a list and taken one at a time, the first
 * still PENDING, whenever none is current and storage permission is granted. For each item,
 * prepare resolves its data source off the main thread, then download streams the HTTP body into a
 * file whose folder and name depend on the item type, reports percent progress at most once per
 * second, and has the media scanner index the result. Completion, failure and cancelling the
 * current item clear the slot and call checkQueue again, which chains the queue. State lives in
 * one static instance that init must create first.
 */
package com.seldanix.evreni.abb.backend.downloader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.preference.PreferenceManager;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxFailedDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxLoadedDataSource;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.backend.downloader.items.yt.RingtoneDownloadItem;
import com.seldanix.evreni.abb.backend.downloader.items.yt.YtAudioDownloadItem;
import com.seldanix.evreni.abb.backend.downloader.items.yt.YtVideoDownloadItem;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.Constants;
import com.seldanix.evreni.abb.utils.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class _RxDownloader {

    //region INIT
    public static _RxDownloader instance;
    /**
     * The item whose chain is running; null means idle, and checkQueue starts a new item only
     * while it is null.
     */
    private DownloadItem currentDownloadItem = null;
    /**
     * Holds the prepare chain, which also carries the transfer; clear() disposes it but leaves the
     * container usable for the next item.
     */
    private CompositeDisposable processDisposable = new CompositeDisposable();
    private CompositeDisposable downloadDisposable = new CompositeDisposable();
    /**
     * Items stay here after they finish, fail or are cancelled, only their progress type changes,
     * so indexes sent in Append events hold until cancelAll or dispose empties it.
     */
    private ArrayList<DownloadItem> downloadItemQueue = new ArrayList<>();
    private ArrayList<RxDownloadEvent.Listener> downloadListeners = new ArrayList<>();

    /**
     * Creates the instance once; later calls keep the existing queue. enqueue and cancel read
     * instance without a null check, so this must run first.
     */
    public static void init() {
        log("download() called!");
        if (instance == null) {
            instance = new _RxDownloader();
        }
    }

    static {
        // Process-wide handler for errors RxJava cannot deliver, such as an interrupted read after
        // cancel has disposed the chain; with a handler set they no longer reach the thread's
        // uncaught-exception handler. Interrupt and socket errors are logged, any other type is
        // dropped silently.
        RxJavaPlugins.setErrorHandler(throwable -> {
            if (throwable instanceof InterruptedException) {
                logError("Thread interrupted");
            } else if (throwable instanceof InterruptedIOException) {
                logError("Io interrupted");
            } else if (throwable instanceof SocketException) {
                logError("Socket error");
            }
        });
    }

    private _RxDownloader() {
    }

    public static void cancel(@NonNull Activity activity, @NonNull DownloadItem downloadItem) {
        // Identity check: only the running item has a chain to stop.
        if (instance.currentDownloadItem == downloadItem) {
            instance.currentDownloadItem.setProgressType(DownloadItem.ProgressType.CANCELED);
            // Clearing disposes the running chain, stopping the source lookup or transfer; its
            // error and completion consumers then never run, so the steps below do their work
            // instead.
            instance.processDisposable.clear();
            instance.downloadDisposable.clear();
            publish(RxDownloadEvent.update(downloadItem));
            // The slot is freed before checkQueue so the next PENDING item can start at once.
            instance.currentDownloadItem = null;
            instance.checkQueue(activity);
        } else {
            // A waiting item only needs its state changed: getOptimalDownloadItem picks PENDING
            // items alone, so this one is passed over when its turn comes, though it stays listed.
            downloadItem.setProgressType(DownloadItem.ProgressType.CANCELED);
            publish(RxDownloadEvent.update(downloadItem));
        }
    }

    public static void enqueue(@NonNull Activity activity, @NonNull DownloadItem downloadItem) {
        if (activity instanceof MusicActivity) {
            ((MusicActivity) activity).showAd();
        }

        Log.d("RxVideoSourceManager", downloadItem.toString() + " queued.");
        // The queued notice is shown only when another item is running; otherwise prepare posts
        // its own downloading notice right away.
        if (instance.currentDownloadItem != null) {
            PM.notification(R.drawable.ic_downloading, String.format(activity.getString(R.string.added_to_queue), downloadItem.getTitle()), true);
        }
        instance.downloadItemQueue.add(downloadItem);
        // The item was just added at the end, so its index is size minus one; the third item gets
        // index 2.
        publish(RxDownloadEvent.append(downloadItem, instance.downloadItemQueue.size() - 1));
        instance.checkQueue(activity);
    }


    private void checkQueue(Activity activity) {
        // Without storage permission nothing starts and items wait as PENDING; resume calls this
        // again later.
        if (PermissionHelper.checkStoragePermissions(activity, 1)) {
            if (currentDownloadItem == null) {
                // May be null when no PENDING item is left; prepare then returns early and the
                // slot stays free.
                currentDownloadItem = instance.getOptimalDownloadItem();
                instance.prepare(activity, currentDownloadItem);
            }
        }
    }

    /**
     * Stops the running chain and empties the list without changing item states or publishing
     * events.
     */
    public static void cancelAll() {
        if (instance != null) {
            instance.processDisposable.clear();
            instance.downloadDisposable.clear();
            instance.currentDownloadItem = null;
            instance.downloadItemQueue.clear();
        }
    }

    /**
     * Retries starting the next item, for example once storage permission has been granted; does
     * nothing before init.
     */
    public static void resume(Activity activity) {
        if (instance != null) {
            instance.checkQueue(activity);
        }
    }

    private void prepare(Activity activity, DownloadItem downloadItem) {

        if (downloadItem == null) {
            logWarning("all downloads completed!");
            return;
        }

        PM.notification(R.drawable.ic_downloading, String.format(activity.getString(R.string.video_is_downloading), downloadItem.getTitle()), true);

        logInfo("preparing => " + downloadItem.getTitle());
        // PROGRESS marks the item as taken while its source is still unknown; DOWNLOADING follows
        // once the transfer starts.
        downloadItem.setProgressType(DownloadItem.ProgressType.PROGRESS);
        publish(RxDownloadEvent.update(downloadItem));

        // getSource runs on the io scheduler; the source check and download setup run on the
        // main thread, as cancel() does, so a cancelled item is never marked DOWNLOADING after
        // it; results arrive on the main thread.
        processDisposable.add(downloadItem.getSource(null)
                .onErrorReturn(it -> null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapObservable(rxDataSource -> {
                    if (rxDataSource == null) {
                        downloadItem.setRxDataSource(new RxFailedDataSource("can't download"));
                        throw new Error("cant download");
                    } else {
                        downloadItem.setRxDataSource(rxDataSource);
                    }
                    // Only a loaded source has a URL to fetch; any other kind throws, and an Error
                    // thrown inside this function reaches the error consumer below as an ordinary
                    // failure.
                    if (rxDataSource instanceof RxLoadedDataSource) {

                        logInfo("download starting => " + ((RxLoadedDataSource) rxDataSource).source);
                        downloadItem.setProgressType(DownloadItem.ProgressType.DOWNLOADING);
                        publish(RxDownloadEvent.update(downloadItem));
                        // The returned Observable emits percents and completes after the media
                        // scan; it becomes the rest of this chain, so clearing processDisposable
                        // stops the transfer too.
                        return download(activity, downloadItem);
                    } else {
                        throw new Error("cant download");
                    }


                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // Each value is a percent from 0 to 100, already throttled inside download.
                    downloadItem.setProgress(integer);
                    publish(RxDownloadEvent.update(downloadItem));
                    log("progress => %" + String.valueOf(integer));
                }, throwable -> {
                    // FAILED items are not PENDING, so getOptimalDownloadItem never retries them;
                    // the failure message is kept as a failed data source.
                    downloadItem.setRxDataSource(new RxFailedDataSource(throwable.getLocalizedMessage()));
                    downloadItem.setProgressType(DownloadItem.ProgressType.FAILED);
                    publish(RxDownloadEvent.update(downloadItem));
                    logError(throwable.getLocalizedMessage());

                    PM.notification(R.drawable.ic_add_error, String.format(activity.getString(R.string.video_could_not_download), downloadItem.getTitle()), false);

                    // Freeing the slot and rechecking moves the queue past the failed item.
                    currentDownloadItem = null;
                    instance.checkQueue(activity);
                }, () -> {
                    // Completion comes only after the scan callback, or right after the broadcast
                    // on older Android, so COMPLETED is published once the file is handed to the
                    // media scanner.
                    downloadItem.setProgressType(DownloadItem.ProgressType.COMPLETED);
                    publish(RxDownloadEvent.update(downloadItem));
                    PM.notification(R.drawable.ic_added, String.format(activity.getString(R.string.video_downloaded), downloadItem.getTitle()), true);
                    logInfo("completed!");
                    currentDownloadItem = null;
                    instance.checkQueue(activity);
                }));
    }

    /**
     * Blocking work inside Observable.create, run on the io scheduler, with progress delivered on
     * the main thread.
     */
    private Observable<Integer> download(Activity activity, DownloadItem downloadItem) {
        return Observable.<Integer>create(emitter -> {
            // outFile holds the folder, then the target file, and is set back to null on any path
            // whose file must not be scanned; its value after the try picks between scanning and
            // plain completion.
            File outFile = null;
            BufferedSource source = null;
            BufferedSink sink = null;
            try {
                // With no URL nothing is fetched, outFile stays null and the emitter just
                // completes, so the item ends as COMPLETED.
                if (downloadItem.getLoadedDataSourceUrl() != null) {
                    Request request = new Request.Builder()
                            .url(downloadItem.getLoadedDataSourceUrl())
                            .build();

                    // A network interceptor runs for each request that goes over the network, so
                    // every hop of a redirect is logged, not only the first URL.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .addNetworkInterceptor(new Interceptor() {

                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    logWarning("redirect: " + chain.request().url().toString());
                                    return chain.proceed(chain.request());
                                }
                            }).build();

                    Response response = client.newCall(request).execute();
                    // An error answer's body is no media file: it fails the item like a broken transfer.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Server answered " + response.code());
                    }

                    String defFileName = "";

                    String disposition = response.header("Content-Disposition");
                    String contentType = response.header("Content-Type");

                    // take the file name out of the Content-Disposition header
                    if (disposition != null) {
                        // Case-insensitive, quotes optional: attachment; filename="clip.mp4" gives
                        // clip.mp4. Without a filename= part the whole header is kept. Only the
                        // last else branch below uses this name; the typed branches replace it
                        // with the title.
                        defFileName = disposition.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1");
                    }

                    ResponseBody body = response.body();
                    if (body != null) {
                        long contentLength = body.contentLength();
                        logWarning("content Length : " + contentLength);
                        logWarning("content type: " + body.contentType());
                        source = body.source();

                        // An unknown length of -1 passes this check, and the file is still written
                        // with progress held at 0.
                        if (contentLength != 0) {

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

                            // Audio and ringtone items go to the audio folder from preferences, or
                            // the default, and get .mp3 appended unless the title already ends
                            // with it, so Song becomes Song.mp3.
                            if (downloadItem instanceof YtAudioDownloadItem) {
                                outFile = new File(preferences.getString("PREFS_DOWNLOAD_AUDIO_DIR", Constants.DEFAULT_AUDIO_DIR));
                                if (downloadItem.getTitle().endsWith(".mp3")) {
                                    defFileName = downloadItem.getTitle();
                                } else {
                                    defFileName = downloadItem.getTitle() + ".mp3";
                                }
                            } else if (downloadItem instanceof YtVideoDownloadItem) {
                                outFile = new File(preferences.getString("PREFS_DOWNLOAD_VIDEO_DIR", Constants.DEFAULT_VIDEO_DIR));
                                // The extension comes from the Content-Type, for example video/mp4
                                // gives mp4, falling back to mp4 when MimeTypeMap knows no
                                // extension.
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                                if (extension == null) {
                                    extension = "mp4";
                                }
                                Log.d("RESOURCE_URL", "[" + defFileName + "] ===> [" + extension + "]");
                                defFileName = downloadItem.getTitle() + "." + extension;
                                Log.d("RESOURCE_URL", "[" + defFileName + "] ===> [" + extension + "]");


                            } else if (downloadItem instanceof RingtoneDownloadItem) {
                                outFile = new File(preferences.getString("PREFS_DOWNLOAD_AUDIO_DIR", Constants.DEFAULT_AUDIO_DIR));
                                if (downloadItem.getTitle().endsWith(".mp3")) {
                                    defFileName = downloadItem.getTitle();
                                } else {
                                    defFileName = downloadItem.getTitle() + ".mp3";
                                }
                            } else {
                                // Any other item type lands in the public Downloads folder under
                                // the name from Content-Disposition.
                                outFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            }


                            // mkdirs is tried only when the folder is missing; if it fails, the
                            // item fails with the folder path in the message.
                            if (outFile.exists() || outFile.mkdirs()) {

                                // Every character except ASCII letters, digits, dot and hyphen
                                // becomes an underscore: My Song (Live).mp3 gives
                                // My_Song__Live_.mp3. A file already at that path is overwritten.
                                defFileName = defFileName.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

                                File f = new File(outFile, defFileName);
                                // From here outFile names the file itself, so the catch below
                                // deletes the right file.
                                outFile = f;

                                Log.d("RESOURCE_URL", outFile.getAbsolutePath());


                                sink = Okio.buffer(Okio.sink(f));

                                // Reads go straight into the sink's own buffer, up to 8192 bytes
                                // each, and emit() writes completed segments out, so memory stays
                                // bounded whatever the body size.
                                Buffer fileBuffer = sink.buffer();
                                long totalBytesRead = 0L;
                                for (long bytesRead = 0L; (bytesRead = source.read(fileBuffer, 8192)) != -1; ) {
                                    sink.emit();
                                    totalBytesRead += bytesRead;
                                    // Multiplying before dividing keeps integer precision. For
                                    // example, 2,048,000 of 4,096,000 bytes gives 50. Without a
                                    // length (-1, chunked) it stays 0.
                                    int progress = contentLength > 0 ? (int) ((totalBytesRead * 100) / contentLength) : 0;
                                    // One value per chunk; throttleFirst below passes only the
                                    // first in each second, so a final 100 landing inside a window
                                    // can be dropped.
                                    emitter.onNext(progress);
                                }
                                sink.flush();
                            } else {
                                // After cancel has disposed the chain, an onError would go to the
                                // global RxJava handler instead; the check keeps it out.
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Error("Download directory could not be created. => " + outFile.getAbsolutePath()));
                                }
                                // Nothing was written, so no scan is started.
                                outFile = null;
                            }

                        } else {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new Error("ContentLength is 0 or negative"));
                            }
                        }

                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new Error("ResponseBody is null"));
                        }
                    }
                }
            } catch (IOException e) {
                // Covers a failed connection, the non-success answer thrown above and a read
                // broken off mid-stream.
                e.printStackTrace();
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
                // A transfer broken off or cancelled midway leaves a truncated file, which is not
                // kept or scanned.
                if (outFile != null) {
                    outFile.delete();
                    outFile = null;
                }
            } finally {
                // Runs on every path, errors included, releasing the file handle and the
                // connection.
                Util.closeQuietly(sink);
                Util.closeQuietly(source);
            }

            // Non-null only when a file was written in full; every error path above leaves it
            // null.
            if (outFile != null) {
                log("Media Scanner will start!");
                String[] file = new String[]{
                        outFile.getAbsolutePath()
                };


                // Before KitKat the mounted broadcast triggers a rescan and the emitter completes
                // at once, without waiting for it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Uri uri = Uri.parse("file://" + file[0]);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
                    activity.sendBroadcast(intent);
                    log("Media Scanner broadcast sent! " + file[0]);
                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                } else {
                    // From KitKat on, completion waits for the scanner's callback for this one
                    // path.
                    MediaScannerConnection.scanFile(activity, file, null,
                            (path, uri) -> {
                                log("Media Scanner Completed! " + path);
                                if (!emitter.isDisposed()) {
                                    emitter.onComplete();
                                }
                            });
                }
            } else {
                log("Media Scanner couldn't be started!");
                // After an onError above the emitter already counts as disposed, so this
                // completion is skipped; only a download with no URL completes here.
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        })
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    //endregion

    public static void log(String message) {
        Log.d("RxDownloader", message);
    }

    public static void logInfo(String message) {
        Log.i("RxDownloader", message);
    }

    public static void logError(String message) {
        Log.e("RxDownloader", message);
    }

    public static void logWarning(String message) {
        Log.w("RxDownloader", message);
    }

    /**
     * First PENDING item in insertion order, so downloads run first in, first out; finished,
     * failed and cancelled items are passed over but stay listed.
     */
    private DownloadItem getOptimalDownloadItem() {
        for (int i = 0; i < downloadItemQueue.size(); i++) {
            if (downloadItemQueue.get(i).getProgressType() == DownloadItem.ProgressType.PENDING) {
                return downloadItemQueue.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; before init it is a fresh empty list that later enqueues
     * do not fill.
     */
    public static ArrayList<DownloadItem> getQueue() {
        if (instance == null) {
            return new ArrayList<>();
        } else {
            return instance.downloadItemQueue;
        }
    }

    public static DownloadItem getCurrentDownloadItem() {
        if (instance == null) {
            return null;
        } else {
            return instance.currentDownloadItem;
        }
    }

    /**
     * Unlike clear(), dispose() makes the containers dispose anything added later, so the instance
     * is dropped and the next init builds a new one; registered listeners go with it.
     */
    public static void dispose() {
        if (instance != null) {
            instance.downloadDisposable.dispose();
            instance.processDisposable.dispose();
            instance.downloadItemQueue.clear();
            instance = null;
            log("dispose() disposed!");
        } else {
            log("dispose() instance is already null!");
        }
    }

    public static void listen(RxDownloadEvent.Listener listener) {
        // Before init the listener is silently dropped and never receives events.
        if (instance == null) {
            return;
        }

        if (!instance.downloadListeners.contains(listener)) {
            instance.downloadListeners.add(listener);
        }
    }

    public static void unlisten(RxDownloadEvent.Listener listener) {
        if (instance == null) {
            return;
        }

        instance.downloadListeners.remove(listener);
    }

    /**
     * Delivers synchronously on the caller's thread: steps of the prepare chain deliver on the
     * main thread, enqueue and cancel on their caller's thread. Events raised before init or after
     * dispose go nowhere.
     */
    private static void publish(RxDownloadEvent event) {
        if (instance == null) {
            return;
        }

        for (RxDownloadEvent.Listener listener : instance.downloadListeners) {
            listener.onDownloadEvent(event);
        }
    }

}
