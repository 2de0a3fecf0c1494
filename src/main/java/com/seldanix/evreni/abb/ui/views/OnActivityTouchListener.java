/*
 * Contract through which an implementer receives a MotionEvent passed to getTouchCoordinates.
 */
package com.seldanix.evreni.abb.ui.views;

import android.view.MotionEvent;

public interface OnActivityTouchListener {
    void getTouchCoordinates(MotionEvent ev);
}
