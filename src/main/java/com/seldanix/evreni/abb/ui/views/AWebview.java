/*
 * A plain WebView whose load method turns on JavaScript and DOM storage, then opens an empty page
 * and returns the view itself, so the call can follow the constructor.
 */
package com.seldanix.evreni.abb.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * A web view the main screen creates once and keeps until it is destroyed. Creating the first web
 * view of a process loads the browser engine, which takes a while; doing it here, with an empty
 * page, means the LWebview that a download later needs to resolve a "web" option starts at once.
 */
public class AWebview extends WebView {

    public AWebview(Context context) {
        super(context);
    }

    /**
     * Turns on the same engine features LWebview uses and loads an empty page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public AWebview load() {
        // The settings are applied before loadUrl so the first page already loads with them.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        loadUrl("about:blank");
        return this;
    }
}
