/*
 * Encrypts text with an RSA public key given as Base64 X.509 bytes, splitting the input into
 * blocks that fit PKCS#1 padding.
 */
package com.ff.gamesdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密，RSA/ECB/PKCS1Padding，公钥为 Base64 的 X.509 编码
 */
public class RSAUtil {

	/**
	 * 超过一块的内容分块加密，密文块依次拼接后 Base64，失败返回 ""
	 */
	public static String rsaEncrypt(String content, String publicKey) {
		try {
			byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
			RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 v1.5 padding uses 11 bytes of each block, so a 2048-bit key, 256 bytes long,
			// carries at most 245 bytes of data per block.
			int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
			byte[] data = content.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int offset = 0;
			// do-while runs once even for empty content and gives one block. Each block encrypts
			// to a full key-length output, so the joined result can be split again by key size.
			do {
				int len = Math.min(blockSize, data.length - offset);
				out.write(cipher.doFinal(data, offset, len));
				offset += len;
			} while (offset < data.length);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			LogDebugger.info("RSAUtil", "rsaEncrypt error " + e);
			return "";
		}
	}
}
