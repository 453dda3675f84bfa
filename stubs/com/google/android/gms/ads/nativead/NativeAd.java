// Stand-in for the Google Mobile Ads SDK, an ad service that is not served.
// NativeAd.putUp puts up an ad for an ad unit at the stand-in ad network; a load serves it once.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAd {

    private static final Map<String, NativeAd> putUp = new HashMap<>();

    private final String headline;
    private final String body;
    private final String callToAction;
    private final Double starRating;
    private final String price;
    private final Image icon;
    private final List<Image> images;
    private final AdValue value;
    private AdListener adListener;
    private OnPaidEventListener paidEventListener;
    private boolean impressed;

    /**
     * This public constructor exists only in this stub. The SDK's NativeAd is abstract and its ads
     * come from the SDK, not from app code.
     */
    public NativeAd(String headline, String body, String callToAction, Double starRating, String price, Image icon,
                    List<Image> images, AdValue value) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.starRating = starRating;
        this.price = price;
        this.icon = icon;
        this.images = images;
        this.value = value;
    }

    public static void putUp(String adUnitId, NativeAd ad) {
        putUp.put(adUnitId, ad);
    }

    public static NativeAd serve(String adUnitId, AdListener adListener) {
        // remove, not get, so each put-up ad is served once and a second load of the unit finds
        // nothing.
        NativeAd ad = putUp.remove(adUnitId);
        if (ad != null) {
            ad.adListener = adListener;
        }
        return ad;
    }

    void recordImpression() {
        if (impressed) return;
        impressed = true;
        adListener.onAdImpression();
        if (paidEventListener != null && value != null) {
            paidEventListener.onPaidEvent(value);
        }
    }

    void click() {
        adListener.onAdClicked();
        adListener.onAdOpened();
        // No landing page can open here, so the user is back at once.
        adListener.onAdClosed();
    }

    /**
     * Does nothing in this stub. In the Google Mobile Ads SDK, destroy releases the ad's
     * resources.
     */
    public void destroy() {
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    public String getPrice() {
        return price;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {

        private final Drawable drawable;
        private final Uri uri;

        public Image(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
