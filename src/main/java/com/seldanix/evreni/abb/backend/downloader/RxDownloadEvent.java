/*
 * Event types each carrying one DownloadItem, sent to Listener implementations when the download
 * queue changes: Append when an item is added at a list position, Update when its state or
 * progress changes, Remove when it is taken out. The static factories build each kind.
 */
package com.seldanix.evreni.abb.backend.downloader;

import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;

public abstract class RxDownloadEvent {

    private DownloadItem downloadItem;
    public RxDownloadEvent(DownloadItem downloadItem){
        this.downloadItem = downloadItem;
    }

    public DownloadItem getDownloadItem() {
        return downloadItem;
    }

    public static Append append(DownloadItem downloadItem, int index) {
        return new Append(downloadItem, index);
    }

    public static Update update(DownloadItem downloadItem) {
        return new Update(downloadItem);
    }

    public static Remove remove(DownloadItem downloadItem) {
        return new Remove(downloadItem);
    }

    public interface Listener{
        void onDownloadEvent(RxDownloadEvent downloadEvent);
    }

    public static class Remove extends RxDownloadEvent{

        public Remove(DownloadItem downloadItem) {
            super(downloadItem);
        }
    }

    public static class Update extends RxDownloadEvent{

        public Update(DownloadItem downloadItem) {
            super(downloadItem);
        }
    }

    public static class Append extends RxDownloadEvent{

        /**
         * Position of the item in the queue list when it was added; _RxDownloader passes the list
         * size minus one, the last slot.
         */
        private int index;

        public Append(DownloadItem downloadItem, int index) {
            super(downloadItem);
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

}
