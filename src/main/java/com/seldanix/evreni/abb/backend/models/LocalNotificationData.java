/*
 * A plain holder: the constructor sets all three public fields, which readers then use directly.
 */
package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

/**
 * An in-app message that MusicActivity slides in: an icon, a text and whether it reports success.
 */
public class LocalNotificationData implements Serializable {

    public int drawable;
    public String text;
    public boolean success;

    public LocalNotificationData(int drawable, String text, boolean success) {
        this.drawable = drawable;
        this.text = text;
        this.success = success;
    }
}
