/*
 * Password-based AES encryption in which each call draws a random 16-byte IV and derives the AES
 * key from the secret, using that IV as salt. The result is the IV followed by the ciphertext.
 * decrypt splits this layout back apart and repeats the derivation, so only the secret has to be
 * kept and the IV travels with the data.
 */
package com.evlanix.mobile.android.sdk.security;

import android.os.Build;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class PbeAesCipher implements PbeCipher {

	private static final int IV_SIZE = 16;
	private static final int KEY_SIZE = 256;
	private static final int KEY_ITERATIONS = 1000;
	private static final String CIPHER_INSTANCE = "PBEWITHSHA-256AND256BITAES-CBC-BC";

	@Override
	public byte[] encrypt(byte[] data, byte[] secret) throws ObfuscationException {

		try {
			byte[] iv, encryptedData, ivWithEncryptedData;
			AlgorithmParameterSpec paramSpec;
			Cipher cipher;
			SecretKey key;

			iv = SecurityUtils.randomBytes(IV_SIZE);
			paramSpec = createParameterSpec(iv);

			cipher = Cipher.getInstance(CIPHER_INSTANCE);
			// Using the IV as salt means each encryption derives a different key, at the cost of
			// 1000 derivation rounds per call.
			key = deriveKey(secret, iv);
			cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

			encryptedData = cipher.doFinal(data);

			// Bytes 0 to 15 hold the IV and the rest holds the ciphertext; for example, a 48-byte
			// ciphertext gives a 64-byte result.
			ivWithEncryptedData = Arrays.copyOf(iv, iv.length + encryptedData.length);
			System.arraycopy(encryptedData, 0, ivWithEncryptedData, iv.length, encryptedData.length);

			return ivWithEncryptedData;
		}catch (Exception e){
			throw new ObfuscationException(e);
		}
	}

	@Override
	public byte[] decrypt(byte[] ivWithEncryptedData, byte[] secret) throws ObfuscationException {
		try {
			byte[] iv, encryptedData, decryptedData;
			AlgorithmParameterSpec paramSpec;
			Cipher cipher;
			SecretKey key;

			iv = extractIv(ivWithEncryptedData);
			paramSpec = createParameterSpec(iv);

			cipher = Cipher.getInstance(CIPHER_INSTANCE);
			key = deriveKey(secret, iv);
			cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

			encryptedData = stripIv(ivWithEncryptedData);
			decryptedData = cipher.doFinal(encryptedData);

			return decryptedData;
		}catch (Exception e){
			throw new ObfuscationException(e);
		}
	}

	private static SecretKeySpec deriveKey(byte[] secret, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PBEKeySpec keySpec = new PBEKeySpec(SecurityUtils.toCharArray(secret), salt, KEY_ITERATIONS, KEY_SIZE);
		// The factory runs the PBE derivation, and its encoded bytes are rewrapped as a
		// SecretKeySpec for Cipher.init.
		SecretKey key = SecretKeyFactory.getInstance(CIPHER_INSTANCE).generateSecret(keySpec);
		return new SecretKeySpec(key.getEncoded(), CIPHER_INSTANCE);
	}

	private static byte[] extractIv(byte[] src) {
		byte[] dst = new byte[IV_SIZE];
		System.arraycopy(src, 0, dst, 0, IV_SIZE);
		return dst;
	}

	private static byte[] stripIv(byte[] src) {
		byte[] dst = new byte[src.length - IV_SIZE];
		System.arraycopy(src, IV_SIZE, dst, 0, dst.length);
		return dst;
	}

	private AlgorithmParameterSpec createParameterSpec(byte[] iv) {
        // Above API 23 the IV is passed as the salt of a PBEParameterSpec with the same iteration
        // count; at 23 and below it is passed as a plain IvParameterSpec.
        return (Build.VERSION.SDK_INT > 23) ? new PBEParameterSpec(iv, KEY_ITERATIONS) : new IvParameterSpec(iv);
	}
}
