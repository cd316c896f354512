/*
 * Animates the map between two zoom levels with a linear ScaleAnimation whose current scale is
 * sampled on every draw. doZoom records the levels and an optional point to keep centered, builds
 * the animation and invalidates the view. Each onDraw call steps the animation into
 * mLastDrawnScale and pushes the scale and the center to the native map. It returns true while
 * frames remain. When the animation ends, onDraw reports the final level to the map view and
 * clears the zoom state.
 */
package com.ellaza.android.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;

/**
 * <p>
 * Title: ZoomHelper
 * </p>
 * <p>
 * Description: 动态地图缩放帮助类
 * </p>
 */
class ZoomHelper {
	private final MapView mMapView;

	private int mFromZoomLevel;

	private int mToZoomLevel;

	/**
	 * Holds the transformation most recently sampled from mAnimations; its x scale is the value
	 * sent to the map.
	 */
	private final Transformation mLastDrawnScale = new Transformation();

	private Context mContext;

	/**
	 * false means each child animation keeps its own interpolator.
	 */
	private final AnimationSet mAnimations = new AnimationSet(false);

	private boolean isZooming = false;

	/** 缩放时间 */
	private long animTime = 500;
	private Point origPt;

	/**
	 * 构造方法
	 * 
	 * @param mapView
	 */
	ZoomHelper(MapView mapView) {
		mMapView = mapView;
		mContext = mapView.getContext();
	}

	/**
	 * @param fromZoomLevel
	 *            从哪一级图缩起
	 * @param toZoomLevel
	 *            到哪一级图
	 * @param zoomPt
	 *            额外参数,特殊情况使用，一般不使用
	 */
	public boolean doZoom(int fromZoomLevel, int toZoomLevel, Point zoomPt) {
		/**
		 * 不在自由模式下，地图居中
		 */
		if ((Configs.SETTINGS_MAPTYPE < 2) && !ResultContainer.bLockMap)
		{
			// The point is taken only outside free mode and only when the map is unlocked;
			// otherwise origPt keeps its earlier value, which is null after the previous zoom
			// finished.
			this.origPt = zoomPt;
		}
		
		mFromZoomLevel = fromZoomLevel;
		mToZoomLevel = toZoomLevel;
		
		final Matrix inverse = new Matrix();
		if (!mLastDrawnScale.getMatrix().invert(inverse)) {
			Log.e("ZoomHelper", "Singular matrix " + mLastDrawnScale.getMatrix());
		}
		final float pts[] = new float[2];
		pts[0] = 0;
		pts[1] = 0;
		inverse.mapPoints(pts);
		isZooming = true;

		addScale();
		// Sampling once now puts the starting scale in mLastDrawnScale before the first frame is
		// drawn.
		stepAnimation(AnimationUtils.currentAnimationTimeMillis());
		mMapView.invalidate();
		return true;
	}

	/**
	 * 动画帧绘制
	 * 
	 * @param canvas
	 * @param mapView
	 * @param when
	 *            系统当前时间毫秒数
	 * @return
	 */
	boolean onDraw(Canvas canvas, MapView mapView, long when) {
		boolean more = false;
		if (isZooming) {
			stepAnimation(when);
			
			float values[] = new float[9];
			mLastDrawnScale.getMatrix().getValues(values);
			// Only the x scale is read because x and y animate with the same values. The int cast
			// truncates, so 2.7 becomes 2.
			final float scale_x = values[Matrix.MSCALE_X];
			
			// The scale goes to the native map only when the map type is nonzero, a route is shown
			// or the 2.5D map is on.
			if (Configs.SETTINGS_MAPTYPE != 0
				|| mMapView.isViewRoute() 
				|| ResultContainer.b25DMap)
			{
				MapbarJNI.getInstance(mContext).setScale((int)scale_x);
			}
			
			if (origPt != null) {
				MapbarJNI.getInstance(mContext).setCenterToCursor(origPt.x, origPt.y);
			}
			// On the last frame the final level is reported and the zoom state is cleared. One
			// more invalidate redraws at the settled level, and more stays false.
			if (mAnimations.hasEnded()) {
				mMapView.onMapZoomChanged(mToZoomLevel, false);
				isZooming = false;
				origPt = null;
				mMapView.invalidate();
			} else {
				more = true;
			}
		}
		return more;
	}

	/**
	 * 获取是否在缩放过程中
	 * 
	 * @return
	 */
	public boolean isZooming() {
		return isZooming;
	}

	/**
	 * 获取缩放到的级别
	 * 
	 * @return
	 */
	public int getZoomToLevel() {
		return mToZoomLevel;
	}

	/**
	 * 设置动画的时间
	 * 
	 * @param time
	 */
	public void setScaleTime(long time) {
		// Takes effect at the next addScale, not on an animation already running.
		animTime = time;
	}

	/**
	 * Builds one scale animation from the map view's scale for each level, pivoting on (0,0).
	 * initialize with zero sizes is enough because the pivot is absolute. Clearing the set first
	 * replaces any earlier zoom instead of stacking onto it.
	 */
	private void addScale() {
		final float fromXScale = mMapView.getScale(mFromZoomLevel);
		final float toXScale = mMapView.getScale(mToZoomLevel);
		final float pivotX = 0;
		final float pivotY = 0;
		final float fromYScale = fromXScale;
		final float toYScale = toXScale;
		final ScaleAnimation scale = new ScaleAnimation(fromXScale, toXScale,
				fromYScale, toYScale, pivotX, pivotY);
		scale.setFillAfter(true); // We are storing the scale anyway.
		scale.setDuration(animTime);
		scale.initialize(0, 0, 0, 0);
		scale.startNow();
		scale.setInterpolator(new LinearInterpolator());
		mAnimations.getAnimations().clear();
		mAnimations.addAnimation(scale);
	}

	private void stepAnimation(long when) {

		mAnimations.getTransformation(when, mLastDrawnScale);

	}

}
