/*
 * Robolectric tests of the launcher screen. launch checks that the package's launch intent names
 * SplashScreen before building it. The tests then cover its portrait layout, a first tap that
 * downloads the database file and opens the chapter list, an offline tap that only toasts, and a
 * tap with the database already installed.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SplashScreenTest extends AppHost {

	static Activity launch() {
		// Building from the package's own launch intent, rather than naming the class, checks that
		// the manifest's launcher entry really is this screen.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
	}

	/**
	 * Local path the database download is saved to; its file name is also the name fetched from
	 * the server's root.
	 */
	static final File DATABASE = new File(APP_PATH + "/databases/neuroanatomy_android_net.dll");

	@Test
	public void launcherShowsSplashLaidOutFromResources() {
		Activity splash = launch();
		assertNotNull(splash.findViewById(R.id.splash).getBackground());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
	}

	@Test
	public void firstTapDownloadsDatabaseThenOpensChapterList() throws Exception {
		Activity splash = launch();
		splash.findViewById(R.id.splash).performClick();
		waitForNextScreen();
		// A complete download has the same byte length as the file the server holds under that
		// name.
		assertEquals(new File(CDN, DATABASE.getName()).length(), DATABASE.length());
		MainActivity main = next(MainActivity.class);
		assertEquals("Neuroanatomy Atlas", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void offlineTapToastsAndDownloadsNothing() throws Exception {
		// With networks off, a tap only shows a toast: no database file appears and no activity is
		// started.
		setNetworks(false);
		launch().findViewById(R.id.splash).performClick();
		assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
		assertFalse(DATABASE.exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void databaseAlreadyThereOpensChapterListAtOnce() throws Exception {
		installDatabase();
		launch().findViewById(R.id.splash).performClick();
		// No wait is needed here: with the file present, the tap goes straight to the chapter
		// list.
		next(MainActivity.class);
	}
}
