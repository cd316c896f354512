/*
 * Holds at most two child views and switches to a newly added one with a pair of enter and exit
 * animations. The animations are built once in the constructor and picked by the int codes
 * declared below. A LocalActivityManager must be handed over through setLocalActivityManager
 * first, because both displayNext overloads throw IllegalArgumentException while it is null. Each
 * displayNext call adds the new view as the last child, drops the oldest child once more than two
 * would remain, and displays the last child. That makes ViewAnimator play the exit animation on
 * the current view and the enter animation on the new one.
 */
package com.ellaza.android.navi.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * 可对View进行过渡动画的容器，设置进入和推出的动画
 */
public class ViewControl extends ViewAnimator {
	/**
	 * Kept so displayNext can load the platform fade animations.
	 */
	Context context;
	/** LocalActivityManager类*/
	private LocalActivityManager mLocalActivityManager = null;
    /**
     * Horizontal pushes: left_in slides from one own-width to the right into place, and left_out
     * moves one width off to the left. right_in and right_out are the mirror image.
     */
    private Animation push_left_in;  
    private Animation push_left_out;  
    private Animation push_right_in;  
    private Animation push_right_out;  
    /**
     * Vertical pushes work the same way on the Y axis: top_in rises from one own-height below,
     * top_out leaves upward, and the down pair mirrors them.
     */
    private Animation push_top_in;  
    private Animation push_top_out;  
    private Animation push_down_in;  
    private Animation push_down_out;
    private Animation fade_in;
    private Animation fade_out;
    private Animation zoom_in;
    private Animation zoom_out;
    private AnimationSet hyperspace_in;
    private AnimationSet hyperspace_out ;
    private Animation solid_in;
    private Animation solid_out;
    
    /**< 左推动画 */
	public static final int PUSH_LEFT = 0;
	/**< 右推动画 */
	public static final int PUSH_RIGHT = 1;
	/**< 顶部推动画 */
	public static final int PUSH_UP = 2;
	/**< 底部推动画 */
	public static final int PUSH_DOWN = 3;
	/**< 渐出渐选动画动画 */
	public static final int FADE = 4;
	/**< 超空间动画 */
	public static final int HYPER = 5;
	/**< 缩放动画，以中心点为圆形 */
	public static final int ZOOM = 6;
	/**< 实心动画 */
	public static final int SOLID = 7;
	/**< 无动画 */
	public static final int DONOTHING = -1;

	/**
	 * 构造
	 * @param context
	 */
	public ViewControl(Activity  context) {
		super(context);
        
		this.context = context;
		
	    // 定义动画，指定动画执行时间
	    push_left_in = new TranslateAnimation(
	    		 Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	    		 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
	    // The left push takes 1000 ms, while every other push takes 300 ms.
	    push_left_in.setDuration(1000); 
	    
	    push_left_out = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
	    push_left_out.setDuration(1000);
	    
	    push_right_in = new TranslateAnimation(   
                Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,   
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);      
	    push_right_in.setDuration(300);	    
	    
	    push_right_out = new TranslateAnimation(  
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,1.0f,   
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);            
	    push_right_out.setDuration(300);
	    
	    push_top_in = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,   
                Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);     
	    push_top_in.setDuration(300);
	    
	    push_top_out = new TranslateAnimation(  
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,   
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f);            
	    push_top_out.setDuration(300);
	    
	    push_down_in = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,   
                Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);     
	    push_down_in.setDuration(300);
	    
	    push_down_out = new TranslateAnimation(  
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,   
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);            
	    push_down_out.setDuration(300);
	    
	    fade_in = new AlphaAnimation(0.0f, 1.0f);
	    fade_in.setDuration(400);
	    // The 400 ms offset lets the outgoing view finish its 400 ms fade first, so the whole
	    // switch takes 800 ms.
	    fade_in.setStartOffset(400); 

	    fade_out = new AlphaAnimation(1.0f,0.0f);
	    fade_out.setDuration(400);
	    
	    // Scales about the view's centre (0.5, 0.5 of its own size), and also waits 400 ms so it
	    // follows zoom_out.
	    zoom_in = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
        		   Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    zoom_in.setDuration(400);
	    zoom_in.setStartOffset(400); 

	    zoom_out = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
        		   Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    zoom_out.setDuration(400);
	    
