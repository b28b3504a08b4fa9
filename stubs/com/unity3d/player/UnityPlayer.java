/*
 * Plain stand-in for Unity's player class, with only the members this project calls. The Unity
 * engine brings the real class, so this one is compiled for the tests and left out of the jar.
 * UnitySendMessage logs what Unity would receive (tag "Unity").
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + ": " + message);
	}
}
