package com.melvavio.ebank.framework.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Encrypts and decrypts strings with a string key, whose MD5 digest is the cipher key. The result
 * is Base64 text; the same text and key always give the same result, so encrypted values compare.
 */
public class EncryptFactory {

	public enum Algorithm {
		AES128("AES", "AES/ECB/PKCS5Padding");

		private final String keyAlgorithm;

		private final String transformation;

		Algorithm(String keyAlgorithm, String transformation) {
			this.keyAlgorithm = keyAlgorithm;
			this.transformation = transformation;
		}
	}

	private final Algorithm algorithm;

	private EncryptFactory(Algorithm algorithm) {
		this.algorithm = algorithm;
	}

	public static EncryptFactory getEncryption(Algorithm algorithm) {
		return new EncryptFactory(algorithm);
	}

	public String encrypt(String value, String key) {
		return Base64.encodeBase64String(run(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8), key));
	}

	public String decrypt(String value, String key) {
		return new String(run(Cipher.DECRYPT_MODE, Base64.decodeBase64(value), key), StandardCharsets.UTF_8);
	}

	private byte[] run(int mode, byte[] data, String key) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance(algorithm.transformation);
			cipher.init(mode, new SecretKeySpec(keyBytes, algorithm.keyAlgorithm));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(algorithm + " failed: " + e.getMessage(), e);
		}
	}
}
