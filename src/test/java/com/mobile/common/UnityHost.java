/*
 * Test helper that restarts the Unity activity for each case and reads back what Unity received.
 * The messages are not captured directly: they are recovered from Robolectric's log under the tag
 * that the UnityPlayer stub writes to. awaitMessages polls that same log for answers that arrive
 * from other threads.
 */
package com.mobile.common;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Unity's side in tests: starts the Unity activity afresh and reads what the Unity stand-in
 * received, each message as "object.method: text".
 */
public class UnityHost {

    /** Robolectric keeps statics from test to test, so the activity UnityToAndroid cached is dropped first. */
    public static ActivityController<OverrideUnityActivity> start(Intent intent) {
        ReflectionHelpers.setStaticField(UnityToAndroid.class, "_unityActivity", null);
        // setup() takes the activity through create, start and resume, so a link in the intent is
        // handled before this method returns.
        return Robolectric.buildActivity(OverrideUnityActivity.class, intent).setup();
    }

    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        // The list is rebuilt from the log on every call, so it holds every message logged so far,
        // in the order they were sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage"))
            messages.add(item.msg);
        return messages;
    }

    /** Waits up to five seconds for a message sent from another thread. */
    public static List<String> awaitMessages(int count) throws InterruptedException {
        // There are at most 100 polls of 50 ms each, which is 5 s. The loop returns early once
        // count messages exist; on timeout it returns the shorter list without failing and leaves
        // the assertion to the caller.
        for (int i = 0; i < 100 && messages().size() < count; i++)
            Thread.sleep(50);
        return messages();
    }
}
