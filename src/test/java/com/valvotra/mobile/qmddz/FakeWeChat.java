/*
 * Plays WeChat for the SDK through the application's queue of started activities. install must run
 * before WeChatSDK.Init so that the SDK finds the package. request pops the intent for whatever
 * the SDK last started. answer posts a response back and builds the WXEntryActivity that receives
 * it. Because both methods take the next intent from one queue, callers must pop the request
 * before answering, or answer would build the entry activity from the request's intent.
 */
package com.valvotra.mobile.qmddz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.valvotra.mobile.qmddz.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for the WeChat app, which no machine here has: it installs a package
 * com.tencent.mm, accepts its signature (a shadow of the SDK's check), reads what the SDK sent it
 * and answers as WeChat does, at the app's .wxapi.WXEntryActivity.
 */
@Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
public class FakeWeChat {

    @Implementation
    protected static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
        return true;
    }

    static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayStandIn");
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The extras of the next request that the SDK sent WeChat, or null when it sent none. */
    static Bundle request() {
        // getNextStartedActivity removes the intent it returns, so each call reads a new request,
        // and a call with nothing new queued gives null.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getExtras();
    }

    static WXEntryActivity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token is added beside the response fields that toBundle wrote, so the bundle is
        // marked as a message from WeChat.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.valvotra.mobile.qmddz";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        MMessageActV2.send(app(), args);
        // send starts an activity in the app, and its intent is popped here. setup() runs
        // WXEntryActivity's creation, so the response is handled before the activity is returned,
        // and callers can check it, for example with isFinishing.
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
