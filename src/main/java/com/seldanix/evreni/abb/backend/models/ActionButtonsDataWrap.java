package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

/**
 * Marks where HomeFragment puts its action buttons in the home feed.
 */
public class ActionButtonsDataWrap implements Serializable {
}
