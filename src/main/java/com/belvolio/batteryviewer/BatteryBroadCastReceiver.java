package com.belvolio.batteryviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

/**
 * Forwards battery changes to the Unity object. While charging it sends "CHARGING" once; otherwise
 * it sends the level clamped to 0–100, and only when the level has changed. A prevLevel of -1
 * means nothing has been sent since start, and -2 that "CHARGING" was sent last.
 */
public class BatteryBroadCastReceiver extends BroadcastReceiver {
	public String GameObject = "BatteryInfoReceiver";
	public String Method = "OnReceive";
	private int prevLevel = -1;

	public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            /**
             * バッテリー情報の取得に失敗した場合は受信を終了してFAILUREを通知する
             */
            int nowLevel = 0;
            int nowStatus = 0;
            try {
                nowLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                nowStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            } catch (java.lang.NullPointerException e) {
                BatteryUtil.endBatteryInfoReceive();
                UnityPlayer.UnitySendMessage(GameObject, Method, "FAILURE");
            }

            if (nowStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                // Setting prevLevel to -2 here makes the next non-charging broadcast always send
                // its level.
                if (prevLevel != -2) { // 充電中の通知は一度だけ送る
                    prevLevel = -2;
                    UnityPlayer.UnitySendMessage(GameObject, Method, "CHARGING");
                }
            } else {
                if (nowLevel != prevLevel) {
                    nowLevel = BatteryUtil.batteryLevelClamp(nowLevel, 0, 100);
                    prevLevel = nowLevel;
                    UnityPlayer.UnitySendMessage(GameObject, Method, String.valueOf(nowLevel));
                }
            }

        }
	}
	
	/**
	 * Null or empty names are ignored, so the default names stay.
	 */
	public void setGameObject(String obj){
        if (obj != null && !obj.isEmpty()) {
		    this.GameObject = obj;
        }
	}
	
	public void setMethod(String method){
        if(method != null && !method.isEmpty()){
		    this.Method = method;
        }
	}
}
