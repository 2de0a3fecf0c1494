/*
 * A header item with a title and a subtitle, both set once by the constructor.
 */
package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

public class PlaylistHeaderData implements Serializable {

    public String title;
    public String subtitle;

    public PlaylistHeaderData(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
