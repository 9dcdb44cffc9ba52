/*
 * Stand-in for Unity's UnityPlayer, which Unity's Android player provides and no registry serves.
 * Only the members the plug-ins use: the current activity and UnitySendMessage, which logs each
 * message under the tag "Unity" so that a run shows what the game's scripts would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
    }

    public static void UnitySendMessage(String gameObject, String methodName, String argument) {
        Log.i("Unity", gameObject + "." + methodName + "(" + argument + ")");
    }
}
