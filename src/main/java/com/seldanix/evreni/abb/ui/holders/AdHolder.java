/*
 * Places a banner AdView inside the row only when the recycler ad flag is active: it starts an ad
 * load, empties the row container, detaches the AdView from any earlier parent and adds it.
 */
package com.seldanix.evreni.abb.ui.holders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seldanix.evreni.abb.backend.models.BannerAdData;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.utils.Constants;

public class AdHolder extends BaseItemHolder<BannerAdData> {

    public AdHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MusicActivity activity, BannerAdData data) {
        if (!Constants.isAdActive(Constants.getInstance().ad_recycler)) {
            return;
        }
        AdView adView = data.getAdView();
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        ViewGroup parent = ((ViewGroup) itemView);
        if(parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
        // A View can have only one parent, so addView would throw IllegalStateException if the
        // AdView were still inside another row.
        if(adView.getParent() != null){
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        parent.addView(adView);
    }
}
