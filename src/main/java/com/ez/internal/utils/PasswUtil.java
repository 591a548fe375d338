package com.ez.internal.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encrypts and decrypts the stored database passwords (DES, Base64 text).
 */
public class PasswUtil {

	private static final Logger L = LoggerFactory.getLogger(PasswUtil.class);

	/** The DES key of the stored database passwords. */
	public static final byte[] KDBDEF = { 0x45, 0x5a, 0x2d, 0x52, 0x45, 0x50, 0x4f, 0x31 };

	private final SecretKeySpec key;

	public PasswUtil(SecretKeySpec key) {
		this.key = key;
	}

	public String encrypt(String plain) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding"); //$NON-NLS-1$
			c.init(Cipher.ENCRYPT_MODE, key);
			// The cipher bytes are Base64 encoded, so the result can be stored as a text property.
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("cannot encrypt", e);
		}
	}

	/** The plain text, or "" for a missing value; a value that does not decrypt is logged and given back as it is. */
	public String decrypt(String encrypted) {
		// Null and "" both give "", so callers never get null.
		if (encrypted == null || encrypted.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding"); //$NON-NLS-1$
			c.init(Cipher.DECRYPT_MODE, key);
			// Text that is not Base64, or not encrypted with this key, also fails here; decrypt
			// then returns it unchanged.
			return new String(c.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			L.warn("stored password does not decrypt", e);
			return encrypted;
		}
	}
}
