/*
 * Starts an Alipay payment for Unity on a new thread and sends the raw result string to the Unity
 * object and method named by the caller. SetSandBox sets a static flag that PayReq checks before
 * each payment, so it must be called before PayReq to take effect.
 */
package com.mobile.ali;

import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.mobile.common.UnityToAndroid;

public class AliSDK
{
    /**
     * Once set by SetSandBox it stays true; nothing here clears it.
     */
    protected static boolean isSandBox;

    public static void SetSandBox()
    {
        isSandBox = true;
    }

    public static void PayReq(final String callBackObjectName , final String CallBackFuncName , final String orderInfo)
    {
        if(isSandBox)
        {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        Log.i("Unity" , " >>> enter alipay native");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask aliPay = new PayTask(UnityToAndroid.getActivity());
                // 调用支付接口 获取支付结果
                String result = aliPay.pay(orderInfo, true);
                Log.i("Unity", "onALIPayFinish, result = " + result);
                UnityToAndroid.callUnity(callBackObjectName, CallBackFuncName, result);
            }
        };
        // 在新线程中发起支付
        Thread payThread = new Thread(payRunnable);
        // PayReq returns at once. The result reaches Unity later, from the new thread, through
        // callUnity.
        payThread.start();
    }
}
