/*
 * Wraps the WeChat open SDK for Unity. Init creates one static IWXAPI, which the login, payment
 * and share requests then use. Each request first checks through NotInstalled that Init succeeded
 * and WeChat is installed; if not, it shows a toast and returns. Login and pay store the Unity
 * callback target in WXEntryActivity's static fields, because WeChat's answer arrives in that
 * activity and not here; share calls register no callback. WXEntryActivity also reads APP_ID to
 * build its own API object.
 */
package com.valvotra.mobile.qmddz;

import android.util.Log;

import com.mobile.common.CommonTools;
import com.mobile.common.UnityToAndroid;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valvotra.mobile.qmddz.wxapi.WXEntryActivity;

public class WeChatSDK {

    /**
     * Set here only by a successful Init, and null until then.
     */
    public static String APP_ID;
    private static IWXAPI wxAPI;

    /**
     * 初始化微信SDK
     * @param appId 微信开放平台分配的appid
     */
    public static void Init(String appId)
    {
        // Only the first successful Init takes effect, and later calls are ignored even with a
        // different appId. A call with an empty appId leaves wxAPI null, so Init can be tried
        // again.
        if(wxAPI != null)
            return;
        if(appId == null || appId.isEmpty())
        {
            Log.i("Unity3D" , "init wechat tool failed ! app_id is empty!");
            return;
        }
        APP_ID = appId;
        wxAPI = WXAPIFactory.createWXAPI(UnityToAndroid.getActivity() , APP_ID);
        boolean init = wxAPI.registerApp(APP_ID);
        Log.i("Unity3D" , "init wechat tool " + init);
    }

    /**
     * Returns true when requests can't be sent, either because Init hasn't succeeded or because
     * WeChat isn't installed. notifyTip controls only whether a toast explains why.
     */
    public static boolean NotInstalled(boolean notifyTip) {
        if(wxAPI == null) {
            if(notifyTip)
                UnityToAndroid.showToast("微信SDK未初始化");
            return true;
        }
        if (!wxAPI.isWXAppInstalled()) {
            if(notifyTip)
                UnityToAndroid.showToast("未检测到微信，请先安装该软件");
            return true;
        }
        return false;
    }

    /**
     * 登陆
     * @param gameObjectName 回调对象
     * @param callback 回调function
     * @param state 透传参数
     */
    public static void LoginReq(String gameObjectName, String callback, String state) {
        if (NotInstalled(true))
            return;
        // Login and pay share these static targets. A second request made before the first answer
        // arrives overwrites them, so the earlier answer goes to the later callback.
        WXEntryActivity.GameObjectName = gameObjectName;
        WXEntryActivity.CallBackFuncName = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;     // 透传参数，用来标识请求
        wxAPI.sendReq(req);
    }

    /**
     * 支付
     * @param gameObjectName 回调对象
     * @param callback 回调function
     * @param partnerId 商户号
     * @param prepayId 预支付交易会话ID
     * @param nonceStr 随机字符串
     * @param timeStamp 时间戳
     * @param sign 签名
     */
    public static void PayReq(String gameObjectName , String callback , String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        if (NotInstalled(true))
            return;
        WXEntryActivity.GameObjectName = gameObjectName;
        WXEntryActivity.CallBackFuncName = callback;
        PayReq payReq = new PayReq();
        payReq.appId       = APP_ID;
        payReq.partnerId   = partnerId;
        payReq.prepayId    = prepayId;
        // This value is fixed. Apart from appId, every other field is passed through from the
        // caller unchanged.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr    = nonceStr;
        payReq.timeStamp   = timeStamp;
        payReq.sign        = sign;
        wxAPI.sendReq(payReq);
    }

    /**
     * 分享网页
     * @param sharePos 分享到 参考WXScene 0聊天 1朋友圈 2收藏
     * @param url 要分享的网址
     * @param title 标题
     * @param desc 文本描述
     */
    public static void ShareWebpageReq(int sharePos , String url, String title, String desc) {
        if (NotInstalled(true))
            return;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The launcher icon serves as the link's thumbnail.
        msg.thumbData = GetAppIconBytes();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = BuildTransaction("webpage");
        req.message = msg;
        // sharePos is copied into scene without any range check.
        req.scene = sharePos;
        wxAPI.sendReq(req);
    }

    /**
     * 分享文本文字
     * @param sharePos 分享到 参考WXScene 0聊天 1朋友圈 2收藏
     * @param text 分享文字内容
     */
    public static void ShareTextReq(int sharePos , String text) {
        if (NotInstalled(true))
            return;
        // 初始化一个WXTextObject对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        // For a text share the same text is also used as the description.
        msg.mediaObject = textObj;
        msg.description = text;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = BuildTransaction("text");
        req.message = msg;
        req.scene = sharePos;
        wxAPI.sendReq(req);
    }

    /**
     * The image bytes are sent as given, and the thumbnail is the app icon rather than a copy of
     * the image.
     */
    public static void ShareImageReq(int sharePos , byte[] bytes) {
        if (NotInstalled(true))
            return;
        // 初始化一个WXImageObject对象，填写分享的图片内容
        WXImageObject imgObj = new WXImageObject(bytes);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = GetAppIconBytes();
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = BuildTransaction("img");
        req.message = msg;
        req.scene = sharePos;
        wxAPI.sendReq(req);
    }

    /**
     * 分享小程序
     * @param sharePos 分享到 参考WXScene 0聊天 1朋友圈 2收藏
     * @param webpageUrl 小程序版本号过低时点击后跳转网址
     * @param userName 小程序用户名
     * @param path 小程序路径
     * @param title 标题
     * @param desc 文本描述
     * @param bytes 小程序缩略图
     */
    public static void ShareMinniProgramReq(int sharePos , String webpageUrl , String userName , String path , String title, String desc, byte[] bytes) {
        if (NotInstalled(true))
            return;
        // 填写分享内容 所要分享的小程序版本（0-正式版，1-测试版，2-体验版），此处为正式版
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl;
        // The release type is always used; callers can't choose a test or preview version.
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = userName;
        miniProgramObj.path = path;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;
        msg.description = desc;
        // Unlike the other share calls, this one takes its thumbnail from the caller instead of
        // the app icon.
        msg.thumbData = bytes;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = BuildTransaction("miniProgram");
        req.message = msg;
        req.scene = sharePos;
        wxAPI.sendReq(req);
    }

    /**
     * Appends the current time in milliseconds to the type; for example, "img" at 1234 ms gives
     * "img1234". Every caller passes a non-null type. Two requests of the same type in the same
     * millisecond get the same tag.
     */
    private static String BuildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Turns the app icon into bytes, going from Drawable to Bitmap to bytes with CommonTools
     * helpers.
     */
    private static byte[] GetAppIconBytes()
    {
        return CommonTools.BitmapToByte(CommonTools.DrawableToBitmap(CommonTools.GetAppIcon()));
    }
}
