package com.seldanix.evreni.abb.backend.models;

import java.io.Serializable;

/**
 * The "up one folder" row of the folder list.
 */
public class FileBackData implements Serializable {
}
