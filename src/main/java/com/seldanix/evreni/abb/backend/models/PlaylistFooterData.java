/*
 * A footer item with a single mutable int state, so the same footer object can move through the
 * load states in place.
 */
package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

/**
 * The load-more row under a paged list. State 0: more can be loaded, 1: loading, other: all loaded.
 */
public class PlaylistFooterData implements Serializable {

    private int state;

    public PlaylistFooterData(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
