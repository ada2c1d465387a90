/*
 * Encrypts and decrypts text with triple DES, turning UTF-8 text into Base64 ciphertext and back.
 * Both directions build their key through secretKey, so the same key string must be used on each
 * side.
 */
package com.ff.gamesdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES 加解密，DESede/ECB/PKCS5Padding，密钥取 key 的前 24 字节，密文为 Base64 文本
 */
public class DESUtil {
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	public static String des3encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
		// Bytes come from UTF-8 here and go back through UTF-8 in des3decrypt, so non-ASCII text
		// comes out the same as it went in.
		byte[] out = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String des3decrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
		// Base64.DEFAULT also accepts input with line breaks, while des3encrypt writes NO_WRAP
		// output.
		byte[] out = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		return new String(out, "UTF-8");
	}

	private static SecretKey secretKey(String key) throws Exception {
		// DESedeKeySpec 只用前 24 字节，不足 24 字节时抛出异常
		DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));
		return SecretKeyFactory.getInstance("DESede").generateSecret(spec);
	}
}
