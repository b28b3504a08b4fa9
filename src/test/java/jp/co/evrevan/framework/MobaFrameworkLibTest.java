/*
 * Checks the key storages that MobaFrameworkLib hands out, working on the app's real files under
 * Robolectric. It covers persistence, copying from an older file name and key, recovery from a
 * file that will not decrypt, the external storage and its reset, and the shared storage's setup
 * rules. Fresh MobaFrameworkLib objects share one Application, so any value a second instance sees
 * must have come from the file.
 */
package jp.co.evrevan.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import jp.co.evrevan.framework.util.FrameworkUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobaFrameworkLibTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void privateStorageKeepsItsValuesForTheNextStart() throws Exception {
		// A non-ASCII value must come back unchanged through Properties storing and encryption.
		new MobaFrameworkLib(app).getPrivateKeystorage().put("user", "ユーザー 1");
		assertEquals("ユーザー 1", new MobaFrameworkLib(app).getPrivateKeystorage().get("user"));
		assertNull(new MobaFrameworkLib(app).getPrivateKeystorage().get("other"));
	}

	@Test
	public void privateStorageUnderTheOldFileNameIsCopiedOver() throws Exception {
		MobaFrameworkLib lib = new MobaFrameworkLib(app);
		// The older file layout as built here: the name is the hex MD5 of the package name, the
		// crypto key string is the package name, and the IV is that same MD5.
		byte[] oldKey = FrameworkUtility.digestMD5(app.getPackageName().getBytes());
		new KeyStorage(lib, FrameworkUtility.hexString_old(oldKey), app.getPackageName(), oldKey).put("user", "old");

		// The private storage picks up the old file's values, and a new instance still reads them,
		// so the copy was saved.
		assertEquals("old", lib.getPrivateKeystorage().get("user"));
		assertEquals("old", new MobaFrameworkLib(app).getPrivateKeystorage().get("user"));
	}

	@Test
	public void privateStorageThatFailsToDecryptIsRotatedAsideAndStartsEmpty() throws Exception {
		MobaFrameworkLib lib = new MobaFrameworkLib(app);
		// The test expects the private file to be named by the hex MD5 of the package name plus
		// the device key, and it writes plain text there so decryption fails.
		String name = FrameworkUtility.hexString_old(
				FrameworkUtility.digestMD5((app.getPackageName() + lib.DeviceKey()).getBytes()));
		File file = new File(app.getFilesDir(), name);
		Files.write(file.toPath(), "not encrypted".getBytes());

		KeyStorage storage = lib.getPrivateKeystorage();
		assertNull(storage.get("user"));
		storage.put("user", "new");
		assertEquals("new", new MobaFrameworkLib(app).getPrivateKeystorage().get("user"));
		// Two files remain: the original moved aside and the newly saved storage.
		assertEquals(2, app.getFilesDir().list().length);
	}

	@Test
	public void privateExternalStorageLivesInTheExternalFilesFolderAndResetRereadsIt() throws Exception {
		MobaFrameworkLib lib = new MobaFrameworkLib(app);
		KeyStorage storage = lib.getPrivateExternalKeystorage();
		storage.put("level", "1");
		assertEquals(1, app.getExternalFilesDir(null).list().length);

		new MobaFrameworkLib(app).getPrivateExternalKeystorage().put("level", "2");
		// The first lib keeps its cached storage, so the 2 written by another instance stays
		// hidden until reset builds a new storage that rereads the file.
		assertEquals("1", lib.getPrivateExternalKeystorage().get("level"));
		lib.resetPrivateExternalKeystorage();
		assertNotSame(storage, lib.getPrivateExternalKeystorage());
		assertEquals("2", lib.getPrivateExternalKeystorage().get("level"));
	}

	@Test
	public void sharedStorageNeedsASetKeepsTheFirstAndPrivateGroupIsThePrivateStorage() throws Exception {
		MobaFrameworkLib lib = new MobaFrameworkLib(app);
		IllegalStateException e = assertThrows(IllegalStateException.class, lib::getSharedKeystorage);
		assertEquals("shared key not set", e.getMessage());

		lib.setSharedKeychain("secret", "service", "group");
		lib.getSharedKeystorage().put("friend", "42");
		// A second set with another group keeps the first storage: the result differs from the
		// private storage, and the shared folder still holds one file.
		lib.setSharedKeychain("secret", "service", "private");
		assertNotSame(lib.getPrivateKeystorage(), lib.getSharedKeystorage());
		assertEquals(1, new File(lib.getExternalSharedStoragePath()).list().length);

		MobaFrameworkLib next = new MobaFrameworkLib(app);
		next.setSharedKeychain("secret", "service", "group");
		assertEquals("42", next.getSharedKeystorage().get("friend"));

		MobaFrameworkLib privateGroup = new MobaFrameworkLib(app);
		privateGroup.setSharedKeychain("secret", "service", "private");
		// When group "private" is set first, the shared storage is the very same object as the
		// private storage.
		assertSame(privateGroup.getPrivateKeystorage(), privateGroup.getSharedKeystorage());
	}
}
