/*
 * Drives the full-screen photo's colour-coded labels, overlay pins and pinch zoom with hand-built
 * touch events. touch builds one MotionEvent, and pinch chains several into a two-finger gesture.
 * The shared static eventTime moves forward 20 ms per event, so each sequence reads as an ordered
 * gesture. openPhotoWithOverlays reaches the photo through ContentActivityTest.openPhoto and waits
 * until both overlay images are drawn before any test touches them.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

public class FullScreenPhotoTest extends AppHost {

	/**
	 * This counter is shared across events and tests and is never reset; the gestures only need
	 * the times to keep increasing.
	 */
	static long eventTime = 0;

	/** A touch event with a finger at each x, all at y 150. */
	static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their index, so finger 0 stays id 0 from down to up, as the
			// gesture detectors expect.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 150;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		eventTime += 20;
		// The arguments after the coordinates are meta state, button state, x and y precision 1,
		// device 0, edge flags, a touchscreen source and no flags. The down time is 0 for every
		// event.
		return MotionEvent.obtain(0, eventTime, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/**
	 * The pointer index is shifted into the action bits, so these constants mean the finger at
	 * index 1 going down or up while finger 0 stays down.
	 */
	static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	/** Two fingers moving from a span of 180 to 300 pixels (apart) or back (together). */
	static void pinch(View view, boolean apart) {
		// The finger spans are 180, 240 and 300 pixels. Every step keeps the midpoint at 160, for
		// example (70 + 250) / 2 = 160, so only the span changes and the photo is not also
		// dragged.
		float[][] steps = { { 70, 250 }, { 40, 280 }, { 10, 310 } };
		// Moving apart walks the steps 0, 1, 2; moving together walks 2, 1, 0. The loop sends
		// moves for every step after the first, including the last one.
		int first = apart ? 0 : 2, last = apart ? 2 : 0, step = apart ? 1 : -1;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, steps[first][0]));
		view.dispatchTouchEvent(touch(SECOND_DOWN, steps[first]));
		for (int i = first + step; i != last + step; i += step) {
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, steps[i]));
		}
		// The second finger lifts first, then the first finger, which mirrors the order in which
		// they went down.
		view.dispatchTouchEvent(touch(SECOND_UP, steps[last]));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, steps[last][0]));
	}

	static FullScreenVideoActivity openPhotoWithOverlays() throws Exception {
		FullScreenVideoActivity photo = ContentActivityTest.openPhoto(0);
		waitFor(() -> photo.colorCodeView.getDrawable() != null && photo.labelOverlayView.getDrawable() != null);
		// One more second of main-thread time lets any delayed work on the screen run before the
		// test touches it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return photo;
	}

	static void tapColorCode(FullScreenVideoActivity photo, float x) {
		// A single ACTION_DOWN is enough to pick a label; no up event is sent.
		photo.colorCodeView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x));
	}

	@Test
	public void touchOnLabelledRegionShowsItsLabelAndElsewhereHidesIt() throws Exception {
		FullScreenVideoActivity photo = openPhotoWithOverlays();
		assertEquals("Cross section", ((TextView) photo.findViewById(R.id.tvSubtitle2)).getText().toString());
		assertTrue(photo.fullImageView.getDrawable() instanceof BitmapDrawable);
		View labelBox = photo.findViewById(R.id.custom_toast_layout);
		assertEquals(View.INVISIBLE, labelBox.getVisibility());
		// The x positions 40, 280 and 160 fall in the grey matter, the white matter and an
		// unlabelled part of the sample colour map.
		tapColorCode(photo, 40);
		assertEquals(View.VISIBLE, labelBox.getVisibility());
		assertEquals("Grey matter", ((TextView) photo.findViewById(R.id.tvLabel)).getText().toString());
		assertEquals("Nerve cell bodies in the shape of a butterfly.",
				((TextView) photo.findViewById(R.id.tvLabelDescription)).getText().toString());
		tapColorCode(photo, 280);
		assertEquals("White matter", ((TextView) photo.findViewById(R.id.tvLabel)).getText().toString());
		tapColorCode(photo, 160);
		assertEquals(View.INVISIBLE, labelBox.getVisibility());

		// a labelled colour the label table has no row for shows an empty label
		openDatabase().execSQL("DELETE FROM LabelTable WHERE colorCode = 200");
		tapColorCode(photo, 280);
		assertEquals(View.VISIBLE, labelBox.getVisibility());
		assertEquals("", ((TextView) photo.findViewById(R.id.tvLabel)).getText().toString());
		assertEquals("", ((TextView) photo.findViewById(R.id.tvLabelDescription)).getText().toString());
	}

	@Test
	public void pinsHideAndShowTheOverlays() throws Exception {
		FullScreenVideoActivity photo = openPhotoWithOverlays();
		tapColorCode(photo, 40);
		// Switching off hides both overlays and an open label box, and swaps which pin is shown.
		photo.findViewById(R.id.ivOff).performClick();
		assertEquals(View.INVISIBLE, photo.colorCodeView.getVisibility());
		assertEquals(View.INVISIBLE, photo.labelOverlayView.getVisibility());
		assertEquals(View.INVISIBLE, photo.findViewById(R.id.custom_toast_layout).getVisibility());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.pinOff).getVisibility());
		assertEquals(View.INVISIBLE, photo.findViewById(R.id.pinOn).getVisibility());
		photo.findViewById(R.id.ivOn).performClick();
		assertEquals(View.VISIBLE, photo.colorCodeView.getVisibility());
		assertEquals(View.VISIBLE, photo.labelOverlayView.getVisibility());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.pinOn).getVisibility());
		assertEquals(View.INVISIBLE, photo.findViewById(R.id.pinOff).getVisibility());
	}

	@Test
	public void pinchZoomsBetweenOneAndFourTimesAndDragStaysInBounds() throws Exception {
		FullScreenVideoActivity photo = openPhotoWithOverlays();
		ZoomLayout zoom = photo.zoomLayout;
		View content = zoom.getChildAt(0);
		// the first touch on the photo turns zooming on
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160));
		pinch(zoom, true);
		float once = content.getScaleX();
		// One pinch takes the span from 180 to 300. The test only bounds the resulting scale,
		// between 1.2 and 2, instead of fixing an exact value.
		assertTrue(once > 1.2f && once < 2f);
		for (int i = 0; i < 8; i++) {
			pinch(zoom, true);
		}
		// Nine apart pinches would far exceed 4, so an exact 4 shows that the scale is clamped.
		assertEquals(4f, content.getScaleX(), 0f);
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2000));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 2000));
		// At scale 4 a quarter of the width is visible. With a width of 1000 the offset is (1000 -
		// 250) / 2 * 4 = 1500, which the 2000-pixel drag must stop at.
		float maxOffset = (content.getWidth() - content.getWidth() / 4f) / 2 * 4;
		assertEquals(maxOffset, content.getTranslationX(), 0.01f);
		for (int i = 0; i < 8; i++) {
			pinch(zoom, false);
		}
		// Each pinch together shrinks the span from 300 to 180, so eight of them would go far
		// below 1; an exact 1 shows the lower clamp.
		assertEquals(1f, content.getScaleX(), 0f);
	}
}
