// Stand-in for the Unity engine: logs each message that the plug-in sends to the game.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	/**
	 * Only logs; Unity calls the method on that game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
