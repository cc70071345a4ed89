package com.talnenix.unitybridge.utils;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The plug-in's two links to Unity: the game's current activity, and messages to a game object's
 * method.
 */
public class UnityPluginUtils {

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void sendMessageToUnity(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
