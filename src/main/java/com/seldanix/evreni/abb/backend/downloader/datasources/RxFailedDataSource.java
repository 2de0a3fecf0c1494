/*
 * Failed source lookup outcome; errorMessage holds the reason, which the audio source manager
 * logs.
 */
package com.seldanix.evreni.abb.backend.downloader.datasources;

public class RxFailedDataSource extends RxDataSource {
    public String errorMessage;

    public RxFailedDataSource(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
