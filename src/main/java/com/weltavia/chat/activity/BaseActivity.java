/*
 * Keeps ActivityUtils' alive-page list in step with the lifecycle: each page is added after
 * super.onCreate and removed in onDestroy. On every resume, including the first, it cancels the
 * notification posted under DemoHelper.NOTIFY_ID.
 */
package com.weltavia.chat.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.weltavia.chat.model.DemoHelper;
import com.weltavia.linker.utils.ActivityUtils;

/**
 * 聊天页面的基类：登记为存活页面，回到前台时清掉新消息通知
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        ActivityUtils.getInstance().getAliveActivity().add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification with this id; any other notifications stay.
        manager.cancel(DemoHelper.NOTIFY_ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.getInstance().getAliveActivity().remove(this);
    }
}
