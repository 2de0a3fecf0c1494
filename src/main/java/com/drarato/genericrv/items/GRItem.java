package com.drarato.genericrv.items;

/**
 * This is the base of the items in the list.
 */
public interface GRItem {
}
