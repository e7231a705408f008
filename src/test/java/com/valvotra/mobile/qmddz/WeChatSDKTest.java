/*
 * Tests WeChatSDK against FakeWeChat. Each test clears the SDK's statics and starts the Unity
 * activity again. Login and pay requests are read back from the intent the SDK started, and the
 * answers pass through WXEntryActivity and are checked as Unity messages and toasts. Shares are
 * checked for scene, fields and thumbnail. The last test covers the preconditions: a non-empty id
 * for Init, an installed WeChat, and keeping the first id that was accepted.
 */
package com.valvotra.mobile.qmddz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.mobile.common.UnityHost;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeWeChat.class)
public class WeChatSDKTest {

    @Before
    public void setUp() {
        // Robolectric keeps statics between tests; without this reset an earlier Init would hide
        // the not-initialized paths and change APP_ID.
        ReflectionHelpers.setStaticField(WeChatSDK.class, "wxAPI", null);
        WeChatSDK.APP_ID = null;
        // Starting the activity gives UnityToAndroid an activity for toasts and for messages to
        // Unity.
        UnityHost.start(new Intent());
    }

    private static void initWithWeChat() {
        FakeWeChat.install();
        WeChatSDK.Init("wx0123");
    }

    private static void answerLogin(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        FakeWeChat.answer(resp);
    }

    @Test
    public void loginSendsAuthRequestAndHandsUnityTheCode() {
        initWithWeChat();
        WeChatSDK.LoginReq("Login", "OnLogin", "st1");
        SendAuth.Req req = new SendAuth.Req(FakeWeChat.request());
        // A login asks for the scope snsapi_userinfo and passes the caller's state through
        // unchanged.
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("st1", req.state);
        answerLogin(BaseResp.ErrCode.ERR_OK, "c0de");
        assertEquals(List.of("Login.OnLogin: c0de"), UnityHost.messages());
    }

