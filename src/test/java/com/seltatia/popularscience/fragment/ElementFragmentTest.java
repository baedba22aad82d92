/*
 * Tests option 1's feed list against the served feed file: row count and spacer place, row texts,
 * a failed download, pull to refresh, leaving during the first download, opening details and
 * coming back, and long press to a browser. Each test starts the launcher activity while the feed
 * server runs, and most wait for the list to turn visible before checking anything.
 */
package com.seltatia.popularscience.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatia.popularscience.Launch;
import com.seltatia.popularscience.R;
import com.seltatia.popularscience.element.ElementDetails;
import com.seltatia.popularscience.main.MainActivity;

import feeds.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Option 1's feed (stubs/feeds/rss1.xml): six items, so a spacer row stands at position 4.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementFragmentTest {
	/**
	 * A rule, so each test gets its own server; tests stop or replace it through its server field.
	 */
	@Rule
	public Launch.Feeds feeds = new Launch.Feeds();
	/**
	 * Set by startAndLoad for the tests that call it.
	 */
	private MainActivity activity;
	private ListView rows;

	/**
	 * Starts the app, finds option 1's list by its tag and waits for it to turn visible, which the
	 * tests treat as the end of the download.
	 */
	private void startAndLoad() throws Exception {
		activity = Launch.start();
		rows = Launch.rows(activity, R.string.option1);
		Launch.waitFor(() -> rows.getVisibility() == View.VISIBLE);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a single-pointer event at x 50 and the given y, and sends it straight to the list, so
	 * its touch handling sees it as it would a finger.
	 */
	private void touch(int action, float y) {
		rows.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
	}

	/**
	 * Drags from y 10 to y 300 from the top of the list; the 290-pixel move is past the list's
	 * 100-pixel pull distance, so the list asks for a refresh.
	 */
	private void pull() {
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 300);
		touch(MotionEvent.ACTION_UP, 300);
	}

	@Test
	public void feedListsItemsWithSpacerBeforeEveryFourth() throws Exception {
		startAndLoad();
		// Six items plus one spacer make seven rows.
		assertEquals(7, rows.getAdapter().getCount());
		// The spacer's entry is null, so reading position 4 gives null.
		assertNull(rows.getItemAtPosition(4));
		// A null convertView makes the adapter inflate a new row, so the texts come only from this
		// element.
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("A blood test spots nine cancers early", text(first, R.id.title));
		assertEquals("Ana Ruiz", text(first, R.id.creator));
		assertEquals("Mon, 07 Dec 2026 09:00:00 +0000", text(first, R.id.date));
		// Position 6 holds the last item, one place later because of the spacer.
		assertEquals("Vaccine patch needs no needle", text(rows.getAdapter().getView(6, null, rows), R.id.title));
		// The progress bar is gone once loading has ended.
		assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_m).getVisibility());
	}

	@Test
	public void unreachableFeedShowsNetworkErrorAndNoRows() throws Exception {
		// Stopping the server before launch makes the first download fail.
		feeds.server.stop(0);
		activity = Launch.start();
		// Waits for any toast, then checks that it is the network error text.
		Launch.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// A failed download leaves the list with no rows, not even a spacer.
		assertEquals(0, Launch.rows(activity, R.string.option1).getAdapter().getCount());
	}

	@Test
	public void pullDownAtTopDownloadsAgainAndReplacesRows() throws Exception {
		startAndLoad();
		// Two rounds show that a pull works again after a refresh has finished, not just once.
		for (int pull = 0; pull < 2; pull++) {
			pull();
			// The rows are cleared as soon as the refresh starts, before the new download ends.
			assertEquals(0, rows.getAdapter().getCount());
			Launch.waitFor(() -> rows.getAdapter().getCount() > 0);
			assertEquals(7, rows.getAdapter().getCount());
		}
		// A pull that fails leaves the list ready for the next one
		feeds.server.stop(0);
		// With the server down this pull fails and shows the error toast.
		pull();
		Launch.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A new server takes the same port; the rule's after step stops this one in its place.
		feeds.server = FeedServer.start();
		pull();
		// The full seven rows must come back from this second pull.
		Launch.waitFor(() -> rows.getAdapter().getCount() == 7);
	}

	@Test
	public void leavingDuringTheFirstDownloadDownloadsAgainOnReturn() throws Exception {
		// Download tasks go to a paused executor, so they stay queued until runAll.
		PausedExecutorService downloads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		ActivityController<? extends MainActivity> launch = Launch.launch();
		// The activity is paused, stopped, restarted and resumed while the first download is still
		// queued.
		launch.pause().stop();
		launch.restart().resume();
		// Runs each queued task, the first download and any started on return.
		downloads.runAll();
		rows = Launch.rows(launch.get(), R.string.option1);
		// The test passes only with seven rows and a visible list after the return.
		Launch.waitFor(() -> rows.getAdapter().getCount() == 7 && rows.getVisibility() == View.VISIBLE);
	}

	@Test
	public void tappingRowOpensDetailsWithItsDescription() throws Exception {
		startAndLoad();
		FragmentManager fragments = activity.getSupportFragmentManager();
		// Position 4 is the spacer; clicking it must open no details fragment.
		shadowOf(rows).performItemClick(4);
		Launch.idle();
		assertNull(fragments.findFragmentByTag(activity.getString(R.string.extended)));

		// Position 5 is the fifth feed item, the first after the spacer.
		shadowOf(rows).performItemClick(5);
		Launch.idle();
		Fragment details = fragments.findFragmentByTag(activity.getString(R.string.extended));
		assertTrue(details instanceof ElementDetails);
		WebView content = (WebView) details.getView().findViewById(R.id.content);
		// Waits for the web view of the details to turn visible before reading its content.
		Launch.waitFor(() -> content.getVisibility() == View.VISIBLE);
		assertEquals("Exercise pill tested in mice", text(details.getView(), R.id.title));
		assertEquals("Mia Chen", text(details.getView(), R.id.creator));
		// The description is checked as the HTML given to loadDataWithBaseURL, so character
		// references and tags must reach it unchanged.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Z&#252;rich ran with the <b>endurance</b>"));
		// While details show, the drawer icon is off and the list fragment is hidden under them.
		assertFalse(activity.mDrawerToggle.isDrawerIndicatorEnabled());
		assertFalse(fragments.findFragmentByTag("Medicine").isVisible());
	}

	@Test
	public void backAndHomeFromDetailsReturnToTheSameList() throws Exception {
		startAndLoad();
		FragmentManager fragments = activity.getSupportFragmentManager();
		// Kept to check that coming back shows this same instance, not a new one.
		Fragment list = fragments.findFragmentByTag("Medicine");
		// Covers both ways out: the back key first, then the home button.
		for (boolean home : new boolean[] { false, true }) {
			shadowOf(rows).performItemClick(0);
			Launch.idle();
			// The activity title is empty while details show.
			assertEquals("", activity.mTitle);
			if (home)
				shadowOf(activity).clickMenuItem(android.R.id.home);
			else
				activity.onBackPressed();
			Launch.idle();
			assertNull(fragments.findFragmentByTag(activity.getString(R.string.extended)));
			assertSame(list, fragments.findFragmentByTag("Medicine"));
			assertTrue(list.isVisible());
			assertEquals("Medicine", activity.getActionBar().getTitle());
			assertTrue(activity.mDrawerToggle.isDrawerIndicatorEnabled());
		}
	}

	@Test
	public void longPressOpensItemLinkInBrowser() throws Exception {
		startAndLoad();
		// The listener is called directly with a null view, so it has only position and id to go
		// by; the spacer at 4 must start nothing.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 4, 4);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Position 1 is the feed's second item, whose link the view intent must carry.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:8089/site.html#rss1-2", browser.getDataString());
	}
}
