package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

/**
 * Marks where the search bar row goes in the home feed.
 */
public class SearchBarData implements Serializable {
}
