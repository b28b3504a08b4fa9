/*
 * Reads battery state for Unity, either once on demand or through one broadcast receiver held in a
 * static field. getBatteryLevel returns "FAILURE", "CHARGING" or a level clamped to 0–100. The
 * start methods register a receiver only when none is held, and endBatteryInfoReceive unregisters
 * it and clears the field so a later start can register a new one.
 */
package com.belvolio.batteryviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

public class BatteryUtil {

    private static BatteryBroadCastReceiver receiver = null;

    public static String getBatteryLevel() {

        Activity activity =  UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();

        int nowLevel = 0;
        int nowStatus = 0;

        // ACTION_BATTERY_CHANGEDのString型をフィルタインスタンスに渡す
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything, so nothing needs unregistering; the result can be null, and the
        // catch below turns that into "FAILURE".
        Intent batteryStatus = context.registerReceiver(null, filter);

        /**
         * バッテリー情報が取得できない場合はFAILUREを返す
         */
        try {
            nowLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            nowStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        } catch (java.lang.NullPointerException e) {
            return "FAILURE";
        }

        // A missing level extra defaults to -1, which the clamp turns into 0.
        return (nowStatus == BatteryManager.BATTERY_STATUS_CHARGING) ? "CHARGING" : String.valueOf(batteryLevelClamp(nowLevel, 0, 100));
    }
	
	public static void startBatteryInfoReceive(){
        if(receiver == null) {

            //BroadCastReceiverを作る
            receiver = new BatteryBroadCastReceiver();
            //BroadCastReceiver用のフィルタを作る	
            Activity activity =  UnityPlayer.currentActivity;
            Context context = activity.getApplicationContext();

            IntentFilter filter = new IntentFilter();

            //フィルタにフィルタアクションを登録する。 
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);

            //フィルタとBroadCastReceiverをレシーバに登録する。
            context.registerReceiver(receiver, filter);
        }
	}
	
	/**
	 * A call while a receiver is held keeps the old target object and method; end the receive
	 * first to change them.
	 */
	public static void startBatteryInfoReceive(String gname, String method){

        if(receiver == null) {
            //BroadCastReceiverを作る
            receiver = new BatteryBroadCastReceiver();

            // Null or empty names leave the receiver's defaults in place.
            receiver.setGameObject(gname);
            receiver.setMethod(method);

            //BroadCastReceiver用のフィルタを作る	
            Activity activity =  UnityPlayer.currentActivity;
            Context context = activity.getApplicationContext();

            IntentFilter filter = new IntentFilter();

            //フィルタにフィルタアクションを登録する。 
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);

            //フィルタとBroadCastReceiverをレシーバに登録する。
            context.registerReceiver(receiver, filter);
        }
	}
	 
	public static void endBatteryInfoReceive(){
        if(receiver != null){

            Activity activity =  UnityPlayer.currentActivity;
            Context context = activity.getApplicationContext();
            context.unregisterReceiver(receiver);

            receiver = null;
        }
	}

    /**
     * With min 0 and max 100: 57 returns 57, 120 returns 100 and -1 returns 0.
     */
    public static int batteryLevelClamp(int nowLevel, int min, int max) {
        if (nowLevel >= min && nowLevel <= max) {
            return nowLevel;
        } else {
            return nowLevel < min ? min : max;
        }

    }
}