	    // Passing true makes the set's interpolator apply to its children. The incoming effect
	    // turns a full circle counter-clockwise while zoom_in grows the view, and the same zoom_in
	    // instance also serves ZOOM directly.
	    hyperspace_in = new AnimationSet(true);
	    RotateAnimation  rai = new RotateAnimation(0, -360,
		    		 Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
	    
	    rai.setDuration(400);	    
	    hyperspace_in.addAnimation(rai);
	    hyperspace_in.addAnimation(zoom_in);
	    hyperspace_in.setStartOffset(400);
	    
	    hyperspace_out = new AnimationSet(true);
	    // The outgoing effect turns from 360 back to 0 while zoom_out shrinks the view to its
	    // centre.
	    RotateAnimation rao = new RotateAnimation(360, 0,
	    		 Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    rao.setDuration(400);
	    hyperspace_out.addAnimation(rao);
	    hyperspace_out.addAnimation(zoom_out);
	    
	    
	    // The outgoing half runs at once and the incoming half waits 400 ms. Fill-after holds each
	    // at its last frame, and the accelerate and decelerate interpolators shape the two halves.
	    solid_in = new Rotate3dAnimation(90, 180, 310, false);
	    solid_in.setDuration(400);
	    solid_in.setFillAfter(true);
	    solid_in.setStartOffset(400);
	    solid_in.setInterpolator(new AccelerateInterpolator());
	    
	    solid_out = new Rotate3dAnimation(0, 90, 310, true);
	    solid_out.setDuration(400);
	    solid_out.setFillAfter(true);
	    solid_out.setInterpolator(new DecelerateInterpolator());
	}
	
	/**
	 * 对多View进行推进动画
	 * <p>		如果 LocalActivityManager为空将会发生异常</p>
	 * @param nextView
	 * 将要显示出来的View，一般为子页面的内容
	 * @param inOrOut
	 * 动画类型
	 */
	public void displayNext(View nextView, int inOrOut) {
		// Fails fast when setLocalActivityManager has not been called.
		if (mLocalActivityManager == null) {
			throw new IllegalArgumentException("the LocalActivityManager is null!");
		}

		// 最多保留两个子View，移除最早的一个
        if (getChildCount() >= 2) {
        	// Evicting before the add keeps two children. For example, with [A, B] showing B,
        	// displayNext(C, PUSH_LEFT) removes A, leaving [B, C], and index 1 then slides C in
        	// from the right while B leaves to the left over 1000 ms.
        	View child = getChildAt(0);
            child.setVisibility(View.GONE);
        	removeViewAt(0);
        }
		addView(nextView);
		
	    // Cancels animations left from the previous switch before the new pair is set.
	    for(int i = 0; i < getChildCount(); i++) {
	    	View child = getChildAt(i);
	    	child.clearAnimation();
	    } 
		
        
        // A code with no case, such as any value above SOLID, keeps the previously set in and out
        // animations.
        switch (inOrOut) { 
        case DONOTHING:
            // No animation for widget changes 
            setInAnimation(null);
            setOutAnimation(null);
            break;
        case PUSH_LEFT:
            setInAnimation(push_left_in);
            setOutAnimation(push_left_out);
            break;
        case PUSH_RIGHT:
            setInAnimation(push_right_in);
            setOutAnimation(push_right_out);
            break;
        case PUSH_UP:
            setInAnimation(push_top_in);
            setOutAnimation(push_top_out);
            break;
        case PUSH_DOWN:
            setInAnimation(push_down_in);
            setOutAnimation(push_down_out);
            break;     
        // FADE loads new animation objects from the platform resources on every call.
        case(FADE):
            setInAnimation(AnimationUtils.loadAnimation(context,
                    android.R.anim.fade_in));
            setOutAnimation(AnimationUtils.loadAnimation(context,
                    android.R.anim.fade_out));
            break;           
        case(HYPER):
            setInAnimation(hyperspace_in);
            setOutAnimation(hyperspace_out);
            break;
        case(ZOOM):
            setInAnimation(zoom_in);
            setOutAnimation(zoom_out);
            break;          
        case(SOLID):
            setInAnimation(solid_in);
            setOutAnimation(solid_out);
            break;
        }

        // Displaying the last child runs the out animation on the view shown before and the in
        // animation on the new one.
        setDisplayedChild(getChildCount() - 1);
	}
	
	
	
	/**
	 * 对多View进行推进动画
	 * @param nextView
	 * 将要显示出来的View，一般为子页面的内容
	 * @param outAnim
	 * 推出去的动画
	 * @param inAnim
	 * 进来的动画
	 */
	public void displayNext(View nextView, Animation outAnim, Animation inAnim) {
		if (mLocalActivityManager == null) {
			throw new IllegalArgumentException("the LocalActivityManager is null!");
		} 
		// Here the view is added before eviction, so the count briefly reaches three and the > 2
		// test removes the oldest, keeping the same two-child limit.
		addView(nextView);
		
        // The caller's animations are set before the switch, so they apply to this transition.
        setInAnimation(inAnim);
        setOutAnimation(outAnim);

		if (getChildCount() > 2) {
			getChildAt(0).setVisibility(View.GONE);
			removeViewAt(0);
		}
		setDisplayedChild(getChildCount()-1);
		this.requestLayout();
		this.invalidate();
		
		
	}
	
	  /**
	   * Called when this container's own animation ends, not its children's; it only logs.
	   */
	  @Override
	  public void onAnimationEnd() {
		  	Log.i("TAGGGAGAG","AnimationEnd");
	    }
	   
	/**
	 * 外部可调用的函数，为mLocalActivityManager赋值
	 * @param lam
	 * LocalActivityManager类型
	 */
	public void setLocalActivityManager(LocalActivityManager lam) {
		// Must be called before either displayNext overload is used.
		mLocalActivityManager = lam;
	}    

}
