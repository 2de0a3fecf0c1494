package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

/**
 * Stands for a feed item that could not be read; it is shown as an empty row.
 */
public class EmptyData implements Serializable {
}
