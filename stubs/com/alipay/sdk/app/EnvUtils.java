// Stand-in for the Alipay SDK's EnvUtils: Alipay is a billing service reached only through its
// servers. It only holds the environment that PayTask names in its answer.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum envEnum) {
        env = envEnum;
    }
}
