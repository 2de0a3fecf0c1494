/*
 * Formats a count of seconds as clock-style text, using the device's default locale for the
 * digits.
 */
package com.seldanix.evreni.abb.utils;

import java.util.Locale;

public class Localization {

    /**
     * Seconds as m:ss, or h:mm:ss from one hour on; 125 gives 2:05, 3725 gives 1:02:05.
     */
    public static String getDurationString(long duration) {
        long hours = duration / 3600;
        // The minutes come from what is left after whole hours are removed, so they stay within 0
        // to 59.
        long minutes = duration % 3600 / 60;
        long seconds = duration % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }
}
