package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.aldenix.digitalatlas.neuroanatomy.billing.IabHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import cdn.CdnServer;

/**
 * The host's part, done as a device and its network would: the content server stand-in runs,
 * the app's /data/data path leads to its data folder here, and the app's screens are followed
 * from one to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	/**
	 * The data path as a device has it; startHost links it to Robolectric's data folder so paths
	 * built on it resolve here.
	 */
	static final Path APP_PATH = Paths.get("/data/data/com.aldenix.digitalatlas.neuroanatomy");
	/**
	 * Needs the cdn.root system property; without it the parent is null and CDN becomes a relative
	 * path.
	 */
	static final File CDN = new File(System.getProperty("cdn.root"), "DigitalAtlas");

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void startHost() throws Exception {
		// Serves the folder cdn.root names, the parent of CDN.
		CdnServer.start(CDN.getParentFile());
		Files.createDirectories(APP_PATH.getParent());
		// A link left by an earlier test would make createSymbolicLink fail, so it goes first.
		Files.deleteIfExists(APP_PATH);
		Files.createSymbolicLink(APP_PATH, app().getDataDir().toPath());
		// Called with no SKUs, so each test starts owning nothing until it names SKUs itself.
		IabHelper.setOwnedForTest();
		// Connected by default; offline tests turn WIFI off themselves.
		setNetworks(true);
		// Android starts the manifest's content providers with the app; Robolectric on first use
		app().getContentResolver().acquireContentProviderClient(
				"com.aldenix.digitalatlas.neuroanatomy.com.squareup.picasso").close();
	}

	/** The device's WIFI and MOBILE networks, WIFI connected or not, MOBILE never. */
	static void setNetworks(boolean wifiConnected) {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network("WIFI", wifiConnected));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network("MOBILE", false));
	}

	private static NetworkInfo network(String typeName, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				typeName.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0,
				true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// newInstance sets no type name, so without this getTypeName would not give WIFI or
		// MOBILE.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	/** Tells Robolectric's media shadows a clip's duration, as a device reads it: 3 s, as the samples. */
	static void describeClip(String uri) {
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
	}

	static String rawClip(int id) {
		return "android.resource://com.aldenix.digitalatlas.neuroanatomy/" + id;
	}

	/** The database in place, as the first start leaves it; a later start finds it there. */
	static void installDatabase() throws Exception {
		File database = app().getDatabasePath("neuroanatomy_android_net.dll");
		// An existing copy is kept, so rows a test adds before opening the app stay in place.
		if (!database.exists()) {
			// The databases folder may not exist before the app first opens a database.
			database.getParentFile().mkdirs();
			Files.copy(new File(CDN, database.getName()).toPath(), database.toPath());
		}
	}

	/** The database in place, opened for a test to change its rows. */
	static SQLiteDatabase openDatabase() throws Exception {
		installDatabase();
		return SQLiteDatabase.openDatabase(
				app().getDatabasePath("neuroanatomy_android_net.dll").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/** Runs the main thread, its clock moving on, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 30 s wall-clock limit; the main looper's clock is separate and moves 50 ms each pass.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Real time for background threads, such as downloads, to progress between passes.
			Thread.sleep(10);
		}
	}

	/** Waits, as above, until the app starts another screen. */
	static void waitForNextScreen() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	/**
	 * Taps the progress ring of the download just started once its file has bytes, as a user
	 * would mid-download; the download is cancelled and its partial file removed.
	 */
	static void cancelRunningDownload(File file) throws Exception {
		// Taken before waiting: the dialog of the download just started.
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits up to 30 s for the first bytes so the tap lands mid-download; if none arrive it
		// taps anyway.
		long end = System.currentTimeMillis() + 30000;
		while (file.length() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		progress.findViewById(R.id.progress_bar_download_dialog).performClick();
		assertEquals("Download Cancelled", ShadowToast.getTextOfLatestToast());
		// Real time for the download thread to stop before queued main-thread work runs; the file
		// check below depends on it.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
	}

	/** Opens the screen the app started last, as Android would; it must be of the given type. */
	static <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each started screen is
		// opened once; with none started, the next line throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the screen through create, start and resume, as Android does before the user
		// sees it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
