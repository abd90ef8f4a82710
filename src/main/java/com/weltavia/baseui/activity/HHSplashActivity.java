/*
 * Builds a splash page straight in onCreate, without load states. The image view becomes the base
 * view, and initValues schedules onSplashImageFinish on the page handler after the subclass's
 * delay in milliseconds.
 */
package com.weltavia.baseui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows getSplashImageID() over the whole page for getSplashLastTime() milliseconds, then calls
 * onSplashImageFinish().
 */
public abstract class HHSplashActivity extends HHActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(initView());
        initValues();
        initListeners();
    }

    @Override
    public View initView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(getSplashImageID());
        return imageView;
    }

    @Override
    public void initValues() {
        // The delayed runnable sits in the page handler, so HHActivity.onDestroy removes it and
        // leaving early never reaches onSplashImageFinish.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashImageFinish();
            }
        }, getSplashLastTime());
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void processHandlerMsg(Message msg) {
    }

    protected abstract void onSplashImageFinish();

    protected abstract int getSplashImageID();

    protected abstract int getSplashLastTime();
}
