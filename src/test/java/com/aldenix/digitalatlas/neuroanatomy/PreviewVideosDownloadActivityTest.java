/*
 * Robolectric tests of the preview-download screen reached from a locked chapter row. The first
 * test waits for the cover image, taps download, waits until the icon turns to play and compares
 * the saved file with the server's copy; a second tap then opens the player on that file. The
 * second test cancels a running download and checks that the screen returns to its not-downloaded
 * state.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

import java.io.File;

public class PreviewVideosDownloadActivityTest extends AppHost {

	// the screen keeps its videos in a folder named by a field it never sets
	static final File VIDEO = new File(APP_PATH + "/files/null/Spinal_Cord_Preview.mp4");

	/** Preview on the first chapter's locked row. */
	static PreviewVideosDownloadActivity openPreview() throws Exception {
		MainActivity main = MainActivityTest.openChapterList();
		// Taps the preview area of the first chapter row, which the test name describes as locked.
		MainActivityTest.row(main, 0).findViewById(R.id.linearPreview).performClick();
		describeClip(rawClip(R.raw.coverscreen_video));
		return next(PreviewVideosDownloadActivity.class);
	}

	@Test
	public void lockedRowPreviewShowsImageDownloadsVideoAndPlaysIt() throws Exception {
		PreviewVideosDownloadActivity preview = openPreview();
		waitFor(() -> preview.fullImageView.getDrawable() != null);
		// Before any download the button shows the download icon; the play icon appearing later
		// marks the end of the download.
		assertEquals(R.drawable.download, FullScreenVideoTest.icon(preview.playButton));
		preview.playButton.performClick();
		waitFor(() -> FullScreenVideoTest.icon(preview.playButton) == R.drawable.play);
		// The server's copy has spaces in its folder and file names, while the local copy uses
		// underscores; only the byte lengths are compared.
		assertEquals(new File(CDN, "Spinal Cord/Preview/Spinal Cord Preview.mp4").length(), VIDEO.length());

		describeClip(VIDEO.getPath());
		preview.playButton.performClick();
		MediaPlayerActivity player = next(MediaPlayerActivity.class);
		assertEquals(VIDEO.getPath(), shadowOf(player.videoView).getVideoURIString());
	}

	@Test
	public void tappingTheRingCancelsAndRemovesThePartialFile() throws Exception {
		PreviewVideosDownloadActivity preview = openPreview();
		preview.playButton.performClick();
		// After cancelling, the icon returns to download and the delete button stays invisible, as
		// for a video never fetched.
		cancelRunningDownload(VIDEO);
		assertEquals(R.drawable.download, FullScreenVideoTest.icon(preview.playButton));
		assertEquals(View.INVISIBLE, preview.deleteButton.getVisibility());
	}
}
