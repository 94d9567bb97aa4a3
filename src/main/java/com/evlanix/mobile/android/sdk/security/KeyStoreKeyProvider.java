/*
 * Keeps the secret as 36 random bytes in a private app file, encrypted with an RSA key pair held
 * in the Android KeyStore under KEYSTORE_ENTRY_NAME. ensureSecret loads the KeyStore and applies
 * any pending reset, which deletes both the file and the key entry. It then writes a new encrypted
 * secret if the file is missing, generating the key pair first when none exists. getSecret
 * decrypts the file with the private key. On API 23 and up the keys and cipher use OAEP with
 * SHA-256; below that they use a KeyPairGeneratorSpec key with PKCS#1 padding through the
 * AndroidOpenSSL provider.
 */
package com.evlanix.mobile.android.sdk.security;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

class KeyStoreKeyProvider implements KeyProvider {

	private static final String KEYSTORE_ENTRY_NAME = "UGF5VVNESw";
	private static final String KEYSTORE_TYPE = "AndroidKeyStore";
	private static final String KEYPAIR_PROVIDER_BASE = "RSA";
	private static final String KEYPAIR_PROVIDER_MARSHMALLOW = KEYPAIR_PROVIDER_BASE;
	private static final String CIPHER_TRANSFORMATION_BASE = "RSA/ECB/PKCS1Padding";
	private static final String CIPHER_PROVIDER_BASE = "AndroidOpenSSL";
	private static final String CIPHER_TRANSFORMATION_MARSHMALLOW = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
	private static final String CERTIFICATE_DETAILS_BASE = "CN=SDK, O=Android Authority";
	/**
	 * Holds the same file name string as ENCODED_SECRET_FILE in FileKeyProvider.
	 */
	private static final String ENCRYPTED_SECRET_FILE = "eab86cc1722d485958be3209776b0ea6";
	private static final int SECRET_LENGTH = 36;

	private KeyStore mKeyStore;
	/**
	 * Set by invalidate and cleared by resetKeys during the next ensureSecret.
	 */
	private boolean mPendingReset;

	@Override
	public void invalidate() {
		mPendingReset = true;
	}

