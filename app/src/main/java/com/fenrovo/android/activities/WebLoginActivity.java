/*
 * Runs a web sign-in inside a WebView and reports credentials to the calling activity. Before
 * loading the intent's data URI, it sets a sesnonce cookie holding the current user's session key.
 * After each page finishes, it scans the cookies for new_mosestoken; if present, it returns the
 * parsed user id and token and finishes. Page JavaScript can also end the activity through the
 * object exposed as Android.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;

public class WebLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        WebView wv = new WebView(this);
        setContentView(wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int pg) {
                // WebChromeClient reports progress from 0 to 100 while Activity.setProgress
                // expects 0 to 10000, so 45 becomes 4500.
                setProgress(pg * 100);
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setTitle(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieSyncManager.getInstance().sync();
                String cookiestr = CookieManager.getInstance().getCookie(url);
                // A page without cookies carries no token yet, and the next page load checks
                // again.
                if (cookiestr == null) {
                    return;
                }

                String[] cookies = cookiestr.split(";");
                for (int i = 0; i < cookies.length; i++) {
                    // A limit of 2 keeps any = inside the value intact; entries without = are
                    // skipped.
                    String[] cookie = cookies[i].split("=", 2);
                    if (cookie.length != 2) {
                        continue;
                    }
                    if (cookie[0].trim().equalsIgnoreCase("new_mosestoken")) {
                        Intent intent = new Intent();
                        // The first underscore-separated part is the user id in hexadecimal and
                        // the second is the token, so 1a_abc yields user id "26" and token abc.
                        String[] tokenparts = cookie[1].trim().split("_");
                        int userId = Integer.parseInt(tokenparts[0], 16);
                        String token = tokenparts[1];
                        intent.putExtra("userId", Integer.toString(userId));
                        intent.putExtra("token", token);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                }
            }
        });
        Intent intent = getIntent();
        // Without a data URI nothing is loaded and the WebView stays blank.
        if (intent.getData() != null) {
            String sesnonce = "sesnonce="
                    + FenrovoApplication.get().getCurrentUser().getSessionKey() + "; path=/";
            CookieManager.getInstance().setCookie(".fenrovo.com", sesnonce);
            wv.loadUrl(intent.getDataString());
        }
        wv.addJavascriptInterface(new WebViewJavaScriptInterface(this), "Android");
    }

        public class WebViewJavaScriptInterface {

            private Context context;

            public WebViewJavaScriptInterface(Context context) {
                this.context = context;
            }

            /**
             * Called from page JavaScript. A non-null string becomes the result's data URI, while
             * null finishes the activity with no result set.
             */
            @JavascriptInterface
            public void getMercolaInput(String str) {
                if (str != null) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(str));
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }
}
