/*
 * Changes a LinearLayoutManager in one point only: predictive item animations are switched off.
 */
package tagger;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager without predictive item animations. The query chooser replaces its whole
 * list on every search, and predictive animations over a swapped list can end in RecyclerView's
 * "Inconsistency detected" crash.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass that predictive animations need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
