/*
 * Message handler that reads the URL under key "u" and starts an HttpPinger for it. It uses the
 * host's context and, when O() is non-null, that object's x0 ping config; a missing URL is logged
 * and ignored.
 */
package com.google.android.gms.internal.ads;

import adsinternal.HttpPinger;
import adsinternal.LogSettings;

import adsutil.AdsLog;
import adsutil.PingConfig;

import java.util.Map;

public final class o00 implements l10 {
    @Override
    public final void a(Object obj, Map map) {
        // obj must be a tl0 that is also a ck0 and an am0, otherwise these casts throw
        // ClassCastException.
        tl0 host = (tl0) obj;
        l10 defaultHandler = k10.a;
        PingConfig pingConfig;
        String str = (String) map.get("u");
        if (str == null) {
            int logLevel = LogSettings.level;
            AdsLog.log("URL missing from httpTrack GMSG.");
            return;
        }
        ck0 hostView = (ck0) host;
        if (hostView.O() != null) {
            pingConfig = hostView.O().x0;
        } else {
            pingConfig = null;
        }
        new HttpPinger(host.getContext(), ((am0) host).k().a, str, null, pingConfig).start();
    }
}
