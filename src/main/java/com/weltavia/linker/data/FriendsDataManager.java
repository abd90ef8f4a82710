/*
 * Wraps the friend-related server calls in static methods. Each one builds a parameter map, makes
 * one GetDataUtils request and returns the result string unchanged. Shielding a user uses a single
 * resource: GET lists, POST adds, and DELETE with the user id in the path removes. Blacklisting a
 * friend uses a per-friend path, with PUT to add and DELETE to remove.
 */
package com.weltavia.linker.data;

import android.content.Context;

import com.weltavia.linker.utils.GetDataUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.HashMap;
import java.util.Map;

public class FriendsDataManager {

    /**
     * 获取屏蔽列表
     */
    public static String getShieldListg(Context context) {
        Map<String, String> map = new HashMap<String, String>();

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/user/shield", map, true);
        return result;
    }

    /**
     * 屏蔽用户（陌生人）
     */
    public static String addShield(Context context, String user_id, String nickname, String avatar) {
        Map<String, Object> map = new HashMap<String, Object>();
        // user_id is sent as a number through WjhTypeChangeUtils.getInt, with 0 as its second
        // argument.
        map.put("user_id", WjhTypeChangeUtils.getInt(user_id, 0));
        map.put("nickname", nickname);
        map.put("avatar", avatar);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/user/shield", map);
        return result;
    }

    /**
     * 取消屏蔽
     */
    public static String delShield(Context context, String user_id) {
        // The id is joined into the path as given; a null id becomes the path segment "null".
        String result = GetDataUtils.getDataByDelete(context, "http://api.example/v1/user/shield/" + user_id, new HashMap<String, String>());
        return result;
    }

    /**
     * 把好友加入黑名单
     */
    public static String addBlack(Context context, String fid) {
        // PUT with an empty map; the friend id in the path is all the request carries.
        Map<String, Object> map = new HashMap<String, Object>();

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/user/friend/" + fid + "/black", map);
        return result;
    }

    /**
     * 移出黑名单
     */
    public static String delBlack(Context context, String fid) {
        String result = GetDataUtils.getDataByDelete(context, "http://api.example/v1/user/friend/" + fid + "/black", new HashMap<String, String>());
        return result;
    }
}
