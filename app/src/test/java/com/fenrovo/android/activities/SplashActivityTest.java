/*
 * Starts SplashActivity with no stored credentials and advances the main looper's clock three
 * seconds so its delayed work runs. Login and signup then show, and the progress indicator is
 * hidden.
 */
package com.fenrovo.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenrovo.android.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutStoredCredentialsTheSplashOffersLoginAndSignup() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves Robolectric's clock, so no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_login).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_signup).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.progressIndicator).getVisibility());
    }
}
