/*
 * Checks that a file encrypted in place and then decrypted into another file comes back unchanged,
 * for UTF-8 text, a large random binary and an empty file. roundTrip also pins down the stored
 * layout: the key's ASCII characters come first, followed by exactly as many bytes as the plain
 * content, which must differ from that content.
 */
package com.tornerio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The backup file format: encrypted in place before the upload, decrypted on recovery with only the key's length. */
public class FileEncryptAndDecryptTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private byte[] roundTrip(byte[] plain) throws Exception {
		File backup = tmp.newFile();
		File restored = tmp.newFile();
		Files.write(backup.toPath(), plain);
		String key = FileEncryptAndDecrypt.getKey();
		FileEncryptAndDecrypt.encrypt(backup.getPath(), key);

		byte[] stored = Files.readAllBytes(backup.toPath());
		// With a 16-character key and 5 plain bytes, for example, the stored file is 21 bytes
		// long.
		assertEquals(key.length() + plain.length, stored.length);
		assertEquals(key, new String(stored, 0, key.length(), "US-ASCII"));
		// An empty file stores only the key, so there is no content to compare.
		if (plain.length > 0) {
			assertFalse("content is not stored in the clear",
					Arrays.equals(plain, Arrays.copyOfRange(stored, key.length(), stored.length)));
		}
		// recovery asks a fresh getKey() for the length only, as ManualBackupFragment does
		FileEncryptAndDecrypt.decrypt(backup.getPath(), restored.getPath(), FileEncryptAndDecrypt.getKey().length());
		return Files.readAllBytes(restored.toPath());
	}

	@Test
	public void backupFileComesBackByteForByte() throws Exception {
		byte[] json = "[{\"name\":\"张三\",\"phone\":\"13800000000\"}]".getBytes("UTF-8");
		assertArrayEquals(json, roundTrip(json));

		byte[] binary = new byte[70000];
		// The fixed seed 7 makes the 70000 bytes the same on every run.
		new Random(7).nextBytes(binary);
		assertArrayEquals(binary, roundTrip(binary));

		assertArrayEquals(new byte[0], roundTrip(new byte[0]));
	}
}
