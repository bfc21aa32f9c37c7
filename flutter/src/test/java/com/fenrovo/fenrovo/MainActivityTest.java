/*
 * Drives the host activity through DartSide. The tests cover the watch channel's /checkIsLogin
 * answer from the fenrovo prefs, the home-widget URI that a widget tap starts the host with, and
 * the views the list-tile native ad factory builds for a given ad and options.
 */
package com.fenrovo.fenrovo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import es.antonborri.home_widget.HomeWidgetLaunchIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void checkIsLoginOnTheWatchChannelAnswersFromTheStoredPrefs() {
        // commit writes synchronously, so the stored false is in place before DartSide starts the
        // host and the call reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("fenrovo", Context.MODE_PRIVATE).edit()
                .putBoolean("logInStatus", false).commit();

        assertEquals(false, new DartSide().call("WATCH_APP_CHANNEL", "/checkIsLogin", null));
    }

    @Test
    public void aWidgetTapsUriReachesDart() {
        // The tap carries the home_widget launch action and a route URI of the form
        // BaseWidgetRoutingAction builds, here for the moveDiary route.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(HomeWidgetLaunchIntent.HOME_WIDGET_LAUNCH_ACTION).setData(Uri.parse("https://fenrovo.com/moveDiary"));

        assertEquals("https://fenrovo.com/moveDiary",
                new DartSide(tap).call(MainActivity.HOME_WIDGET_CHANNEL, "initiallyLaunchedFromHomeWidget", null));
    }

    @Test
    public void theListTileAdShowsItsTextsInTheColourAskedFor() {
        // Only the headline is set; the body and the icon are null.
        NativeAd ad = new NativeAd() {
            @Override
            public String getHeadline() {
                return "Fresh salads";
            }

            @Override
            public String getBody() {
                return null;
            }

            @Override
            public Image getIcon() {
                return null;
            }
        };

        NativeAdView view = new ListTileNativeAdFactory(new DartSide().activity)
                .createNativeAd(ad, Collections.singletonMap("darkMode", "true"));

        TextView headline = (TextView) view.getHeadlineView();
        assertEquals("Fresh salads", headline.getText().toString());
        // With darkMode "true" the headline is white, the null body leaves its view invisible, and
        // the large attribution label is shown.
        assertEquals(Color.WHITE, headline.getCurrentTextColor());
        assertEquals(View.INVISIBLE, view.getBodyView().getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_list_tile_native_ad_attribution_large).getVisibility());
    }
}
