package jp.co.evrevan.framework;

/**
 * A key storage could not be read or written.
 */
public class KeyStorageException extends Exception {
	public KeyStorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
