/*
 * Drives BatteryUtil under Robolectric by sending sticky ACTION_BATTERY_CHANGED broadcasts, then
 * reads what it forwards through UnityPlayer.UnitySendMessage from the "Unity" log tag. setUp
 * gives UnityPlayer.currentActivity an Activity to serve as the context, and tearDown stops the
 * watch so no receiver carries into the next test. The tests pin down the reported text for level
 * and charging state, the default and given target names, and how starting and ending the watch
 * behave.
 */
package com.belvolio.batteryviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BatteryUtilTest {

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
	}

	@After
	public void tearDown() {
		BatteryUtil.endBatteryInfoReceive();
	}

	/** Sends a sticky ACTION_BATTERY_CHANGED as the device does. */
	static void battery(int level, int status) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_STATUS, status);
		UnityPlayer.currentActivity.getApplicationContext().sendStickyBroadcast(intent);
		// Runs pending main-looper work so registered receivers handle the broadcast before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> unityMessages() {
		// Keeps only the message text, in log order.
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void getBatteryLevelReadsTheLastBroadcast() {
		// With no broadcast yet the expected answer is FAILURE; after that, 120 reads as 100, and
		// a charging status replaces the number with CHARGING.
		assertEquals("FAILURE", BatteryUtil.getBatteryLevel());
		battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("57", BatteryUtil.getBatteryLevel());
		battery(120, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals("100", BatteryUtil.getBatteryLevel());
		battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("CHARGING", BatteryUtil.getBatteryLevel());
	}

	@Test
	public void watchingForwardsChangedLevelsAndChargingOnceToTheDefaultNames() {
		// Traced against the expected list: the sticky 45 charging arrives at start as CHARGING,
		// and the second start adds no second message. The repeated 50 and the repeated 49 each
		// appear once. 49 charging gives CHARGING, 60 charging right after it adds nothing, and
		// 150 full gives 100.
		battery(45, BatteryManager.BATTERY_STATUS_CHARGING);
		BatteryUtil.startBatteryInfoReceive();
		BatteryUtil.startBatteryInfoReceive();
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		battery(49, BatteryManager.BATTERY_STATUS_DISCHARGING);
		battery(49, BatteryManager.BATTERY_STATUS_CHARGING);
		battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
		battery(150, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(Arrays.asList("BatteryInfoReceiver.OnReceive: CHARGING", "BatteryInfoReceiver.OnReceive: 50", "BatteryInfoReceiver.OnReceive: 49",
				"BatteryInfoReceiver.OnReceive: CHARGING", "BatteryInfoReceiver.OnReceive: 100"), unityMessages());
	}

	@Test
	public void watchingWithGivenNamesKeepsTheDefaultForAnEmptyOne() {
		// An empty method name and a null object name each fall back to the defaults,
		// BatteryInfoReceiver and OnReceive.
		BatteryUtil.startBatteryInfoReceive("Hud", "");
		battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING);
		BatteryUtil.endBatteryInfoReceive();
		BatteryUtil.startBatteryInfoReceive(null, "OnLevel");
		battery(29, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// a new receiver is handed the last sticky broadcast at once, as on a device
		assertEquals(Arrays.asList("Hud.OnReceive: 30", "BatteryInfoReceiver.OnLevel: 30",
				"BatteryInfoReceiver.OnLevel: 29"), unityMessages());
	}

	@Test
	public void endingStopsForwardingAndALaterStartWorksAgain() {
		BatteryUtil.startBatteryInfoReceive("Hud", "OnLevel");
		battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
		BatteryUtil.endBatteryInfoReceive();
		// Sent after the watch has ended, so the expected list stops at 40.
		battery(39, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(Arrays.asList("Hud.OnLevel: 40"), unityMessages());

		// A start without names returns to the defaults; only the last message is checked.
		BatteryUtil.startBatteryInfoReceive();
		battery(38, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("BatteryInfoReceiver.OnReceive: 38", unityMessages().get(unityMessages().size() - 1));
	}
}
