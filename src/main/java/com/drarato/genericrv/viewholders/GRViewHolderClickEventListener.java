package com.drarato.genericrv.viewholders;

/**
 * This is the base of the view holder click event listeners.
 */
public interface GRViewHolderClickEventListener {
    /**
     * Receives both indices from the clicked view holder; no range is enforced here.
     */
    void onClickEvent(int position, int subPosition);
}
