// Stand-in for Unity's UnityPlayer: Unity is an engine and is not rebuilt here. It holds the two
// members that UnityToAndroid reaches by reflection, and logs each message under the tag
// "UnitySendMessage" instead of delivering it to a scene.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * No check is made that the object or method exists; Unity itself reports a GameObject it
     * cannot find.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnitySendMessage", gameObject + "." + methodName + ": " + message);
    }
}