	@Override
	public byte[] getSecret(Context context) throws ObfuscationException {
		byte[] secretBytes = null;
		// Throws on the main thread before any KeyStore or file access happens.
		SecurityUtils.ensureBackgroundThread();
		ensureSecret(context);
		try{
			byte[] encryptedSecret;
			Cipher decCipher;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				decCipher = Cipher.getInstance(CIPHER_TRANSFORMATION_MARSHMALLOW);
				// The API 23+ key pair allows only OAEP padding, so this transformation has to
				// stay in step with generateModernKeyPair.
				decCipher.init(Cipher.DECRYPT_MODE, mKeyStore.getKey(KEYSTORE_ENTRY_NAME, null));

			}else{
				KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(KEYSTORE_ENTRY_NAME, null);


				decCipher = Cipher.getInstance(CIPHER_TRANSFORMATION_BASE, CIPHER_PROVIDER_BASE);

				decCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
			}

			encryptedSecret = SecurityUtils.readFile(context, ENCRYPTED_SECRET_FILE);

			// RSA decryption of the stored file gives back the 36 random bytes written by
			// writeEncryptedSecret.
			secretBytes =  decCipher.doFinal(encryptedSecret);
		} catch (Exception e) {
			throw new ObfuscationException(e);
		}
		return secretBytes;
	}

	//	- Método que busca el archivo que contiene la clave
	//	- Si el archivo no existe, se llama un método para crear el archivo con la clave
	@Override
	public void ensureSecret(Context context) throws ObfuscationException {
		try {
			// Must run before resetKeys, whose hasKeyEntry and deleteEntry read mKeyStore; with an
			// unloaded store, hasKeyEntry returns false and the old entry would stay in place.
			loadKeyStore();

			if (mPendingReset) {
				resetKeys(context);
			}

			// After a reset the file is gone, so in that case a new secret is always written.
			if (!context.getFileStreamPath(ENCRYPTED_SECRET_FILE).exists()) {
				writeEncryptedSecret(context);
			}
		} catch (Exception e) {
			throw new ObfuscationException(e);
		}
	}

	//Carga el contenido del Android KeyStore en el campo mKeyStore
	private void loadKeyStore() throws CertificateException,
			NoSuchAlgorithmException, IOException, KeyStoreException {
		if (mKeyStore == null) {
			mKeyStore = KeyStore.getInstance(KEYSTORE_TYPE);
			mKeyStore.load(null);
		}
	}

	//- Cifra una clave aleatoria de 36 bytes con la clave pública guardada en el Android KeyStore.
	//- Guarda la clave cifrada en un archivo dentro del dispositivo.
	private synchronized void writeEncryptedSecret(Context context) throws ObfuscationException {
		// Repeated under the lock so that threads that both found the file missing write it only
		// once.
		if (!context.getFileStreamPath(ENCRYPTED_SECRET_FILE).exists()) {
			try {
				// The key pair must exist before its public key can encrypt; a pair that already
				// exists is reused.
				ensureKeyPair(context);
				byte[] secretBytes, encryptedSecret;
				Cipher encCipher;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					encCipher = Cipher.getInstance(CIPHER_TRANSFORMATION_MARSHMALLOW);
					encCipher.init(Cipher.ENCRYPT_MODE, mKeyStore.getCertificate(KEYSTORE_ENTRY_NAME).getPublicKey());
				}else{
					RSAPublicKey publicKey;
					KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(KEYSTORE_ENTRY_NAME, null);
					publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

					encCipher = Cipher.getInstance(CIPHER_TRANSFORMATION_BASE, CIPHER_PROVIDER_BASE);
					encCipher.init(Cipher.ENCRYPT_MODE, publicKey);
				}

				secretBytes = SecurityUtils.randomBytes(SECRET_LENGTH);
				encryptedSecret = encCipher.doFinal(secretBytes);
				SecurityUtils.writeFile(context, ENCRYPTED_SECRET_FILE, encryptedSecret);
			} catch (ObfuscationException e) {
				throw e;
			} catch (Exception e) {
				throw new ObfuscationException(e);
			}
		}
	}

	//.- Si la entrada no existe, genera un par de claves y las guarda en el almacen de claves. (Android KeyStore).
	@TargetApi(18)
		private void ensureKeyPair(Context context) throws ObfuscationException {
		try {
			if (!hasKeyEntry()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    generateModernKeyPair();
                }else{
                    generateLegacyKeyPair(context);
                }
			}
		} catch (Exception e) {
			throw new ObfuscationException(e);
		}
	}

	private synchronized void resetKeys(Context ctx) {
		// Cleared first, so a failed delete below does not trigger another reset on the next call.
		mPendingReset = false;
		// Both the file and the entry are removed, so ensureSecret generates a new key pair before
		// it writes the new secret.
		ctx.deleteFile(ENCRYPTED_SECRET_FILE);

		if (hasKeyEntry()) {
			try {
				mKeyStore.deleteEntry(KEYSTORE_ENTRY_NAME);
			} catch (KeyStoreException e) {
				// ignore a failure to delete the entry
			}
		}
	}

    @TargetApi(18)
	private void generateLegacyKeyPair(Context context) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		// The certificate is valid from now until one year ahead, with serial number 1 and the
		// subject in CERTIFICATE_DETAILS_BASE.
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();
		endTime.add(Calendar.YEAR, 1);

		KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
				.setAlias(KEYSTORE_ENTRY_NAME)
				.setSubject(new X500Principal(CERTIFICATE_DETAILS_BASE))
				.setSerialNumber(BigInteger.ONE)
				.setStartDate(startTime.getTime())
				.setEndDate(endTime.getTime())
				.build();

		KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEYPAIR_PROVIDER_BASE, KEYSTORE_TYPE);
		kpg.initialize(spec);
		kpg.generateKeyPair();
	}

    @TargetApi(23)
	private void generateModernKeyPair() throws InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEYPAIR_PROVIDER_MARSHMALLOW, KEYSTORE_TYPE);

		// The purposes, digests and OAEP padding set here limit how the key can be used, matching
		// the SHA-256 OAEP in CIPHER_TRANSFORMATION_MARSHMALLOW.
		kpg.initialize(new KeyGenParameterSpec.Builder(
				KEYSTORE_ENTRY_NAME,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
				.build());

        kpg.generateKeyPair();
    }

	private boolean hasKeyEntry() {
		boolean result = false;

		try {
			// Any KeyStore failure, including an unloaded store, counts as no entry.
			result = mKeyStore.getEntry(KEYSTORE_ENTRY_NAME, null) != null;
		} catch (Exception e) {
			// swallow exceptions - the caller will have to attempt generating a key if this returns false
		}

		return result;
	}
}
