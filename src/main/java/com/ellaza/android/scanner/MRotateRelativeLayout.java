/*
 * Relative layout that shows its children turned a quarter turn. It measures them and lays them
 * out with width and height exchanged, then draws them through a rotate-and-shift matrix. Dirty
 * rectangles and input events are mapped between the screen and that rotated frame.
 */
package com.ellaza.android.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class MRotateRelativeLayout extends RelativeLayout {
	private Matrix matrix = new Matrix();
	private RectF tempRect = new RectF();

	public MRotateRelativeLayout(Context context) {
		super(context);
	}

	public MRotateRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(matrix);

		super.dispatchDraw(canvas);

		canvas.restore();
	}

	@SuppressWarnings("cast")
	public ViewParent invalidateChildInParent(final int[] location, final Rect r) {
		r.offset(location[0], location[1]);
		tempRect.set(r);
		matrix.mapRect(tempRect);
		tempRect.roundOut(r);
		invalidate(r);
		return null;
	}

	/**
	 * Measures with the specs exchanged, then swaps the result back; the matrix rotates -90
	 * degrees and shifts down by the measured height H, so a child point (cx, cy) lands at (cy, H
	 * - cx).
	 */
	protected void onMeasure(final int widthSpec, final int heightSpec) {
		super.onMeasure(heightSpec, widthSpec);

		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

		matrix.setRotate(-90);
		float translatePx = (float) getMeasuredHeight();
		matrix.postTranslate(0, translatePx);
	}

	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		super.onLayout(changed, t, l, b, r);
	}

	/**
	 * Rotate touch coordinates to match the rotated layout.
	 */
	public boolean dispatchTouchEvent(final MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Inverse of the draw matrix: a touch at (x, y) becomes child point (H - y, x), with H the
		// measured height.
		event.setLocation((int) (getMeasuredHeight() - y), (int) x);

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Rotate trackball movement to match the rotated layout.
	 */
	public boolean dispatchTrackballEvent(final MotionEvent event) {
		event.setLocation(-event.getY(), event.getX());
		return super.dispatchTrackballEvent(event);
	}
	
}
