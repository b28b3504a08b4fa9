/*
 * Creates and caches three encrypted key storages: a shared one set up by setSharedKeychain, a
 * private one in app storage, and a private one under the external storage path. Each is built
 * lazily under its own lock, and a failed build leaves the field null so a later call tries again.
 * File names are hex MD5 digests of the package name, device key and keychain inputs, so the same
 * inputs on the same device reopen the same file. setSharedKeychain must succeed before
 * getSharedKeystorage is called.
 */
package jp.co.evrevan.framework;

import java.io.File;

import jp.co.evrevan.framework.keystorage.KeyStorageDecryptoException;
import jp.co.evrevan.framework.util.FrameworkUtility;

class KeyStorageManager {
	private static final Object sync_sharedKeyStorage = new Object();
	private static final Object sync_privateKeyStorage = new Object();
	private static final Object sync_privateExternalKeyStorage = new Object();
	
	private KeyStorage sharedKeyStorage;
	private KeyStorage privateKeyStorage;
	private KeyStorage privateExternalKeyStorage;
	
	public void setSharedKeychain(MobaFrameworkLib lib,
			String sharedKey, String keychainService, String keychainGroup) {

		synchronized (sync_sharedKeyStorage) {
			// Only the first successful call takes effect; later calls with other keys are ignored
			// while a storage is held.
			if (this.sharedKeyStorage == null) {
				try {
					// The group "private" makes the shared storage the same instance as the
					// private storage.
					if ("private".equals(keychainGroup)) {
						DLog.debug("load shared key storage: private keychain storage");
						this.sharedKeyStorage = this.getPrivateKeystorage(lib);
					} else {
						String path = lib.getExternalSharedStoragePath();
						
						String filename = path + "/" + 
								FrameworkUtility.hexString_old(
								FrameworkUtility.digestMD5(
									sharedKey + keychainService + keychainGroup + lib.DeviceKey()));
						// The password hash leaves out sharedKey, which goes only into the file
						// name and the storage's key argument.
						byte[] passhash = FrameworkUtility.digestMD5(
								keychainService + keychainGroup + lib.DeviceKey());
						DLog.debug("load shared key storage: " + filename);
						this.sharedKeyStorage = new KeyStorage(lib, filename, sharedKey, passhash);
					}
				} catch (KeyStorageException e) {
					e.printStackTrace();
					// With the field left null, getSharedKeystorage throws until a later call
					// succeeds.
					this.sharedKeyStorage = null;
				}
			}
		}
	}
	
	public KeyStorage getSharedKeystorage(MobaFrameworkLib lib) {
		if (this.sharedKeyStorage == null) {
			throw new IllegalStateException("shared key not set");
		}
		
		return this.sharedKeyStorage;
	}
	
	public KeyStorage getPrivateKeystorage(MobaFrameworkLib lib) {
		synchronized (sync_privateKeyStorage) {
			if (this.privateKeyStorage == null) {
				this.privateKeyStorage = this.createPrivateKeyStorage(lib, "");
			}
		}
		
		return this.privateKeyStorage;
	}
	
	public KeyStorage getPrivateExternalKeystorage(MobaFrameworkLib lib) {
		synchronized (sync_privateExternalKeyStorage) {
			if (this.privateExternalKeyStorage == null) {
				this.resetPrivateExternalKeystorage(lib);
			}
		}
		
		return this.privateExternalKeyStorage;
	}
	
	public void resetPrivateExternalKeystorage(MobaFrameworkLib lib) {
		// Replaces the cached storage every time and takes no lock itself;
		// getPrivateExternalKeystorage calls it inside its lock.
		this.privateExternalKeyStorage = this.createPrivateKeyStorage(lib,
				lib.getExternalStoragePath() + "/");
	}
	
	private KeyStorage createPrivateKeyStorage(MobaFrameworkLib lib, String basepath) {
		KeyStorage base = null;
		
		try {
			String package_name = lib.getContext().getPackageName();
			// The digest serves twice: in hex as the file name and as the iv, with the package
			// name as the crypto key.
			byte[] key = FrameworkUtility.digestMD5(
					(package_name + lib.DeviceKey()).getBytes());
			String filename = basepath + FrameworkUtility.hexString_old(key);
			
			File file = FrameworkUtility.getFile(lib.getContext(), filename);
			if (!file.isFile()) {
				// migrate a storage saved under the old file name
				byte[] oldkey = FrameworkUtility.digestMD5(
						package_name.getBytes());
				String fn_old = basepath + FrameworkUtility.hexString_old(oldkey);
				if (FrameworkUtility.getFile(lib.getContext(), fn_old).isFile()) {
					DLog.debug("old file: " + fn_old);
					KeyStorage old = this.createKeyStorage(lib, fn_old,
							lib.getContext().getPackageName(), oldkey);
					
					base = this.createKeyStorage(lib, filename,
							lib.getContext().getPackageName(), key);
					// This method does not delete the old file after copying it.
					old.copyTo(base);
					
					return base;
				}
			}
			
			base = this.createKeyStorage(lib, filename,
					lib.getContext().getPackageName(), key);
		} catch (KeyStorageException e) {
			e.printStackTrace();
			// A null here reaches the getters' callers, and the null field makes their next call
			// try again.
			return null;
		}
		
		return base;
	}
	
	private KeyStorage createKeyStorage(MobaFrameworkLib lib, String filename, String cryptoKey, byte[] iv) 
			throws KeyStorageException {
		KeyStorage base = null;
		
		try {
			base = new KeyStorage(lib, filename, cryptoKey, iv);
		} catch (KeyStorageDecryptoException e) {
			// on a decryption failure the file is rotated away and the storage recreated
			e.printStackTrace();
			DLog.debug("rotate filename: " + filename);
			FrameworkUtility.rotateStorageFile(lib.getContext(), filename);
			// Retries with the same arguments after the rotation; other KeyStorageException cases
			// go to the caller.
			base = this.createKeyStorage(lib, filename, cryptoKey, iv);
		}
		
		return base;
	}
}
