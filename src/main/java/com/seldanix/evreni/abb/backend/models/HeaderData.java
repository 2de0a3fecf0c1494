/*
 * A list item that carries only a section title string.
 */
package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

public class HeaderData implements Serializable {

    public String title;

    public HeaderData(String title) {
        this.title = title;
    }
}
