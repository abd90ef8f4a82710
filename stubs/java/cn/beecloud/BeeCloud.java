// Stand-in for BeeCloud's cn.beecloud.BeeCloud (payment is not rebuilt).
package cn.beecloud;

public class BeeCloud {
    public static void setAppIdAndSecret(String appId, String appSecret) {
    }
}