    @Test
    public void refusedLoginHandsUnityAnEmptyCodeWithAToast() {
        initWithWeChat();
        WeChatSDK.LoginReq("Login", "OnLogin", "st1");
        // The login intent is popped here only so that answer() takes the response intent rather
        // than this request.
        FakeWeChat.request();
        answerLogin(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        // A null code reaches Unity as empty text after "OnLogin: ".
        assertEquals(List.of("Login.OnLogin: "), UnityHost.messages());
    }

    @Test
    public void payCarriesTheOrderAndHandsUnityTheErrCode() {
        initWithWeChat();
        WeChatSDK.PayReq("Shop", "OnPay", "p1", "prepay1", "nonce1", "1700000000", "sig1");
        PayReq req = new PayReq();
        req.fromBundle(FakeWeChat.request());
        // appId comes from Init and packageValue is always "Sign=WXPay"; the other fields are
        // passed through in the order given.
        assertEquals(List.of("wx0123", "p1", "prepay1", "Sign=WXPay", "nonce1", "1700000000", "sig1"),
                List.of(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK; // paid: only a test answers so
        FakeWeChat.answer(resp);
        // showedToast matches any toast shown so far, so this checks the progress toast, while the
        // next line checks the latest one.
        assertTrue(ShadowToast.showedToast("微信支付..."));
        assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        FakeWeChat.answer(resp);
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        // Unity gets the raw errCode: ERR_OK is 0 and ERR_USER_CANCEL is -2.
        assertEquals(List.of("Shop.OnPay: 0", "Shop.OnPay: -2"), UnityHost.messages());
    }

    @Test
    public void answerBeforeInitStillClosesTheEntryActivity() {
        FakeWeChat.install();
        // Init has not run, so wxAPI is null, yet the entry activity still finishes.
        assertTrue(FakeWeChat.answer(new PayResp()).isFinishing());
    }

    private static SendMessageToWX.Req sentShare() {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(FakeWeChat.request());
        return req;
    }

    private static void assertAppIcon(byte[] thumb) {
        Drawable icon = RuntimeEnvironment.getApplication().getApplicationInfo()
                .loadIcon(RuntimeEnvironment.getApplication().getPackageManager());
        // Bytes 1 to 3 of any PNG file spell "PNG", after the signature's first byte.
        assertEquals("PNG", new String(thumb, 1, 3));
        Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // The thumbnail keeps the icon's intrinsic size, which shows the icon was not scaled.
        assertEquals(icon.getIntrinsicWidth(), decoded.getWidth());
        assertEquals(icon.getIntrinsicHeight(), decoded.getHeight());
        // The limit is 128 * 1024 = 131072 bytes.
        assertTrue(thumb.length < 128 * 1024);
    }

    @Test
    public void sharesReachWeChatWithSceneFieldsAndThumbnail() {
        initWithWeChat();
        WeChatSDK.ShareWebpageReq(1, "https://example.com/room/8", "Room 8", "Join us");
        SendMessageToWX.Req web = sentShare();
        // The scene value is passed through unchanged: 1 here, then 0 and 2 below.
        assertEquals(1, web.scene);
        assertEquals("https://example.com/room/8", ((WXWebpageObject) web.message.mediaObject).webpageUrl);
        assertEquals("Room 8", web.message.title);
        assertEquals("Join us", web.message.description);
        assertAppIcon(web.message.thumbData);

        WeChatSDK.ShareTextReq(0, "hello");
        SendMessageToWX.Req text = sentShare();
        assertEquals(0, text.scene);
        assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);
        // A text share also uses the text as its description.
        assertEquals("hello", text.message.description);

        byte[] image = {1, 2, 3, 4};
        WeChatSDK.ShareImageReq(2, image);
        SendMessageToWX.Req img = sentShare();
        assertEquals(2, img.scene);
        assertArrayEquals(image, ((WXImageObject) img.message.mediaObject).imageData);
        // An image share still gets the app icon as its thumbnail, not the image itself.
        assertAppIcon(img.message.thumbData);

        byte[] thumb = {5, 6, 7};
        WeChatSDK.ShareMinniProgramReq(0, "https://example.com/old", "gh_room", "pages/room", "Room", "Play", thumb);
        SendMessageToWX.Req mini = sentShare();
        WXMiniProgramObject program = (WXMiniProgramObject) mini.message.mediaObject;
        // The SDK itself sends WeChat the user name with "@app" and the path with ".html".
        assertEquals(List.of("https://example.com/old", "gh_room@app", "pages/room.html", "Room", "Play"),
                List.of(program.webpageUrl, program.userName, program.path, mini.message.title, mini.message.description));
        assertEquals(0, program.miniprogramType);
        // A mini-program share sends the caller's thumbnail as given instead of the icon.
        assertArrayEquals(thumb, mini.message.thumbData);
    }

    @Test
    public void requestsNeedAnAcceptedInitAndWeChat() {
        WeChatSDK.LoginReq("Login", "OnLogin", "st1");
        WeChatSDK.Init("");
        WeChatSDK.ShareTextReq(0, "hello");
        // Three calls produce two toasts, and the last one reads not-initialized, so Init("") left
        // the SDK uninitialized.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("微信SDK未初始化", ShadowToast.getTextOfLatestToast());

        // Init with a real id succeeds even though WeChat is not installed yet; the pay that
        // follows only toasts that WeChat is missing and starts nothing.
        WeChatSDK.Init("wx0123");
        WeChatSDK.PayReq("Shop", "OnPay", "p1", "prepay1", "nonce1", "1700000000", "sig1");
        assertEquals("未检测到微信，请先安装该软件", ShadowToast.getTextOfLatestToast());
        assertNull(FakeWeChat.request());

        FakeWeChat.install();
        WeChatSDK.Init("wx9999");
        // The second Init is ignored, so the first id that was accepted stays.
        assertEquals("wx0123", WeChatSDK.APP_ID);
        // NotInstalled gives false once the package exists.
        assertFalse(WeChatSDK.NotInstalled(true));
    }
}
