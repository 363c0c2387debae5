/*
 * Before each test, a StubServer starts and its base address is put in the reader.server system
 * property. After each test, the property is cleared and then the server stopped. waitFor polls a
 * condition every 10 ms for up to 10 seconds, idling the main looper between polls so that results
 * posted from worker threads arrive. If the condition still fails after that, waitFor fails with
 * "timed out".
 */
package com.cloud.reader;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.iyunyue.reader.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Runs each test against a fresh stand-in server that reader.server points at. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ServerTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		System.setProperty("reader.server", server.base);
	}

	@After
	public void stopServer() {
		System.clearProperty("reader.server");
		server.stop();
	}

	/** Runs the main looper until the condition holds (work from other threads lands there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		// Once the condition holds, the main looper runs its remaining tasks, so follow-up work
		// such as toasts and finishing completes before the test asserts.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
