/*
 * One scripted session that runs a deep link, a toast, a sandbox Alipay payment, and a WeChat
 * login, payment and share, printing after each step what Unity received. The counters
 * messagesShown and toastsShown persist across calls to show(), so each call prints only entries
 * added since the last one. FakeWeChat.install comes before WeChatSDK.Init, and each WeChat
 * request is popped with FakeWeChat.request before FakeWeChat.answer, because both take from the
 * same queue of started activities.
 */
package com.valvotra.mobile.qmddz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mobile.ali.AliSDK;
import com.mobile.common.UnityHost;
import com.mobile.common.UnityToAndroid;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The start: does Unity's part under Robolectric, the Android host, with WeChat played by
 * FakeWeChat, and prints each message that Unity receives and each toast.
 * Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeWeChat.class)
public class UnityHostExample {

    /**
     * Index of the first Unity message not yet printed; toastsShown plays the same role for
     * toasts.
     */
    private int messagesShown;
    private int toastsShown;

    @Test
    public void run() throws Exception {
        // The link's query reaches Unity as the first message, which show() prints straight away.
        UnityHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("qmddz://open?room=8&user=ann")));
        show();
        UnityToAndroid.showToast("Welcome to room 8");
        show();

        AliSDK.SetSandBox();
        AliSDK.PayReq("Shop", "OnAliPay", "out_trade_no=1001&total_amount=6.00");
        // The Alipay answer arrives from another thread, so the run waits for one message more
        // than it has printed before calling show().
        UnityHost.awaitMessages(messagesShown + 1);
        show();

        FakeWeChat.install();
        WeChatSDK.Init("wx0123456789abcdef");
        WeChatSDK.LoginReq("Login", "OnWeChatLogin", "login-1");
        // Rebuilding SendAuth.Req from the popped extras recovers the state that was passed to
        // LoginReq, here "login-1".
        System.out.println("WeChat got a login request, state " + new SendAuth.Req(FakeWeChat.request()).state);
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "code-from-wechat";
        // The entry activity passes the code to Login.OnWeChatLogin, and show() then prints that
        // message.
        FakeWeChat.answer(login);
        show();

        WeChatSDK.PayReq("Shop", "OnWeChatPay", "1900000109", "prepay-1001", "nonce-1", "1700000000", "sign-1");
        PayReq order = new PayReq();
        order.fromBundle(FakeWeChat.request());
        System.out.println("WeChat got a payment request, prepay id " + order.prepayId);
        PayResp pay = new PayResp();
        // A cancel reaches Unity as the error code -2, together with a toast.
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        FakeWeChat.answer(pay);
        show();

        // Sharing sends nothing back to Unity, so only the request is read; its thumbnail is the
        // app icon encoded as PNG.
        WeChatSDK.ShareWebpageReq(0, "https://example.com/room/8", "Room 8", "Come and play");
        SendMessageToWX.Req share = new SendMessageToWX.Req();
        share.fromBundle(FakeWeChat.request());
        System.out.println("WeChat got a share: " + share.message.title + ", thumbnail " + share.message.thumbData.length + " bytes");
    }

    private void show() {
        List<String> messages = UnityHost.messages();
        for (; messagesShown < messages.size(); messagesShown++)
            System.out.println("Unity got " + messages.get(messagesShown));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++)
            System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
    }
}
