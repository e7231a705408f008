package com.mobile.common;

import android.app.Activity;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityToAndroid {

    /**
     * Cached after the first non-null lookup and looked up again once that activity is finishing or
     * destroyed, as when Unity's activity is recreated.
     */
    private static Activity _unityActivity;

    /**
     * Returns null if the UnityPlayer class or its field can't be reached. While null, finishing or
     * destroyed, the lookup is tried again on each call.
     */
    public static Activity getActivity() {
        if (_unityActivity == null || _unityActivity.isFinishing() || _unityActivity.isDestroyed()) {
            try {
                Class<?> _unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                _unityActivity = (Activity) _unityPlayer.getDeclaredField("currentActivity").get(_unityPlayer);
            } catch (ClassNotFoundException
                    | IllegalAccessException
                    | NoSuchFieldException e) {

            }
        }
        return _unityActivity;
    }

    /**
     * Returns false only when reflection fails. True does not show that the target object or
     * method exists in Unity.
     */
    public static boolean callUnity(String goName , String callMethod , String info)
    {
        boolean _call = true;
        try {
            Class<?> _unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Method _unitySendMessage = _unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
            _unitySendMessage.invoke(_unityPlayer, goName, callMethod, info);
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
            _call = false;
        }
        return _call;
    }

    public static void showToast(String str)
    {
        Toast.makeText(getActivity() , str , Toast.LENGTH_SHORT).show();
    }
}
