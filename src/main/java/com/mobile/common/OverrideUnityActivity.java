/*
 * Reads the query parameters of the URL that launched or resumed the Unity activity and hands them
 * to Unity as a JSON object. Both onCreate and onResume call UrlSchemeOpen. Clearing the intent's
 * data after a read keeps the same link from being delivered twice. Any exception goes to the same
 * Unity method as an error string instead of JSON.
 */
package com.mobile.common;

import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OverrideUnityActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UrlSchemeOpen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UrlSchemeOpen();
    }

    protected void UrlSchemeOpen() {
        try {
            // The intent is taken from UnityToAndroid.getActivity(), not from this. If that
            // returns null, the call throws and the catch branch reports the error.
            Uri uriData = UnityToAndroid.getActivity().getIntent().getData();
            // 已消费或唤起动作没有参数
            if (uriData == null) {
                return;
            }
            // 参数
            String uriDataQuery = uriData.getEncodedQuery();
            // A URI with no query returns here without clearing its data, so the same URI is
            // checked again on the next resume.
            if (uriDataQuery == null) {
                return;
            }
            // 成功获取参数，数据消费，不再重复读取
            UnityToAndroid.getActivity().getIntent().setData(null);
            Map<String, String> params = new HashMap<String, String>();
            // 格式化参数
            String[] arrayParams = uriDataQuery.split("&");
            for (String arrayParam : arrayParams) {
                // Only pairs with exactly one '=' are kept; keys and values are URL-decoded after the
                // split. For example, "a=1&b&c=x=y&d=" gives {"a":"1"}. A repeated key keeps its
                // last value.
                String[] arrayKeyValue = arrayParam.split("=");
                if (arrayKeyValue.length == 2) {
                    params.put(Uri.decode(arrayKeyValue[0]), Uri.decode(arrayKeyValue[1]));
                }
            }
            // 将数据转json传给Unity
            UnityToAndroid.callUnity("AotMainUse", "UrlSchemeOpen", new JSONObject(params).toString());
        } catch (Exception e) {
            UnityToAndroid.callUnity("AotMainUse", "UrlSchemeOpen", "Error:储存打开APP抛出异常：" + e);
        }
    }
}
