// Stand-in for Fabric: starting it only records that it was started; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static volatile Fabric instance;

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        if (instance == null)
            instance = new Fabric();
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }
}
