package com.google.unity.ads;

import com.google.android.gms.ads.LoadAdError;

/**
 * The events that {@link NativeBannerAd} reports. Unity's C# side implements it as a proxy and
 * hands it to the constructor.
 */
public interface UnityNativeAdCallback {

    void onNativeAdLoaded();

    void onNativeAdFailedToLoad(LoadAdError error);

    void onAdFailedToShow();

    void onAdClicked();

    void onAdImpression();

    void onAdOpened();

    void onAdClosed();

    void onPaidEvent(int precision, long valueMicros, String currencyCode);

    void onViewUpdated();

    void onAdDestroyed();
}
