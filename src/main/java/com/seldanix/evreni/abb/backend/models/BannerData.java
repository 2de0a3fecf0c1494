/*
 * A feed item that carries a single image string, artLow.
 */
package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

public class BannerData implements Serializable {

    public String artLow;

    public BannerData(String artLow) {
        this.artLow = artLow;
    }
}
