/*
 * Gson shape of a convert reply, carrying only the "link" string.
 */
package com.seldanix.evreni.abb.network.responses;

import com.google.gson.annotations.SerializedName;

public class ConvertResponse {
    @SerializedName("link")
    public String link;
}
