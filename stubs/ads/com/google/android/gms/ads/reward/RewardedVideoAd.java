// Stand-in for Google Mobile Ads' RewardedVideoAd, which no registry here serves: only the member
// that the app calls. Nothing implements it; the app never creates an ad (the trial stays off).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest request);
}
