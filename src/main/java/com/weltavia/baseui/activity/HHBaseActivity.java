/*
 * Runs activity setup in a fixed order: initView's result becomes the base view, then initValues
 * and initListeners run, and finally the base view and this activity go to CommonUtils.setUpUI.
 */
package com.weltavia.baseui.activity;

import android.os.Bundle;
import android.view.View;

import com.weltavia.linker.utils.CommonUtils;

public abstract class HHBaseActivity extends HHActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        View view = initView();
        setBaseView( view);
        initValues();
        initListeners();

        CommonUtils.setUpUI(getBaseView(), this );
    }
}
