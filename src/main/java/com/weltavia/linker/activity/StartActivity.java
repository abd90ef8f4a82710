/*
 * Shows a full-screen splash image and then opens MainActivity, closing itself so that Back does
 * not return to it. While the splash is shown, initValues prepares local state: it creates the
 * image cache directory, stores default voice and vibrate settings on first run, and reports a
 * logged-in teacher as online. Each onStart also starts a thread that loads chat groups and
 * conversations when the chat helper reports a login. Network and chat work run on their own
 * threads, so the splash timing never waits for them.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.hyphenate.chat.EMClient;
import com.weltavia.baseui.activity.HHSplashActivity;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;

import java.io.File;

/**
 * @des 启动页
 */
public class StartActivity extends HHSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only takes effect before any content is set, so the window flags
        // are applied ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isBack(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, not just on creation, so each return to this page starts
        // another load thread.
        initData();
    }

    /**
     * 初始化相关数据
     */
    @Override
    public void initValues() {
        super.initValues();
        getBaseTopLayout().removeAllViews();
        // Only a logged-in user whose stored is_teacher value is exactly "1" is reported online;
        // students and logged-out users skip the request.
        if (UserInfoUtils.isLogin(getPageContext()) && "1".equals(UserInfoUtils.getUserInfo(getPageContext(), "is_teacher"))) {
            updateOnline();
        }
        File file = new File(ConstantParam.IMAGE_SAVE_CACHE);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Defaults are written only while voice_is_open is empty, so a user's stored "0" is never
        // overwritten; vibrate_is_open is set alongside it and is not checked separately.
        if (TextUtils.isEmpty(UserInfoUtils.getUserInfo(getPageContext(), "voice_is_open"))) {
            UserInfoUtils.saveUserInfo(getPageContext(), "voice_is_open", "1");
            UserInfoUtils.saveUserInfo(getPageContext(), "vibrate_is_open", "1");
        }
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the worker thread; with no chat login nothing is loaded.
                if (DemoHelper.getInstance().isLoggedIn()) {
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                }

            }
        }).start();
    }

    private void updateOnline() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
                String result = UserDataManager.updateOnline(getPageContext(), id, 1);
                HHLog.i("chh", "online result ==" + result);
                // 100 is the success code; any other result, including a failed request, leaves
                // is_online unchanged and is only logged.
                if (JsonParse.getResponceCode(result) == 100) {
                    UserInfoUtils.saveUserInfo(getPageContext(), "is_online", "1");
                } else {
                    HHLog.i("chh", "online update not confirmed, will try again on next launch");
                }
            }
        }).start();
    }

    @Override
    protected void onSplashImageFinish() {
        Intent intent = new Intent(getPageContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getSplashImageID() {
        return R.mipmap.start;
    }

    @Override
    protected int getSplashLastTime() {
        // Display length handed to the splash base class, in the units it expects.
        return 3000;
    }

}
