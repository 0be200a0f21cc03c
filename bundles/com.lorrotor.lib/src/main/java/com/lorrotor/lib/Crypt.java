package com.lorrotor.lib;

import com.lorrotor.lib.internal.Activator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * The crypt provides cryptographic functions and utilities. Providing the
 * MD5 hash, DES and DES with GZIP.
 * </p>
 * 
 *
 */
public class Crypt {

	/**
	 * Delimiter between the values of an encrypted content.
	 */
	public static final String DELIMITER = "|";
	
	private static final String ENCODING = "UTF-8";
	private static final int BUFFER = 2048;
	private static final String CIPHER = "DES/ECB/PKCS5Padding";
	private static final String ALG = "DES";


	// DES key data (placeholder values)
	private static final byte[] KEY_DATA = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };


	/**
	 * <p>Encrypts the given content into a hex string!</p>
	 * @param input The content to encrypt.
	 * @return The encrypted content.
	 */
	public static String encrypt(String[] input) {
		String[] toEncrypt = escapePipe(input);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < toEncrypt.length; i++) {
			if (i > 0) {
				sb.append(DELIMITER);
			}
			sb.append(toEncrypt[i]);
		}
		return encryptInternal(sb.toString());
	}

	/**
	 * Decrypts the content!
	 * @param encrypted The encrypted hex text
	 * @return The clear text
	 */
	public static String[] decrypt(String encrypted) {
		String clearText = new String (decryptInternal(encrypted));
		return split(clearText);
	}

	/**
	 * <p>Compresses and encrypts the given content in binary format!</p>
	 * @param input The content to encrypt.
	 * @return The binary encrypted content.
	 */
	public static byte[] cencrypt(String[] input) {
		String[] toEncrypt = escapePipe(input);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < toEncrypt.length; i++) {
			if (i > 0) {
				sb.append(DELIMITER);
			}
			sb.append(toEncrypt[i]);
		}
		String content = sb.toString();
		return binaryEncryptInternal(compress(content));
	}

	/**
	 * Decompresses and decrypt the given content!
	 * @param encrypted The binary encrypted content
	 * @return The decompressed and decrypted content
	 */
	public static String[] cdecrypt(byte[] encrypted) {
		byte[] decrypted = binaryDecryptInternal(encrypted);
		byte[] decompressed = decompress(decrypted);
		String clearText = "";
		try {
			clearText = new String (decompressed, ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			clearText = new String (decompressed);
		}
		return split(clearText);
	}

	/**
	 * Splits the clear text at each delimiter; empty values keep their places.
	 */
	private static String[] split(String clearText) {
		List<String> list = new ArrayList<String>();
		StringTokenizer tok = new StringTokenizer(clearText, DELIMITER, true);
		boolean pending = clearText.length() > 0;
		while (tok.hasMoreElements()) {
			String token = (String)tok.nextElement();
			if (!DELIMITER.equals(token)) {
				list.add(token);
				pending = false;
			} else {
				if (pending) list.add("");
				pending = true;
			}
		}
		if (pending) list.add("");
		return unescapePipe(list.toArray(new String[list.size()]));
	}

	/**
	 * <p>Computes the MD5 hash for the given content!</p>
	 * @param value The value to hash
	 * @return The hashed value
	 * @throws NoSuchAlgorithmException Is thrown if the algorithm is not usable on the client system.
	 */
	public static String md5encrypt(String value) throws NoSuchAlgorithmException {
		String result = "";
		byte[] buf = value.getBytes();
		MessageDigest algorithm = null;
		algorithm = MessageDigest.getInstance("MD5");
		algorithm.reset();
		algorithm.update(buf);
		byte[] digest1 = algorithm.digest();
		for (int i = 0; i < digest1.length; i++) {
			String dummy = String.valueOf(Integer.toHexString(digest1[i]));
			if (dummy.length() == 0) {
				result += "00";
			} else if (dummy.length() == 1) {
				result += "0" + dummy;
			} else if (dummy.length() == 2) {
				result += dummy;
			} else if (dummy.length() > 2) {
				result += dummy.substring(6, dummy.length());
			}
		}
		return result;
	}

	/**
	 * Compresses the given text with the GZIP algorithm!
	 * @param in The text to compress
	 * @return The compressed text
	 */
	private static byte[] compress(String in) {
		byte[] result = new byte[0];
		ByteArrayOutputStream baos = null;
		GZIPOutputStream gzout = null;
		try {
			baos = new ByteArrayOutputStream();
			gzout = new GZIPOutputStream(baos);
			gzout.write(in.getBytes(ENCODING));
			tryClose(gzout);
			result = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			tryClose(baos);
		}
		return result;
	}

	/**
	 * Decompresses the given data with GZIP decompress algorithm!
	 * @param in The compressed data
	 * @return The decompressed data
	 */
	private static byte[] decompress(byte[] in) {
		byte[] result = new byte[0];
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		GZIPInputStream gzin = null;
		try {
			baos = new ByteArrayOutputStream();
			bais = new ByteArrayInputStream(in);
			gzin = new GZIPInputStream(bais);
			byte[] data = new byte[BUFFER];
			int currentByte = gzin.read(data, 0, BUFFER);
			while (currentByte != -1) {
				baos.write(data, 0, currentByte);
				currentByte = gzin.read(data, 0, BUFFER);
			}
			result = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			tryClose(gzin);
			tryClose(bais);
			tryClose(baos);
		}
		return result;
	}

	/**
	 * Tries to close the outputstream
	 * @param out The outputstream to close
	 */
	private static void tryClose(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				// Ignore.
			}
		}
	}

	/**
	 * Tries to close the inputstream
	 * @param in The inputstream to close
	 */
	private static void tryClose(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// Ignore.
			}
		}
	}

	/**
	 * Escapes piping | symbols with &pipe;
	 * @param input The source content
	 * @return The escaped content
	 */
	static String[] escapePipe(String[] input) {
		String[] result = new String[input.length];
		for (int i = 0; i < input.length; i++) {
			result[i] = input[i];
			result[i] = result[i].replaceAll("&", "&amp;");
			result[i] = result[i].replaceAll("\\|", "&pipe;");
		}
		return result;
	}

	/**
	 * Removes the escaping for piping | symbols
	 * @param input The source content
	 * @return The unescaped content
	 */
	static String[] unescapePipe(String[] input) {
		String[] result = new String[input.length];
		for (int i = 0; i < input.length; i++) {
			result[i] = input[i];
			result[i] = result[i].replaceAll("&pipe;", "|");
			result[i] = result[i].replaceAll("&amp;", "&");
		}
		return result;
	}

	/**
	 * Encrypts the given content into the hex string representation using the DES algorithm
	 * @param in The content to crypt
	 * @return The crypted content
	 */
	public static String encryptInternal(String in) {
		return encryptInternal(in.getBytes());
	}

	/**
	 * Decrypts the given hex string representation into bytes
	 * @param encrypted The encrypted content to decrypt
	 * @return The decrypted bytes
	 */
	public static byte[] decryptInternal(String encrypted) {
		byte[] result = new byte[0];
		try {
			//create the key
			SecretKey key = new SecretKeySpec(KEY_DATA, ALG);
			//Create the cipher
			Cipher desCipher;
			desCipher = Cipher.getInstance(CIPHER);
			desCipher.init(Cipher.DECRYPT_MODE, key);
			// Decrypt
			result = desCipher.doFinal(conv(encrypted));
		} catch (Exception ex) {
			Activator.log("Decryption error.", ex);
		}
		return result;
	}

	/**
	 * Binary encrypts the given data using the DES algorithm
	 * @param inBytes The content to crypt
	 * @return The crypted content
	 */
	private static byte[] binaryEncryptInternal(byte[] inBytes) {
		byte[] result = new byte[0];
		try {
			SecretKey key = new SecretKeySpec(KEY_DATA, ALG);
			Cipher desCipher = Cipher.getInstance(CIPHER);
			desCipher.init(Cipher.ENCRYPT_MODE, key);
			result = desCipher.doFinal(inBytes);
		} catch (Exception exc) {
			Activator.log(String.valueOf(exc.getMessage()), exc);
		}
		return result;
	}

	/**
	 * Encrypts the given content using the DES algorithm
	 * @param inBytes The content to crypt
	 * @return The crypted content
	 */
	private static String encryptInternal(byte[] inBytes) {
		StringBuffer result = new StringBuffer();
		try {
			SecretKey key = new SecretKeySpec(KEY_DATA, ALG);
			Cipher desCipher = Cipher.getInstance(CIPHER);
			desCipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] cipherText = desCipher.doFinal(inBytes);
			result = new StringBuffer();
			for (int i=0; i<cipherText.length; i++)
			{
				String byteString = Integer.toHexString(128 + (int)cipherText[i]);
				while (byteString.length() < 2) byteString = "0" + byteString;
				result.append(byteString);
			}
		} catch (Exception exc) {
			Activator.log(String.valueOf(exc.getMessage()), exc);
		}
		return result.toString();
	}

	/**
	 * Binary decrypts the given data using the DES algorithm
	 * @param encrypted The content to decrypt
	 * @return The decrypted content
	 */
	public static byte[] binaryDecryptInternal(byte[] encrypted) {
		byte[] result = new byte[0];
		try {
			//create the key
			SecretKey key = new SecretKeySpec(KEY_DATA, ALG);
			//Create the cipher
			Cipher desCipher;
			desCipher = Cipher.getInstance(CIPHER);
			desCipher.init(Cipher.DECRYPT_MODE, key);
			// Decrypt
			result = desCipher.doFinal(encrypted);
		} catch (Exception ex) {
			Activator.log("Decryption error.", ex);
		}
		return result;
	}

	/**
	 * Converts the hex string representation of the encrypted content into the byte representation
	 * @param encrypted The hex string representation
	 * @return The content in byte format
	 */
	private static byte[] conv(String encrypted) {
		byte[] result = new byte[encrypted.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int index = i * 2;
			String byteString = encrypted.substring(index, index + 2);
			int value = Integer.parseInt(byteString, 16);
			value -= 128;
			result[i] = (byte)value;
		}
		return result;
	}

}
