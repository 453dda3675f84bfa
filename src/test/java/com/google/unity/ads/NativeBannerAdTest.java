/*
 * Robolectric tests drive NativeBannerAd through the stubbed Google Mobile Ads classes. A helper
 * puts an ad up for a unit, loadAd takes it through the stub AdLoader, and show binds it into a
 * container on the activity's content root. Each test records the callbacks Unity would receive
 * through a dynamic proxy into the events list. It then checks that list, the views under
 * android.R.id.content and the ad's getters. The stub serves a put-up ad only once, so each
 * successful load needs its own putUp first, which the loaded helper does.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeBannerAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fully set-up activity, so its content root already exists for NativeBannerAd to attach
     * containers to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewGroup content = activity.findViewById(android.R.id.content);
    /**
     * Records callbacks in arrival order. The assertions compare whole lists or slices, so any
     * extra or reordered callback fails them.
     */
    private final List<String> events = new ArrayList<>();
    // Unity's side is a proxy too: each call is recorded with its arguments.
    private final UnityNativeAdCallback callback = (UnityNativeAdCallback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{UnityNativeAdCallback.class}, (proxy, method, args) -> {
                // No-argument methods arrive with null args and are recorded by name alone, e.g.
                // "onAdClicked". onPaidEvent(1, 2500, "USD") becomes "onPaidEvent[1, 2500, USD]".
                events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                // Every callback method returns void, so returning null is all the proxy has to
                // do.
                return null;
            });
    private final AdRequest request = new AdRequest.Builder().build();

    /**
     * Builds an ad with a ColorDrawable icon and a paid value of 2500 micros in USD. A null image
     * gives an empty image list, so there is nothing to load as a background.
     */
    private static void putUp(String adUnitId, String headline, Uri image) {
        NativeAd.putUp(adUnitId, new NativeAd(headline, "Body", "Install", 4.5, "Free", new NativeAd.Image(new ColorDrawable(), null),
                image == null ? Collections.emptyList() : List.of(new NativeAd.Image(null, image)), new AdValue(1, 2500, "USD")));
    }

    /**
     * Puts up a new ad before loading, because the stub removes the ad it serves and a second load
     * would otherwise get no fill.
     */
    private NativeBannerAd loaded(NativeBannerAd ad) {
        putUp("unit", "Headline", null);
        ad.loadAd("unit", request);
        return ad;
    }

    /**
     * The last child is the newest container, which matters when several ads are shown on the same
     * activity.
     */
    private FrameLayout container() {
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void loadAdTellsUnityOfAnAdOrOfNoFill() {
        NativeBannerAd ad = new NativeBannerAd(activity, callback);
        ad.loadAd("unit", request);
        // Nothing is put up yet, so the stub AdLoader reports no fill with code 3. The ad unit id
        // is expected to stay empty until a load succeeds.
        assertEquals(List.of("onNativeAdFailedToLoad[LoadAdError(3, No fill.)]"), events);
        assertEquals("", ad.getAdUnitId());

        loaded(ad);
        assertEquals("onNativeAdLoaded", last());
        assertEquals("unit", ad.getAdUnitId());
    }

    @Test
    public void adEventsReachUnity() {
        NativeBannerAd ad = loaded(new NativeBannerAd(activity, callback));
        ad.show();
        // show makes the stub NativeAdView record the impression, which fires onAdImpression and
        // then the paid event with the AdValue's precision, micros and currency.
        assertEquals(List.of("onNativeAdLoaded", "onAdImpression", "onPaidEvent[1, 2500, USD]", "onViewUpdated"), events);

        activity.findViewById(R.id.ad_call_to_action).performClick();
        // The four events from the load and show fill indexes 0 to 3. The stub's click then fires
        // clicked, opened and closed at once.
        assertEquals(List.of("onAdClicked", "onAdOpened", "onAdClosed"), events.subList(4, 7));
    }

    @Test
    public void showBindsTheAdInAContainerOnTheContentRoot() throws Exception {
        NativeBannerAd ad = new NativeBannerAd(activity, callback);
        ad.show();
        // Showing before any ad is loaded is expected to fail without adding a container.
        assertEquals(List.of("onAdFailedToShow"), events);
        assertEquals(0, content.getChildCount());

        File png = folder.newFile("image.png");
        // A real 64 by 32 PNG on disk gives the image Uri something decodable, so the background
        // can become a BitmapDrawable.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        putUp("unit", "Headline", Uri.fromFile(png));
        ad.loadAd("unit", request);
        ad.show();
        assertEquals("onViewUpdated", last());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container().getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(ad.getHeight(), params.height);
        assertEquals("Headline", text(R.id.ad_headline));
        assertEquals("Body", text(R.id.ad_body));
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.rating)).getRating(), 0f);
        assertEquals("Free", text(R.id.price));
        assertTrue(((ImageView) activity.findViewById(R.id.ad_app_icon)).getDrawable() instanceof ColorDrawable);
        assertEquals("Install", text(R.id.ad_call_to_action));

        ImageView background = activity.findViewById(R.id.background);
        // The background appears only after work is posted back to the main looper. The loop waits
        // up to 200 times 25 ms, that is 5 seconds, idling the looper on each pass.
        for (int i = 0; i < 200 && background.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(background.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void expandAndCollapseSwapTheLayout() {
        NativeBannerAd ad = loaded(new NativeBannerAd(activity, callback));
        ad.show();
        ad.setExpanded(false);
        assertFalse(ad.getExpanded());
        // The collapsed layout has no iv_dow view. A single child in the container shows the
        // layout is swapped, not stacked on the old one.
        assertNull(activity.findViewById(R.id.iv_dow));
        assertEquals(1, container().getChildCount());

        ad.setExpanded(true);
        assertTrue(ad.getExpanded());
        // Clicking iv_dow in the expanded layout is expected to collapse it.
        activity.findViewById(R.id.iv_dow).performClick();
        assertFalse(ad.getExpanded());
        assertNull(activity.findViewById(R.id.iv_dow));
    }

    @Test
    public void closeButtonIsToggledOnlyWhenExpanded() {
        NativeBannerAd ad = loaded(new NativeBannerAd(activity, callback));
        ad.show();
        assertTrue(ad.getShowCloseButton());
        ad.setShowCloseButton(false);
        assertFalse(ad.getShowCloseButton());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_dow).getVisibility());
        ad.setShowCloseButton(true);
        assertTrue(ad.getShowCloseButton());

        // show(false) shows the collapsed layout. There the close button stays off even when asked
        // for, because this layout has no iv_dow.
        ad.show(false);
        ad.setShowCloseButton(true);
        assertFalse(ad.getShowCloseButton());
    }

    @Test
    public void heightIsAShareOfTheScreen() {
        NativeBannerAd ad = loaded(new NativeBannerAd(activity, callback));
        // The height is 0 until show.
        assertEquals(0, ad.getHeight());
        ad.show();
        // (int) (0.40f * 470) is 188 when expanded. Collapsed, (int) (0.08f * 470) is 37, since
        // 37.6 truncates.
        assertEquals((int) (0.40f * 470), ad.getHeight());
        ad.setExpanded(false);
        assertEquals((int) (0.08f * 470), ad.getHeight());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void heightRuleByScreenAndCustomHeight() {
        // The constructor arguments after the callback are the gravity name, a height number, a
        // flag, a layout name and an AdChoices number, as the later assertions use them.
        NativeBannerAd ad = loaded(new NativeBannerAd(activity, callback, "bottom", 150, true, "", 1));
        ad.show();
        // On an 800 dp high screen with 150 and true, expanded is (int) (0.45f * 800) = 360.
        // Collapsed is 150 / 1920 * 800 = 62.5, truncated to 62, and the container's layout height
        // must match.
        assertEquals((int) (0.45f * 800), ad.getHeight());
        ad.setExpanded(false);
        assertEquals((int) (150 / 1920f * 800), ad.getHeight());
        assertEquals(ad.getHeight(), container().getLayoutParams().height);

        ad = loaded(new NativeBannerAd(activity, callback, "bottom", 100, false, "", 1));
        ad.show();
        // With 100 and false, the expected expanded height is (int) (0.11f * 800) = 88.
        assertEquals((int) (0.11f * 800), ad.getHeight());

        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        loaded(new NativeBannerAd(landscape, callback, "bottom", 150, false, "", 1)).show();
        View container = ((ViewGroup) landscape.findViewById(android.R.id.content)).getChildAt(0);
        // In landscape at 400 dp high, 150 / 1080 * 400 = 55.5…, truncated to 55.
        assertEquals((int) (150 / 1080f * 400), container.getLayoutParams().height);
    }

    @Test
    public void mediaIsHiddenWhenCollapsedOnANarrowScreen() {
        NativeBannerAd ad = loaded(new NativeBannerAd(activity, callback));
        ad.show(false);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_media).getVisibility());
        ad.setExpanded(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_media).getVisibility());

        // At 600 dp wide the collapsed layout is expected to keep the media view visible.
        RuntimeEnvironment.setQualifiers("w600dp");
        ad.setExpanded(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_media).getVisibility());
    }

    @Test
    public void gravityLayoutAndAdChoicesComeFromTheConstructor() {
        // "top" gives TOP gravity. "full" adds the background ImageView, which the empty layout
        // name leaves out.
        NativeBannerAd ad = loaded(new NativeBannerAd(activity, callback, "top", -1, false, "full", 7));
        ad.show();
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) container().getLayoutParams()).gravity);
        assertTrue(activity.findViewById(R.id.background) instanceof ImageView);
        loaded(new NativeBannerAd(activity, callback, "top", -1, false, "", 3)).show();
        assertNull(container().findViewById(R.id.background));

        List<String> logs = ShadowLog.getLogsForTag(NativeBannerAd.TAG).stream().map(log -> log.msg).toList();
        // AdChoices 7 is expected to be logged as position 0, and 3 as position 3.
        assertTrue(logs.contains("adChoices position 0") && logs.contains("adChoices position 3"));
    }

    @Test
    public void hideRemovesTheContainerOnTheUiThread() throws Exception {
        NativeBannerAd ad = loaded(new NativeBannerAd(activity, callback));
        ad.show();
        assertTrue(ad.isShow());
        // Unity calls from its own thread, so the removal waits for the UI thread.
        Thread unity = new Thread(ad::hide);
        unity.start();
        unity.join();
        assertEquals("onAdClosed", last());
        // onAdClosed is already delivered on the calling thread, but the container is still
        // attached until the main looper runs the posted removal.
        assertTrue(ad.isShow());

        // Running the posted work removes the container and sends onViewUpdated.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onViewUpdated", last());
        assertFalse(ad.isShow());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void destroyDropsTheAdAndTheContainer() {
        NativeBannerAd ad = loaded(new NativeBannerAd(activity, callback));
        ad.show();
        ad.destroy();
        assertEquals("onAdDestroyed", last());
        assertEquals(0, content.getChildCount());
        // After destroy the ad is gone, so showing fails again.
        ad.show();
        assertEquals("onAdFailedToShow", last());
    }

    @Test
    public void refreshAdLoadsAFreshAd() {
        NativeBannerAd ad = loaded(new NativeBannerAd(activity, callback));
        putUp("unit", "Fresh", null);
        // "unit" was put up again with a new headline, so the refresh loads that ad and the next
        // show binds it.
        ad.refreshAd("unit", request);
        assertEquals(List.of("onNativeAdLoaded", "onNativeAdLoaded"), events);
        ad.show();
        assertEquals("Fresh", text(R.id.ad_headline));
    }
}
