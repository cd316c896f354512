/*
 * Gives a tab activity the same custom window title bar: a left back control, a right button and a
 * two-line centre title, all with setters. onCreate requests the custom-title feature and theme
 * before the base onCreate, then installs the bar and caches its views right after it. As a result
 * the title setters can be used as soon as this onCreate has returned. The setTitle and
 * setSecondTitle overloads keep both lines small while the second line shows text; otherwise they
 * make the first line medium and hide the second. onConfigurationChanged recomputes the widths of
 * both lines from the display width and the visibility of the right button.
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
 * Unlike the sub-activity variant, this class builds the title bar itself during onCreate.
 */
public class MTitleTabActivity extends MTabActivity {
	/** 日志类 */
	private static final String TAG = "MTitleTabActivity";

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
		// This must precede super.onCreate, because window features cannot be requested once
		// content has been set.
		setPreCustomTitle();
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// Runs after the base setup, so a subclass that calls super.onCreate first can use every
		// title setter straight away.
		setCustomTitle();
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
	 * 设置自定义的标题
	 */
	private void setCustomTitle() {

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
		// The default back handler is attached here during onCreate, so any later
		// setTopLeftViewClick call replaces it.
		setDefaultBackClick();
	}

	/**
	 * 设置左侧按钮点击事件
	 * 
	 * @param listener
	 *            按钮监听
	 */
	protected final void setTopLeftViewClick(View.OnClickListener listener) {
		topLeftView.setOnClickListener(listener);
	}

	/**
	 * 设置右侧按钮点击事件
	 * 
	 * @param listener
	 *            按钮监听
	 */
	protected final void setTopRightViewClick(View.OnClickListener listener) {
		// The listener is the only click behaviour of the right button; none is set by default.
		topRightView.setOnClickListener(listener);
	}

	/**
	 * 设置Title文字
	 */
	public void setTitle(CharSequence title) {
		// When the title is null, the bar state is left alone and the base Activity handles the
		// call.
		if (middleView != null && title != null) {
			((TextView) middleView).setText(title);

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
	@SuppressWarnings("deprecation")
	public void setTitle(int titleId) {
		if (middleView != null) {
			((TextView) middleView).setText(getString(titleId));

			// Layout rule: if the second line is shown with text, both lines go small. If it is
			// empty or gone, the first line goes medium and the second is set GONE.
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
	 * 设置第二行Title文字
	 * 
	 * @param title
	 *            文字String型
	 */
	protected void setSecondTitle(String title) {
		if (middleView != null) {
			if (title != null) {

				// An empty string collapses the title to one medium line, while non-empty text
				// shows the second line, with both lines small.
				if (title.length() == 0) {
					((TextView) middleView).setTextAppearance(this,
							android.R.style.TextAppearance_Medium);

					((TextView) middleSecondView).setVisibility(View.GONE);
				} else {
					((TextView) middleView).setTextAppearance(this,
							android.R.style.TextAppearance_Small);
					((TextView) middleSecondView).setTextAppearance(this,
							android.R.style.TextAppearance_Small);

					((TextView) middleSecondView).setVisibility(View.VISIBLE);
					((TextView) middleSecondView).setText(title);
				}
			}
		}
	}

	/**
	 * 设置第二行Title文字
	 * 
	 * @param titleId
	 *            文字资源类型
	 */
	@SuppressWarnings("deprecation")
	protected void setSecondTitle(int titleId) {
		// This overload always shows the second line and never collapses it, even when the
		// resource text is empty.
		if (middleView != null) {

			((TextView) middleView).setTextAppearance(this,
					android.R.style.TextAppearance_Small);
			((TextView) middleSecondView).setTextAppearance(this,
					android.R.style.TextAppearance_Small);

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
		// Null becomes empty text, which clears the button label instead of leaving the previous
		// one.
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
		// INVISIBLE rather than GONE keeps the button's space, and onConfigurationChanged treats
		// both states as hidden.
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
		// Back goes to the map activity and finishes this tab activity.
		topLeftView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MTitleTabActivity.this, MMapActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Only the layout widths of the two title lines change here; the base class then handles the
	 * configuration change as usual.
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

		if (width < height) {

			if ((topRightView.getVisibility() == View.GONE)
					|| (topRightView.getVisibility() == View.INVISIBLE)) {
				// With the right button hidden, the width is the screen width less 120. With it
				// shown, a 480-wide portrait screen gives 480 - 190 = 290.
				lp.width = width - 120;
				lp2.width = width - 120;
			} else {
				lp.width = width - 190;
				lp2.width = width - 190;
			}

		} else {

			// Landscape uses the same margins as portrait. For example, an 854-wide display gives
			// 854 - 190 = 664 with the button shown and 854 - 120 = 734 with it hidden.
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
