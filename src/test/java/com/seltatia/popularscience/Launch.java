package com.seltatia.popularscience;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;

import com.seltatia.popularscience.main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import feeds.FeedServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does, and waits for its downloads, for the tests and the start.
 */
public class Launch {
	// Serves the feeds (stubs/feeds) for the length of a test
	public static class Feeds extends ExternalResource {
		/**
		 * Public so that a test can stop it or put a new one in its place. after() stops whichever
		 * server is current then.
		 */
		public HttpServer server;

		@Override
		protected void before() throws IOException {
			server = FeedServer.start();
		}

		@Override
		protected void after() {
			server.stop(0);
		}
	}

	public static MainActivity start() throws Exception {
		return launch().get();
	}

	// The same start, with the controller that takes the activity through the rest of its life
	public static ActivityController<? extends MainActivity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity comes from the manifest's launcher entry, as the launcher would pick it.
		// asSubclass throws if that class is not a MainActivity.
		Class<?> launcher = Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends MainActivity> controller = Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), intent).setup();
		// Runs what the start posted to the main looper. Downloads on other threads may still be
		// going.
		idle();
		return controller;
	}

	// The feed list of the option shown under this tag
	public static ListView rows(MainActivity activity, int option) {
		String tag = activity.getString(option);
		// Throws NullPointerException if no fragment has this tag or its view is not made yet.
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.cardListView1);
	}

	// Runs the main looper until done, while downloads go on in their own threads
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Ten seconds at most. Each pass sleeps 10 ms for the download threads, then runs what
		// they posted.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
			idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Draws the screen frame by frame for a second, so that animations such as the drawer's slide end
	public static void settle(Activity activity) {
		// 60 frames of 16 ms each is 960 ms of looper time.
		for (int frame = 0; frame < 60; frame++) {
			activity.getWindow().getDecorView().draw(new Canvas());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}
}
