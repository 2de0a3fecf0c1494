/*
 * Audio item whose source needs no lookup: the stored id itself becomes the source.
 */
package com.seldanix.evreni.abb.backend.downloader.items.yt;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.backend.downloader.datasources.RxDataSource;
import com.seldanix.evreni.abb.backend.downloader.datasources.RxLoadedDataSource;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;

import io.reactivex.Single;

public class RingtoneDownloadItem extends YtDownloadItem {
    public RingtoneDownloadItem(@NonNull String yid, @NonNull String title) {
        super(yid, title, SourceType.AUDIO);
    }

    @Override
    public Single<RxDataSource> getSource(DownloadItem.SourceListener sourceListener) {
        // Emits at once, without a network call or listener callbacks; the yid is the source
        // string and the item title the title, so the result is never a failure.
        return Single.just(new RxLoadedDataSource(getYid(), getTitle()));
    }
}
