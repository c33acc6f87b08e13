/*
 * Base for Robolectric tests that run against a local BackendServer. The static block starts the
 * server once, when the class loads, and sets "api.host" before any test code runs. Each test then
 * starts from reset server state. The helpers turn the main looper until a condition holds, so
 * answers that arrive on worker threads reach the app's handlers.
 */
package com.elvelin.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elvelin.backend.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in once, points ApiConfig at it, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected static final BackendServer backend;

	static {
		try {
			// Port 0 lets the system pick a free port; host() then reports the address actually
			// bound.
			backend = BackendServer.start(0);
		} catch (java.io.IOException e) {
			// A static initializer can throw no checked exception, so the IOException is wrapped;
			// if start-up fails, every subclass fails to load.
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("api.host", backend.host());
	}

	@Before
	public void resetBackend() {
		backend.reset();
	}

	protected static void waitFor(BooleanSupplier condition) {
		// Stops after 30 seconds with an AssertionError, so a test fails instead of hanging.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs the queued main-looper tasks between checks, then sleeps 10 ms so worker
			// threads can make progress.
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast says text. */
	protected static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next activity any screen starts. */
	protected static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		// The one-element array carries the intent out of the lambda; getNextStartedActivity
		// removes each intent it returns, so a started activity is handed out only once.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start, resume and becoming visible, so its
		// views exist when this returns.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}
}
