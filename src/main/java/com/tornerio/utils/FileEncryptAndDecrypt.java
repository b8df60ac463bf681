package com.tornerio.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

/**
 * 备份文件的加密和解密 (contact and SMS backups).
 * An encrypted file is the key itself (keyLength ASCII bytes) followed by the data, each byte
 * XOR'ed with key[i % keyLength]. So decrypting needs only the length of the key.
 */
public class FileEncryptAndDecrypt {

	private static final int KEY_LENGTH = 16;
	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * A new random key; every key has the same length.
	 */
	public static String getKey() {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < KEY_LENGTH; i++) {
			sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 加密: rewrites the file at path as the key followed by the XOR'ed content.
	 */
	public static void encrypt(String path, String key) throws IOException {
		byte[] data = readAll(new FileInputStream(path));
		byte[] keyBytes = key.getBytes("US-ASCII");
		xor(data, 0, keyBytes);
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(keyBytes);
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 解密: reads the key (its first keyLength bytes) from src and writes the plain content to dst.
	 */
	public static void decrypt(String src, String dst, int keyLength) throws IOException {
		byte[] data = readAll(new FileInputStream(src));
		byte[] keyBytes = new byte[keyLength];
		System.arraycopy(data, 0, keyBytes, 0, keyLength);
		xor(data, keyLength, keyBytes);
		FileOutputStream out = new FileOutputStream(dst);
		try {
			out.write(data, keyLength, data.length - keyLength);
		} finally {
			out.close();
		}
	}

	// data[from + i] ^= key[i % key.length]
	private static void xor(byte[] data, int from, byte[] key) {
		for (int i = from; i < data.length; i++) {
			data[i] ^= key[(i - from) % key.length];
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
