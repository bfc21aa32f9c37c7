package com.fenrovo.android.profile;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenrovo.android.R;
import com.fenrovo.android.ServerTestBase;
import com.fenrovo.android.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Logs in against the server stand-in and opens the app's screens as the app does. */
abstract class ProfileAreaTestBase extends ServerTestBase {

	/** Each test starts from the seeded state. */
	@Before
	public void freshServer() throws Exception {
		stopServer();
		startServer();
	}

	/** Runs the main looper (its clock too, 50 ms a turn) until the condition holds, at most 10 s. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		boolean met;
		while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", met);
	}

	/** Makes the seeded user gold in the stand-in's state, then logs in. */
	static void logInGold(String email, String password) throws Exception {
		server.store().user(email).prefs.put("gold", "true");
		logIn(email, password);
	}

	private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

	/** Pauses the test's main screens, which stops their diary's message timers. */
	@After
	public void closeMain() {
		for (ActivityController<MainActivity> c : started) {
			c.pause();
		}
		started.clear();
	}

	/** MainActivity as LoginActivity.startDiary starts it, once the diary tab is up. */
	static MainActivity startMain() {
		return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	static MainActivity startMain(Intent intent) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		started.add(c);
		MainActivity main = c.get();
		waitFor(() -> main.getDiaryFragment() != null);
		return main;
	}

	/** Taps a bottom-bar tab (its menu item view). */
	static void tapTab(MainActivity main, int menuId) {
		main.findViewById(menuId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}
}
