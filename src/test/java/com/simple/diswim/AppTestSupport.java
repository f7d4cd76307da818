/*
 * Base class for tests that use the server on port 8080. The server is started once before a test
 * class and stopped after it, and subclasses that stop it must put a new instance back into the
 * shared field.
 */
package com.simple.diswim;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.simple.srs.SrsServer;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Starts the results-service stand-in for a test class, and waits for the app's AsyncTasks. */
public abstract class AppTestSupport {
	protected static SrsServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SrsServer.start(8080);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background threads do the network work). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Waits for at most 15 seconds. Each idle runs the results that background work has posted
		// to the main looper, and the 20 ms sleep gives those threads time to work.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
