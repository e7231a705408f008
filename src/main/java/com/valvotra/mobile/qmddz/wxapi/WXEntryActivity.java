/*
 * Receives WeChat's answers to the login and pay requests that WeChatSDK starts, passes them to
 * Unity and then closes. An answer arrives either as a new launch through onCreate or as a new
 * intent to an existing instance through onNewIntent. Both hand it to InitAPI, which passes it to
 * the SDK so that onResp is called. The Unity target is the pair of static names that WeChatSDK
 * sets before each request.
 */
package com.valvotra.mobile.qmddz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mobile.common.UnityToAndroid;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valvotra.mobile.qmddz.WeChatSDK;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Each instance of the activity creates its own API object.
     */
    private IWXAPI wxAPI;
    public static String GameObjectName = "GameObjectName";
    public static String CallBackFuncName = "WXCallBack";

    public void InitAPI(Intent intent)
    {
        if(wxAPI != null)
            return;
        // APP_ID is set only by WeChatSDK.Init. Without it, as after the process restarted, the
        // answer can't be read and the activity closes.
        if(WeChatSDK.APP_ID == null) {
            finish();
            return;
        }
        wxAPI = WXAPIFactory.createWXAPI(this, WeChatSDK.APP_ID);
        wxAPI.handleIntent(intent, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitAPI(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent.
        setIntent(intent);
        InitAPI(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) { }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay and auth answers reach Unity. Share answers and any other type just close the
        // activity.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX: {
                UnityToAndroid.showToast("微信支付...");
                Log.d("Unity3D" , "onPayFinish, errCode = " + baseResp.errCode);
                String result = "";
                if(baseResp.errCode == BaseResp.ErrCode.ERR_OK)
                    result = "微信支付成功";
                else if(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
                    result = "用户取消支付";
                else
                    result = "支付失败，其他异常情形";
                UnityToAndroid.showToast(result);
                // Unity receives the numeric errCode as text, for example "0" for ERR_OK, and not
                // the toast message.
                UnityToAndroid.callUnity(GameObjectName, CallBackFuncName, String.valueOf(baseResp.errCode));
            }
            break;
            case ConstantsAPI.COMMAND_SENDAUTH: {
                String code = "";
                try {
                    // On success Unity receives the auth code. On any failure, or if the cast
                    // throws, it receives an empty string.
                    if (baseResp.errCode == BaseResp.ErrCode.ERR_OK)
                        code = ((SendAuth.Resp)baseResp).code;
                    else {
                        String text;
                        if(baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED)
                            text = "用户拒绝授权";
                        else if(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
                            text = "用户取消授权";
                        else
                            text = "授权异常";
                        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d("Unity3D" , "login_exception = " + e);
                }

                UnityToAndroid.callUnity(GameObjectName, CallBackFuncName, code);

            }
            break;
            default:
                break;
        }
        // The activity sets no content view of its own and closes after every answer, whatever its
        // type.
        finish();
    }
}
