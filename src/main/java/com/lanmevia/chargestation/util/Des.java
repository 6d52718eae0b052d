/*
 * Static helpers: an MD5 digest as lowercase hex, and DES encryption with Base64 output.
 */
package com.lanmevia.chargestation.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 短信签名用: MD5摘要(十六进制)与DES加密(取密钥前8字节, 结果为Base64)。
 */
public class Des {

	public static String MD5Encrypt(byte[] data) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(data);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Each byte becomes two lowercase hex digits, so the result is always 32 characters;
			// for example, byte 0x0a gives "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String encrypt(String data, String key) throws Exception {
		// DESKeySpec uses only the first 8 bytes of the key's UTF-8 form and throws if there are
		// fewer than 8.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(keySpec));
		byte[] result = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
