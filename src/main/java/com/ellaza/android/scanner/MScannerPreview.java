/*
 * Sizes a surface view to a width-to-height ratio by shrinking whichever side is too long for the
 * space the parent offers.
 */
package com.ellaza.android.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 相机预览面。宽高比为 DONT_CARE 时填满父布局, 否则按比例缩小一边。
 */
public class MScannerPreview extends SurfaceView {
	public static final double DONT_CARE = 0;
	private double aspectRatio = DONT_CARE;

	public MScannerPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(double ratio) {
		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// With ratio 4/3 and 1920x1080 offered, 1920 exceeds 1440, so the width shrinks to 1440.
		// With 1080x1920 offered, 1080 is below 2560, so the height becomes 1080 / (4/3) = 810. A
		// zero side falls back to the default measure.
		if (aspectRatio == DONT_CARE || width == 0 || height == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else if (width > height * aspectRatio) {
			setMeasuredDimension((int) (height * aspectRatio), height);
		} else {
			setMeasuredDimension(width, (int) (width / aspectRatio));
		}
	}
}
