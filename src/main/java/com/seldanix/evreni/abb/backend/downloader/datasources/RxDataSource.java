/*
 * Serializable base for the outcome of a source lookup; subclasses carry the data.
 */
package com.seldanix.evreni.abb.backend.downloader.datasources;

import java.io.Serializable;

public class RxDataSource implements Serializable {
    public RxDataSource() {
    }
}
