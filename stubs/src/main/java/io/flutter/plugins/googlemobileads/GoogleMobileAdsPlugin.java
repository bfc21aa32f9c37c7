package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the google_mobile_ads Flutter plugin (an ad service, not rebuilt here): it only
 * keeps the native ad factories that the host registers for an engine. No ad is loaded.
 */
public class GoogleMobileAdsPlugin {
    private static final Map<FlutterEngine, Map<String, NativeAdFactory>> factories = new HashMap<>();

    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }

    public static synchronized boolean registerNativeAdFactory(FlutterEngine engine, String factoryId,
                                                               NativeAdFactory factory) {
        Map<String, NativeAdFactory> forEngine = factories.get(engine);
        if (forEngine == null) {
            forEngine = new HashMap<>();
            factories.put(engine, forEngine);
        }
        // as in the plugin, an id that is already taken is not replaced
        if (forEngine.containsKey(factoryId)) {
            return false;
        }
        forEngine.put(factoryId, factory);
        return true;
    }
}
