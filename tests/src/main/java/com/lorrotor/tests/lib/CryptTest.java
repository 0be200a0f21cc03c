/*
 * The tests check that Crypt round-trips a string array through its hex string form and its
 * compressed byte form, keeping empty entries, and that broken hex input decrypts to an empty
 * array.
 */
package com.lorrotor.tests.lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorrotor.lib.Crypt;

class CryptTest {

	/**
	 * The values include separator-like characters and non-ASCII letters that the round trip must
	 * keep intact.
	 */
	private static final String[] VALUES = { "user@example.org", "pass|word & more", "Gr\u00fc\u00dfe" };

	@Test
	void encryptedListDecryptsToTheSameValues() {
		String encrypted = Crypt.encrypt(VALUES);
		assertTrue(encrypted.matches("[0-9a-f]+"), encrypted);
		// A DES block is 8 bytes, which is 16 hex digits, so 24 bytes of output give 48 digits.
		assertEquals(0, encrypted.length() % 16, "whole DES blocks, two hex digits a byte");
		assertArrayEquals(VALUES, Crypt.decrypt(encrypted));
		assertEquals(encrypted, Crypt.encrypt(VALUES), "the same key every time");
	}

	@Test
	void compressedListDecryptsToTheSameValues() {
		byte[] encrypted = Crypt.cencrypt(VALUES);
		assertArrayEquals(VALUES, Crypt.cdecrypt(encrypted));
		// Half the hex length is the uncompressed ciphertext's byte count, so a differing size
		// shows compression ran.
		assertNotEquals(Crypt.encrypt(VALUES).length() / 2, encrypted.length, "compressed before encryption");
	}

	@Test
	void emptyValuesKeepTheirPlaces() {
		String[] values = { "", "pw", "" };
		assertArrayEquals(values, Crypt.decrypt(Crypt.encrypt(values)));
		assertArrayEquals(values, Crypt.cdecrypt(Crypt.cencrypt(values)));
	}

	@Test
	void brokenInputDecryptsToNothing() {
		assertEquals(0, Crypt.decrypt("not hex").length);
		// Dropping the first two hex digits removes one byte and misaligns every block after it.
		assertEquals(0, Crypt.decrypt(Crypt.encrypt(VALUES).substring(2)).length);
	}
}
