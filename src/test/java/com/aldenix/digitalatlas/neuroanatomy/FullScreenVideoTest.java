/*
 * Covers the video item on the full-screen screen, reached through the chapter's second list,
 * lvItems1. Its play button first shows a download icon, downloads the clip with a progress
 * dialog, then turns into play and opens the player. The delete button only shows while the file
 * is on disk. icon reads which drawable resource a button was built from, and the tests use it to
 * tell the download state.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class FullScreenVideoTest extends AppHost {

	/**
	 * The file is saved with an underscore where the server's file, Dorsal Horn.mp4, has a space;
	 * the first test compares their lengths.
	 */
	static final File VIDEO = new File(APP_PATH + "/files/Spinal Cord/Dorsal_Horn.mp4");

	static FullScreenVideoActivity openVideo() throws Exception {
		ContentActivity content = ContentActivityTest.openChapterWithThumbnails();
		ContentActivityTest.tapItem(content, R.id.lvItems1, 0);
		return next(FullScreenVideoActivity.class);
	}

	static int icon(ImageView button) {
		// The Robolectric shadow records the resource id a drawable was created from; this is 0
		// for a drawable that came from no resource.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** The video item once its download icon has fetched the video. */
	static FullScreenVideoActivity downloadVideo() throws Exception {
		FullScreenVideoActivity video = openVideo();
		video.playButton.performClick();
		// The icon switching to play is the sign that the download has finished.
		waitFor(() -> icon(video.playButton) == R.drawable.play);
		return video;
	}

	@Test
	public void downloadTurnsIconToPlayWhichOpensPlayer() throws Exception {
		FullScreenVideoActivity video = openVideo();
		assertEquals("Dorsal horn", ((TextView) video.findViewById(R.id.tvSubtitle2)).getText().toString());
		assertEquals(R.drawable.download, icon(video.playButton));
		assertEquals(View.INVISIBLE, video.deleteButton.getVisibility());
		video.playButton.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> icon(video.playButton) == R.drawable.play);
		assertEquals("100% Downloading...", ((TextView) progress.findViewById(R.id.tv_download_dialog)).getText().toString());
		// Equal lengths show that the whole server file was written, not just part of it.
		assertEquals(new File(CDN, "Spinal Cord/Videos/Dorsal Horn.mp4").length(), VIDEO.length());
		assertEquals(View.VISIBLE, video.deleteButton.getVisibility());
		video.playButton.performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
		// videokey is the saved file's name without .mp4, and ziplang is the chapter's folder.
		assertEquals("Dorsal_Horn", play.getStringExtra("videokey"));
		assertEquals("Spinal Cord", play.getStringExtra("ziplang"));
	}

	@Test
	public void tappingTheRingCancelsAndRemovesThePartialFile() throws Exception {
		FullScreenVideoActivity video = openVideo();
		video.playButton.performClick();
		cancelRunningDownload(VIDEO);
		// After a cancel, the icon goes back to download, because the partial file is gone.
		assertEquals(R.drawable.download, icon(video.playButton));
	}

	@Test
	public void offlineDownloadToastsAndFetchesNothing() throws Exception {
		FullScreenVideoActivity video = openVideo();
		setNetworks(false);
		// Dialogs from opening the screen are cleared, so null proves that the offline tap showed
		// none.
		ShadowDialog.reset();
		video.playButton.performClick();
		assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(VIDEO.exists());
	}

	@Test
	public void deleteAsksFirstNoKeepsTheVideoYesRemovesIt() throws Exception {
		FullScreenVideoActivity video = downloadVideo();
		video.deleteButton.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure want to delete this video?", ((TextView) ask.findViewById(R.id.text)).getText().toString());
		// No closes the question and leaves the file; only Yes deletes it and resets both buttons.
		ask.findViewById(R.id.no).performClick();
		assertFalse(ask.isShowing());
		assertTrue(VIDEO.exists());
		video.deleteButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertEquals("Video Deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(VIDEO.exists());
		assertEquals(R.drawable.download, icon(video.playButton));
		assertEquals(View.INVISIBLE, video.deleteButton.getVisibility());
	}
}
