// Stand-in for Google Mobile Ads' MobileAds: there is no ad network to set up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    /** An ad load that finds no ad: the listener hears so on the main thread, as after a network round. */
    static void noFill(final AdListener listener) {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
    }
}
