// Stand-in for the SafeDK runtime, which is not served: it only logs.
package com.safedk.android.analytics.brandsafety.creatives;

import android.util.Log;
import android.webkit.WebView;

public class CreativeInfoManager {

    public static void a(String url, String data, WebView webView, String sdk) {
        Log.d("SafeDK", "creative from " + sdk + " at " + url + " in " + webView + ": " + data);
    }
}
