// Stand-in for the SafeDK runtime, which is not served: it only logs.
package com.safedk.android.internal.partials;

import android.util.Log;
import android.webkit.WebView;

public class NetworkBridge {

    public static void logWebviewLoadURLRequest(String sdk, WebView webView, String url) {
        Log.d("SafeDK", "load URL request from " + sdk + " in " + webView + ": " + url);
    }
}
