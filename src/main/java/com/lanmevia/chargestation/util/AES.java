/*
 * Lazily created singleton that AES-encrypts strings into Base64 text and decrypts them back. The
 * key is built once from the UTF-8 bytes of KEY.
 */
package com.lanmevia.chargestation.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加密: AES/ECB/PKCS5Padding, 结果为Base64(NO_WRAP)文本。密钥为占位值。
 */
public class AES {

	private static final String KEY = "YOUR_AES_KEY_16B";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static AES instance;

	private final SecretKeySpec mKey;

	private AES() {
		// The key's byte length selects AES-128, -192 or -256. Any other length makes cipher.init
		// throw, and encrypt or decrypt then wraps that failure.
		mKey = new SecretKeySpec(KEY.getBytes(UTF8), "AES");
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized AES getInstance() {
		if (instance == null) {
			instance = new AES();
		}
		return instance;
	}

	public String encrypt(String data) {
		try {
			// A new Cipher is made on each call, because Cipher objects are not thread-safe and
			// this singleton is shared.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			byte[] result = cipher.doFinal(data.getBytes(UTF8));
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including null input, becomes an unchecked IllegalStateException that
			// carries the cause.
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			// Input that is not Base64, or whose padding does not check out under this key, ends
			// in the catch below.
			byte[] result = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(result, UTF8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
