/*
 * Covers the info screen, opened from a chapter's screen or from the chapter list. From a chapter
 * it shows that chapter's image and description. From the list it shows the app's image and text,
 * and offers a feedback mail and four link icons. imageOf and descriptionOf read what the screen
 * shows, and nextStarted takes each intent the screen starts, one per call.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class InfoActivityTest extends AppHost {

	static int imageOf(InfoActivity info) {
		// The Robolectric shadow gives the drawable's source resource id, so the test compares
		// against R.drawable values.
		return shadowOf(((ImageView) info.findViewById(R.id.imgInfo)).getDrawable()).getCreatedFromResId();
	}

	static String descriptionOf(InfoActivity info) {
		return ((TextView) info.findViewById(R.id.tvDesc)).getText().toString();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void chapterScreenInfoShowsChapterImageAndDescription() throws Exception {
		// Position 1 is the second chapter, whose image is chapter2 and whose description comes
		// from the sample database.
		ContentActivityTest.openChapter(1).findViewById(R.id.btnInfo).performClick();
		InfoActivity info = next(InfoActivity.class);
		assertEquals(R.drawable.chapter2, imageOf(info));
		assertEquals("The brain stem joins the brain to the spinal cord.", descriptionOf(info));
	}

	@Test
	public void ninthOfTenChaptersShowsItsOwnImage() throws Exception {
		SQLiteDatabase database = openDatabase();
		// The ids 3 to 10 add eight chapters to the two samples, ten in all, with SKUs
		// atlas.chapter3 to atlas.chapter10.
		for (int id = 3; id <= 10; id++) {
			database.execSQL("INSERT INTO CategoryTable (categoryId, categoryDir, categoryTitle, categoryDescription,"
					+ " inAppPurchaseId) VALUES (?, ?, ?, ?, ?)",
					new Object[] { id, "Chapter " + id, "Chapter " + id, "About chapter " + id, "atlas.chapter" + id });
		}
		// the ninth chapter, opened, has an item in each of its three lists and its thumbnails.zip
		// on the server (the first chapter's), as the sample chapters have
		Object[] item = { 9, "Cross Section.png", "Cross section" };
		// The same values fit all three tables, because each takes a categoryId, a file name and a
		// title in that order.
		database.execSQL("INSERT INTO photoTable (categoryId, PhotoName, photoTitle) VALUES (?, ?, ?)", item);
		database.execSQL("INSERT INTO VideoTable (categoryId, thumbnail, videoTitle) VALUES (?, ?, ?)", item);
		database.execSQL("INSERT INTO AppliedAspectVideoTable (categoryId, thumbnail, videoTitle) VALUES (?, ?, ?)", item);
		database.close();
		File thumbnails = new File(CDN, "Chapter 9/Videos/thumbnails.zip");
		thumbnails.getParentFile().mkdirs();
		// REPLACE_EXISTING keeps a second run from failing on a copy that is already there, since
		// Files.copy otherwise throws.
		Files.copy(new File(CDN, "Spinal Cord/Videos/thumbnails.zip").toPath(), thumbnails.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Position 8 is chapter 9, which is owned as atlas.chapter9 by openChapter; its image must
		// be chapter9 itself.
		ContentActivityTest.openChapter(8).findViewById(R.id.btnInfo).performClick();
		InfoActivity info = next(InfoActivity.class);
		assertEquals(R.drawable.chapter9, imageOf(info));
		assertEquals("About chapter 9", descriptionOf(info));
	}

	@Test
	public void appInfoWithFeedbackMailAndSocialLinks() throws Exception {
		MainActivityTest.openChapterList().findViewById(R.id.btnInfo).performClick();
		InfoActivity info = next(InfoActivity.class);
		assertEquals(R.drawable.info_image, imageOf(info));
		assertTrue(descriptionOf(info).startsWith("A sample atlas of the nervous system"));

		info.findViewById(R.id.btnFeedback).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "feedback@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail text starts with the app version and the device brand, and includes the Android
		// release on a line of its own.
		assertTrue(text, text.startsWith("App Version : 1.0\nDevice : " + Build.BRAND));
		assertTrue(text, text.contains("\nAndroid : " + Build.VERSION.RELEASE + "\n"));

		int[] icons = { R.id.ivFb, R.id.ivTwiter, R.id.ivWeb, R.id.ivLinkedin };
		String[] links = { "https://www.facebook.com/SampleAtlasApps/", "https://twitter.com/sampleatlas",
				"http://www.youtube.com/sampleatlas", "https://www.linkedin.com/company/sample-atlas-publisher" };
		// The icons and links are paired by index. Each click starts a VIEW intent, which
		// nextStarted removes, so the next pass reads that click's intent.
		for (int i = 0; i < icons.length; i++) {
			info.findViewById(icons[i]).performClick();
			Intent browser = nextStarted();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(links[i], browser.getDataString());
		}
	}
}
