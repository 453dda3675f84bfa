/*
 * Walks the hosts through one run and prints each step. A proxied Unity callback prints every
 * event, and a put-up ad is loaded, shown, clicked, collapsed, expanded, hidden and destroyed.
 * After each step, screen prints the visible state. The run then loads a URL and HTML into a
 * WebView and sets a player's surface through the Adverty bridges. It ends by parcelling a
 * VastTimeOffset and reading it back.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;
import com.quarilin.ads.video.parser.offset.VastTimeOffset;
import com.safedk.android.internal.partials.AdvertyNetworkBridge;
import com.safedk.android.internal.partials.AdvertyVideoBridge;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/** The hosts' part: Unity drives NativeBannerAd, the Adverty SDK calls the bridges, a VAST parser parcels offsets. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private Activity activity;

    /**
     * Reports whether a container is attached and which layout is bound. The expanded layout is
     * the one holding iv_dow, and a missing headline means no layout at all.
     */
    private void screen(String step) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView headline = activity.findViewById(R.id.ad_headline);
        System.out.println(">> " + step + ": container " + (content.getChildCount() > 0)
                + ", layout " + (headline == null ? "none" : activity.findViewById(R.id.iv_dow) != null ? "expanded" : "collapsed")
                + ", headline " + (headline == null ? "-" : headline.getText()));
    }

    @Test
    public void run() {
        // Sends Log output to standard out, so the ad's own log lines appear between the printed
        // steps.
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityNativeAdCallback callback = (UnityNativeAdCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UnityNativeAdCallback.class}, (proxy, method, args) -> {
                    System.out.println("Unity <- " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        // The ad must be put up for this exact unit before loadAd, or the load ends in no fill.
        NativeAd.putUp("ca-app-pub-example/native", new NativeAd("Castle Builder", "Build your own castle", "Install", 4.5,
                "Free", new NativeAd.Image(new ColorDrawable(0xFF1976D2), null),
                List.of(new NativeAd.Image(null, Uri.parse("file:///sdcard/castle.png"))), new AdValue(1, 2500, "USD")));

        NativeBannerAd ad = new NativeBannerAd(activity, callback);
        ad.loadAd("ca-app-pub-example/native", new AdRequest.Builder().build());
        screen("loadAd, unit " + ad.getAdUnitId());
        ad.show();
        screen("show, height " + ad.getHeight());
        // The stub turns this click into clicked, opened and closed callbacks in a row.
        activity.findViewById(R.id.ad_call_to_action).performClick();
        screen("click on the call to action");
        ad.setExpanded(false);
        screen("setExpanded(false), height " + ad.getHeight());
        ad.setExpanded(true);
        screen("setExpanded(true), height " + ad.getHeight());
        ad.setShowCloseButton(false);
        screen("setShowCloseButton(false), close button shown " + ad.getShowCloseButton());
        ad.hide();
        screen("hide, isShow " + ad.isShow());
        ad.destroy();
        screen("destroy");

        WebView webView = new WebView(activity);
        AdvertyNetworkBridge.webviewLoadUrl(webView, "https://ads.example/creative");
        // Robolectric's shadow keeps the last URL the WebView was asked to load, which shows the
        // bridge passed it on.
        System.out.println(">> WebView loaded URL " + Shadows.shadowOf(webView).getLastLoadedUrl());
        AdvertyNetworkBridge.webviewLoadDataWithBaseURL(webView, "https://ads.example/", "<p>ad</p>", "text/html", "UTF-8", null);
        System.out.println(">> WebView loaded data " + Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data);
        AdvertyVideoBridge.MediaPlayerSetSurface(new MediaPlayer(), new Surface(new SurfaceTexture(0)));

        Parcel parcel = Parcel.obtain();
        new VastTimeOffset(VastTimeOffset.OffsetUnit.PERCENTS, 25f).writeToParcel(parcel, 0);
        // The parcel must be rewound to the start before reading, or createFromParcel would read
        // from the end of the written data.
        parcel.setDataPosition(0);
        VastTimeOffset offset = VastTimeOffset.CREATOR.createFromParcel(parcel);
        System.out.println(">> VastTimeOffset read back: " + offset.getUnit() + " " + offset.getOffset());
    }
}
