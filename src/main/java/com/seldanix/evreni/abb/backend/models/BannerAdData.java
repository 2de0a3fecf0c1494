/*
 * Creates an AdView lazily from the context given at construction and returns that same view on
 * every later call.
 */
package com.seldanix.evreni.abb.backend.models;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.seldanix.evreni.abb.utils.Constants;

import java.io.Serializable;

/**
 * An ad row in the search results, with the recycler ad unit. The view is made on first use and
 * kept, so a rebound row shows the same ad; neither it nor the context is serialized.
 */
public class BannerAdData implements Serializable {

    private transient Context context;
    private transient AdView adView;

    public BannerAdData(Context context) {
        this.context = context;
    }

    public AdView getAdView() {
        // Only the first call creates and configures the view; later calls skip this block
        // entirely.
        if (adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            // The ad unit id is read from the shared Constants instance once, when the view is
            // made.
            adView.setAdUnitId(Constants.getInstance().ad_recycler);
        }
        return adView;
    }
}
