/*
 * Drives the chapter screen the way a user reaches it, with Robolectric standing in for the
 * device. openChapter makes the store own the chapter's SKU, opens the chapter list and taps the
 * row. On a first visit the screen fetches thumbnails, finishes itself and starts a fresh copy, so
 * openChapterWithThumbnails waits for that second screen and returns it. downloadImages and
 * openPhoto build on that by tapping a photo, waiting for the unzipped images and opening one full
 * screen. The other screen tests reuse these helpers, and all of them rely on AppHost's @Before
 * having started the content server and a connected WIFI network.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldenix.digitalatlas.neuroanatomy.billing.IabHelper;

import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ContentActivityTest extends AppHost {

	/**
	 * The thumbnail folder keeps a literal %20 where IMAGES has a real space, and the first test
	 * checks that thumbnails land under this spelling, so the two paths must not be unified. Both
	 * sit under APP_PATH, which AppHost links to the app's data folder.
	 */
	static final File THUMBNAILS = new File(APP_PATH + "/Spinal%20Cord");
	static final File IMAGES = new File(APP_PATH + "/files/Spinal Cord/Images");

	/**
	 * A chapter's screen, reached as a user reaches it: the store owns the chapter's SKU (the
	 * sample rows name chapter n's atlas.chapter<n>), the app records it on the list, and the
	 * chapter's row, now unlocked, is tapped.
	 */
	static ContentActivity openChapter(int position) throws Exception {
		// Positions count from 0 but the sample SKUs count from 1: position 0 gives
		// atlas.chapter1, and position 8 gives atlas.chapter9. The SKU is set before the list
		// opens because openChapterList answers billing, and the row is only unlocked if the store
		// owns it at that point.
		IabHelper.setOwnedForTest("atlas.chapter" + (position + 1));
		MainActivity main = MainActivityTest.openChapterList();
		MainActivityTest.tapRow(main, position);
		return next(ContentActivity.class);
	}

	/** The first chapter once its first visit has fetched the thumbnails and reopened it. */
	static ContentActivity openChapterWithThumbnails() throws Exception {
		// The first screen is discarded because it finishes itself once the thumbnails are
		// fetched; the screen it starts is the one callers use.
		openChapter(0);
		waitForNextScreen();
		return next(ContentActivity.class);
	}

	static void tapItem(ContentActivity content, int list, int position) throws Exception {
		// A TwoWayView only has child views for laid-out rows, and performItemClick needs the
		// row's view, so this waits for position + 1 children. For example, position 1 waits for 2
		// children.
		waitFor(() -> ((TwoWayView) content.findViewById(list)).getChildCount() > position);
		TwoWayView items = (TwoWayView) content.findViewById(list);
		// The position is passed as the id too, matching the adapters, which give each item its
		// position as its id.
		items.performItemClick(items.getChildAt(position), position, position);
	}

	/** Taps the first photo, which downloads and unzips the chapter's images. */
	static void downloadImages(ContentActivity content) throws Exception {
		tapItem(content, R.id.lvItems, 0);
		// The first photo is always the one tapped to start the download, whatever item a caller
		// wants next.
		waitForImages();
	}

	static void waitForImages() throws Exception {
		// File.length() is 0 for a file that is missing as well as for one that is still empty, so
		// this check waits through both states. Both files belong to the first chapter's sample
		// images and are read by the photo screen.
		waitFor(() -> new File(IMAGES, "Cross Section_transparent.png").length() > 0
				&& new File(IMAGES, "Lumbar Cord_colorcode.png").length() > 0);
	}

	/** A photo full screen, opened from the chapter's list once its images are there. */
	static FullScreenVideoActivity openPhoto(int position) throws Exception {
		// The images are downloaded through item 0 first; only then is the requested position
		// tapped, which opens the photo instead of starting another download.
		ContentActivity content = openChapterWithThumbnails();
		downloadImages(content);
		tapItem(content, R.id.lvItems, position);
		return next(FullScreenVideoActivity.class);
	}

	@Test
	public void firstVisitFetchesThumbnailsThenShowsThreeLists() throws Exception {
		ContentActivity first = openChapter(0);
		// The wait dialog's type shows that the thumbnail fetch is running before the screen
		// restarts.
		assertTrue(ShadowDialog.getLatestDialog() instanceof dmax.dialog.SpotsDialog);
		waitForNextScreen();
		ContentActivity content = next(ContentActivity.class);
		assertTrue(new File(THUMBNAILS, "Cross Section.png").isFile());
		assertTrue(first.isFinishing());
		assertEquals("Spinal Cord", ((TextView) content.findViewById(R.id.tvHeading)).getText().toString());
		// The counts 2, 1 and 1 are the sample data's two photos and one item in each of the other
		// two lists.
		assertEquals(2, ((TwoWayView) content.findViewById(R.id.lvItems)).getAdapter().getCount());
		assertEquals(1, ((TwoWayView) content.findViewById(R.id.lvItems1)).getAdapter().getCount());
		assertEquals(1, ((TwoWayView) content.findViewById(R.id.lvItems2)).getAdapter().getCount());
		// The row views only exist after layout. Each row is a ViewGroup whose first child is the
		// thumbnail, and a BitmapDrawable there shows that the downloaded file was decoded.
		waitFor(() -> ((TwoWayView) content.findViewById(R.id.lvItems1)).getChildCount() > 0);
		// the adapter gives each thumbnail its position as id
		ImageView thumbnail = (ImageView) ((ViewGroup) ((TwoWayView) content.findViewById(R.id.lvItems1))
				.getChildAt(0)).getChildAt(0);
		assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void photoTapDownloadsImagesWithProgressThenOpensPhoto() throws Exception {
		ContentActivity content = openChapterWithThumbnails();
		// While the images are missing, a photo tap downloads them instead of opening the photo.
		tapItem(content, R.id.lvItems, 1);
		assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
		Dialog progress = ShadowDialog.getLatestDialog();
		waitForImages();
		// The dialog is checked after it has closed, so its text shows the last progress value
		// that was written.
		assertEquals("100% Downloading...",
				((TextView) progress.findViewById(R.id.tv_download_dialog)).getText().toString());
		assertFalse(progress.isShowing());
		// The same tap again, now that the images exist, opens the photo, with the list position
		// passed as listpos.
		tapItem(content, R.id.lvItems, 1);
		Intent photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FullScreenVideoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getIntExtra("listpos", -1));
		assertEquals("lvTest", photo.getStringExtra("lvTest"));
	}

	@Test
	public void tappingTheRingCancelsAndRemovesThePartialZip() throws Exception {
		ContentActivity content = openChapterWithThumbnails();
		tapItem(content, R.id.lvItems, 0);
		// The partial file is the chapter's Images.zip, which is distinct from the IMAGES folder
		// it unzips into.
		cancelRunningDownload(new File(APP_PATH + "/files/Spinal Cord/Images.zip"));
		// Cancelling closes the chapter screen as well, and no images folder is left behind.
		assertTrue(content.isFinishing());
		assertFalse(IMAGES.exists());
	}

	@Test
	public void chapterWithOnlyAPhotoAndNothingOnTheServerOpensAndClosesEachFailedDownload() throws Exception {
		SQLiteDatabase database = openDatabase();
		// Row 3 becomes a third chapter with a single photo and no folder on the server. Its SKU
		// is atlas.chapter3, which matches openChapter(2).
		database.execSQL("INSERT INTO CategoryTable (categoryId, categoryDir, categoryTitle, inAppPurchaseId)"
				+ " VALUES (?, ?, ?, ?)", new Object[] { 3, "Chapter 3", "Chapter 3", "atlas.chapter3" });
		database.execSQL("INSERT INTO photoTable (categoryId, PhotoName, photoTitle) VALUES (?, ?, ?)",
				new Object[] { 3, "Cross Section.png", "Cross section" });
		database.close();
		// No restarted screen is awaited here, because the thumbnail fetch fails and the screen
		// does not restart itself.
		ContentActivity content = openChapter(2);
		assertEquals(0, ((TwoWayView) content.findViewById(R.id.lvItems1)).getAdapter().getCount());
		// the server has no thumbnails.zip for it: the wait dialog closes
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor(() -> !wait.isShowing());
		// nor Images.zip: the download dialog closes
		tapItem(content, R.id.lvItems, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void offlinePhotoTapToastsAndDownloadsNothing() throws Exception {
		ContentActivity content = openChapterWithThumbnails();
		setNetworks(false);
		// Earlier dialogs are cleared, so a null latest dialog proves that this tap opened none.
		ShadowDialog.reset();
		tapItem(content, R.id.lvItems, 0);
		assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
