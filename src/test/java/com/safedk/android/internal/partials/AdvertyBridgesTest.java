/*
 * Checks that the Adverty bridges hand their arguments to the WebView or MediaPlayer, as seen
 * through Robolectric shadows and a MediaPlayer subclass. Each test also expects a
 * NullPointerException when the WebView or player is null.
 */
package com.safedk.android.internal.partials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdvertyBridgesTest {

    /**
     * One WebView per test instance. JUnit creates a new instance for each test, so loads from one
     * test don't leak into another.
     */
    private final WebView webView = new WebView(RuntimeEnvironment.getApplication());

    @Test
    public void webviewLoadUrlLoadsTheUrl() {
        AdvertyNetworkBridge.webviewLoadUrl(webView, "https://ads.example/creative");
        assertEquals("https://ads.example/creative", shadowOf(webView).getLastLoadedUrl());
        // A null WebView is expected to throw, not to be skipped.
        assertThrows(NullPointerException.class, () -> AdvertyNetworkBridge.webviewLoadUrl(null, "https://ads.example/x"));
    }

    @Test
    public void webviewLoadDataWithBaseURLLoadsTheData() {
        // All five arguments must reach loadDataWithBaseURL unchanged, including the history URL.
        AdvertyNetworkBridge.webviewLoadDataWithBaseURL(webView, "https://ads.example/", "<p>ad</p>", "text/html", "UTF-8", "about:blank");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("https://ads.example/", loaded.baseUrl);
        assertEquals("<p>ad</p>", loaded.data);
        assertEquals("text/html", loaded.mimeType);
        assertEquals("UTF-8", loaded.encoding);
        assertEquals("about:blank", loaded.historyUrl);
        assertThrows(NullPointerException.class, () -> AdvertyNetworkBridge.webviewLoadDataWithBaseURL(null, "", "", "", "", ""));
    }

    @Test
    public void mediaPlayerSetSurfaceHandsTheSurfaceToThePlayer() {
        Surface surface = new Surface(new SurfaceTexture(0));
        Surface[] given = new Surface[1];
        // The subclass records the surface it receives and still calls the real setSurface, so the
        // bridge is seen passing the exact object.
        AdvertyVideoBridge.MediaPlayerSetSurface(new MediaPlayer() {
            @Override
            public void setSurface(Surface s) {
                given[0] = s;
                super.setSurface(s);
            }
        }, surface);
        assertSame(surface, given[0]);
        // A null player is expected to throw.
        assertThrows(NullPointerException.class, () -> AdvertyVideoBridge.MediaPlayerSetSurface(null, surface));
    }
}
