/*
 * Checks how a deep link that opens the Unity activity reaches Unity: one message to
 * AotMainUse.UrlSchemeOpen whose text is the link's query as a JSON object of string values. The
 * message is read back from the log that the UnityPlayer stub writes. openWith drives create,
 * pause and resume and demands exactly one message, so resuming must not send the query again.
 * Other cases cover malformed pairs, a replacement activity, a link with no query, a failure and a
 * toast.
 */
package com.mobile.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverrideUnityActivityTest {

    private static final String PREFIX = "AotMainUse.UrlSchemeOpen: ";

    /**
     * Whatever creation and the later resume send together, the result must be exactly one message
     * that begins with PREFIX and is followed by parseable JSON.
     */
    private static JSONObject openWith(String link) throws Exception {
        UnityHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).pause().resume();
        List<String> messages = UnityHost.messages();
        assertEquals(1, messages.size());
        assertEquals(PREFIX, messages.get(0).substring(0, PREFIX.length()));
        return new JSONObject(messages.get(0).substring(PREFIX.length()));
    }

    @Test
    public void linkQueryReachesUnityOnceAsJson() throws Exception {
        JSONObject query = openWith("qmddz://open?room=8&user=ann");
        assertEquals(2, query.length());
        assertEquals("8", query.getString("room"));
        assertEquals("ann", query.getString("user"));
    }

    @Test
    public void pairsThatAreNotKeyValueAreLeftOut() throws Exception {
        // "a=1" is kept, while "b" has no '=', "c=x=y" has two and "d=" has an empty value; all
        // three are dropped, leaving {"a":"1"}.
        JSONObject query = openWith("qmddz://open?a=1&b&c=x=y&d=");
        assertEquals("{\"a\":\"1\"}", query.toString());
    }

    @Test
    public void linkReachesUnityFromAnActivityThatReplacedADestroyedOne() {
        // The first activity is fully destroyed before the second is built with the link, so the
        // one message must come from the replacement; unlike UnityHost.start, this build does not
        // clear the cached activity.
        UnityHost.start(new Intent()).pause().stop().destroy();
        Robolectric.buildActivity(OverrideUnityActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qmddz://open?room=9"))).setup();
        assertEquals(List.of(PREFIX + "{\"room\":\"9\"}"), UnityHost.messages());
    }

    @Test
    public void linkWithoutQuerySendsNothing() {
        // A link with no query part gives no message, even after a resume.
        UnityHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("qmddz://open"))).pause().resume();
        assertEquals(List.of(), UnityHost.messages());
    }

    @Test
    public void failureReachesUnityAsErrorText() {
        OverrideUnityActivity activity = UnityHost.start(new Intent()).get();
        // With both the cached activity and UnityPlayer.currentActivity cleared, UrlSchemeOpen has
        // no activity to work with; the failure still reaches Unity as text beginning with
        // "Error:".
        ReflectionHelpers.setStaticField(UnityToAndroid.class, "_unityActivity", null);
        UnityPlayer.currentActivity = null;
        activity.UrlSchemeOpen();
        assertTrue(UnityHost.messages().get(0).startsWith(PREFIX + "Error:"));
    }

    @Test
    public void showToastShowsItsText() {
        UnityHost.start(new Intent());
        UnityToAndroid.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
