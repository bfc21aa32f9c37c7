/*
 * Shows the device-integration web page in a WebView, signed in with the current user's session
 * key through a cookie. The page is loaded only from the cookie-removal callback, so the load
 * waits until old session cookies are gone and the new one is stored. A progress bar tracks
 * loading, and the WebView is hidden until each page finishes. Links to a fixed set of partner
 * hosts open in an external browser, other links stay in the WebView, and Back walks the WebView
 * history before closing.
 */
package com.fenrovo.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.R;
import com.fenrovo.android.utils.FenrovoQuery;

@SuppressLint("SetJavaScriptEnabled")
public class DeviceActivity extends Activity {

	private WebView webview;
	/**
	 * The page address is this page name appended to whatever base FenrovoQuery.server returns for
	 * the given default host.
	 */
	private final String deviceURL = FenrovoQuery.server("https://mobile.nutrition.example/") + "mobileDeviceIntegrations.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Crondroid.setScreenOrientation(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		
		webview = (WebView) findViewById(R.id.deviceWebView);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.deviceProgressBar);
		
		// On older platform versions CookieSyncManager has to exist before CookieManager is used;
		// newer versions persist cookies through flush.
		CookieSyncManager.createInstance(webview.getContext());
		final CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		// Old session cookies are cleared, then the session key is set as the "sesnonce" cookie
		// for the site root so the page opens as the logged-in user. The cookie is written out
		// before loadUrl, once the removal has completed.
		final String domain = FenrovoQuery.server("https://mobile.nutrition.example/");
		final String cookie = "sesnonce=" + FenrovoApplication.get().getCurrentUser().getSessionKey() + "; path=/";
		cm.removeSessionCookies(new ValueCallback<Boolean>() {
			@Override
			public void onReceiveValue(Boolean value) {
				cm.setCookie(domain, cookie);
				cm.flush();
				webview.loadUrl(deviceURL);
			}
		});
		
		webview.getSettings().setJavaScriptEnabled(true);
		// show page load progress
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				// The WebView stays invisible while a page loads and reappears in onPageFinished,
				// so partly drawn pages are not shown.
				webview.setVisibility(View.INVISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				webview.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matching is by substring anywhere in the URL; returning true stops the WebView
				// from loading these links, and the system browser opens them instead.
				if (url.contains("partners.jawbone.com") || url.contains("amzn.to") || url.contains("partners.withings") || url.contains("shareasale.com")) {
					Context context = view.getContext();
					Intent browser = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					context.startActivity(browser);
					
					return true;
				}
				// false lets the WebView load every other URL itself.
				return false;
			}
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches, so the default handler never runs for it.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			//go to previous url
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
