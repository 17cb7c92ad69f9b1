/*
 * FrameLayout that pinch-zooms and pans its first child by setting that child's scale and
 * translation. Scale stays between 1 and 4, and a one-finger drag only starts while zoomed in.
 * Each touch event first updates the touch mode and offsets, then goes to the
 * ScaleGestureDetector, which may change the scale. While dragging or zooming, offsets are clamped
 * to the scaled content's overflow and applied. Offsets saved at finger-up let the next drag
 * continue from where the last one ended.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener{

    /**
     * NONE until a drag or a second finger starts; reset on the last finger up.
     */
    private TouchMode touchMode = TouchMode.NONE;

    private float scale = 1.0f;
    /**
     * Last factor applied in onScale; 0 means the next factor is applied without comparison.
     */
    private float lastScaleFactor = 0f;

    // Where the finger first  touches the screen
    private float dragStartX = 0f;
    private float dragStartY = 0f;

    // How much to translate the canvas
    private float offsetX = 0f;
    private float offsetY = 0f;

    /**
     * Offsets at the end of the last gesture, the base for the next drag.
     */
    private float savedOffsetX = 0f;
    private float savedOffsetY = 0f;


    /**
     * The only constructor, taking layout attributes.
     */
    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    /**
     * Scaling uses the child's pivot, which defaults to its centre; the offset clamp below assumes
     * that.
     */
    private void applyTransform() {

        getContent().setScaleX(scale);
        getContent().setScaleY(scale);
        getContent().setTranslationX(offsetX);
        getContent().setTranslationY(offsetY);
    }

    /**
     * Expects exactly one child; every transform goes to child 0.
     */
    private View getContent() {

        return getChildAt(0);
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Multiplied into scale and clamped: 3.5 times 1.2 gives 4.2, stored as 4.
        float scaleFactor = detector.getScaleFactor();
        Log.i("ZoomLayout","onScale" + scaleFactor);

        // Don't let the object get too small or too large.
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale *= scaleFactor;
            scale = Math.max(1.0f, Math.min(scale, 4.0f));
            lastScaleFactor = scaleFactor;
        } else {
            // A factor whose sign differs from the last is skipped, and the comparison is reset,
            // so the next one is applied.
            lastScaleFactor = 0;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i("ZoomLayout","onScaleEnd");
    }


    private enum TouchMode {
        NONE,
        DRAG,
        ZOOM
    }


    /**
     * Called by the constructor; calling it again would install a new touch listener with a new
     * detector.
     */
    public void setup(Context context) {

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Handle touch events here...
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("ZoomLayout","DOWN");

                        // At scale 1 the mode is left as it is, so a drag at normal size does not
                        // start.
                        if (scale > 1.0f) {
                            touchMode = TouchMode.DRAG;
                            // Subtracting the saved offset lets the move continue from it: saved
                            // 50 and a press at 300 give 250, and moving to 320 gives offset 70.
                            dragStartX = event.getX() - savedOffsetX;
                            dragStartY = event.getY() - savedOffsetY;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("ZoomLayout","UP");

                        touchMode = TouchMode.NONE;
                        // Kept so the next drag resumes from here rather than jumping back to 0.
                        savedOffsetX = offsetX;
                        savedOffsetY = offsetY;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        touchMode = TouchMode.ZOOM;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = TouchMode.DRAG;
                        // The drag goes on from the finger left down, so it starts where that
                        // finger is now, from the current offset.
                        int remaining = event.getActionIndex() == 0 ? 1 : 0;
                        dragStartX = event.getX(remaining) - offsetX;
                        dragStartY = event.getY(remaining) - offsetY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == TouchMode.DRAG) {
                            offsetX = event.getX() - dragStartX;
                            offsetY = event.getY() - dragStartY;
                        }
                        break;
                }

                // Runs after the mode switch, so a scale change from this event is used by the
                // clamp below.
                scaleDetector.onTouchEvent(event);

                if ((touchMode == TouchMode.DRAG && scale >= 1.0f) || touchMode == TouchMode.ZOOM) {
                    // Stops a parent container from taking over the gesture while it pans or
                    // zooms.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    // Works out to width × (scale − 1) / 2: width 400 at scale 2 gives 200, the
                    // amount the scaled child overhangs each side.
                    float maxDx = (getContent().getWidth() - (getContent().getWidth() / scale)) / 2 * scale;
                    float maxDy = (getContent().getHeight() - (getContent().getHeight() / scale)) / 2 * scale;

                    offsetX = Math.min(Math.max(offsetX, -maxDx), maxDx);
                    offsetY = Math.min(Math.max(offsetY, -maxDy), maxDy);

                    Log.i("ZoomLayout", "Width: " + getContent().getWidth() + ", scale " + scale + ", dx "
                            + offsetX + ", max " + maxDx );
                    applyTransform();
                }

                return true;
            }
        });
    }
}
