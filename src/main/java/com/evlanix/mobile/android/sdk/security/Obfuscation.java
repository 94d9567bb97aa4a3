package com.evlanix.mobile.android.sdk.security;

import android.content.Context;
import android.util.Base64;

import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.evlanix.mobile.android.sdk.util.StringUtils;

public class Obfuscation {

	public enum Configuration{
		APPLICATION_INSTANCE, 
		FAST
	}

	private final Context appContext;
	private static Obfuscation instance;

	private Obfuscation(Context context) {
		this.appContext = context;
	}

	/**
	 * Only the first call takes effect; later calls are ignored, even with a different Context.
	 */
	public static synchronized void initialize(Context appContext) {
		if (instance == null) {
			instance = new Obfuscation(appContext);
			warmUpAll(appContext);
		}
	}

	public static String encryptFast(String obfuscatedText){
		try{
			return encryptWith(obfuscatedText, Configuration.FAST);
		}
		catch (ObfuscationException e){
			// On failure the caller gets its own plain text back rather than an exception.
			return obfuscatedText;
		}
	}

	public static String encrypt(String obfuscatedText) throws ObfuscationException {
		return encryptWith(obfuscatedText, Configuration.APPLICATION_INSTANCE);
	}

	private static String encryptWith(String obfuscatedText, Configuration config) throws ObfuscationException{
		String encryptedText = obfuscatedText;

		if (StringUtils.isBlank(obfuscatedText)) {
			// nothing to obfuscate
			encryptedText = null;
		} else if (instance != null && instance.appContext != null) {
			if (config == null) {
				config = Configuration.APPLICATION_INSTANCE;
			}

			Obfuscator obfuscator = selectObfuscator(config);
			encryptedText = obfuscator.encrypt(instance.appContext, obfuscatedText);
		}
		return encryptedText;
	}

	public static String decryptFast(String encryptedText, String defaultValue){
		try{
			// Passing true makes blank input throw; the catch maps that exception, along with any
			// decryption failure, to defaultValue.
			return decryptWith(encryptedText, Configuration.FAST, true);
		}
		catch(ObfuscationException e){
			return defaultValue;
		}
	}

	public static String decrypt(String encryptedText, boolean throwExceptionOnNullArgument) throws ObfuscationException {
		return decryptWith(encryptedText, Configuration.APPLICATION_INSTANCE, throwExceptionOnNullArgument);
	}

	private static String decryptWith(String encryptedText, Configuration config, boolean throwExceptionOnNullArgument) throws ObfuscationException{
		String obfuscatedText = encryptedText;

		if (StringUtils.isBlank(encryptedText)) {
			if (throwExceptionOnNullArgument) {
				throw new ObfuscationException("The obfuscated text must not be null");
			}
			// nothing to deobfuscate
			obfuscatedText = null;
		} else if (instance != null && instance.appContext != null) {
			if (config == null) {
				config = Configuration.APPLICATION_INSTANCE;
			}
			Obfuscator obfuscator = selectObfuscator(config);
			obfuscatedText = obfuscator.decrypt(instance.appContext, encryptedText);
		}
		return obfuscatedText;
	}

	private static Obfuscator selectObfuscator(Configuration config) {
		Obfuscator obfuscator;

		switch (config) {
			case APPLICATION_INSTANCE:
				obfuscator = ApplicationObfuscator.getInstance();
				break;
			default:
				obfuscator = FastObfuscator.getInstance();
		}

		return obfuscator;
	}

	private static void warmUpAll(final Context context) {
		// A new cached thread pool runs the warm-up off the caller's thread, which the
		// background-thread checks in initialize require.
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// Covers both configurations in turn; a failure in one does not stop the next.
				for (Configuration c : Configuration.values()) {
					try {
						Obfuscator obfuscator = selectObfuscator(c);
						obfuscator.initialize(context);
					} catch (ObfuscationException e){
						// warmup failed, do nothing
					}
				}
			}
		});
	}

	/**
	 * Calculates the HMAC SHA1 of the given string, using the string itself as the key, encoded in base 64.
	 * If the HMAC cannot be calculated, the base 64 encoding of the string is returned instead.
	 * 
	 * @param dataString
	 *            String that we'd like to sign
	 * @return Base64 encoded HMAC of the data string previously provided
	 */
	public static String signHmac(String dataString) {
		String signedHmac = null;

		try {
			// The input serves as both key and message, so the result depends only on the string
			// itself. An empty string is rejected by SecretKeySpec and falls through to the plain
			// Base64 branch.
			SecretKeySpec signingKey = new SecretKeySpec(dataString.getBytes(), "HmacSHA1");

			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			signedHmac = Base64.encodeToString(mac.doFinal(dataString.getBytes()), Base64.DEFAULT);

		} catch (Exception exception) {
			// A null dataString throws again here, so it leaves this method as a
			// NullPointerException.
			signedHmac = Base64.encodeToString(dataString.getBytes(), Base64.DEFAULT);
		}

		return signedHmac;
	}
}
