// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (its name only).
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
