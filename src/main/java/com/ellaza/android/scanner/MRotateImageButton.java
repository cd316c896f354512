/*
 * Image button that, once given a heading through onRotateChanged, draws its drawable centred in
 * the view and turned by that heading plus 90 degrees, instead of using the normal button drawing.
 */
package com.ellaza.android.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MRotateImageButton extends ImageButton implements MRotateListener{

	private float rotation;
	private int pivotX;
	private int pivotY;
	private boolean headingSet;
	
	public MRotateImageButton(Context context) {
        this(context, null, android.R.attr.mapViewStyle);
    }

    public MRotateImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.mapViewStyle);
    }
    
	public MRotateImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	/**
	 * Centres the drawable on the origin: a 40x30 drawable gets bounds (-20,-15,20,15), so
	 * rotating the canvas about the translated origin spins it around its own middle.
	 */
	protected Drawable boundCenterMiddle(Drawable d) {
        int w =d.getIntrinsicWidth();
        int x = w/2;

        int h =d.getIntrinsicHeight();
        int y = h/2;

        d.setBounds(-x,-y, w-x, h-y);
        return d;
    }
	
	protected void onDraw(Canvas canvas) {
		// Until a heading has been applied the normal unrotated draw is used; after that every value,
		// including 0, adds 90 degrees and pivots at the view centre set in onSizeChanged.
		if(headingSet){
		    canvas.save();
		    canvas.translate(pivotX, pivotY);
		    boundCenterMiddle(getDrawable());
		    canvas.rotate(90 + rotation);
		    getDrawable().draw(canvas);
		    canvas.restore();
		}else{
			super.onDraw(canvas);
		}
	}

	/**
	 * Keeps the pivot at the view centre; a 100x60 view pivots at (50,30).
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		pivotX = w/2;
		pivotY = h/2;
	}

	@Override
	public void onRotateChanged(float rotate) {
		// Only a changed heading marks the button as rotated and schedules a redraw, so repeated
		// values cause no invalidate.
		if(rotation != rotate){
			rotation = rotate;
			headingSet = true;
			invalidate();
		}
	}

}
