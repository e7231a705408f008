// Stand-in for the Alipay SDK's PayTask: no Alipay server can be reached, so every order stays
// unpaid. The answer keeps Alipay's result format and names the environment the order was for.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /**
     * The activity is ignored; the real PayTask uses it to open Alipay's payment screen.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Both arguments are ignored and the call returns at once; the real pay blocks until Alipay
     * answers, so it must not run on the main thread.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String where = EnvUtils.env == EnvUtils.EnvEnum.SANDBOX ? "sandbox" : "online";
        return "resultStatus={6001};memo={unpaid: no Alipay server (" + where + ")};result={}";
    }
}
