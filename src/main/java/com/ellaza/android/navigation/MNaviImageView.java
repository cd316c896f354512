/*
 * Draws a map icon whose rotation depends on its type: the car icon turns by carRotate plus 90
 * unless the map type setting is 0, the cursor icon turns by cursorAngle, and other types stay
 * upright. For type 2 it then overlays a red arc whose length is the map activity's sweepAngle,
 * drawn after the restore so it is not rotated.
 */
package com.ellaza.android.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 地图上的图标: 0 车标(二维地图按车辆方向旋转), 1 光标(指向车), 2 电子眼(画出区间测速已行驶的扇形),
 * 3 GPS测试点, -1 普通图标
 */
public class MNaviImageView extends ImageView {
	private int mType = -1;
	private MMapActivity mMapActivity;
	private Paint mPaint;

	public MNaviImageView(Context context) {
		super(context);
	}

	public MNaviImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		mType = type;
	}

	public void setMapActivity(MMapActivity activity) {
		mMapActivity = activity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int angle = 0;
		if (mType == 0 && Configs.SETTINGS_MAPTYPE != 0) {
			angle = 90 + ResultContainer.carRotate;
		} else if (mType == 1) {
			angle = ResultContainer.cursorAngle;
		}
		canvas.save();
		canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
		canvas.restore();
		if (mType == 2 && mMapActivity != null && mMapActivity.sweepAngle > 0) {
			if (mPaint == null) {
				mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPaint.setColor(Color.RED);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(3);
			}
			// The arc starts at -90, the top of the view, and sweeps clockwise, so sweepAngle 90
			// ends at the right edge. The 2-pixel inset keeps the 3-pixel stroke inside the view.
			canvas.drawArc(new RectF(2, 2, getWidth() - 2, getHeight() - 2), -90, mMapActivity.sweepAngle, false, mPaint);
		}
	}
}
