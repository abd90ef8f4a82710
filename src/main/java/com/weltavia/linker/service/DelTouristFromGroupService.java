/*
 * Calls GroupDataManager.existGroup for the group and user ids from the intent on the
 * IntentService worker thread, reads the response code with JsonParse and logs it.
 */
package com.weltavia.linker.service;

import android.app.IntentService;
import android.content.Intent;

import com.weltavia.baseui.utils.HHLog;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;

/**
 * 游客离开群聊后把他移出该群（extras: group_id 群的环信 id，user_id），在后台线程里完成后自行停止
 */
public class DelTouristFromGroupService extends IntentService {

    public DelTouristFromGroupService() {
        super("DelTouristFromGroupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String groupId = intent.getStringExtra("group_id");
        String result = GroupDataManager.existGroup(this, groupId, intent.getStringExtra("user_id"));
        int code = JsonParse.getResponceCode(result);
        HHLog.i("DelTouristFromGroupService", "group_id==" + groupId + " code==" + code);
        // Only code 100 counts as success. The saved tourist_group_id is cleared only when it
        // names this same group, so a different group saved in the meantime is kept.
        if (code == 100 && groupId.equals(UserInfoUtils.getUserInfo(this, "tourist_group_id"))) {
            UserInfoUtils.saveUserInfo(this, "tourist_group_id", "");
        }
    }
}
