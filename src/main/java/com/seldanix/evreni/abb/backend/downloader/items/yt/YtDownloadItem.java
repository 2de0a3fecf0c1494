/*
 * Abstract base for items keyed by a video id string, which subclasses pass to the source managers
 * or, for ringtones, use directly as the source.
 */
package com.seldanix.evreni.abb.backend.downloader.items.yt;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;

public abstract class YtDownloadItem extends DownloadItem {
    @NonNull
    private String yid;

    public YtDownloadItem(@NonNull String yid, @NonNull String title, @NonNull SourceType sourceType) {
        super(title, sourceType);
        this.yid = yid;
    }

    @NonNull
    public String getYid() {
        return yid;
    }

    public YtDownloadItem setYid(@NonNull String yid) {
        this.yid = yid;
        return this;
    }
}
