/*
 * Wraps two WebView load calls for the "com.adverty" package. Each logs the call, then hands the
 * WebView and its content or URL to SafeDK helpers, and only then performs the real load. This
 * order lets those helpers see the content before the WebView starts loading it.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.utils.Logger;

public class AdvertyNetworkBridge {

    public static void webviewLoadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType,
                                   String encoding, String historyUrl) {
        Logger.d("AdvertyNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdvertyNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

        // A null webView throws NullPointerException here, so nothing is recorded and nothing
        // loads.
        Logger.d("SafeDKNetwork", "webviewLoadDataWithBaseURL: " + baseUrl + ", WebView address : " + webView.toString());

        // The raw HTML and its base URL are passed together with the package tag, so the helper
        // can link this content to the given WebView.
        CreativeInfoManager.a(baseUrl, data, webView, "com.adverty");
        SafeDKWebAppInterface.a("com.adverty", webView, data);

        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public static void webviewLoadUrl(WebView webView, String url) {
        Logger.d("AdvertyNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdvertyNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url + ", WebView address : " + webView.toString());

        // A URL load is recorded through NetworkBridge instead of CreativeInfoManager, and
        // SafeDKWebAppInterface gets the URL where the data path passes page content.
        NetworkBridge.logWebviewLoadURLRequest("com.adverty", webView, url);
        SafeDKWebAppInterface.a("com.adverty", webView, url);
        webView.loadUrl(url);
    }

}
