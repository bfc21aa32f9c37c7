package com.fenrovo.fenrovo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void checkIsLoginOnTheWatchChannelAnswersFromTheStoredPrefs() {
        RuntimeEnvironment.getApplication().getSharedPreferences("fenrovo", Context.MODE_PRIVATE).edit()
                .putBoolean("logInStatus", false).commit();

        assertEquals(false, new DartSide().call("WATCH_APP_CHANNEL", "/checkIsLogin", null));
    }
}
