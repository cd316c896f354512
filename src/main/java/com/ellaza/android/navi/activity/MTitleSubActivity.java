/*
 * Adds a custom window title bar to an activity, with a back control on the left, a right-hand
 * button and a two-line centre title, and gives subclasses setters for its text, listeners and
 * state. onCreate requests the custom-title feature and theme before the base onCreate runs. The
 * bar is installed and its views cached only when a subclass calls setCustomTitle. Until then the
 * view fields are null, so the setters that have no null check will throw, while setTitle falls
 * back to the plain window title. The title methods share one rule: both lines use the small style
 * when the second line is shown with text; otherwise the first line is medium and the second is
 * gone.
 */
package com.ellaza.android.navi.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.navigation.DebugManager;
import com.ellaza.android.navigation.MMapActivity;
import com.ellaza.android.navigation.R;

/**
 * Activity的基础类，所有类必须继承本类，此类有顶部控件，标题和返回Button和按钮
 */
public class MTitleSubActivity extends MSubActivity {
	/** 日志类 */
	private static final String TAG = "MTitleSubActivity";

	/** 顶部返回控件 */
	private View topLeftView;
	/** 顶部按钮控件 */
	private View topRightView;
	/** 中心控件 */
	private View middleView;
	/** 顶部第二控件 */
	private View middleSecondView;
	/** 顶部父布局 */
	private RelativeLayout rl_title_layout;
	/** sub布局 */
	private LinearLayout ll_main_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature can only be requested before the window's content is set, so this runs
		// ahead of super.onCreate.
		setPreCustomTitle();
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
	}

	/**
	 * 设置自定义Title之前初始化
	 */
	private void setPreCustomTitle() {
		// 自定义Title
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// 自定义Title的样式
		setTheme(R.style.XWindowTitle);
	}

	/**
	 * Installs main_title_layout as the custom title and caches its views. Call it after
	 * setContentView, as the custom-title feature requires, and before any other title method or
	 * onConfigurationChanged, since those read the cached fields.
	 */
	protected void setCustomTitle() {

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.main_title_layout);

		// 获取左侧返回按钮
		topLeftView = findViewById(R.id.iv_top_left);
		// 获取右侧侧按钮
		topRightView = findViewById(R.id.btn_top_right);
		// 获取中心标题
		middleView = findViewById(R.id.tv_main_title);
		// 获取中心标题2
		middleSecondView = findViewById(R.id.tv_main_title2);
		// 顶部父布局
		rl_title_layout = (RelativeLayout) findViewById(R.id.rl_title_layout);
		// SUB布局
		ll_main_title = (LinearLayout) findViewById(R.id.ll_main_title);
		// The default back handler is attached last, so a listener given to setTopLeftViewClick
		// only sticks if that call comes after this method.
		setDefaultBackClick();
	}

	/**
	 * 设置左侧按钮点击事件
	 * 
	 * @param listener
	 *            按钮监听
	 */
	protected final void setTopLeftViewClick(View.OnClickListener listener) {
		// Replaces the default back-to-map handler, and throws NullPointerException if
		// setCustomTitle has not run.
		topLeftView.setOnClickListener(listener);
	}

	/**
	 * 设置右侧按钮点击事件
	 * 
	 * @param listener
	 *            按钮监听
	 */
	protected final void setTopRightViewClick(View.OnClickListener listener) {
		topRightView.setOnClickListener(listener);
	}

	/**
	 * 设置Title文字
	 */
	public void setTitle(CharSequence title) {
		// A null title, or a bar that is not installed yet, goes to the base Activity's window
		// title instead.
		if (middleView != null && title != null) {
			((TextView) middleView).setText(title);

			// If the second line is visible and holds text, both lines go small. If it is empty or
			// gone, the first line goes medium and the second is hidden, so an empty but visible
			// second line collapses here.
			if ((((TextView) middleSecondView).getVisibility() != View.GONE)
					&& (((TextView) middleSecondView).getText().length() != 0)) {
				((TextView) middleView).setTextAppearance(this,
						android.R.style.TextAppearance_Small);
				((TextView) middleSecondView).setTextAppearance(this,
						android.R.style.TextAppearance_Small);
			} else {
				((TextView) middleView).setTextAppearance(this,
						android.R.style.TextAppearance_Medium);
				((TextView) middleSecondView).setVisibility(View.GONE);
			}
		} else {
			super.setTitle(title);
		}
	}

	/**
	 * 设置Title文字
	 */
	public void setTitle(int titleId) {
		if (middleView != null) {
			((TextView) middleView).setText(getString(titleId));
			if ((((TextView) middleSecondView).getVisibility() != View.GONE)
					&& (((TextView) middleSecondView).getText().length() != 0)) {
				((TextView) middleView).setTextAppearance(this,
						android.R.style.TextAppearance_Small);
				((TextView) middleSecondView).setTextAppearance(this,
						android.R.style.TextAppearance_Small);
			} else {
				((TextView) middleView).setTextAppearance(this,
						android.R.style.TextAppearance_Medium);
				((TextView) middleSecondView).setVisibility(View.GONE);
			}
		} else {
			super.setTitle(titleId);
		}
	}

	/**
	 * A null title is ignored. An empty string hides the second line and restores the medium first
	 * line. Any other text shows the second line with both lines small.
	 */
	protected void setSecondTitle(String title) {
		if (middleView != null) {
			if (title != null) {
				if (title.length() == 0) {
					((TextView) middleView).setTextAppearance(this,
							android.R.style.TextAppearance_Medium);
					((TextView) middleSecondView).setVisibility(View.GONE);
				} else {
					((TextView) middleView).setTextAppearance(this,
							android.R.style.TextAppearance_Small);
					((TextView) middleSecondView).setTextAppearance(this,android.R.style.TextAppearance_Small);
					((TextView) middleSecondView).setVisibility(View.VISIBLE);
					((TextView) middleSecondView).setText(title);
				}
			}
		}
	}

	/**
	 * There is no emptiness check here, so the second line is shown with whatever text the
	 * resource holds.
	 */
	protected void setSecondTitle(int titleId) {
		if (middleView != null) {
			((TextView) middleView).setTextAppearance(this, android.R.style.TextAppearance_Small);
			((TextView) middleSecondView).setTextAppearance(this, android.R.style.TextAppearance_Small);
			((TextView) middleSecondView).setVisibility(View.VISIBLE);
			((TextView) middleSecondView).setText(getString(titleId));
		}
	}

	/**
	 * 设置右侧按钮名字
	 * 
	 * @param title字符串类型
	 */
	protected void setTopRightViewTitle(String title) {
		// A null title clears the button text rather than keeping the old text; the cast requires
		// btn_top_right to be a Button.
		if (title != null) {
			((Button) topRightView).setText(title);
		} else {
			((Button) topRightView).setText("");
		}
	}

	/**
	 * 设置右侧按钮名字
	 * 
	 * @param titleId
	 *            资源类型
	 */
	protected void setTopRightViewTitle(int titleId) {
		if (getString(titleId) != null) {
			((Button) topRightView).setText(getString(titleId));
		} else {
			((Button) topRightView).setText("");
		}
	}

	/**
	 * 设置隐藏或者显示右侧Button
	 * 
	 * @param bool
	 *            true为隐藏false 为显示
	 */
	protected void setHideTopRightView(boolean bool) {
		// Hiding uses INVISIBLE, so the button keeps its space in the layout, yet
		// onConfigurationChanged still counts it as hidden when sizing the titles.
		if (bool) {
			topRightView.setVisibility(View.INVISIBLE);
		} else {
			topRightView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置标题栏右侧按钮可用与不可用
	 * @param enable true 可用按钮，false 不可用按钮。点击无响应
	 */
	protected void setTopRightViewEnable(boolean enable) {
		topRightView.setEnabled(enable);
	}

	/**
	 * 设置默认的返回按钮事件
	 */
	private void setDefaultBackClick() {
		// The default back action opens the map activity and finishes this one.
		topLeftView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MTitleSubActivity.this, MMapActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Resizes both title lines from the current display width, then hands the change to the base
	 * class. The casts need the title views to sit in a LinearLayout and need setCustomTitle to
	 * have run.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) middleView
				.getLayoutParams();
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) middleSecondView
				.getLayoutParams();

		// Portrait and landscape use the same margins. For example, an 800-wide landscape display
		// gives 800 - 190 = 610 with the button shown.
		if (width < height) {

			if ((topRightView.getVisibility() == View.GONE)
					|| (topRightView.getVisibility() == View.INVISIBLE)) {
				// With the right button hidden, the width is the screen width less 120.
				// With it shown, a 480-wide screen gives 480 - 190 = 290.
				lp.width = width - 120;
				lp2.width = width - 120;
			} else {
				lp.width = width - 190;
				lp2.width = width - 190;
			}

		} else {
			if ((topRightView.getVisibility() == View.GONE)
					|| (topRightView.getVisibility() == View.INVISIBLE)) {
				lp.width = width - 120;
				lp2.width = width - 120;
			} else {
				lp.width = width - 190;
				lp2.width = width - 190;
			}
		}

		super.onConfigurationChanged(newConfig);
	}

}
