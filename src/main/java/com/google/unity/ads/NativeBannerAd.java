/*
 * Displays a Google Mobile Ads native ad as a banner laid over the activity's content view, in an
 * expanded or a collapsed layout, and forwards ad events to a UnityNativeAdCallback. loadAd builds
 * an AdLoader whose native-ad handler keeps the newest ad and destroys the one before it. show
 * then queues updateAdView on the UI thread, which creates the container once, sizes it with
 * calculateBannerHeight, inflates a layout and fills it through bindAdView. The fields isExpanded,
 * nativeAd, adContainer and currentAdView are read by the calling thread and by the queued
 * UI-thread lambdas. show needs a delivered ad first, else it reports onAdFailedToShow; hide and
 * destroy remove the container.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Arrays;

import jp.wasabeef.blurry.Blurry;

public class NativeBannerAd {

    static final String TAG = "NativeBannerAd-Unity";
    private final Activity activity;
    private final UnityNativeAdCallback callback;

    /**
     * Stays empty until an ad arrives, because it is set only in the load handler. It names the
     * unit of the last delivered ad, not the last request.
     */
    private String adUnitId = "";

    /**
     * Replaced by each successful load, which destroys the previous ad. destroy clears it, so a
     * later show fails until the next load.
     */
    private NativeAd nativeAd;

    /**
     * Chooses the layout and the height share. It is changed by setExpanded, by show(boolean) and
     * by a click on the close icon.
     */
    private boolean isExpanded;

    /**
     * Null whenever nothing is on screen. isShow and getHeight depend on this.
     */
    private FrameLayout adContainer;

    /**
     * Not cleared by hide, so setShowCloseButton can still act on a detached view.
     */
    private View currentAdView;

    private final String gravity;

    /**
     * -1 means none. It is used only when collapsed and above 100.
     */
    private int customHeight = -1;

    private String layout = "";

    private final int adInfoPos;

    /**
     * Defaults are expanded, bottom gravity, AdChoices placement 1, no custom height and the plain
     * collapsed layout.
     */
    public NativeBannerAd(
        Activity activity, UnityNativeAdCallback callback) {
        Log.d(TAG, "Constructor");
        this.activity = activity;
        this.callback = callback;
        this.isExpanded = true;
        this.gravity = "bottom";
        this.adInfoPos = 1;
    }

    public NativeBannerAd(
        Activity activity, UnityNativeAdCallback callback, String gravity, int customHeight, boolean isExpanded, String layout, int adInfoPos) {
        Log.d(TAG, "Constructor2");
        final int orientation = activity.getResources().getConfiguration().orientation;
        this.activity = activity;
        this.callback = callback;
        this.isExpanded = isExpanded;
        this.gravity = gravity;
        this.adInfoPos = getAdchoicesPosition(adInfoPos, orientation);
        this.customHeight = customHeight;
        this.layout = layout;
    }

    /**
     * The headline, media view, call-to-action button and app icon are assumed in every layout; a
     * layout without one makes this throw, and updateAdView logs it. The other views are optional
     * and checked for null.
     */
    private void bindAdView(NativeAd nativeAd, NativeAdView adView) {

        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);

        TextView body = adView.findViewById(R.id.ad_body);
        final ImageView background = adView.findViewById(R.id.background);

        if(nativeAd.getBody() == null){
            if(body != null){
                body.setVisibility(View.GONE);
            }
        }
        else{
            if(body!=null){
                body.setText(nativeAd.getBody());
                adView.setBodyView(body);
            }
            // Registering the background after the body makes it the body view, so a tap anywhere
            // on it counts as a body click. The text is made non-clickable so it does not take the
            // tap.
            if(background != null){
                if(body != null)
                    body.setClickable(false);
                adView.setBodyView(background);
            }
        }

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width in dp, truncated. For example, 1080 px at density 2.75 gives 392, under 500, so a
        // collapsed ad hides its media there.
        int screenWidth = (int) (metrics.widthPixels / metrics.density);
        Log.i(TAG, "screenWidthDp: " + screenWidth + "  " + metrics.widthPixels + "  " + metrics.density);

        if(screenWidth < 500  && !isExpanded){
            mediaView.setVisibility(View.GONE);
        }
        else{
            if(background!=null){
                mediaView.setVisibility(View.VISIBLE);
                try{
                    // Glide loads the first image asynchronously, and the blur runs later in
                    // onResourceReady. An ad with no images throws on get(0), which the outer
                    // catch logs.
                    Glide.with(activity).asBitmap().load(nativeAd.getImages().get(0).getUri()).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            try{
                                Blurry.with(activity).radius(10).sampling(4).from(resource).into(background);
                            }
                            catch(Exception e){
                                Log.e(TAG, "Set background callback error " + e.getMessage());
                            }

                        }
                    });
                }
                catch(Exception e){
                    Log.e(TAG, "Setup background plugin error " + e.getMessage());
                }
            }
        }


        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        if(nativeAd.getCallToAction()!=null){
            callToAction.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToAction);
            callToAction.setVisibility(View.VISIBLE);
        }
        else
        {
            callToAction.setVisibility(View.GONE);
        }

        if(nativeAd.getStarRating()!= null){
            RatingBar rating = adView.findViewById(R.id.rating);
            if(rating != null)
                rating.setRating(nativeAd.getStarRating().floatValue());
        }

        if(nativeAd.getPrice() != null){
            TextView price = adView.findViewById(R.id.price);
            if(price != null)
                price.setText(nativeAd.getPrice());
        }

        if(nativeAd.getIcon() != null){
            adView.findViewById(R.id.ad_app_icon).setVisibility(View.VISIBLE);
            ((ImageView)adView.findViewById(R.id.ad_app_icon)).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        else{
            adView.findViewById(R.id.ad_app_icon).setVisibility(View.GONE);
        }

        // The close icon collapses the banner in place. It flips isExpanded and re-renders with
        // the collapsed layout.
        if(adView.findViewById(R.id.iv_dow) != null) {
            adView.findViewById(R.id.iv_dow).setOnClickListener(view -> {
                isExpanded = false;
                updateAdView();
            });
        }
        // Called last, after every asset view is registered on the ad view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Collapsed with a custom height, the value scales from a 1920-tall portrait or 1080-tall
     * landscape reference: 150 on a 2400 px portrait screen gives 150 / 1920 * 2400 = 187.
     * Otherwise it uses a share of the screen height: at 2400 px and density 2.75, about 872 dp,
     * so 0.11 gives 264 px collapsed and 0.45 gives 1080 px expanded.
     */
    private int calculateBannerHeight(boolean isExpanded) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if(!isExpanded && customHeight > 100){
            final int orientation = activity.getResources().getConfiguration().orientation;
            float div = orientation == Configuration.ORIENTATION_PORTRAIT ? 1920.0f : 1080.0f;
            return (int)(customHeight / div * metrics.heightPixels);
        }
        float dpHeight = metrics.heightPixels / metrics.density;
        float percent = !isExpanded ? (dpHeight < 600 ?  0.08f : 0.11f) : (dpHeight < 600 ?  0.40f : 0.45f);
        return (int)(percent * metrics.heightPixels);
    }

    private int getAdchoicesPosition(int pos, int orientation) {
        // Positions 0 to 3 pass through. Anything else falls back to top-left.
        if(pos < 0 || pos > 3) return NativeAdOptions.ADCHOICES_TOP_LEFT;
        return pos;
    }

    private int getCollapseLayout() {
        if(this.layout.equals("full")) return R.layout.collapsed_banner_layout_full;
        return R.layout.collapsed_banner_layout;
    }

    private int getGravity() {
        // Any value other than "top", including an unknown one, gives bottom.
        if(this.gravity.equals("top")) return Gravity.TOP;
        return Gravity.BOTTOM;
    }

    private void updateAdView() {

        Log.d(TAG, "update view: " + isExpanded);
        Thread.dumpStack();
        // All view work runs on the UI thread, so isExpanded and nativeAd are read when the lambda
        // runs, not when it is queued.
        activity.runOnUiThread(() -> {
            if (adContainer == null) {
                adContainer = new FrameLayout(activity);
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.addView(adContainer);
                // The raised Z draws the banner above the content view's other children.
                adContainer.setZ(100.0f);
            }
            try {
                // The layout params are reapplied on each call so the height follows the current
                // isExpanded.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    calculateBannerHeight(isExpanded)
                );
                layoutParams.gravity = getGravity();
                adContainer.setLayoutParams(layoutParams);

                if (currentAdView != null) {
                    adContainer.removeView(currentAdView);
                }

                int layoutId = isExpanded ? R.layout.expanded_banner_layout : getCollapseLayout();

                // A fresh layout is inflated each time, not reused. Its size comes from the
                // container, since it is inflated without a parent.
                currentAdView = activity.getLayoutInflater().inflate(layoutId, null);
                bindAdView(nativeAd, (NativeAdView) currentAdView);
                adContainer.addView(currentAdView);

                if (callback != null) {
                    callback.onViewUpdated();
                }
            } catch (Exception err) {
                // Render failures are only logged, and the callback is not told.
                Log.e(TAG, "Failed to render ad" + err.getMessage());
            }
        });
    }

    public void destroy() {
        if (nativeAd != null) {
            // The ad is released on the calling thread at once, before the queued view removal
            // runs.
            nativeAd.destroy();
            nativeAd = null;
            Log.d(TAG, "NativeAd destroyed.");
        }

        // The container is checked and removed later on the UI thread, after a show queued
        // before. onAdDestroyed below can fire before that removal runs.
        activity.runOnUiThread(() -> {
            if (adContainer != null) {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(adContainer);
                adContainer = null;
            }
        });

        if (callback != null) {
            callback.onAdDestroyed();
        }
    }


    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean getExpanded(){
        return isExpanded;
    }

    public int getHeight(){
        if(adContainer == null) return 0;
        // The pixel height computed for the current screen, a custom height scaled to it.
        return calculateBannerHeight(isExpanded);
    }

    /**
     * Returns false when nothing has been rendered or the layout has no close icon. INVISIBLE and
     * GONE both count as hidden.
     */
    public boolean getShowCloseButton(){
        if(currentAdView == null) return false;
        View iv_dow = currentAdView.findViewById(R.id.iv_dow);
        if(iv_dow == null) return false;
        return iv_dow.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps nativeAd, so show can bring the same ad back without a reload.
     */
    public void hide() {
        // The container is checked on the UI thread, after a show queued before.
        activity.runOnUiThread(() -> {
            if (adContainer != null) {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(adContainer);
                adContainer = null;
                if (callback != null) {
                    callback.onViewUpdated();
                }

            } else {
                Log.e(TAG, "Ad container is null. Nothing to hide.");
            }
        });

        // Fires on the calling thread before the queued removal runs, even when the later check
        // finds no container.
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * Read from the calling thread, so it changes only after a queued show or hide has run.
     */
    public boolean isShow() {
        return (adContainer != null);
    }

    /**
     * A new AdLoader is built on each call. A delivered ad is stored but not displayed, so the
     * caller must call show.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        Log.d(TAG, "loadAd - isExpanded: " + isExpanded);
        final AdLoader adLoader = new AdLoader.Builder(activity, adUnitId)
            .forNativeAd(nativeAd -> {
                Log.d(TAG, "adLoaded - isExpanded: " + isExpanded);
                this.adUnitId = adUnitId;
                if (this.nativeAd != null) this.nativeAd.destroy();
                this.nativeAd = nativeAd;

                if (callback != null) {
                    callback.onNativeAdLoaded();
                }
                // Values are in micros: 1500 micros is 0.0015 of the currency unit.
                this.nativeAd.setOnPaidEventListener(adValue -> {
                    if (callback != null) {

                        callback.onPaidEvent(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode());
                    }
                    Log.d(TAG, "Paid event triggered: " + adValue.getValueMicros() + " micros in " + adValue.getCurrencyCode());
                });
            })
            .withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    if (callback != null) {
                        callback.onNativeAdFailedToLoad(loadAdError);
                    }
                }

                @Override
                public void onAdImpression() {
                    if (callback != null) {
                        callback.onAdImpression();
                    }
                }

                // The loaded event reaches the callback from the forNativeAd handler, not from
                // here.
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "Ad loaded successfully.");
                }

                @Override
                public void onAdOpened() {
                    if (callback != null) {
                        callback.onAdOpened();
                    }
                }
            })
            .withNativeAdOptions(new NativeAdOptions.Builder()
                .setRequestCustomMuteThisAd(true)
                .setAdChoicesPlacement(adInfoPos)
                .build())
            .build();

        Log.d(TAG, "adChoices position " + adInfoPos);

        adLoader.loadAd(adRequest);

    }

    /**
     * Behaves exactly like loadAd. A shown banner keeps its old view until the next render.
     */
    public void refreshAd(String adUnitId, AdRequest adRequest) {
        Log.d(TAG, "refresh ad" + adUnitId);
        loadAd(adUnitId, adRequest);
    }

    /**
     * With an ad held, this renders at once through updateAdView. That re-creates the container,
     * so the banner shows again even after hide.
     */
    public void setExpanded(boolean isExpanded) {
        try{
            Log.d(TAG, "Set expanded: " + isExpanded);
            this.isExpanded = isExpanded;
            if (nativeAd != null) {
                updateAdView();
            }
        }
        catch(Exception e){
            Log.e(TAG, "change expand state error " + e.getMessage());
        }

    }

    /**
     * Does nothing when collapsed or before the first render. INVISIBLE keeps the icon's space in
     * the layout.
     */
    public void setShowCloseButton(boolean show) {
        if(!isExpanded) return;
        if(currentAdView == null) return;

        activity.runOnUiThread(() -> {
            try{
                // A layout without the icon throws here. The catch logs the stack trace.
                currentAdView.findViewById(R.id.iv_dow).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
            catch(Exception e){
                Log.e(TAG, "set close button state error:\n" + Arrays.toString(e.getStackTrace()));
            }
        });

    }

    public void show() {
        if (nativeAd == null) {
            if (callback != null) {
                callback.onAdFailedToShow();
            }
            Log.e(TAG, "NativeAd is null. Load the ad before showing.");
            return;
        }
        updateAdView();
    }

    /**
     * Sets the mode before show, so the first render already uses it.
     */
    public void show(boolean isExpanded) {
        this.isExpanded = isExpanded;
        show();
    }

}
