/*
 * Audio item that resolves its source through RxAudioSourceManager with the DOWNLOAD option list,
 * passing on its stored id and the listener.
 */
package com.seldanix.evreni.abb.backend.downloader.items.yt;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.backend.downloader.datasources.RxDataSource;
import com.seldanix.evreni.abb.backend.downloader.sourcemanagers.RxAudioSourceManager;

import io.reactivex.Single;

public class YtAudioDownloadItem extends YtDownloadItem {
    /**
     * Defaults to an empty string rather than null.
     */
    public String channelTitle = "";

    public YtAudioDownloadItem(@NonNull String yid, @NonNull String title) {
        super(yid, title, SourceType.AUDIO);
    }

    public YtAudioDownloadItem setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
        return this;
    }

    @Override
    public Single<RxDataSource> getSource(SourceListener sourceListener) {
        // Each call starts a new walk through the configured options, and the result is not stored
        // on the item.
        return RxAudioSourceManager.getSourceOf(sourceListener, getYid(), RxAudioSourceManager.TYPE.DOWNLOAD);
    }
}
