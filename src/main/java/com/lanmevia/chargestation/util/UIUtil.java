/*
 * Static helpers that set the visibility of a list screen's empty and error views together, so at
 * most one of the two shows.
 */
package com.lanmevia.chargestation.util;

import android.view.View;
import android.widget.LinearLayout;

/**
 * 列表页的空数据视图(tj_empty_view)与网络异常视图(tj_error_view)的切换。
 */
public class UIUtil {

	// 网络异常: 显示异常视图, 隐藏空视图
	public static void showNetError(LinearLayout empty, LinearLayout error) {
		empty.setVisibility(View.GONE);
		error.setVisibility(View.VISIBLE);
	}

	// 没有数据: 显示空视图, 隐藏异常视图
	public static void showEmpty(LinearLayout empty, LinearLayout error) {
		empty.setVisibility(View.VISIBLE);
		error.setVisibility(View.GONE);
	}

	// 有数据: 两者都隐藏
	public static void hideAll(LinearLayout empty, LinearLayout error) {
		empty.setVisibility(View.GONE);
		error.setVisibility(View.GONE);
	}
}
