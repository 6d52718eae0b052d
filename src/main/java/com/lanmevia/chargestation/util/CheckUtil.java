/*
 * Decides once per process whether to show the guide page, based on the version code that
 * AppContext saved, and converts HTML strings to styled text across API levels.
 */
package com.lanmevia.chargestation.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.lanmevia.chargestation.AppContext;

public class CheckUtil {

	//是否是APP的大版本升级
	private static final boolean APPLICATION_BIG_VERSION_UPDATE = false;

	/**
	 * 是否首次打开应用，每次运行程序只检查一次
	 *
	 */
	private static boolean isFirstOpenApplication = true;

	/**
	 * 应用首次安装时需要显示引导界面，通过保存的版本号判断；版本升级时只更新保存的版本号
	 * 该方法为外界提供是否显示引导界面
	 * @return true显示，false不显示
	 */
	public static boolean isShowGuidePage(){
		//默认不显示引导界面
		boolean isShow = false;
		//每次打开应用进行该比较只比较一次
		if(isFirstOpenApplication) {
			// Cleared before any comparison, so later calls in the same process return false. For
			// example, saved 0 and current 5 saves 5 and returns true, while saved 5 and current 6
			// saves 6 and returns false.
			isFirstOpenApplication = false;

			//保存文件中的版本号
			int saveVersionCode = AppContext.getInstance().getSaveVersionCode();
            //当前的版本号
			int currentVersionCode = AppContext.getInstance().getApplicationVersionCode();
			if(saveVersionCode <= 0) {
                //saveVersionCode=0表示首次安装
                AppContext.getInstance().saveVersionCode(currentVersionCode);
                isShow = true;
			} else {
				//版本升级时保存新的版本号
				if(currentVersionCode > saveVersionCode) {
					AppContext.getInstance().saveVersionCode(currentVersionCode);
				}
			}
		}
		return isShow;
	}

	@SuppressWarnings("deprecation")
	public static Spanned textFromHtml(String text) {

		Spanned mSpanned;
		// From API 24 the one-argument fromHtml is deprecated, so the flagged variant is used
		// there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {// API 24
			mSpanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
		} else {
			mSpanned = Html.fromHtml(text);
		}

		return mSpanned;
	}
}
