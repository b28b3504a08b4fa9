/*
 * Checks that the generated R ids resolve in the app's own package, covering the package name, the
 * app name string, each mipmap's full resource name and its loading as a drawable, and the
 * manifest icon being app_icon.
 */
package jp.co.evrevan.shanghaifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

	@Test
	public void theIdsOfRResolveInTheAppsPackage() {
		Application app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		assertEquals("jp.co.evrevan.shanghaifree", app.getPackageName());
		assertEquals("shanghaifree", app.getString(R.string.app_name));
		int[] ids = {R.mipmap.app_icon, R.mipmap.app_icon_round, R.mipmap.ic_launcher_background,
				R.mipmap.ic_launcher_foreground};
		String[] names = {"app_icon", "app_icon_round", "ic_launcher_background", "ic_launcher_foreground"};
		// ids and names are parallel arrays paired by index, and the name serves as the message
		// when a drawable is null.
		for (int i = 0; i < ids.length; i++) {
			assertEquals("jp.co.evrevan.shanghaifree:mipmap/" + names[i], res.getResourceName(ids[i]));
			assertNotNull(names[i], res.getDrawable(ids[i], null));
		}
		assertEquals(R.mipmap.app_icon, app.getApplicationInfo().icon);
	}
}
