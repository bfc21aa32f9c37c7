package com.fenrovo.fenrovo

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

/**
 * A native ad factory that creates a row style native ad using `list_tile_native_ad.xml`.
 */
public class ListTileNativeAdFactory(val context: Context) : GoogleMobileAdsPlugin.NativeAdFactory {

    override fun createNativeAd(
        nativeAd: NativeAd,
        customOptions: MutableMap<String, Any>?
    ): NativeAdView {

        // Inflated without a parent, so the plugin decides where the view is attached.
        val adView = LayoutInflater.from(context)
            .inflate(R.layout.list_tile_native_ad, null) as NativeAdView

        val attributionTv = adView.findViewById<TextView>(R.id.tv_list_tile_native_ad_attribution_small)
        val bigAttributionTv = adView.findViewById<TextView>(R.id.tv_list_tile_native_ad_attribution_large)
        val iconImageView = adView.findViewById<ImageView>(R.id.iv_list_tile_native_ad_icon)
        val nativeAdIcon = nativeAd.icon
        // With an icon the small attribution label shows; without one the large label takes its
        // place. INVISIBLE rather than GONE keeps the hidden label's space in the layout.
        if (nativeAdIcon != null) {
            attributionTv.visibility = View.VISIBLE
            bigAttributionTv.visibility = View.INVISIBLE
            iconImageView.setImageDrawable(nativeAdIcon.drawable)
        } else {
            attributionTv.visibility = View.INVISIBLE
            bigAttributionTv.visibility = View.VISIBLE
        }
        // The icon view is registered even when no drawable was set.
        adView.iconView = iconImageView

        // Only the string "true" gives white text; a null map, a missing key or any other value
        // gives black.
        val headlineTv = adView.findViewById<TextView>(R.id.tv_list_tile_native_ad_headline)
        headlineTv.text = nativeAd.headline
        // Set the text color based on whether the app is in dark mode or not.
        val darkMode = customOptions?.get("darkMode") as String?
        headlineTv.setTextColor(
            if (darkMode == "true")
                Color.WHITE
            else
                Color.BLACK)
        adView.headlineView = headlineTv

        val bodyTv = adView.findViewById<TextView>(R.id.tv_list_tile_native_ad_body)
        bodyTv.text = nativeAd.body
        // A null or empty body hides the text but keeps its space.
        bodyTv.visibility = if (nativeAd.body.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        adView.bodyView = bodyTv

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)

        return adView
    }
}
