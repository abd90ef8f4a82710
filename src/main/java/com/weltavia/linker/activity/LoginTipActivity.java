/*
 * Shows a tip page that only sets its title to the tip string and switches the base page into its
 * OPERATION load state. It has no content view, values, listeners or message handling of its own.
 */
package com.weltavia.linker.activity;

import android.os.Message;
import android.view.View;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.linker.R;

public class LoginTipActivity extends HHBaseDataActivity {

    @Override
    public void onPageLoad() {

    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.tip);
        changeLoadState(HHLoadState.OPERATION);
        return true;
    }

    @Override
    public View initView() {
        return null;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void processHandlerMsg(Message msg) {

    }
}
