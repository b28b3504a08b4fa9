package jp.co.evrevan.framework.keystorage;

import jp.co.evrevan.framework.KeyStorageException;

/**
 * A key storage file exists but does not decrypt with the given key (wrong key or damaged file).
 */
public class KeyStorageDecryptoException extends KeyStorageException {
	public KeyStorageDecryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
