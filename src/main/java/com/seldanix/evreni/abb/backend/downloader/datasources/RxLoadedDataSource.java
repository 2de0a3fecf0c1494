/*
 * Successful source lookup outcome holding the resolved source string and a title; the
 * one-argument constructor sets the title to "Untitled".
 */
package com.seldanix.evreni.abb.backend.downloader.datasources;

public class RxLoadedDataSource extends RxDataSource {
    public String title = "Data Source";
    public String source;

    public RxLoadedDataSource(String source) {
        this.source = source;
        this.title = "Untitled";
    }

    public RxLoadedDataSource(String source ,String title) {
        this.source = source;
        this.title = title;
    }
}
