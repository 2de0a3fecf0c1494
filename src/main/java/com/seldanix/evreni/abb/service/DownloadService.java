/*
 * Runs a one-at-a-time download queue as an Android started service, working through the item list
 * it shares with RxDownloader and registering itself as RxDownloader.service in onCreate. Work
 * comes in as enqueue or cancel commands, either through intents to onStartCommand or by direct
 * calls. For the chosen item, prepare() asks it for a data source off the main thread. download()
 * then streams that URL with OkHttp into a file, emitting percentages, and afterwards tags audio
 * and has the media scanner index the file. Every state change goes through publish(), which
 * forwards the event to RxDownloader and refreshes the foreground notification. When an item
 * completes or fails, currentDownloadItem is cleared and checkQueue() starts the next PENDING
 * item; when none is left the service leaves the foreground.
 */
package com.seldanix.evreni.abb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.RxDownloadEvent;
import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxFailedDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxLoadedDataSource;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.backend.downloader.items.yt.RingtoneDownloadItem;
import com.seldanix.evreni.abb.backend.downloader.items.yt.YtAudioDownloadItem;
import com.seldanix.evreni.abb.backend.downloader.items.yt.YtVideoDownloadItem;
import com.seldanix.evreni.abb.ui.activities.SplashActivity;
import com.seldanix.evreni.abb.ui.views.LWebview;
import com.seldanix.evreni.abb.utils.Constants;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import tagger.TaggerUtils;

public class DownloadService extends Service {

    /**
     * Intent extra keys, read in onStartCommand and also written into the cancel action that
     * updateNotification attaches.
     */
    public final static String ITEM = "ITEM";
    public final static String CMD = "CMD";
    /**
     * Values of the CMD extra; any other value, including a missing extra (0), does nothing and
     * the call still returns START_STICKY.
     */
    public final static int CMD_ENQUEUE = 1;
    public final static int CMD_CANCEL = 2;

    /**
     * Shared counter, pre-incremented for every PendingIntent request code and every completion or
     * cancel notification id. Its values start at 3 and grow, so they stay clear of id 1, which
     * startForeground uses.
     */
    private static int NOTIFY_ID = 2;

    /**
     * The same list object that RxDownloader.getQueue() returns. Finished, failed and cancelled
     * items stay in it, and selection goes by state (see getOptimalDownloadItem). Indices in
     * append events are positions in this list.
     */
    private ArrayList<DownloadItem> downloadItemQueue;
    /**
     * The item being looked up or transferred. Null means idle, and checkQueue only starts new
     * work while it is null.
     */
    private DownloadItem currentDownloadItem = null;
    /**
     * Webview handed over by the item's source lookup through onWebview; cancel() destroys it when
     * the current item is cancelled.
     */
    private LWebview lWebview;
    /**
     * Both are created in onCreate. clear() disposes the held subscriptions but keeps the
     * container usable, while dispose() makes any later add dispose its argument at once.
     */
    private CompositeDisposable processDisposable, downloadDisposable;


    /**
     * Matches the current item by getId(), so the item passed in need not be the same object as
     * currentDownloadItem. For the current item, clearing processDisposable disposes the running
     * lookup or transfer chain before the slot is freed and the next item is started.
     */
    public void cancel(@NonNull DownloadItem item) {
        if (currentDownloadItem != null && currentDownloadItem.getId() == item.getId()) {
            currentDownloadItem.setProgressType(DownloadItem.ProgressType.CANCELED);
            processDisposable.clear();
            downloadDisposable.clear();
            // Published after setting CANCELED, so publish takes its CANCELED branch and posts the
            // cancel notification while currentDownloadItem is still set.
            publish(RxDownloadEvent.update(currentDownloadItem));
            if (lWebview != null) {
                lWebview.destroy();
                lWebview = null;
            }
            currentDownloadItem = null;
            // Either starts the next PENDING item or, with none left, reaches prepare(null), which
            // stops the foreground state.
            checkQueue();
        } else {
            // A non-current item is only marked and published. Because getOptimalDownloadItem
            // picks by state, a queued instance marked this way is no longer chosen.
            item.setProgressType(DownloadItem.ProgressType.CANCELED);
            publish(RxDownloadEvent.update(item));
        }
        PM.notification(R.drawable.ic_add_error, getString(R.string.download_status_canceled), false);
    }

