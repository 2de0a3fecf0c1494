/*
 * Video item that reuses a loaded source already set on it and otherwise asks RxVideoSourceManager
 * for a DOWNLOAD source.
 */
package com.seldanix.evreni.abb.backend.downloader.items.yt;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.backend.downloader.datasources.RxDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxLoadedDataSource;
import com.seldanix.evreni.abb.backend.downloader.sourcemanagers.RxVideoSourceManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class YtVideoDownloadItem extends YtDownloadItem {
    public YtVideoDownloadItem(@NonNull String yid, String title) {
        super(yid, title, SourceType.VIDEO);
    }

    @Override
    public Single<RxDataSource> getSource(SourceListener sourceListener) {
        // A source picked from the listed options is downloaded as it is.
        if (getRxDataSource() instanceof RxLoadedDataSource) return Single.just(getRxDataSource());
        // A failed or missing stored source leads here, to a fresh lookup. Results are observed on
        // the Android main thread, so subscribers may touch views.
        return RxVideoSourceManager.getSourceOf(sourceListener, getYid(), RxVideoSourceManager.TYPE.DOWNLOAD).observeOn(AndroidSchedulers.mainThread());
    }
}
