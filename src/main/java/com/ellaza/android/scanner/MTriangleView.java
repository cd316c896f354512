/*
 * Shows which POIs lie within 30 degrees either side of the facing direction, as seen from
 * localPoint. Each change of position, list or rotation runs update, which rebuilds the visible
 * set, calls the listener only when that set differs, and redraws. Drawing and taps both read that
 * set: points sit across the width by angle and up the height by distance.
 */
package com.ellaza.android.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellaza.android.MPoiObject;

import java.util.Vector;

/**
 * 实景视角: 以当前位置为顶点、手机朝向为中线的三角形视野 (左右各 VIEW_ANGLE 度)。视野内的兴趣点画成圆点并报给
 * MResultListener, 点击取最近的一个。
 */
public class MTriangleView extends View implements MRotateListener {
	public static int SCREEN_WIDTH = 0;
	private static final int VIEW_ANGLE = 30;
	private Point localPoint = new Point();
	private Vector<MPoiObject> poiList = new Vector<MPoiObject>();
	private Vector<MPoiObject> results = new Vector<MPoiObject>();
	private float rotation = 0;
	private MResultListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MTriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 两点间的距离 (米), 坐标单位 1/100000 度 */
	public static int distance(int x1, int y1, int x2, int y2) {
		// One unit is 1/100000 degree, about 1.1132 m. Longitude differences shrink by the cosine
		// of the first point's latitude, so 1000 units due north is about 1113 m.
		double dx = (x2 - x1) * 1.1132 * Math.cos(Math.toRadians(y1 / 100000.0));
		double dy = (y2 - y1) * 1.1132;
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	public Point getLocalPoint() {
		return localPoint;
	}

	public void setLocalPoint(Point point) {
		localPoint = point;
		update();
	}

	public void setPoiList(Vector<MPoiObject> list) {
		poiList = list == null ? new Vector<MPoiObject>() : list;
		update();
	}

	public void setOnResultListener(MResultListener l) {
		listener = l;
	}

	public void onRotateChanged(float rotate) {
		rotation = rotate;
		update();
	}

	/** 兴趣点相对朝向的角度, -180..180, 正为右侧 */
	private float angleOf(MPoiObject poi) {
		double dx = (poi.getLon() - localPoint.x) * Math.cos(Math.toRadians(localPoint.y / 100000.0));
		double bearing = Math.toDegrees(Math.atan2(dx, poi.getLat() - localPoint.y));
		// Adding 540 keeps the operand non-negative while bearing minus rotation stays above -540,
		// and subtracting 180 brings the result into -180..180. For example, bearing 10 with
		// rotation 350 gives 200 % 360 - 180 = 20.
		return (float) ((bearing - rotation + 540) % 360 - 180);
	}

	private void update() {
		Vector<MPoiObject> visible = new Vector<MPoiObject>();
		for (MPoiObject poi : poiList) {
			if (Math.abs(angleOf(poi)) <= VIEW_ANGLE) {
				visible.add(poi);
			}
		}
		// Vector.equals compares element by element in order, so the listener fires only when
		// membership or order changes; a list that stays empty fires nothing.
		if (!visible.equals(results)) {
			results = visible;
			if (listener != null) {
				listener.onResultChanged(results);
			}
		}
		invalidate();
	}

	private float xOf(MPoiObject poi) {
		// Maps -30..30 degrees onto 0..width. On a 600-pixel view, 15 degrees lands at 300 + 15/30
		// * 600/2 = 450.
		return getWidth() / 2 + angleOf(poi) / VIEW_ANGLE * getWidth() / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		Path path = new Path();
		path.moveTo(w / 2, h);
		path.lineTo(0, 0);
		path.lineTo(w, 0);
		path.close();
		paint.setColor(0x3000ff00);
		canvas.drawPath(path, paint);
		paint.setColor(Color.RED);
		for (MPoiObject poi : results) {
			int dis = distance(localPoint.x, localPoint.y, poi.getLon(), poi.getLat());
			// Distance is clamped to 1000 m, so 500 m on an 800-pixel view sits at y 400, and
			// anything farther sits on the top edge.
			canvas.drawCircle(xOf(poi), h - Math.min(dis, 1000) * h / 1000f, 8, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null && !results.isEmpty()) {
			MPoiObject nearest = results.firstElement();
			for (MPoiObject poi : results) {
				// Only horizontal distance to the touch counts, and on a tie the earlier point
				// stays.
				if (Math.abs(xOf(poi) - event.getX()) < Math.abs(xOf(nearest) - event.getX())) {
					nearest = poi;
				}
			}
			listener.onTapToItem(nearest);
		}
		// Returning true for every event, ACTION_DOWN included, is what lets the view receive the
		// later ACTION_UP.
		return true;
	}
}
