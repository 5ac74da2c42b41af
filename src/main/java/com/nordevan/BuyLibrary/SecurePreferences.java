/*
 * Keeps typed settings in a private SharedPreferences file as encrypted text. Each typed put turns
 * the value into a string, and put encrypts it and stores Base64 of the IV followed by the
 * ciphertext. Every read, write, contains and remove first passes the key through storedKey, so
 * one key must always map to the same stored name. get reverses put and the typed getters parse
 * the text back, falling back to the default only when the key is absent.
 */
package com.nordevan.BuyLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A preferences file whose values, and with encryptKeys also its keys, are stored AES-encrypted
 * with a key derived from the given secret. Values carry a random IV; keys are encrypted the same
 * way each time, so that they can be looked up.
 */
class SecurePreferences {

	private final SharedPreferences prefs;
	private final SecretKeySpec secretKey;
	private final boolean encryptKeys;

	public SecurePreferences(Context ctx, String name, String key, boolean encryptKeys) {
		prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.encryptKeys = encryptKeys;
		try {
			// SHA-256 yields 32 bytes whatever the secret's length, so the key is always AES-256,
			// and the same secret always rebuilds the same key, which reading earlier values back
			// needs.
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			secretKey = new SecretKeySpec(keyBytes, "AES");
		} catch (GeneralSecurityException e) {
			// Each crypto failure in this class is rethrown as IllegalStateException, so callers
			// never handle a checked exception.
			throw new IllegalStateException(e);
		}
	}

	private String storedKey(String key) {
		if (!encryptKeys) {
			return key;
		}
		try {
			// ECB takes no IV, so the same key text always encrypts to the same stored name and
			// can be found again; a random IV here would make every lookup miss.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return Base64.encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private void put(String key, String value) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			// The stored layout is 16 IV bytes, then the ciphertext; get splits at offset 16, so
			// the two methods must keep this length and order in step.
			byte[] stored = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, stored, 0, iv.length);
			System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
			// commit writes to storage before returning, unlike apply.
			prefs.edit().putString(storedKey(key), Base64.encodeToString(stored, Base64.NO_WRAP)).commit();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored value as text, or null when absent. */
	private String get(String key) {
		String stored = prefs.getString(storedKey(key), null);
		if (stored == null) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The first 16 bytes are the IV that put wrote; data written under another secret
			// usually fails the padding check and surfaces as IllegalStateException.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(bytes, 0, 16));
			return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean contains(String key) {
		return prefs.contains(storedKey(key));
	}

	public void remove(String key) {
		prefs.edit().remove(storedKey(key)).commit();
	}

	public void putBoolean(String key, boolean value) {
		put(key, Boolean.toString(value));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key);
		// Any text other than "true", ignoring case, reads as false.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public void putInt(String key, int value) {
		put(key, Integer.toString(value));
	}

	public int getInt(String key, int defaultValue) {
		String value = get(key);
		// A stored text that is not a number throws NumberFormatException rather than returning
		// the default.
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public String getString(String key, String defaultValue) {
		String value = get(key);
		return value == null ? defaultValue : value;
	}

	public void putLong(String key, long value) {
		put(key, Long.toString(value));
	}

	public long getLong(String key, long defaultValue) {
		String value = get(key);
		return value == null ? defaultValue : Long.parseLong(value);
	}

	public void putFloat(String key, float value) {
		put(key, Float.toString(value));
	}

	public float getFloat(String key, float defaultValue) {
		String value = get(key);
		return value == null ? defaultValue : Float.parseFloat(value);
	}
}
