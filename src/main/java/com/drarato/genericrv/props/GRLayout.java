package com.drarato.genericrv.props;

/**
 * This is the layout type of the recycler view. <br>
 * <p>
 * {@link GRLayout#LINEAR} Items will be placed with linear layout.<br>
 * <p>
 * {@link GRLayout#GRID} Items will be placed with grid layout.<br>
 */

public enum GRLayout {
    /**
     * Constant order defines ordinal(); reorder only if nothing depends on ordinals.
     */
    LINEAR, GRID;
}
