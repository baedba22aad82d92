package com.seltatia.popularscience.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatia.popularscience.Launch;
import com.seltatia.popularscience.R;
import com.seltatia.popularscience.fragment.ElementFragment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Launch.Feeds feeds = new Launch.Feeds();

	private static File fileAged(File dir, String name, int days) throws Exception {
		File file = new File(dir, name);
		file.createNewFile();
		file.setLastModified(System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS);
		return file;
	}

	@Test
	public void startClearsOldCacheListsOptionsAndOpensFirstFeed() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		File old = fileAged(cache, "old", 4), recent = fileAged(cache, "recent", 2);
		MainActivity activity = Launch.start();
		assertFalse(old.exists());
		assertTrue(recent.exists());

		ListView nav = (ListView) activity.findViewById(R.id.navigation_drawer);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < nav.getCount(); i++) {
			View row = nav.getAdapter().getView(i, null, nav);
			TextView header = (TextView) row.findViewById(R.id.header);
			shown.append(header != null ? header.getText() : ((TextView) row.findViewById(R.id.letter)).getText() + " "
					+ ((TextView) row.findViewById(R.id.text)).getText()).append(", ");
		}
		assertEquals("News, M Medicine, G Gadgets, C Cosmos, S Space, T Technology, D Discoveries, Web, M Main Site, ", shown.toString());
		Fragment first = activity.getSupportFragmentManager().findFragmentByTag("Medicine");
		assertTrue(first instanceof ElementFragment && first.isVisible());
		assertEquals("Medicine", activity.getActionBar().getTitle());
	}

	@Test
	public void clearCacheFolderDeletesOlderFilesInSubfolders() throws Exception {
		File sub = tmp.newFolder("sub");
		File old = fileAged(sub, "old", 4), recent = fileAged(tmp.getRoot(), "recent", 2);
		assertEquals(1, MainActivity.clearCacheFolder(tmp.getRoot(), 3));
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}
}
