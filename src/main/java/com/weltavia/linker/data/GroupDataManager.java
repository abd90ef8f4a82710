/*
 * Holds the group-related server calls as static methods. Each one fills a parameter map, makes
 * one GetDataUtils request and returns the response string as is. The profile editors each send
 * one field to the same profile path. Member additions post to the group user resource, and
 * addApplicantToGroup builds a one-member JSON array before delegating to addMemberToGroup. Admin,
 * membership, dissolving and owner changes put the group and user ids in the path. Avatar and
 * cover uploads use the getDataByPost overload that takes a second map holding the file under
 * upload_file.
 */
package com.weltavia.linker.data;

import android.content.Context;

import com.weltavia.linker.utils.GetDataUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 群相关接口，群ID均为环信群ID（em_id）
 */
public class GroupDataManager {

    /**
     * 获取我的群列表，lastTime 为上次同步的服务器时间，"0" 为全部
     */
    public static String getGroup(Context context, String lastTime) {
        Map<String, String> map = new HashMap<String, String>();
        // Passed through unchanged; a null lastTime is stored in the map as null, since HashMap
        // allows null values.
        map.put("last_pull", lastTime);

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/user/group", map, true);
        return result;
    }

    /**
     * 添加群成员，map: group_id, group_user(JSONArray)
     */
    public static String addMemberToGroup(Context context, Map<String, Object> map) {
        // Map values are posted as given; group_user is expected to be a JSONArray of member
        // objects shaped like the one addApplicantToGroup builds.
        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/group/user", map);
        return result;
    }

    /**
     * 同意入群申请：把申请人加为该群成员
     */
    public static String addApplicantToGroup(Context context, String group_id, int userId, String nickname, String avatar) {
        // Each member object carries an id, nickname and avatar, and is_tourist is fixed at 0 for
        // an applicant.
        Map<String, Object> member = new HashMap<String, Object>();
        member.put("group_user_id", userId);
        member.put("group_user_nickname", nickname);
        member.put("group_user_avatar", avatar);
        member.put("is_tourist", 0);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("group_id", group_id);
        // new JSONObject(member) builds an object from the map's entries, and wrapping it in a
        // JSONArray gives group_user a list holding exactly one member.
        map.put("group_user", new JSONArray().put(new JSONObject(member)));
        return addMemberToGroup(context, map);
    }

    /**
     * 以游客身份加入 Linker 群，参数同 addMemberToGroup
     */
    public static String addMemberToLinkerGroup(Context context, Map<String, Object> map) {
        // Same endpoint and method as addMemberToGroup; the two differ only in what the caller
        // puts in map.
        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/group/user", map);
        return result;
    }

    /**
     * Fetches a group's members with an empty parameter map; group_id goes into the path.
     */
    public static String getGroupMember(Context context, String group_id) {
        Map<String, String> map = new HashMap<String, String>();

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/group/" + group_id + "/user", map, true);
        return result;
    }

    /**
     * 群成员总数与前五个成员
     */
    public static String getFiveGroupMember(Context context, String group_id) {
        Map<String, String> map = new HashMap<String, String>();

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/group/" + group_id + "/user/preview", map, true);
        return result;
    }

    /**
     * 设为管理员
     */
    public static String setAsMember(Context context, String group_id, String user_id) {
        // PUTs to the admin path for user_id with an empty map; cancelGroupAdmin sends DELETE to
        // the same path.
        Map<String, Object> map = new HashMap<String, Object>();

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/group/" + group_id + "/admin/" + user_id, map);
        return result;
    }

    /**
     * 取消管理员
     */
    public static String cancelGroupAdmin(Context context, String group_id, String user_id) {
        String result = GetDataUtils.getDataByDelete(context, "http://api.example/v1/group/" + group_id + "/admin/" + user_id, new HashMap<String, String>());
        return result;
    }

    /**
     * 退出群或移出成员
     */
    public static String existGroup(Context context, String group_id, String user_id) {
        String result = GetDataUtils.getDataByDelete(context, "http://api.example/v1/group/" + group_id + "/user/" + user_id, new HashMap<String, String>());
        return result;
    }

    /**
     * 解散群
     */
    public static String dismissGroup(Context context, String group_id) {
        // DELETE on the group path itself, with no user id.
        String result = GetDataUtils.getDataByDelete(context, "http://api.example/v1/group/" + group_id, new HashMap<String, String>());
        return result;
    }

    /**
     * Sends only name to the shared profile path; editGroupData, editGroupNotice and
     * editGroupClazz use the same path with description, notice and category.
     */
    public static String editGroupName(Context context, String group_id, String name) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/group/" + group_id + "/profile", map);
        return result;
    }

    /**
     * Sends only description to the profile path.
     */
    public static String editGroupData(Context context, String group_id, String description) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("description", description);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/group/" + group_id + "/profile", map);
        return result;
    }

    /**
     * Sends only notice to the profile path.
     */
    public static String editGroupNotice(Context context, String group_id, String notice) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("notice", notice);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/group/" + group_id + "/profile", map);
        return result;
    }

    /**
     * 修改群分类
     */
    public static String editGroupClazz(Context context, String group_id, String category) {
        Map<String, Object> map = new HashMap<String, Object>();
        // category is converted with WjhTypeChangeUtils.getInt, with 0 as second argument, so it
        // is sent as a number, unlike the text fields of the other profile edits.
        map.put("category", WjhTypeChangeUtils.getInt(category, 0));

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/group/" + group_id + "/profile", map);
        return result;
    }

    /**
     * 转让群主
     */
    public static String editGroupOwner(Context context, String group_id, String user_id) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The new owner's user_id is sent as a number through WjhTypeChangeUtils.getInt, with 0 as
        // second argument.
        map.put("user_id", WjhTypeChangeUtils.getInt(user_id, 0));

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/group/" + group_id + "/owner", map);
        return result;
    }

    /**
     * 上传群头像
     */
    public static String updatePhoto(Context context, String group_id, String upload_file) {
        Map<String, String> map = new HashMap<String, String>();
        // map holds no text fields; fileMap carries the local file path under upload_file for the
        // file-taking getDataByPost overload.
        Map<String, String> fileMap = new HashMap<String, String>();
        fileMap.put("upload_file", upload_file);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/group/" + group_id + "/avatar", map, fileMap);
        return result;
    }

    /**
     * 上传群封面
     */
    public static String updateCover(Context context, String group_id, String upload_file) {
        // Same as updatePhoto except that the path ends in cover.
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> fileMap = new HashMap<String, String>();
        fileMap.put("upload_file", upload_file);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/group/" + group_id + "/cover", map, fileMap);
        return result;
    }
}
