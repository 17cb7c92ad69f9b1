/*
 * Covers the chapter list and its purchases. openChapterList installs the database, taps through
 * the splash screen and answers billing, so rows are drawn with the store's answer.
 * setOwnedForTest sets which SKUs the store reports as owned. A row counts as locked only while
 * both its Buy and Preview panes show. A paid purchase shows a thank-you alert, finishes the list
 * and starts it again, so the tests read the restarted list.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldenix.digitalatlas.neuroanatomy.billing.IabHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends AppHost {

	/** The chapter list as the app opens it once the database is there, billing answered. */
	static MainActivity openChapterList() throws Exception {
		// The database goes in before the splash screen, as after an earlier start.
		installDatabase();
		SplashScreenTest.launch().findViewById(R.id.splash).performClick();
		MainActivity main = next(MainActivity.class);
		answerBilling();
		return main;
	}

	/** Draws the screen, then lets the billing stand-in's answers arrive. */
	static void answerBilling() {
		// The first idle runs the work already queued to draw the screen. Moving the clock on by a
		// second then delivers the billing answers that arrive later.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static View row(MainActivity main, int position) {
		return ((ListView) main.findViewById(R.id.listView)).getChildAt(position);
	}

	static boolean locked(MainActivity main, int position) {
		View row = row(main, position);
		return row.findViewById(R.id.linearBuy).getVisibility() == View.VISIBLE
				&& row.findViewById(R.id.linearPreview).getVisibility() == View.VISIBLE;
	}

	/** Scrolls the row into view, as a user would, and taps it. */
	static void tapRow(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.listView);
		// setSelection scrolls the row into view, and idle lays the row out.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// A ListView only holds children for visible rows, so its child index is the position
		// minus the first visible position. For example, position 5 with row 3 at the top is child
		// 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void nothingBoughtEveryRowLockedAndTapToasts() throws Exception {
		MainActivity main = openChapterList();
		assertEquals(2, ((ListView) main.findViewById(R.id.listView)).getChildCount());
		assertTrue(locked(main, 0));
		assertTrue(locked(main, 1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnBuyAll).getVisibility());
		tapRow(main, 1);
		assertEquals("Please tap on Buy to unlock", ShadowToast.getTextOfLatestToast());
		// A locked row only shows the toast; it starts no screen.
		assertNull(nextStarted());
	}

	@Test
	public void skuOwnedAtStartUnlocksItsDrawnRowWhichOpensItsChapter() throws Exception {
		// chapter 1 was bought in an earlier start, which recorded it, so the list is drawn with
		// Buy All gone; chapter 2 was bought elsewhere since and only the store knows
		IabHelper.setOwnedForTest("atlas.chapter1");
		openChapterList();
		// The second start finds chapter 2 owned at the store and records it. Its preference key
		// ends in the row's position, so chapter 2 at row 1 is isPremium1.
		IabHelper.setOwnedForTest("atlas.chapter1", "atlas.chapter2");
		MainActivity main = openChapterList();
		assertTrue(main.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getBoolean("isPremium1", false));
		assertFalse(locked(main, 0));
		assertFalse(locked(main, 1));
		tapRow(main, 1);
		Intent chapter = nextStarted();
		assertEquals(ContentActivity.class.getName(), chapter.getComponent().getClassName());
		// The chapter screen gets the row's position, here 1.
		assertEquals(1, chapter.getIntExtra("position", -1));
	}

	@Test
	public void buyUnpaidLeavesRowLocked() throws Exception {
		MainActivity main = openChapterList();
		row(main, 0).findViewById(R.id.linearBuy).performClick();
		answerBilling();
		// An unpaid buy shows no thank-you alert and records nothing for row 0.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(main.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getBoolean("isPremium0", false));
		assertTrue(locked(main, 0));
	}

	@Test
	public void buyPaidChapterThanksAndReloadsUnlocked() throws Exception {
		MainActivity main = openChapterList();
		IabHelper.setOwnedForTest("atlas.chapter1");
		row(main, 0).findViewById(R.id.linearBuy).performClick();
		answerBilling();
		assertEquals("Thank you for purchasing!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(main.isFinishing());
		// Setting no owned SKUs before the reload means row 0 has to be unlocked from what the
		// purchase recorded, while row 1 stays locked.
		IabHelper.setOwnedForTest();
		MainActivity reloaded = next(MainActivity.class);
		answerBilling();
		assertFalse(locked(reloaded, 0));
		assertTrue(locked(reloaded, 1));
	}

	@Test
	public void buyAllThanksAndUnlocksEveryRow() throws Exception {
		MainActivity main = openChapterList();
		IabHelper.setOwnedForTest("atlas.allaccess");
		main.findViewById(R.id.btnBuyAll).performClick();
		answerBilling();
		assertEquals("Thank you for purchasing!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		IabHelper.setOwnedForTest();
		MainActivity reloaded = next(MainActivity.class);
		answerBilling();
		assertFalse(locked(reloaded, 0));
		assertFalse(locked(reloaded, 1));
		// Owning the all-access SKU unlocks every row and removes Buy All.
		assertEquals(View.GONE, reloaded.findViewById(R.id.btnBuyAll).getVisibility());
	}
}
