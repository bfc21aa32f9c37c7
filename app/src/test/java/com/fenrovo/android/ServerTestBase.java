package com.fenrovo.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.server.FenrovoServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the server stand-in in-process on a free loopback port and points the app at it. */
public abstract class ServerTestBase {
	protected static FenrovoServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new FenrovoServer(0).start();
		System.setProperty("fenrovo.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("fenrovo.server");
	}

	/** Activities a test left resumed: their diary's message timer would poll into later tests. */
	private final List<Activity> resumed = new ArrayList<>();

	@Before
	public void trackResumedActivities() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) { resumed.add(activity); }
			public void onActivityPaused(Activity activity) { resumed.remove(activity); }
			public void onActivityCreated(Activity activity, Bundle state) { }
			public void onActivityStarted(Activity activity) { }
			public void onActivityStopped(Activity activity) { }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			public void onActivityDestroyed(Activity activity) { }
		});
	}

	@After
	public void pauseResumedActivities() {
		for (Activity activity : new ArrayList<>(resumed)) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		}
	}

	/** Logs in through the app's own call, as LoginActivity does. */
	protected static void logIn(String email, String password) throws Exception {
		FenrovoQuery.login(email, password);
	}
}
