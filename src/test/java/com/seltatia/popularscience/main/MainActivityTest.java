/*
 * Tests the main activity as launched: cache cleanup at start, drawer rows and switching between
 * options, screens kept across recreation, the site web view with its errors and back handling,
 * the about dialog, and the large screen layout without a drawer. A temporary folder and the feed
 * server are rules, set up fresh for each test. Fragments are found by the option names they are
 * tagged with, and the tests expect a left screen to be hidden, not removed, when another option
 * shows.
 */
package com.seltatia.popularscience.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatia.popularscience.Launch;
import com.seltatia.popularscience.R;
import com.seltatia.popularscience.fragment.ElementFragment;
import com.seltatia.popularscience.fragment.WebFragment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric runs each test in a simulated Android environment with its own application object.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Gives clearCacheFolder a folder of its own, deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Launch.Feeds feeds = new Launch.Feeds();

	/**
	 * Creates an empty file and sets its modification time back by whole days, computed in long;
	 * for example 4 days gives now minus 345,600,000 ms. The file is returned so the test can
	 * check later whether it still exists.
	 */
	private static File fileAged(File dir, String name, int days) throws Exception {
		File file = new File(dir, name);
		file.createNewFile();
		file.setLastModified(System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS);
		return file;
	}

	@Test
	public void startClearsOldCacheListsOptionsAndOpensFirstFeed() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		// Files 4 and 2 days old; the start must delete the first and keep the second.
		File old = fileAged(cache, "old", 4), recent = fileAged(cache, "recent", 2);
		MainActivity activity = Launch.start();
		assertFalse(old.exists());
		assertTrue(recent.exists());

		ListView nav = (ListView) activity.findViewById(R.id.navigation_drawer);
		StringBuilder shown = new StringBuilder();
		// Reads each drawer row through the adapter: a row with a header view adds its text, an
		// option row adds letter and text, each followed by a comma.
		for (int i = 0; i < nav.getCount(); i++) {
			View row = nav.getAdapter().getView(i, null, nav);
			TextView header = (TextView) row.findViewById(R.id.header);
			shown.append(header != null ? header.getText() : ((TextView) row.findViewById(R.id.letter)).getText() + " "
					+ ((TextView) row.findViewById(R.id.text)).getText()).append(", ");
		}
		// Nine rows: two headers and seven options, the options' letters and texts in order.
		assertEquals("News, M Medicine, G Gadgets, C Cosmos, S Space, T Technology, D Discoveries, Web, M Main Site, ", shown.toString());
		Fragment first = activity.getSupportFragmentManager().findFragmentByTag("Medicine");
		// The first option's list is both created and shown at start.
		assertTrue(first instanceof ElementFragment && first.isVisible());
		assertEquals("Medicine", activity.getActionBar().getTitle());
	}

	@Test
	public void clearCacheFolderDeletesOlderFilesInSubfolders() throws Exception {
		File sub = tmp.newFolder("sub");
		// The old file sits in a subfolder, so deleting it shows the cleanup goes into subfolders;
		// with a limit of 3 days, only the 4-day file goes, and the returned count is that one
		// file.
		File old = fileAged(sub, "old", 4), recent = fileAged(tmp.getRoot(), "recent", 2);
		assertEquals(1, MainActivity.clearCacheFolder(tmp.getRoot(), 3));
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void drawerOptionsSwitchScreensAndKeepTheLeftOne() throws Exception {
		MainActivity activity = Launch.start();
		ListView nav = (ListView) activity.findViewById(R.id.navigation_drawer);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		FragmentManager fragments = activity.getSupportFragmentManager();
		ListView rows = Launch.rows(activity, R.string.option1);
		// Waits for loaded rows, so the count compared later is of a finished download.
		Launch.waitFor(() -> rows.getAdapter().getCount() > 0);
		int count = rows.getAdapter().getCount();

		// Home opens the drawer; settle draws 60 frames so the slide has ended before the check.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Launch.settle(activity);
		assertTrue(drawer.isDrawerOpen(nav));
		// Position 2 is Gadgets, because position 0 is the News header.
		shadowOf(nav).performItemClick(2);
		Launch.settle(activity);
		assertFalse(drawer.isDrawerOpen(nav));
		assertEquals("Gadgets", activity.mTitle);
		// The chosen option stays checked in the drawer list.
		assertEquals(2, nav.getCheckedItemPosition());
		Fragment first = fragments.findFragmentByTag("Medicine");
		// The left screen is hidden, not removed.
		assertTrue(first.isHidden());
		assertTrue(fragments.findFragmentByTag("Gadgets").isVisible());

		shadowOf(nav).performItemClick(1);
		Launch.idle();
		// Going back to Medicine shows the same fragment, and the row count below matches the one
		// taken before, so the loaded rows were kept.
		assertSame(first, fragments.findFragmentByTag("Medicine"));
		assertTrue(first.isVisible());
		assertTrue(fragments.findFragmentByTag("Gadgets").isHidden());
		assertEquals(count, rows.getAdapter().getCount());
		// Two home clicks open and then close the drawer, each given time to settle.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Launch.settle(activity);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Launch.settle(activity);
		assertFalse(drawer.isDrawerOpen(nav));
	}

	@Test
	public void recreatedActivityKeepsTitleAndScreensForTheNextOption() throws Exception {
		ActivityController<? extends MainActivity> launch = Launch.launch();
		// Option 8 is Main Site and 1 is Medicine, so Main Site is the hidden screen at
		// recreation.
		for (int option : new int[] { 8, 1 }) {
			shadowOf((ListView) launch.get().findViewById(R.id.navigation_drawer)).performItemClick(option);
			Launch.idle();
		}
		// Recreate destroys and rebuilds the activity, bringing fragments back from the saved
		// state.
		launch.recreate();
		Launch.idle();
		MainActivity activity = launch.get();
		assertEquals("Medicine", activity.getActionBar().getTitle());
		FragmentManager fragments = activity.getSupportFragmentManager();
		Fragment first = fragments.findFragmentByTag("Medicine"), site = fragments.findFragmentByTag("Main Site");
		// Both fragments come back under their tags, with Medicine shown and the site hidden.
		assertTrue(first.isVisible() && site.isHidden());

		shadowOf((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(8);
		Launch.idle();
		assertTrue(first.isHidden());
		// Choosing Main Site again reuses the restored fragment rather than adding another.
		assertSame(site, fragments.findFragmentByTag("Main Site"));
		assertTrue(site.isVisible());
		int shown = 0;
		// Counts visible fragments, skipping null slots the list can hold; exactly one must be
		// shown.
		for (Fragment fragment : fragments.getFragments())
			if (fragment != null && fragment.isVisible())
				shown++;
		assertEquals(1, shown);
	}

	@Test
	public void siteLoadsWithScriptAndZoomShowsErrorsAndBackWalksHistoryThenCloses() throws Exception {
		ActivityController<? extends MainActivity> launch = Launch.launch();
		MainActivity activity = launch.get();
		shadowOf((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(8);
		Launch.idle();
		assertEquals("Main Site", activity.mTitle);
		// The web view is read from WebFragment's static field.
		WebView web = WebFragment.webkit;
		String site = activity.getString(R.string.url_site);
		assertEquals(site, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getBuiltInZoomControls());

		// Calls the web client directly with a host lookup error code, as a failed load would.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", site);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.connection_error), shadowOf(error).getTitle());
		assertEquals(activity.getString(R.string.accept), error.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		// Two history entries let the web view go back, so the first back key goes back in its
		// history instead of closing.
		shadowOf(web).pushEntryToHistory(site);
		shadowOf(web).pushEntryToHistory(activity.getString(R.string.url_rss1));
		activity.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// With the history call counted once, this second back key closes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// A load error that comes once the app has closed shows nothing
		launch.pause().stop().destroy();
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", site);
		// The latest dialog being the same object shows that no new dialog was made.
		assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aboutItemShowsAboutDialog() throws Exception {
		MainActivity activity = Launch.start();
		// A RoboMenu takes the place of the action bar menu and is filled by the activity's own
		// onCreateOptionsMenu.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// True means the activity handled the about item itself.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_about)));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_about_title), shadowOf(about).getTitle());
		assertEquals(activity.getString(R.string.dialog_about_content), shadowOf(about).getMessage());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void largeScreenShowsOptionsBesideContentWithoutDrawer() throws Exception {
		MainActivity activity = Launch.start();
		assertNull(activity.findViewById(R.id.drawer_layout));
		// No drawer toggle is made, as there is no drawer to toggle.
		assertNull(activity.mDrawerToggle);
		ListView nav = (ListView) activity.findViewById(R.id.navigation_drawer);
		assertTrue(nav.isShown());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Medicine").isVisible());

		shadowOf(nav).performItemClick(3);
		Launch.idle();
		assertEquals("Cosmos", activity.mTitle);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Cosmos").isVisible());
		// With no drawer the home click is not handled, so it returns false and the title stays.
		assertFalse(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertEquals("Cosmos", activity.mTitle);
	}
}
