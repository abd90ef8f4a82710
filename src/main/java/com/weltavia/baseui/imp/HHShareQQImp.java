/*
 * Tencent IUiListener that also gives access to its hosting Activity.
 */
package com.weltavia.baseui.imp;

import android.app.Activity;

import com.tencent.tauth.IUiListener;

public interface HHShareQQImp extends IUiListener {
	Activity getActivity();
}
