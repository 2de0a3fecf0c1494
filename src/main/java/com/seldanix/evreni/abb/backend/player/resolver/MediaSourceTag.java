/*
 * Holds one non-null StreamData, fixed at construction and returned unchanged by getMetadata; the
 * holder is Serializable, and so is StreamData.
 */
package com.seldanix.evreni.abb.backend.player.resolver;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.backend.models.StreamData;

import java.io.Serializable;

public class MediaSourceTag implements Serializable {

    @NonNull
    private final StreamData metadata;

    public MediaSourceTag(@NonNull StreamData metadata) {
        this.metadata = metadata;
    }

    @NonNull
    public StreamData getMetadata() {
        return metadata;
    }
}
