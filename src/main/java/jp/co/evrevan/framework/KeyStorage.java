/*
 * Keeps string key-value pairs in memory and mirrors them to one encrypted file. The constructor
 * derives the AES key from cryptoKey and the IV from iv, then loads and decrypts the file if it
 * exists, so a missing file starts empty. get reads only memory, while put and copyTo write the
 * whole set back through save. save stores the set as Properties text and encrypts it with a new
 * Cipher from cipher.
 */
package jp.co.evrevan.framework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.evrevan.framework.keystorage.KeyStorageDecryptoException;
import jp.co.evrevan.framework.util.FrameworkUtility;

/**
 * Key-value pairs kept in one file, encrypted with AES/CBC/PKCS5Padding: the key is the MD5 of
 * cryptoKey, the IV is iv. Each put saves the file.
 */
public class KeyStorage {
	private final File file;
	private final SecretKeySpec key;
	private final IvParameterSpec iv;
	private final Properties values = new Properties();

	public KeyStorage(MobaFrameworkLib lib, String filename, String cryptoKey, byte[] iv)
			throws KeyStorageException {
		this.file = FrameworkUtility.getFile(lib.getContext(), filename);
		this.key = new SecretKeySpec(FrameworkUtility.digestMD5(cryptoKey), "AES");
		this.iv = new IvParameterSpec(iv);
		// No file yet means an empty storage; nothing is written until the first save.
		if (!this.file.isFile()) {
			return;
		}

		byte[] data;
		try {
			data = Files.readAllBytes(this.file.toPath());
		} catch (IOException e) {
			throw new KeyStorageException("cannot read " + this.file, e);
		}
		try {
			// Wrong key, bad padding or malformed text all surface as KeyStorageDecryptoException,
			// a subclass that callers can tell apart from the plain read failure thrown above.
			this.values.load(new ByteArrayInputStream(this.cipher(Cipher.DECRYPT_MODE).doFinal(data)));
		} catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
			throw new KeyStorageDecryptoException("cannot decrypt " + this.file, e);
		}
	}

	public String get(String key) {
		return this.values.getProperty(key);
	}

	/**
	 * Memory is updated before saving, so if save throws, the new value stays readable in this
	 * instance but is not on disk.
	 */
	public synchronized void put(String key, String value) throws KeyStorageException {
		this.values.setProperty(key, value);
		this.save();
	}

	public void copyTo(KeyStorage other) throws KeyStorageException {
		// Merges rather than replaces: keys found only in other are kept, and keys present in both
		// take this storage's values.
		other.values.putAll(this.values);
		other.save();
	}

	private void save() throws KeyStorageException {
		try {
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			this.values.store(plain, null);
			byte[] data = this.cipher(Cipher.ENCRYPT_MODE).doFinal(plain.toByteArray());
			// Creates any missing parent folders so the write does not fail on a fresh path.
			this.file.getParentFile().mkdirs();
			Files.write(this.file.toPath(), data);
		} catch (GeneralSecurityException | IOException e) {
			throw new KeyStorageException("cannot save " + this.file, e);
		}
	}

	/**
	 * Builds a new Cipher on every call, always with the same key and IV, so data encrypted by
	 * save decrypts in the constructor.
	 */
	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, this.key, this.iv);
		return cipher;
	}
}
