// Stand-in for the SafeDK runtime, which is not served: it only logs.
package com.safedk.android.internal;

import android.util.Log;
import android.webkit.WebView;

public class SafeDKWebAppInterface {

    public static void a(String sdk, WebView webView, String data) {
        Log.d("SafeDK", "web content from " + sdk + " in " + webView + ": " + data);
    }
}
