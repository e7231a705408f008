/*
 * Checks that AliSDK.PayReq hands Alipay's answer to the named Unity object and method, and that
 * SetSandBox switches later payments to the sandbox; the PayTask stub never pays, so every answer
 * carries status 6001 and names its environment.
 */
package com.mobile.ali;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.EnvUtils;
import com.mobile.common.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AliSDKTest {

    @Test
    public void payAnswersTheCallerAndSandBoxMovesLaterPayments() throws Exception {
        // Both statics are reset because Robolectric keeps statics from an earlier test.
        AliSDK.isSandBox = false;
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        AliSDK.PayReq("Shop", "OnAliPay", "out_trade_no=1");
        // The answer comes from another thread, so the test waits for it rather than reading the
        // log at once.
        assertEquals(List.of("Shop.OnAliPay: resultStatus={6001};memo={unpaid: no Alipay server (online)};result={}"),
                UnityHost.awaitMessages(1));

        AliSDK.SetSandBox();
        AliSDK.PayReq("Shop", "OnAliPay", "out_trade_no=2");
        // The log still holds the first payment's answer, so the second one is at index 1.
        assertEquals("Shop.OnAliPay: resultStatus={6001};memo={unpaid: no Alipay server (sandbox)};result={}",
                UnityHost.awaitMessages(2).get(1));
    }
}
