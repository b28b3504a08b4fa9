/*
 * Plays the game's side of the plug-ins in one test and prints what happens instead of asserting.
 * It reads the battery level and watches six sticky battery broadcasts, with messages going to
 * BatteryHud.OnBattery. It then writes a private and a shared key storage value and reads both
 * back.
 */
package jp.co.evrevan.shanghaifree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.belvolio.batteryviewer.BatteryUtil;
import com.unity3d.player.UnityPlayer;

import jp.co.evrevan.framework.KeyStorage;
import jp.co.evrevan.framework.MobaFrameworkLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part: calls the plug-ins as the game does and shows what Unity receives.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		// Sends Robolectric's log, including the "Unity" tag messages, to standard output beside
		// the printed lines.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		UnityPlayer.currentActivity = activity;

		System.out.println("getBatteryLevel(): " + BatteryUtil.getBatteryLevel());
		BatteryUtil.startBatteryInfoReceive("BatteryHud", "OnBattery");
		int[] levels = {80, 80, 79, 79, 85, 100};
		int[] statuses = {3, 3, 3, 2, 2, 5}; // BatteryManager.BATTERY_STATUS_: 3 discharging, 2 charging, 5 full
		for (int i = 0; i < levels.length; i++) {
			activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_LEVEL, levels[i]).putExtra(BatteryManager.EXTRA_STATUS, statuses[i]));
			// Delivers each broadcast before the next one is sent.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("getBatteryLevel(): " + BatteryUtil.getBatteryLevel());
		// Ends the watch so the receiver is no longer registered.
		BatteryUtil.endBatteryInfoReceive();

		MobaFrameworkLib lib = new MobaFrameworkLib(activity);
		KeyStorage privateStorage = lib.getPrivateKeystorage();
		privateStorage.put("player", "Player 1");
		// Comes before getSharedKeystorage, which throws until a shared key is set.
		lib.setSharedKeychain("shared key", "service", "group");
		lib.getSharedKeystorage().put("friend code", "1234-5678");
		System.out.println("private player: " + privateStorage.get("player"));
		System.out.println("shared friend code: " + lib.getSharedKeystorage().get("friend code"));
	}
}
