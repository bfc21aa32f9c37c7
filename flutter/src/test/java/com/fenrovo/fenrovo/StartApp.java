package com.fenrovo.fenrovo;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the Flutter host as a launcher does, which sets up its channels on the engine stand-in,
 * then, playing the Dart side, calls /checkIsLogin on WATCH_APP_CHANNEL and prints the answer. Not
 * a test (its name keeps it out of the normal test run):
 * {@code mvn -B -pl flutter -am test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names no LAUNCHER activity", launch);
        DartSide dart = new DartSide(launch);
        System.out.println(dart.activity.getClass().getName() + " started; /checkIsLogin on WATCH_APP_CHANNEL answers: "
                + dart.call("WATCH_APP_CHANNEL", "/checkIsLogin", null));
    }
}
