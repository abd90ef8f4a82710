/*
 * Gives the app one HHApplicationInfo that reports the subclass's main colour and, when the
 * application is created, passes the subclass's load-state views to HHLoadViewManager. Subclasses
 * supply both through the two abstract methods.
 */
package com.weltavia.baseui.activity;

import android.app.Application;

import com.weltavia.baseui.manger.HHLoadViewManager;
import com.weltavia.baseui.model.HHApplicationInfo;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.model.HHLoadViewInfo;

import java.util.Map;

/**
 * Application base: the app's main colour and its load-state views.
 */
public abstract class HHApplication extends Application {
    private HHApplicationInfo mApplicationInfo = new HHApplicationInfo() {
        @Override
        public int getMainColor() {
            return getAppAcentColor();
        }

        @Override
        public void setAppLoadViewInfo() {
            HHLoadViewManager.setAppLoadViewInfo(getLoadViewInfo());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the load-state views at start-up, since Application.onCreate runs before any
        // page can build its HHLoadViewManager.
        mApplicationInfo.setAppLoadViewInfo();
    }

    public HHApplicationInfo getHHApplicationInfo() {
        return mApplicationInfo;
    }

    protected abstract int getAppAcentColor();

    /**
     * The app's own load-state views; null keeps the built-in ones.
     */
    protected abstract Map<HHLoadState, HHLoadViewInfo> getLoadViewInfo();
}
