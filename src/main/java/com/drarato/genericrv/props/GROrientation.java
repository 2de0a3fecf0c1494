package com.drarato.genericrv.props;

/**
 * This is the orientation of the recycler view. <br>
 * <p>
 * {@link GROrientation#VERTICAL} Items will be placed vertically.<br>
 * <p>
 * {@link GROrientation#HORIZONTAL} Items will be placed horizontally.<br>
 */

public enum GROrientation {
    /**
     * Declaration order fixes ordinal values; keep it if ordinals are stored anywhere.
     */
    VERTICAL, HORIZONTAL;
}
