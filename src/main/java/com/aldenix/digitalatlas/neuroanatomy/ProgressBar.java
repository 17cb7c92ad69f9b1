/*
 * Circular progress view that draws a full grey ring, a white arc starting at 12 o'clock whose
 * sweep is set by setProgress, and a small X at the centre. All of its dimensions are derived in
 * initialize from one size value.
 */
package com.aldenix.digitalatlas.neuroanatomy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View
{

	private RectF arcBounds = null;
	// should change this to change sweep angle;

	private float startAngle = 270, sweepAngle = 360;
	
	// should change this to change progress;
    private float progressSweep = 0;
    
    private float strokeWidth = 0;
    private float innerStrokeWidth = 0;
    private float crossSize = 0;

    private int size = 200;
    
	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context)
	{
		// Layout previews use a fixed 200 px; at runtime the size is 10% of the value
		// ScreenUtils.getScreenSize returns.
		if (isInEditMode())
            size = 200;
        else
            size = (int) (ScreenUtils.getScreenSize(context) * 0.1);

        // With size 200 the stroke is 20, the inner stroke 4, the arc bounds run from 20 to 200
        // (height 180), and the cross half-length is 36.
        strokeWidth = (float) (size * 0.1);
        innerStrokeWidth = (float) (strokeWidth * 0.2);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setColor(0xFF555555);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFFFFF);
        
        arcBounds = new RectF(strokeWidth, strokeWidth, size, size);
        crossSize = (float) (arcBounds.height() * 0.2);
	}

	private Paint backgroundPaint = null;
	private Paint progressPaint = null;
	
	public void setProgress(float progress)
	{
		// Converts a percentage to degrees, so 50 gives 180. postInvalidate allows this to be
		// called from a non-UI thread.
		progressSweep = progress * 360 / 100;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
        // The start angle of 270 is the top of the circle; the background always sweeps the full
        // 360 degrees.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, backgroundPaint);
        progressPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcBounds, startAngle, progressSweep, false, progressPaint);
        // The thinner stroke is used for the two diagonals of the X, each running crossSize away
        // from the centre on both axes.
        progressPaint.setStrokeWidth(innerStrokeWidth);
        canvas.drawLine(arcBounds.centerX() - crossSize, arcBounds.centerY() - crossSize,
                        arcBounds.centerX() + crossSize, arcBounds.centerY() + crossSize, progressPaint);
        canvas.drawLine(arcBounds.centerX() + crossSize, arcBounds.centerY() - crossSize,
                        arcBounds.centerX() - crossSize, arcBounds.centerY() + crossSize, progressPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and reports size plus one stroke width, e.g. 200 + 20 =
        // 220 px square.
        setMeasuredDimension((int) (size + strokeWidth), (int) (size + strokeWidth));
    }

}
