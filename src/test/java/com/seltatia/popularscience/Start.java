/*
 * Runs the app start as one test. The feed server is up for the test, the launcher activity
 * starts, and once option 1's list is visible the action bar title and every row are printed. The
 * whole window is then drawn into a PNG file.
 */
package com.seltatia.popularscience;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.seltatia.popularscience.element.Element;
import com.seltatia.popularscience.main.MainActivity;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the feed stand-in serves, Robolectric starts the launcher activity, and the
 * title, option 1's rows and a picture of the screen (target/start.png) come out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Starts the feed server before the test and stops it after, so the downloads have files to
	 * fetch.
	 */
	@Rule
	public Launch.Feeds feeds = new Launch.Feeds();

	@Test
	public void start() throws Exception {
		MainActivity activity = Launch.start();
		ListView rows = Launch.rows(activity, R.string.option1);
		// Waits up to ten seconds for the list to turn visible, the point the tests take as the
		// download being done.
		Launch.waitFor(() -> rows.getVisibility() == View.VISIBLE);
		System.out.println("Title: " + activity.getActionBar().getTitle());
		for (int i = 0; i < rows.getCount(); i++) {
			Element element = (Element) rows.getItemAtPosition(i);
			// A null item is a spacer row, so it is printed as such rather than read.
			System.out.println(element == null ? "  (spacer)" : "  " + element.getTitle() + " | " + element.getCreator() + " | " + element.getPubdate());
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view; native graphics mode makes the
		// draw give real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The stream is closed even if compress fails; the target folder must already exist, or
		// opening the file throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
