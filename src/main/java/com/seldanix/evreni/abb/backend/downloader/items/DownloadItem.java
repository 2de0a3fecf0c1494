/*
 * Abstract serializable model of one queued download: it holds a title, an optional thumbnail, a
 * progress state and value, a numeric id, a try count, the media kind and the last data source set
 * on it. Subclasses supply getSource, which returns a Single that resolves to a loaded or failed
 * RxDataSource. The result is kept on the item only if setRxDataSource is called with it, and
 * getLoadedDataSourceUrl then reads the URL back. Every setter returns this, so calls can be
 * chained. SourceListener is how a lookup reports its web view, start, progress, finish and
 * failure.
 */
package com.seldanix.evreni.abb.backend.downloader.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxFailedDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxLoadedDataSource;
import com.seldanix.evreni.abb.ui.views.LWebview;

import io.reactivex.Single;

import java.io.Serializable;

public abstract class DownloadItem implements Serializable {
    /**
     * Shared by every instance; the constructor pre-increments it, so the first item gets id 1,
     * the next 2, and so on. Being static, it is not part of the serialized state.
     */
    private static int ID_COUNTER;

    public static enum ProgressType {
        PENDING, PROGRESS, DOWNLOADING, COMPLETED, CANCELED, FAILED
    }

    public static enum SourceType {
        AUDIO, VIDEO
    }

    @NonNull
    private ProgressType progressType = ProgressType.PENDING;
    private long progress = 0;
    @NonNull
    private String title;
    @Nullable
    private String thumbnail;

    private int id;
    private int tryCount = 0;

    private RxDataSource rxDataSource;

    private SourceType sourceType = SourceType.AUDIO;

    public DownloadItem(@NonNull String title, @NonNull SourceType sourceType) {
        this.thumbnail = null;
        this.id = ++ID_COUNTER;
        this.title = title;
        this.sourceType = sourceType;
    }


    @NonNull
    public String getTitle() {
        return title;
    }

    public DownloadItem setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    @Nullable
    public String getThumbnail() {
        return thumbnail;
    }

    public DownloadItem setThumbnail(@Nullable String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    @NonNull
    public ProgressType getProgressType() {
        return progressType;
    }

    public int getId() {
        return id;
    }

    public long getProgress() {
        return progress;
    }

    public DownloadItem setProgressType(@NonNull ProgressType progressType) {
        this.progressType = progressType;
        return this;
    }

    public DownloadItem setProgress(long progress) {
        this.progress = progress;
        return this;
    }

    public RxDataSource getRxDataSource() {
        return rxDataSource;
    }

    public DownloadItem setRxDataSource(RxDataSource rxDataSource) {
        this.rxDataSource = rxDataSource;
        return this;
    }

    public String getLoadedDataSourceUrl(){
        // Only a loaded source yields a URL; a failed source, a plain RxDataSource or a null field
        // (instanceof is false for null) all give null.
        if(rxDataSource instanceof RxLoadedDataSource){
            return  ((RxLoadedDataSource) rxDataSource).source;
        }else if(rxDataSource instanceof RxFailedDataSource){
            return null;
        }
        return null;
    }

    /**
     * Maps the kind to a string resource id; a null sourceType, which setSourceType allows, falls
     * through to R.string.undefined.
     */
    public int getSourceTypeResource(){
        if(sourceType == SourceType.AUDIO) return R.string.audio;
        else if(sourceType == SourceType.VIDEO) return R.string.video;
        else return R.string.undefined;
    }

    /**
     * Each call returns a fresh lookup, unless a subclass downloads a loaded source set
     * beforehand. This class does not store the result in rxDataSource.
     */
    public abstract Single<RxDataSource> getSource(SourceListener sourceListener);

    public int getTryCount() {
        return tryCount;
    }

    public DownloadItem setTryCount(int tryCount) {
        this.tryCount = tryCount;
        return this;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public DownloadItem setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    /**
     * Progress callbacks for a lookup. In the audio manager only the web option calls them:
     * onStart with the option URL, onWebview after download has been started on the view, then
     * onProgress, and finally onFinish or onFail.
     */
    public interface SourceListener{
        void onWebview(LWebview webview);
        void onStart(String url);
        void onProgress(int progress);
        void onFinish(String url);
        void onFail(String error);
    }
}
