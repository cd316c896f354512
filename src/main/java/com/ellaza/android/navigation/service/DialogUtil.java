/*
 * Builds list dialogs and short toasts. dialogList sends both item taps and button presses to one
 * DialogOnClickListener, which tells them apart by the third argument.
 */
package com.ellaza.android.navigation.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 对话框与提示
 */
public class DialogUtil {

	/**
	 * 列表对话框: 点击列表项回调(项序号, 项序号), 点击按钮回调(按钮, -1); 按钮文字为null时不显示
	 */
	public static void dialogList(Context context, String title, String[] messages, String positive,
			String negative, String neutral, final DialogOnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(messages, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// For an item, both arguments are the item index, so tapping the second item
					// gives (1, 1).
					listener.onDialogClick(dialog, which, which);
				}
			}
		});
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// Buttons pass the AlertDialog button constant, such as
					// DialogInterface.BUTTON_POSITIVE (-1), with source -1. Item indexes are never
					// negative, so the two cases cannot be confused.
					listener.onDialogClick(dialog, which, -1);
				}
			}
		};
		// All three buttons share one listener, and a null label leaves that button out.
		if (positive != null) {
			builder.setPositiveButton(positive, l);
		}
		if (negative != null) {
			builder.setNegativeButton(negative, l);
		}
		if (neutral != null) {
			builder.setNeutralButton(neutral, l);
		}
		builder.show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * source is the item index for a list tap and -1 for a button.
	 */
	public interface DialogOnClickListener {
		public void onDialogClick(DialogInterface dialog, int whichButton, int source);
	}
}
