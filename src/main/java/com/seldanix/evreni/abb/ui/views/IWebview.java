/*
 * Adds only the two constructors that layout inflation calls with attributes, and passes them
 * unchanged to LWebview.
 */
package com.seldanix.evreni.abb.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The resolver web view (LWebview) as a view of a layout: activity_test places one.
 */
public class IWebview extends LWebview {

    public IWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
