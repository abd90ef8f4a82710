package com.weltavia.baseui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.weltavia.baseui.imp.HHPageBaseOper;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.manger.HHUiTopManager;
import com.weltavia.baseui.utils.HHConfigUtils;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHViewHelper;

import java.util.ArrayList;
import java.util.Locale;

import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

/**
 * Root of every page: a top bar (getBaseTopLayout) above a container (getBaseContainerLayout)
 * that holds the base view, and a handler that hands messages to processHandlerMsg on the UI
 * thread. Unless isBack(false) was called before onCreate, dragging from the left half of the
 * screen to the right closes the page.
 */
public abstract class HHActivity extends AppCompatActivity implements HHPageBaseOper {
    private static final ArrayList<Activity> ALIVE_ACTIVITIES = new ArrayList<Activity>();
    private static final String CONFIG_NAME = "hh_config";
    private boolean isBack = true;
    private LinearLayout mBaseTopLayout;
    private FrameLayout mBaseContainerLayout;
    private View mBaseView;
    private HHUiTopManager mTopManager;
    private SwipeBackActivityHelper mSwipeBackHelper;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processHandlerMsg(msg);
        }
    };

    /**
     * The activities created and not yet destroyed, oldest first (the app's ActivityUtils hands
     * this list out).
     */
    public static ArrayList<Activity> getAliveActivities() {
        return ALIVE_ACTIVITIES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String language = getSharedPreferences(CONFIG_NAME, MODE_PRIVATE).getString("language", null);
        if (!TextUtils.isEmpty(language)) {
            applyLanguage(language);
        }
        super.onCreate(savedInstanceState);
        ALIVE_ACTIVITIES.add(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mBaseTopLayout = new LinearLayout(this);
        mBaseTopLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(mBaseTopLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mBaseContainerLayout = new FrameLayout(this);
        root.addView(mBaseContainerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (isBack) {
            // the window turns transparent for the drag, so the page keeps the window background
            Drawable background = getWindow().getDecorView().getBackground();
            mSwipeBackHelper = new SwipeBackActivityHelper(this);
            mSwipeBackHelper.onActivityCreate();
            mSwipeBackHelper.getSwipeBackLayout().setEdgeSize(HHScreenUtils.getScreenWidth(this) / 2);
            root.setBackgroundDrawable(background);
        }
        setContentView(root);
        mTopManager = new HHUiTopManager(this);
        initTopLayout();
    }

    /**
     * Fills the top bar; the default bar has a back button and the page title.
     */
    protected void initTopLayout() {
        mTopManager.showTopView(HHUiTopManager.TopMode.DEFAULT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mSwipeBackHelper != null) {
            mSwipeBackHelper.onPostCreate();
        }
    }

    @Override
    protected void onDestroy() {
        ALIVE_ACTIVITIES.remove(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Whether the page may be closed by dragging it to the right; only takes effect before
     * onCreate.
     */
    protected void isBack(boolean isBack) {
        this.isBack = isBack;
    }

    public HHUiTopManager getTopManager() {
        return mTopManager;
    }

    public LinearLayout getBaseTopLayout() {
        return mBaseTopLayout;
    }

    @Override
    public FrameLayout getBaseContainerLayout() {
        return mBaseContainerLayout;
    }

    @Override
    public View getBaseView() {
        return mBaseView;
    }

    /**
     * Puts the view under any load-state view of the container; null leaves the container empty.
     */
    @Override
    public void setBaseView(View baseView) {
        if (mBaseView != null) {
            mBaseContainerLayout.removeView(mBaseView);
        }
        mBaseView = baseView;
        if (baseView != null) {
            mBaseContainerLayout.addView(baseView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void addViewToContainer(View view) {
        mBaseContainerLayout.addView(view);
    }

    @Override
    public Context getPageContext() {
        return this;
    }

    public <T> T getViewByID(View parent, int id) {
        return HHViewHelper.getViewByID(parent, id);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Message getNewHandlerMessage() {
        return mHandler.obtainMessage();
    }

    public void sendHandlerMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public void sendHandlerMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void setPageTitle(int resId) {
        setPageTitle(getString(resId));
    }

    public void setPageTitle(String title) {
        if (mTopManager.getAvalibleManager() instanceof HHDefaultTopViewManager) {
            ((HHDefaultTopViewManager) mTopManager.getAvalibleManager()).getTitleTextView().setText(title);
        }
    }

    /**
     * Switches the app language ("zh" or "en") and keeps it for pages created later.
     */
    public void switchLanguage(String language) {
        HHConfigUtils.setConfigInfo(this, CONFIG_NAME, "language", language);
        applyLanguage(language);
    }

    private void applyLanguage(String language) {
        Locale locale = "en".equals(language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        Locale.setDefault(locale);
        for (Resources res : new Resources[]{getResources(), getApplicationContext().getResources()}) {
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
