package com.aldenix.digitalatlas.neuroanatomy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (README), not a test: starts the content server stand-in, launches the app
 * from its launcher activity on a new install, taps the splash screen, waits for the database
 * download and ends on the chapter list, printing what it shows and saving it as
 * target/chapter-list.png.
 */
public class StartApp extends AppHost {

	@Test
	public void start() throws Exception {
		SplashScreenTest.launch().findViewById(R.id.splash).performClick();
		System.out.println("Tapped the splash screen; downloading the database...");
		waitForNextScreen();
		final MainActivity main = next(MainActivity.class);
		// Rows appear only after the helper is set and the list is laid out; reading them earlier
		// prints an empty list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.helper != null && ((ListView) main.findViewById(R.id.listView)).getChildCount() > 0;
			}
		});
		ListView list = (ListView) main.findViewById(R.id.listView);
		System.out.println("Chapter list: " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row counts as locked when its Buy section is visible.
			boolean locked = row.findViewById(R.id.linearBuy).getVisibility() == View.VISIBLE;
			System.out.println("  " + ((TextView) row.findViewById(R.id.textView)).getText()
					+ (locked ? "  [locked: Buy, Preview]" : "  [unlocked]"));
		}
		System.out.println("Buy All " + (main.buyAllButton.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		// The decor view is drawn so the title bar and the list land in one image.
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// Written to the parent of the cdn.root folder; if that property is unset, new File(null)
		// throws NullPointerException.
		File png = new File(System.getProperty("cdn.root")).getParentFile().toPath().resolve("chapter-list.png").toFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as " + png);
	}
}
