/*
 * Lazily created singleton that reads HHActivity's alive list and finishes the newest pages.
 */
package com.weltavia.linker.utils;

import android.app.Activity;

import com.weltavia.baseui.activity.HHActivity;

import java.util.ArrayList;

/**
 * 存活的页面（由 HHActivity 在创建时加入、销毁时移除），旧的在前
 */
public class ActivityUtils {
    private static ActivityUtils instance;

    /**
     * synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized ActivityUtils getInstance() {
        if (instance == null) {
            instance = new ActivityUtils();
        }
        return instance;
    }

    public ArrayList<Activity> getAliveActivity() {
        return HHActivity.getAliveActivities();
    }

    /**
     * 关闭最近打开的 count 个页面（含当前页）
     */
    public void closeActivity(int count) {
        ArrayList<Activity> activities = getAliveActivity();
        // Walks from the end (newest) backwards. Example: count 2 with 5 alive finishes indices 4
        // and 3. A count larger than the list finishes all; zero or negative finishes none.
        for (int i = activities.size() - 1; i >= 0 && count > 0; i--, count--) {
            activities.get(i).finish();
        }
    }
}