    /**
     * Appends at the end. The append event carries the new position, for example index 2 when the
     * queue already held two items.
     */
    public void enqueue(@NonNull DownloadItem item) {
        Log.d("RxVideoSourceManager", item.toString() + " queued.");
        // The queued notice is shown only while something runs. Otherwise checkQueue starts this
        // item right away and prepare posts its own downloading notice.
        if (currentDownloadItem != null) {
            PM.notification(R.drawable.ic_downloading, String.format(getString(R.string.added_to_queue), item.getTitle()), true);
        }
        downloadItemQueue.add(item);
        publish(RxDownloadEvent.append(item, downloadItemQueue.size() - 1));
        checkQueue();
    }

    /**
     * Does nothing while an item is current. Otherwise it takes the first PENDING item, which may
     * be null, and hands it to prepare.
     */
    private void checkQueue() {
        if (currentDownloadItem == null) {
            currentDownloadItem = getOptimalDownloadItem();
            prepare(currentDownloadItem);
        }
    }

    /**
     * Stops the running item's lookup or transfer, resets the queue and the current item, and
     * leaves the foreground state through checkQueue().
     */
    public void cancelAll() {
        processDisposable.clear();
        downloadDisposable.clear();
        currentDownloadItem = null;
        // Removed items are not marked CANCELED or published.
        downloadItemQueue.clear();
        checkQueue();
    }


    /**
     * Starts the first PENDING item if none is current; while one runs it has no effect.
     */
    public void resume() {
        checkQueue();
    }

    /**
     * A null item means nothing is pending. Otherwise the item moves PROGRESS → DOWNLOADING →
     * COMPLETED or FAILED, and every change is published. The whole chain is added to
     * processDisposable so that cancel() and cancelAll() can stop it midway.
     */
    private void prepare(DownloadItem downloadItem) {

        // Drops the previous item's webview reference; a new one arrives only through onWebview.
        lWebview = null;

        if (downloadItem == null) {
            logWarning("all downloads completed!");
            // Removes the foreground notification that updateNotification started.
            stopForeground(true);
            return;
        }

        PM.notification(R.drawable.ic_downloading, String.format(getString(R.string.video_is_downloading), downloadItem.getTitle()), true);

        logInfo("preparing => " + downloadItem.getTitle());

        // set process type
        downloadItem.setProgressType(DownloadItem.ProgressType.PROGRESS);
        publish(RxDownloadEvent.update(downloadItem));

        // Of the listener callbacks, only onProgress and onWebview act. Lookup progress goes to
        // the notification, not into the item's progress field.
        processDisposable.add(downloadItem.getSource(new DownloadItem.SourceListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onFinish(String url) {

            }

            @Override
            public void onProgress(int progress) {
                // "%%" is a literal percent sign, so label, 40 and title give "label %40 title".
                updateNotification(String.format(Locale.getDefault(), "%s %%%d %s", getString(R.string.download_status_progress), progress, downloadItem.getTitle()), progress, false);
            }

            @Override
            public void onFail(String error) {

            }

            @Override
            public void onWebview(LWebview webview) {
                lWebview = webview;
            }
        })
                .onErrorReturn(throwable -> null)
                .subscribeOn(Schedulers.io())
                // On the main thread, as cancel() is: a cancelled item's source is dropped there
                // and never marks it DOWNLOADING after the cancel.
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapObservable(source -> {
                    // A failed lookup becomes null through onErrorReturn and lands in the else
                    // branch. Both there and for a non-loaded source, the thrown Error ends up in
                    // the subscriber's error handler, which marks the item FAILED.
                    if (source != null) {
                        downloadItem.setRxDataSource(source);
                        if (source instanceof RxLoadedDataSource) {
                            logInfo("download starting => " + ((RxLoadedDataSource) source).source);
                            // set process type
                            downloadItem.setProgressType(DownloadItem.ProgressType.DOWNLOADING);
                            publish(RxDownloadEvent.update(downloadItem));
                            // The progress Observable from download() replaces the lookup result,
                            // and its percentages feed the subscriber below.
                            return download(downloadItem);
                        } else {
                            throw new Error("cant download");
                        }
                    } else {
                        downloadItem.setRxDataSource(new RxFailedDataSource("can't download"));
                        throw new Error("cant download");
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // Each integer is a percentage from download(), already thinned by
                    // throttleFirst to at most one per second.
                    downloadItem.setProgress(integer);
                    publish(RxDownloadEvent.update(downloadItem));
                    log("progress => %" + integer);
                }, throwable -> {
                    // Replaces whatever source was set with a failed one that carries the error
                    // text, so listeners see why the item failed.
                    downloadItem.setRxDataSource(new RxFailedDataSource(throwable.getLocalizedMessage()));
                    // set process type
                    downloadItem.setProgressType(DownloadItem.ProgressType.FAILED);
                    publish(RxDownloadEvent.update(downloadItem));
                    logError(throwable.getLocalizedMessage());
                    PM.notification(R.drawable.ic_add_error, String.format(getString(R.string.video_could_not_download), downloadItem.getTitle()), false);
                    // The slot must be cleared before checkQueue, otherwise checkQueue does
                    // nothing and the rest of the queue stalls.
                    currentDownloadItem = null;
                    checkQueue();
                }, () -> {
                    // set process type
                    downloadItem.setProgressType(DownloadItem.ProgressType.COMPLETED);
                    // Reached only after download() completes, which on newer systems is after the
                    // media scan callback.
                    publish(RxDownloadEvent.update(downloadItem));
                    PM.notification(R.drawable.ic_added, String.format(getString(R.string.video_downloaded), downloadItem.getTitle()), true);
                    logInfo("completed!");
                    // Same as on failure: free the slot, then move to the next PENDING item.
                    currentDownloadItem = null;
                    checkQueue();
                }));
    }

