/*
 * Resolves content URIs to files and shrinks images for storage. getFileFromUri first asks the
 * content resolver for the MediaStore DATA path. When none comes back, it copies the stream into
 * the cache directory instead. compressBitmap reads only the image bounds, picks an integer
 * subsampling factor, decodes at that factor and writes a JPEG at quality 60.
 */
package com.lanmevia.chargestation.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 工具：图片压缩
 * 
 */
public class BitmapHelper {

	/**
	 * 通过uri获取文件的绝对路径
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		// Returns null when the query yields no cursor, no row, or no DATA column, which
		// getFileFromUri treats as the cue to copy.
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index >= 0) {
					res = cursor.getString(column_index);
				}
			}
			cursor.close();
		}
		return res;
	}

	public static File getFileFromUri(Context context, Uri uri) {
		String realPath = getRealPathFromURI(context, uri);
		if (realPath == null) {
			return copyUriToCache(context, uri);
		}
		return new File(realPath);
	}

	private static File copyUriToCache(Context context, Uri uri) {
		// The millisecond timestamp keeps copies made at different times apart; the File is
		// returned whether or not the copy succeeded.
		File file = new File(context.getCacheDir(), "uri_"
				+ System.currentTimeMillis());
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 读取指定路径文件的大小
	 */
	public static int getFileSize(File file) {
		int fileSize = 0;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// available() on a freshly opened FileInputStream reports the bytes left to read, as
			// an int; any failure leaves the result at 0.
			fileSize = fis.available();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fileSize;
	}

	/**
	 * 压缩图片到指定路径
	 *
	 * @param fileNeedCompre
	 *            待压缩的图
	 * @param fileAfterCompre
	 *            压缩后存储的图
	 */
	public static boolean compressBitmap(File fileNeedCompre,
			File fileAfterCompre) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode: no pixels are allocated, and only outWidth and outHeight are filled
		// in.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileNeedCompre.getPath(), options);
		// Calculate inSampleSize
		// set image size
		final int reqHeight = 800;
		final int reqWidth = 480;

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Takes the smaller of the two rounded ratios. For example, height 3000 and width 1000
			// give 3.75 rounded to 4 and 2.08 rounded to 2, so inSampleSize is 2; images within
			// 800x480 keep 1.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(fileNeedCompre.getPath(),
				options);
		try {

			FileOutputStream fos = new FileOutputStream(
					fileAfterCompre.getPath());
			try {
				// Any exception while opening, compressing or closing ends in false; true means
				// the JPEG was written.
				bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			} finally {
				fos.close();
			}
            return true;
		} catch (Exception e) {
			e.printStackTrace();
            return false;
		}

	}

}
