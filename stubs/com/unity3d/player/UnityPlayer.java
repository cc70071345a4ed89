/*
 * Stand-in for Unity's player (the engine is not rebuilt here). The game's activity is set in
 * currentActivity, and each message to the game goes to the Android log under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
