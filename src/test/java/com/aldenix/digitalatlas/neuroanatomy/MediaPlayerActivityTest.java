/*
 * Robolectric tests of the player screen that opens after play is tapped on a downloaded
 * full-screen video: each test gets a running player from playDownloadedVideo and then drives its
 * seek bar, play/pause button, completion and pencil. The static helpers read an icon's resource
 * or the shown time, seek as a finger would, draw a sketch stroke and check that destroying the
 * screen stops its time updates. PreviewActivityTest reuses them, so they take views and
 * activities as parameters rather than a particular player.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

public class MediaPlayerActivityTest extends AppHost {

	/**
	 * Returns the resource id that the button's current drawable was inflated from, so a test can
	 * tell which icon is showing.
	 */
	static int icon(ImageView button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	static String time(android.app.Activity player) {
		return ((TextView) player.findViewById(R.id.current)).getText().toString();
	}

	/** Moves the seek bar as a finger would, then lets the player catch up. */
	static void seek(SeekBar bar, int percent) {
		// The seek bar's context is the activity, which must implement the listener or this cast
		// fails; calling it directly around setProgress reproduces the start, move and stop order
		// of a real drag.
		SeekBar.OnSeekBarChangeListener listener = (SeekBar.OnSeekBarChangeListener) bar.getContext();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(percent);
		listener.onStopTrackingTouch(bar);
		// Idling the main looper for 300 ms lets the player's posted seek and time updates run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Pencil on, a stroke across the middle; the sketch layer drawn, its pixel on the stroke. */
	static int sketch(android.app.Activity player, ImageView pencil, RelativeLayout container) {
		pencil.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The pencil tap adds the sketch layer on top, so it is the container's last child.
		View sketch = container.getChildAt(container.getChildCount() - 1);
		// The down at (20,100) and move to (200,100) draw a horizontal stroke along y = 100, so
		// pixel (100,100) lies on it.
		sketch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));
		sketch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		Bitmap drawn = Bitmap.createBitmap(sketch.getWidth(), sketch.getHeight(), Bitmap.Config.ARGB_8888);
		sketch.draw(new Canvas(drawn));
		return drawn.getPixel(100, 100);
	}

	/** The host destroys the closed player; its time no longer follows the video. */
	static void destroyStopsTimeUpdates(android.app.Activity player, VideoView video) {
		// Records the shown time, destroys the activity, then moves the video to 0; if any update
		// were still scheduled, the text would change during the 300 ms idle.
		String shown = time(player);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player);
		video.seekTo(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(shown, time(player));
	}

	static MediaPlayerActivity playDownloadedVideo() throws Exception {
		FullScreenVideoActivity video = FullScreenVideoTest.downloadVideo();
		describeClip(FullScreenVideoTest.VIDEO.getPath());
		video.playButton.performClick();
		// next returns the activity that the play tap started.
		return next(MediaPlayerActivity.class);
	}

	@Test
	public void playsWithSeekBarTimePauseResumeAndClosesAtTheEnd() throws Exception {
		MediaPlayerActivity player = playDownloadedVideo();
		ShadowVideoView video = shadowOf(player.videoView);
		assertEquals(FullScreenVideoTest.VIDEO.getPath(), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("0:00", time(player));

		// Seeking to 70 lands the video at 2000 ms, shown as "0:02", and the bar then reads 66
		// rather than 70, so its progress is recomputed from the video's position after the seek.
		seek(player.seekBar, 70);
		assertEquals(2000, player.videoView.getCurrentPosition());
		assertEquals("0:02", time(player));
		assertEquals(66, player.seekBar.getProgress());

		player.playPauseButton.performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(R.drawable.play1, icon(player.playPauseButton));
		player.playPauseButton.performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(R.drawable.pause, icon(player.playPauseButton));

		// Completion is reported with a null player, which the activity must tolerate; it finishes
		// itself.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		destroyStopsTimeUpdates(player, player.videoView);
	}

	@Test
	public void pencilAddsSketchLayerKeepingStrokesAndSecondTapRemovesIt() throws Exception {
		MediaPlayerActivity player = playDownloadedVideo();
		// The layer count is taken before the pencil tap, so the sketch view's expected index is
		// this count.
		int layers = player.containerLayout.getChildCount();
		assertEquals(Color.YELLOW, sketch(player, player.pencilButton, player.containerLayout));
		assertEquals(R.drawable.pencil, icon(player.pencilButton));
		assertEquals(layers + 1, player.containerLayout.getChildCount());
		assertSame(player.sketchView, player.containerLayout.getChildAt(layers));
		player.pencilButton.performClick();
		assertEquals(layers, player.containerLayout.getChildCount());
		assertEquals(R.drawable.pencill, icon(player.pencilButton));
		// The screenshot button stays hidden in this player, unlike in the preview screen.
		assertNotEquals(View.VISIBLE, player.findViewById(R.id.btnScreenshot).getVisibility());
	}
}
