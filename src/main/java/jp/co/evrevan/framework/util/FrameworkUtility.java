package jp.co.evrevan.framework.util;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FrameworkUtility {

	public static byte[] digestMD5(String text) {
		return digestMD5(text.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] digestMD5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lowercase hex, two digits a byte.
	 */
	public static String hexString_old(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * An absolute name as it is, else a file in the app's files folder.
	 */
	public static File getFile(Context context, String filename) {
		File file = new File(filename);
		return file.isAbsolute() ? file : new File(context.getFilesDir(), filename);
	}

	/**
	 * Moves the file aside, beside itself, so that the next open starts empty.
	 */
	public static void rotateStorageFile(Context context, String filename) {
		File file = getFile(context, filename);
		file.renameTo(new File(file.getPath() + "." + System.currentTimeMillis()));
	}
}
