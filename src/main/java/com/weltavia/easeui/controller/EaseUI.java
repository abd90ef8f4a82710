/*
 * Process-wide singleton that holds the user-profile provider supplied by the app. The instance is
 * created lazily by the synchronized getInstance, and the provider stays null until
 * setUserProfileProvider is called.
 */
package com.weltavia.easeui.controller;

import com.weltavia.easeui.domain.EaseUser;

/**
 * 聊天界面的控制器：保存应用提供的用户资料来源
 */
public class EaseUI {
    private static EaseUI instance;
    private EaseUserProfileProvider userProvider;

    private EaseUI() {
    }

    public synchronized static EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    /**
     * 根据用户名返回昵称和头像
     */
    public interface EaseUserProfileProvider {
        /**
         * Expected to return the profile for an IM username.
         */
        EaseUser getUser(String username);
    }
}
