/*
 * Keeps at most one Toast at a time: showing a new one cancels the previous one.
 */
package com.lanmevia.chargestation.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示Toast提示, 新提示替换仍在显示的旧提示。
 */
public class ToastUtil {

	private static Toast mToast;

	public static void showToast(Context context, String text, int duration) {
		if (mToast != null) {
			mToast.cancel();
		}
		// Uses the application context so the static Toast does not hold on to an activity.
		mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		mToast.show();
	}
}
