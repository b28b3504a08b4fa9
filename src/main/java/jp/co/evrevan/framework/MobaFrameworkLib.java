package jp.co.evrevan.framework;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

/**
 * The framework's entry point for the game: the device's keys and folders, and the key storages.
 */
public class MobaFrameworkLib {
	private final Context context;
	private final KeyStorageManager keyStorageManager = new KeyStorageManager();

	public MobaFrameworkLib(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	public String DeviceKey() {
		return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getExternalStoragePath() {
		return this.context.getExternalFilesDir(null).getPath();
	}

	/**
	 * One folder on the shared external storage, the same for every app that uses the framework.
	 */
	public String getExternalSharedStoragePath() {
		return new File(Environment.getExternalStorageDirectory(), "jp.co.evrevan.framework").getPath();
	}

	public void setSharedKeychain(String sharedKey, String keychainService, String keychainGroup) {
		this.keyStorageManager.setSharedKeychain(this, sharedKey, keychainService, keychainGroup);
	}

	public KeyStorage getSharedKeystorage() {
		return this.keyStorageManager.getSharedKeystorage(this);
	}

	public KeyStorage getPrivateKeystorage() {
		return this.keyStorageManager.getPrivateKeystorage(this);
	}

	public KeyStorage getPrivateExternalKeystorage() {
		return this.keyStorageManager.getPrivateExternalKeystorage(this);
	}

	public void resetPrivateExternalKeystorage() {
		this.keyStorageManager.resetPrivateExternalKeystorage(this);
	}
}