    /**
     * Performs a blocking GET on an io thread, picks the directory and name, streams to the file
     * while emitting percentages, then tags and scans the file and completes. throttleFirst(1000
     * ms) passes the first value of each one-second window, so 3, 7 and 12 within a second deliver
     * only 3; completion and errors are not throttled. With no loaded URL nothing is fetched, file
     * stays null and the Observable just completes.
     */
    private Observable<Integer> download(DownloadItem item) {
        return Observable.create((ObservableEmitter<Integer> emitter) -> {
            BufferedSink sink = null;
            BufferedSource source = null;
            File file = null;
            try {
                if (item.getLoadedDataSourceUrl() != null) {
                    Request request = new Request.Builder()
                            .url(item.getLoadedDataSourceUrl())
                            .build();
                    // A new client is built per download. Its connection spec allows only TLS 1.3
                    // and 1.2 with the listed cipher suites.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                                    .supportsTlsExtensions(true)
                                    .tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2)
                                    .cipherSuites(
                                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                                            CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                                            CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA)
                                    .build()))
                            .addNetworkInterceptor(new Interceptor() {
                                // A network interceptor runs for each network request, including
                                // every redirect hop, so each URL followed is logged.
                                @Override
                                public Response intercept(@NonNull Chain chain) throws IOException {
                                    logWarning("redirect: " + chain.request().url().toString());
                                    return chain.proceed(chain.request());
                                }
                            })
                            .build();
                    // execute() blocks, which this lambda can do because it is subscribed on
                    // Schedulers.io().
                    Response response = client.newCall(request).execute();
                    // An error answer's body is no media file: it fails the item like a broken transfer.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Server answered " + response.code());
                    }
                    String contentDisposition = response.header("Content-Disposition");
                    String mimeType = response.header("Content-Type");
                    String filename = "";
                    if (contentDisposition != null) {
                        // Keeps the filename value from the header; for example `attachment;
                        // filename="a b.mp4"` gives `a b.mp4`. The three item types below
                        // overwrite it.
                        filename = contentDisposition.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1");
                    }
                    ResponseBody body = response.body();
                    if (body != null) {
                        long contentLength = body.contentLength();
                        logWarning("content Length : " + contentLength);
                        logWarning("content type: " + body.contentType());
                        source = body.source();
                        // Only 0 is rejected here; an unknown length of -1 passes and is handled
                        // by the progress calculation.
                        if (contentLength != 0) {
                            // Public Downloads is the default; each known item type replaces it
                            // with a directory from default preferences.
                            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            if (item instanceof YtAudioDownloadItem) {
                                downloadDir = new File(pref.getString("PREFS_DOWNLOAD_AUDIO_DIR", Constants.DEFAULT_AUDIO_DIR));

                                // For example, the title "Song" becomes "Song.mp3", while
                                // "Song.mp3" stays as it is.
                                if (item.getTitle().endsWith(".mp3")) {
                                    filename = item.getTitle();
                                } else {
                                    filename = item.getTitle() + ".mp3";
                                }
                            } else if (item instanceof YtVideoDownloadItem) {
                                downloadDir = new File(pref.getString("PREFS_DOWNLOAD_VIDEO_DIR", Constants.DEFAULT_VIDEO_DIR));
                                // The extension comes from the Content-Type header, for example
                                // video/webm gives webm; when no extension is known, mp4 is used.
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (extension == null) {
                                    extension = "mp4";
                                }
                                Log.d("RESOURCE_URL", "[" + filename + "] ===> [" + extension + "]");
                                filename = item.getTitle() + "." + extension;
                                Log.d("RESOURCE_URL", "[" + filename + "] ===> [" + extension + "]");
                            } else if (item instanceof RingtoneDownloadItem) {
                                downloadDir = new File(pref.getString("PREFS_DOWNLOAD_AUDIO_DIR", Constants.DEFAULT_AUDIO_DIR));

                                if (item.getTitle().endsWith(".mp3")) {
                                    filename = item.getTitle();
                                } else {
                                    filename = item.getTitle() + ".mp3";
                                }
                            }
                            // mkdirs also creates missing parents. If the directory neither exists
                            // nor can be made, an error is emitted and nothing is written.
                            if (downloadDir.exists() || downloadDir.mkdirs()) {
                                // Every character other than ASCII letters, digits, dot and hyphen
                                // becomes an underscore, so "My Song!.mp3" becomes "My_Song_.mp3".
                                // Okio.sink(file) truncates, so an equal name overwrites the
                                // earlier file.
                                filename = filename.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                                file = new File(downloadDir, filename);

                                Log.d("RESOURCE_URL", file.getAbsolutePath());

                                // Reads go straight into the sink's own buffer, and emit() pushes
                                // those bytes to the file after each read of up to 8 KiB, with no
                                // extra copy.
                                sink = Okio.buffer(Okio.sink(file));
                                Buffer sinkBuffer = sink.buffer();

                                long totalBytesRead = 0;
                                int bufferSize = 8 * 1024;
                                // The loop ends when read returns -1 at end of stream.
                                for (long bytesRead; source != null && (bytesRead = source.read(sinkBuffer, bufferSize)) != -1; ) {
                                    sink.emit();
                                    totalBytesRead += bytesRead;
                                    // Percentage of bytes received so far. For example 4096 of
                                    // 8192 bytes gives 50. The multiplication is done in long
                                    // before dividing, so it does not overflow for large files.
                                    // Without a length (-1, chunked) it stays 0.
                                    int progress = contentLength > 0 ? (int) ((totalBytesRead * 100) / contentLength) : 0;
                                    emitter.onNext(progress);
                                }
                                // Writes out whatever bytes remain buffered before the file is
                                // closed.
                                sink.flush();
                            } else {
                                // Once cancel has disposed the chain, an onError through the
                                // emitter would go to RxJava's global error handler, so the
                                // emitter is checked first; the same guard appears at each
                                // terminal call.
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Error("Download directory could not be created. => " + downloadDir.getAbsolutePath()));
                                }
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
                e.printStackTrace();
                if (!emitter.isDisposed())
                    emitter.onError(e);
                // A transfer broken off or cancelled midway leaves a truncated file, which is
                // neither kept nor tagged and scanned.
                if (file != null) {
                    file.delete();
                    file = null;
                }
            } finally {
                // Closes the file and the response stream on every path, including after an error.
                Util.closeQuietly(sink);
                Util.closeQuietly(source);
            }

            // The file is non-null once its transfer has ended. If the item was cancelled in the
            // meantime, the onComplete calls below are skipped because the emitter is disposed.
            if (file != null) {
                log("Media Scanner will start!");
                // Only YtAudioDownloadItem files are tagged; ringtones are scanned untagged.
                if (item instanceof YtAudioDownloadItem) {
                    TaggerUtils.tag(this, file, (YtAudioDownloadItem) item);
                }
                String filePath = file.getAbsolutePath();
                String[] files = new String[]{filePath};
                // Before KitKat a broadcast asks for a rescan and completion follows at once. From
                // KitKat on, completion waits for scanFile's callback, so COMPLETED is published
                // only after the file is indexed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + files[0])));
                    log("Media Scanner broadcast sent! " + files[0]);
                    if (!emitter.isDisposed())
                        emitter.onComplete();
                } else {
                    MediaScannerConnection.scanFile(this, files, null, (path, uri) -> {
                        log("Media Scanner Completed! " + path);
                        if (!emitter.isDisposed())
                            emitter.onComplete();
                    });
                }

            } else {
                log("Media Scanner couldn't be started!");
                if (!emitter.isDisposed())
                    emitter.onComplete();
            }

        }).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the first PENDING item in list order, which makes the queue first-in first-out; it
     * returns null when none is pending.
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
     * Returns the live list, so callers see and change the service's own queue.
     */
    public ArrayList<DownloadItem> getQueue() {
        return downloadItemQueue;
    }

    public DownloadItem getCurrentDownloadItem() {
        return currentDownloadItem;
    }

    /**
     * After this, both containers dispose anything added to them at once, and the queue is empty;
     * currentDownloadItem keeps its value.
     */
    public void dispose() {
        downloadDisposable.dispose();
        processDisposable.dispose();
        downloadItemQueue.clear();
    }

    /**
     * Every event goes to RxDownloader first. Only Update events then change notifications, and
     * only for PROGRESS, DOWNLOADING, COMPLETED and CANCELED; other states post nothing here.
     */
    private void publish(RxDownloadEvent event) {
        RxDownloader.publish(event);
        if (event instanceof RxDownloadEvent.Update) {
            if (event.getDownloadItem().getProgressType() == DownloadItem.ProgressType.PROGRESS) {
                // -1 makes updateNotification show an indeterminate bar while the source is looked
                // up.
                updateNotification(getString(R.string.download_status_progress) + " " + event.getDownloadItem().getTitle(), -1, false);
            } else if (event.getDownloadItem().getProgressType() == DownloadItem.ProgressType.DOWNLOADING) {
                // A progress of 0 or more is shown as a percent, for example "label %25 title".
                if (event.getDownloadItem().getProgress() >= 0) {
                    updateNotification(String.format(Locale.getDefault(), "%s %%%d %s", getString(R.string.download_status_downloading), event.getDownloadItem().getProgress(), event.getDownloadItem().getTitle()), (int) event.getDownloadItem().getProgress(), false);
                } else {
                    updateNotification(String.format(Locale.getDefault(), "%s %s", getString(R.string.download_status_downloading), event.getDownloadItem().getTitle()), -1, false);
                }
            } else if (event.getDownloadItem().getProgressType() == DownloadItem.ProgressType.COMPLETED) {
                // Turns the foreground notice into a dismissible one at 100 and then posts a
                // separate completion notice whose tap target depends on the item type.
                updateNotification(getString(R.string.download_status_completed) + " " + event.getDownloadItem().getTitle(), 100, true);
                Intent intent = new Intent(this, SplashActivity.class);
                if (event.getDownloadItem() instanceof YtAudioDownloadItem) {
                    intent.putExtra("ACTIVITY_OPEN", "ACTIVITY_OPEN_AUDIO");
                } else if (event.getDownloadItem() instanceof YtVideoDownloadItem) {
                    intent.putExtra("ACTIVITY_OPEN", "ACTIVITY_OPEN_VIDEO");
                } else {
                    intent.putExtra("ACTIVITY_OPEN", "ACTIVITY_OPEN_LIBRARY");
                }
                // A fresh request code per PendingIntent keeps each notice's extras from being
                // merged with earlier ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, ++NOTIFY_ID, intent, 0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id_service))
                        .setContentTitle(getString(R.string.completed) + " - " + event.getDownloadItem().getTitle())
                        .setContentIntent(pendingIntent);
                if (event.getDownloadItem() instanceof YtAudioDownloadItem) {
                    builder.setSmallIcon(R.drawable.ic_music);
                } else if (event.getDownloadItem() instanceof YtVideoDownloadItem) {
                    builder.setSmallIcon(R.drawable.ic_video);
                } else {
                    builder.setSmallIcon(R.drawable.ic_added);
                }

                NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNM != null) {
                    // A new id for each completion, so earlier completion notices stay instead of
                    // being replaced.
                    mNM.notify(++NOTIFY_ID, builder.build());
                }
                // Completion counters are kept in default preferences by source type; other source
                // types are not counted.
                if (event.getDownloadItem().getSourceType() == DownloadItem.SourceType.AUDIO) {
                    incrementAudioCount();
                } else if (event.getDownloadItem().getSourceType() == DownloadItem.SourceType.VIDEO) {
                    incrementVideoCount();
                }
            } else if (event.getDownloadItem().getProgressType() == DownloadItem.ProgressType.CANCELED) {
                updateNotification(getString(R.string.download_status_canceled) + " " + event.getDownloadItem().getTitle(), -1, true);
                Intent intent = new Intent(this, SplashActivity.class);
                if (event.getDownloadItem() instanceof YtAudioDownloadItem) {
                    intent.putExtra("ACTIVITY_OPEN", "ACTIVITY_OPEN_AUDIO");
                } else if (event.getDownloadItem() instanceof YtVideoDownloadItem) {
                    intent.putExtra("ACTIVITY_OPEN", "ACTIVITY_OPEN_VIDEO");
                } else {
                    intent.putExtra("ACTIVITY_OPEN", "ACTIVITY_OPEN_LIBRARY");
                }
                // Same tap-target rules as on completion, but the notice uses the error icon.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, ++NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id_service))
                        .setSmallIcon(R.drawable.ic_add_error)
                        .setContentTitle(getString(R.string.download_status_canceled) + " - " + event.getDownloadItem().getTitle())
                        .setContentIntent(pendingIntent)
                        .build();

                NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNM != null) {
                    mNM.notify(++NOTIFY_ID, notification);
                }
            }
        }
    }

    /**
     * Read-modify-write of the counter, for example 4 becomes 5. apply() writes asynchronously.
     */
    public void incrementAudioCount() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("PREFS_AUDIO_COUNT", pref.getInt("PREFS_AUDIO_COUNT", 0) + 1);
        edit.apply();
    }

    public void incrementVideoCount() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("PREFS_VIDEO_COUNT", pref.getInt("PREFS_VIDEO_COUNT", 0) + 1);
        edit.apply();
    }

    /**
     * All four log helpers use the tag "RxDownloader" and differ only in log level.
     */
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
     * The containers must exist before any command arrives, because enqueue and cancel use them at
     * once. Registering with RxDownloader lets other code reach this instance without binding.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        processDisposable = new CompositeDisposable();
        downloadDisposable = new CompositeDisposable();
        downloadItemQueue = RxDownloader.getQueue();
        RxDownloader.service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process is killed delivers a null intent; in that case no
        // command runs and the service is not kept sticky.
        if (intent == null) {
            return START_NOT_STICKY;
        } else {
            switch (intent.getIntExtra(CMD, 0)) {
                case CMD_ENQUEUE: {
                    DownloadItem item = (DownloadItem) intent.getSerializableExtra(ITEM);
                    enqueue(item);
                }
                break;

                case CMD_CANCEL: {
                    DownloadItem item = (DownloadItem) intent.getSerializableExtra(ITEM);
                    cancel(item);
                }
                break;
            }
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers reach the service through RxDownloader.service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running lookup or transfer and unregisters the service, so RxDownloader no
        // longer holds a destroyed service.
        processDisposable.dispose();
        downloadDisposable.dispose();
        RxDownloader.service = null;
    }

    /**
     * Rebuilds the single foreground notification, which each call replaces under id 1. While an
     * item is current it carries a Cancel action that sends CMD_CANCEL with that item back to this
     * service. A progress of 0 or less shows an indeterminate bar, and isCompleted makes the
     * notice dismissible.
     */
    private void updateNotification(String message, int downloadProgress, boolean isCompleted) {

        Intent intent = new Intent(this, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, ++NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id_service))
                .setContentTitle(message)
                .setSmallIcon(R.drawable.ic_downloading)
                .setContentIntent(pendingIntent)
                .setOngoing(!isCompleted)
                .setProgress(100, downloadProgress, false);

        if (currentDownloadItem != null) {
            Intent cancelIntent = new Intent(this, DownloadService.class);
            cancelIntent.putExtra(DownloadService.CMD, DownloadService.CMD_CANCEL);
            cancelIntent.putExtra(DownloadService.ITEM, currentDownloadItem);
            // FLAG_UPDATE_CURRENT together with a fresh request code makes the action carry the
            // item that is current now.
            PendingIntent cancelPendingIntent = PendingIntent.getService(this, ++NOTIFY_ID, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_close_black_24dp, getString(R.string.cancel), cancelPendingIntent);
            builder.addAction(action);
        }

        if (downloadProgress <= 0) {
            builder.setProgress(100, 100, true);
        }

        // The first call puts the service in the foreground; later calls only update that same
        // notification.
        startForeground(1, builder.build());

    }
}
