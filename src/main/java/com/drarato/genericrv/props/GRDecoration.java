package com.drarato.genericrv.props;

/**
 * This is the decoration of dividers between items in the list. <br>
 * <p>
 * {@link GRDecoration#DARK} Dark Divider.<br>
 * <p>
 * {@link GRDecoration#LIGHT} Light Divider.<br>
 * <p>
 * {@link GRDecoration#NONE} No Divider.<br>
 */

public enum GRDecoration {
    /**
     * Declaration order defines ordinal(), so add new constants only at the end.
     */
    LIGHT, DARK, NONE;
}
