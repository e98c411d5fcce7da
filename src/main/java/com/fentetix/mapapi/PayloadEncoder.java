/*
 * Static helpers: encrypt turns bytes into ciphertext, and encode makes one line of text from the
 * result.
 */
package com.fentetix.mapapi;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求加密及编码: AES-128/ECB without padding, then Base64.
 */
final class PayloadEncoder {

	private PayloadEncoder() {
	}

	/**
	 * bytes must be a multiple of 16 long; key is 16 characters.
	 */
	static byte[] encrypt(byte[] bytes, String key) {
		try {
			// NoPadding makes doFinal throw for input that is not a multiple of 16 long; the error
			// surfaces as IllegalStateException.
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "AES"));
			return cipher.doFinal(bytes);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String encode(byte[] bytes) {
		// NO_WRAP keeps the output free of line breaks.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
