/*
 * Shows the engine's RGB pixel buffer through an RGB_565 bitmap sized by setMapSize, and turns
 * touches into map actions on the owning MMapActivity. setTouchEvent passes single-finger events
 * to a GestureDetector, which setGestureDetector must create first. It also measures two-finger
 * spacing and picks a new zoom level when a finger lifts. A zoom either animates through
 * ZoomHelper, whose onDraw step refreshes the buffer while it returns true, or goes straight to
 * onMapZoomChanged, which posts the level change to the UI thread.
 */
package com.ellaza.android.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;

/**
 * 地图视图: 显示引擎绘制的地图缓冲(ResultContainer.mMapImageRGB)，把手势交给MMapActivity，
 * 用ZoomHelper做动态缩放。触摸事件由MMapActivity.onTouchEvent经setTouchEvent传入。
 */
public class MapView extends View {
	/** 各缩放级别的比例尺(米)，0级最详细 */
	private static final int[] SCALES = { 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 20000, 50000, 200000 };

	private MMapActivity mMapActivity;
	private Bitmap mBitmap;
	private final ZoomHelper mZoomHelper;
	private GestureDetector mGestureDetector;
	/**
	 * bMultiTouch is set when a second finger lands and cleared on the next ACTION_DOWN.
	 * bMultiTouchZoom marks a pinch zoom until the posted runnable in onMapZoomChanged has
	 * reported it.
	 */
	private boolean bMultiTouch, bMultiTouchZoom;
	private float mStartSpacing, mSpacing;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mZoomHelper = new ZoomHelper(this);
	}

	public void setMapActivity(MMapActivity activity) {
		mMapActivity = activity;
	}

	public void setMapSize(int w, int h) {
		recycle();
		if (w > 0 && h > 0) {
			// The old bitmap is always dropped first. A zero or negative size leaves no bitmap,
			// and then drawCanvas and onDraw draw nothing.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		}
	}

	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/** 把地图缓冲拷入位图(由调用者invalidate) */
	public void drawCanvas(int[] rgb) {
		// Pixels are copied only when the buffer covers the whole bitmap; a 480x800 map needs at
		// least 384000 ints. A shorter or null buffer is ignored.
		if (mBitmap != null && rgb != null && rgb.length >= mBitmap.getWidth() * mBitmap.getHeight()) {
			mBitmap.setPixels(rgb, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}
	}

	/** 引擎刷新: 可在非UI线程调用 */
	public void setBitmap(int[] rgb) {
		drawCanvas(rgb);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While the zoom animation is still running, each frame asks the engine for its buffer,
		// copies mMapImageRGB into the bitmap and requests another frame.
		if (mZoomHelper.onDraw(canvas, this, AnimationUtils.currentAnimationTimeMillis())) {
			MapbarJNI.getInstance(getContext()).getMapBuffer();
			drawCanvas(ResultContainer.mMapImageRGB);
			invalidate();
		}
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	public void setGestureDetector() {
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				mMapActivity.moveTo(e);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMapActivity.move(e1 != null ? e1 : e2, e2);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 != null) {
					mMapActivity.moveTo(e1, e2);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mMapActivity.onMapLongPress(e);
			}
		});
	}

	public void setLongpressEnabled(boolean enabled) {
		mGestureDetector.setIsLongpressEnabled(enabled);
	}

	/**
	 * 单指事件交给手势识别；两指时按两指间距缩放，缩放结束前isMultiTouch为true
	 */
	public void setTouchEvent(MotionEvent event, Point zoomPt) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			bMultiTouch = false;
			break;
		// Later pointer-downs in the same gesture only reset the spacing. After the first one,
		// single-finger gestures are suppressed until the next ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (!bMultiTouch) {
				// 取消长按与单击
				mGestureDetector.onTouchEvent(event);
				bMultiTouch = true;
			}
			mStartSpacing = mSpacing = spacing(event);
			return;
		case MotionEvent.ACTION_MOVE:
			if (bMultiTouch && event.getPointerCount() > 1) {
				mSpacing = spacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The zoom is applied when any finger lifts, using the last measured spacing.
			// Resetting mStartSpacing to 0 keeps a second POINTER_UP in the same gesture from
			// zooming again.
			if (mStartSpacing > 0 && mSpacing > 0) {
				multiTouchZoom(mSpacing / mStartSpacing, zoomPt);
			}
			mStartSpacing = 0;
			return;
		}
		if (!bMultiTouch) {
			mGestureDetector.onTouchEvent(event);
		}
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 间距每放大一倍放大一级 */
	private void multiTouchZoom(float ratio, Point zoomPt) {
		if (Configs.SETTINGS_MAPTYPE == 0 && !isViewRoute() && !ResultContainer.b25DMap) {
			return;
		}
		int from = isZooming() ? getZoomToLevel() : MapbarJNI.getInstance(getContext()).getZoomLevel();
		// Lower levels are more detailed, and the step is log2 of the spacing ratio, rounded.
		// Spreading the fingers to 2.5 times the start distance gives log2≈1.32, rounded to 1, so
		// level 6 becomes 5. Pinching to 0.5 gives -1, so level 6 becomes 7.
		int to = from - Math.round((float) (Math.log(ratio) / Math.log(2)));
		to = Math.max(0, Math.min(SCALES.length - 1, to));
		if (to != from) {
			bMultiTouchZoom = true;
			if (ResultContainer.isAnimationZoom) {
				doZoom(from, to, zoomPt);
			} else {
				onMapZoomChanged(to, true);
			}
		}
	}

	public boolean isMultiTouch() {
		return bMultiTouch;
	}

	public boolean isZooming() {
		return mZoomHelper.isZooming();
	}

	public int getZoomToLevel() {
		return mZoomHelper.getZoomToLevel();
	}

	public void doZoom(int fromLevel, int toLevel, Point zoomPt) {
		mZoomHelper.doZoom(fromLevel, toLevel, zoomPt);
	}

	boolean isViewRoute() {
		return mMapActivity.isViewRoute();
	}

	float getScale(int level) {
		// The level is clamped to 0..11, so -1 gives 10 and 15 gives 200000.
		return SCALES[Math.max(0, Math.min(SCALES.length - 1, level))];
	}

	/** 缩放结束: 设定级别并刷新(在onDraw之外执行) */
	void onMapZoomChanged(final int level, final boolean multiTouch) {
		post(new Runnable() {
			public void run() {
				MapbarJNI jni = MapbarJNI.getInstance(getContext());
				jni.setZoomLevel(level);
				mMapActivity.refreshWithNoThread();
				mMapActivity.onMapZoomChanged(level, jni.getScale(), multiTouch || bMultiTouchZoom);
				bMultiTouchZoom = false;
			}
		});
	}
}
