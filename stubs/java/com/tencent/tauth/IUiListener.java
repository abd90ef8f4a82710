// Stand-in for the Tencent QQ SDK's com.tencent.tauth.IUiListener.
package com.tencent.tauth;

public interface IUiListener {
}
