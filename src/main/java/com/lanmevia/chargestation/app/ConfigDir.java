/*
 * Holds the external-storage directory, ending in a slash, where portrait images are saved.
 */
package com.lanmevia.chargestation.app;

import android.os.Environment;

public class ConfigDir {
	/** 头像保存地址 */
	public static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChargeStation/Portrait/";

	public static String getTempFilePath() {
		return null;
	}


}
