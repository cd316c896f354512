/*
 * Draws the compass button's image turned by the shared map rotation angle about the view's
 * centre.
 */
package com.ellaza.android.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 指南针按钮: 图标随地图旋转(ResultContainer.mapRotate)指向北方
 */
public class MNaviImageButton extends ImageButton {

	public MNaviImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore bracket the rotation, so only the image turns and later drawing on this
		// canvas stays upright.
		canvas.save();
		canvas.rotate(ResultContainer.mapRotate, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
		canvas.restore();
	}
}
