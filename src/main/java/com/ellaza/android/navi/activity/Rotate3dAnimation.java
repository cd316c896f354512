/*
 * Animation that turns a view about its vertical center line while moving it along the Z axis,
 * using a graphics Camera to build each frame's matrix. initialize records the view's center and
 * creates the camera, so applyTransformation depends on it having run first. The animation
 * framework calls initialize before running the animation.
 */
package com.ellaza.android.navi.activity;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕视图中心的Y轴旋转的立体动画; depthZ为Z方向的深度, reverse为true时由近及远
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees, mToDegrees, mDepthZ;
	private final boolean mReverse;
	private float mCenterX, mCenterY;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The center is half the view's own size, in the view's local coordinates.
		mCenterX = width / 2f;
		mCenterY = height / 2f;
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float t, Transformation trans) {
		Matrix matrix = trans.getMatrix();
		mCamera.save();
		// With depthZ 300 at t = 0.25, reverse gives 75 and grows toward 300; otherwise the depth
		// is 225 and shrinks toward 0.
		mCamera.translate(0, 0, mReverse ? mDepthZ * t : mDepthZ * (1 - t));
		// The angle is interpolated linearly: from 0 to 90 degrees at t = 0.5 gives 45.
		mCamera.rotateY(mFromDegrees + (mToDegrees - mFromDegrees) * t);
		mCamera.getMatrix(matrix);
		// save and restore keep camera state from building up across frames.
		mCamera.restore();
		// Moving the origin to the center before the camera matrix, and back after it, makes the
		// rotation pivot on the view's middle instead of its top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
