/*
 * Shared text constants; DELIMITER is a regular expression matching two literal pipe characters.
 */
package com.evrovia.reticleremote;

public class StringResources {
    public static final String DATA_SYNC_DIVIDER = "DATA_SYNC_DIVIDER";
    public static final String SEPARATOR = ",";
    public static final String DELIMITER = "\\|\\|";
}
