package com.fenrovo.android;

import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.server.FenrovoServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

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

	/** Logs in through the app's own call, as LoginActivity does. */
	protected static void logIn(String email, String password) throws Exception {
		FenrovoQuery.login(email, password);
	}
}
