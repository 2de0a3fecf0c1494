/*
 * Holds a home button's drawable value, title and optional action. setRunnable returns the object,
 * so it can follow the constructor in one expression.
 */
package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

/**
 * A button of the home feed. The Runnable is not serialized: it holds the screen that made it.
 */
public class ActionButtonData implements Serializable {

    private int drawable;
    private String title;
    /**
     * Null until setRunnable is called, and null again on a deserialized copy, so callers should
     * check getRunnable before running it.
     */
    private transient Runnable runnable;

    public ActionButtonData(int drawable, String title) {
        this.drawable = drawable;
        this.title = title;
    }

    public ActionButtonData setRunnable(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return title;
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
