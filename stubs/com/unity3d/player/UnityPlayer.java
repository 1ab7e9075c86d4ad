/*
 * Stand-in for the Unity engine's UnityPlayer: the engine is not here, so a message for a Unity
 * object is written as one log line with tag "Unity", as object.method(message).
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
