/*
 * One Robolectric test walks the preview screen for the bundled raw clip: it opens the activity
 * with position 0, checks that the clip starts playing, seeks, pauses and draws a stroke, then
 * shares a screenshot. The screenshot path needs a frame registered for the paused time; without
 * one, nothing is saved. With one, a chooser wraps an ACTION_SEND intent whose content URI decodes
 * to the frame with the stroke over it. The test ends by checking that destroying the screen stops
 * its time updates.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

public class PreviewActivityTest extends AppHost {

	@Test
	public void playsBundledVideoWithControlsSketchAndScreenshotToShare() throws Exception {
		// the host's part: a device's Pictures folder, and the clip's frames
		File screenshot = new File(Environment.getExternalStorageDirectory(), "Pictures/screenshot.png");
		screenshot.getParentFile().mkdirs();
		// A plain green 160×120 frame, so any green pixel in the saved image comes from the video
		// frame and not from the sketch.
		Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GREEN);
		describeClip(rawClip(R.raw.video));

		Intent intent = new Intent(app(), PreviewActivity.class).putExtra("position", 0);
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowVideoView video = shadowOf(preview.videoView);
		assertEquals(rawClip(R.raw.video), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Seeking to 40 leaves the clip at one second, shown as "0:01", which is the time the
		// frame below is registered at.
		MediaPlayerActivityTest.seek(preview.seekBar, 40);
		assertEquals("0:01", MediaPlayerActivityTest.time(preview));
		preview.playPauseButton.performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(Color.YELLOW, MediaPlayerActivityTest.sketch(preview, preview.pencilButton, preview.containerLayout));

		// no frame at the paused position yet: nothing is saved to share
		assertEquals(View.VISIBLE, preview.screenshotButton.getVisibility());
		preview.screenshotButton.performClick();
		assertFalse(screenshot.exists());

		// the frame at the paused position, 1 s
		ShadowMediaMetadataRetriever.addFrame(rawClip(R.raw.video), 1000000L, frame);
		preview.screenshotButton.performClick();
		// The started activity is a chooser; the actual share intent is inside it under
		// EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// no file URI leaves the app (Android 7 and later refuse one): the receiver reads the
		// screenshot through the app's provider
		Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", shared.getScheme());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Opening the URI through the content resolver proves the provider actually serves the
		// saved file.
		Bitmap saved = BitmapFactory.decodeStream(app().getContentResolver().openInputStream(shared));
		// The saved image is as wide as the video view. (100,100) lies on the yellow stroke and
		// (100,50) lies off it, so the image is the frame with the sketch layer drawn over it.
		assertEquals(preview.videoView.getWidth(), saved.getWidth());
		assertEquals(Color.YELLOW, saved.getPixel(100, 100));
		assertEquals(Color.GREEN, saved.getPixel(100, 50));
		MediaPlayerActivityTest.destroyStopsTimeUpdates(preview, preview.videoView);
	}
}
