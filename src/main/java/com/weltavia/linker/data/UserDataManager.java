/*
 * Wraps each call to the app's server API in a static method that copies its arguments into a
 * fresh parameter map and makes one request through GetDataUtils. Each method returns the response
 * string exactly as GetDataUtils gives it, without parsing it. The HTTP verb follows the action:
 * POST to create or sign in, PUT to change a field, GET for reads and paged lists, and DELETE to
 * remove. Object-valued maps carry typed form fields, and String-valued maps are used for GET
 * queries and for uploads, where a second map holds the file field. The methods keep no state
 * between calls apart from the constant log tag, so they can be called in any order.
 */
package com.weltavia.linker.data;

import android.content.Context;

import com.weltavia.baseui.utils.HHLog;
import com.weltavia.linker.utils.GetDataUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Only static methods live here; each one builds its own HashMap per call, and the only shared
 * member is the tag used by getUserInfo's log line.
 */
public class UserDataManager {
    private static final String TAG = "wu";

    /**
     * Third-party sign-in posts to the auth path with method=oauth. login uses the same path with
     * no query and loginVerify uses method=verify_code, so the query string is what tells these
     * three sign-in kinds apart.
     */
    public static String otherLogin(Context context, String platform_name, String open_id, String avatar, String nickname) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("platform_name", platform_name);
        map.put("open_id", open_id);
        map.put("avatar", avatar);
        map.put("nickname", nickname);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/auth?method=oauth", map);
        return result;
    }

    /**
     * Password sign-in sends the two credentials as plain form fields in an Object map.
     */
    public static String login(Context context, String username, String password) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("password", password);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/auth", map);
        return result;
    }

    /**
     * Posts to the same sms endpoint as getVerifyCode, and differs from it only by the extra
     * purpose field.
     */
    public static String getRegVerifyCode(Context context, String phone_code, String phone, String purpose) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone_code", phone_code);
        map.put("phone", phone);
        map.put("purpose", purpose);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/sms", map);
        return result;
    }

    public static String getVerifyCode(Context context, String phone_code, String phone) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone_code", phone_code);
        map.put("phone", phone);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/sms", map);
        return result;
    }

    /**
     * Account creation sends the same phone_code and phone fields as the sms methods, together
     * with the password and the verify_code.
     */
    public static String register(Context context, String phone_code, String phone, String password, String verify_code) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone_code", phone_code);
        map.put("phone", phone);
        map.put("password", password);
        map.put("verify_code", verify_code);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/users", map);
        return result;
    }

    /**
     * 验证码登录
     */
    public static String loginVerify(Context context, String phone_code, String phone, String verify_code) {
        // Signs in with no password: the phone pair and the received code are the only fields
        // sent.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone_code", phone_code);
        map.put("phone", phone);
        map.put("verify_code", verify_code);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/auth?method=verify_code", map);
        return result;
    }

    /**
     * Uses PUT to a path with no user id, so the account is named only by phone_code and phone in
     * the body, next to the new password and the verify_code.
     */
    public static String updatePwd(Context context, String phone_code, String phone, String password, String verify_code) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone_code", phone_code);
        map.put("phone", phone);
        map.put("password", password);
        map.put("verify_code", verify_code);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/users/password", map);
        return result;
    }

    /**
     * Unlike updatePwd, the user id is joined into the path by plain string concatenation; the new
     * phone pair and the code go in the body.
     */
    public static String updatePhone(Context context, String id, String phone_code, String phone, String verify_code) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone_code", phone_code);
        map.put("phone", phone);
        map.put("verify_code", verify_code);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/users/" + id + "/mobile", map);
        return result;
    }

    public static String getUserInfo(Context context, String id) {
        // The query map stays empty; the profile and friend embeds are asked for through the query
        // string written into the URL itself.
        Map<String, String> map = new HashMap<String, String>();

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/users/" + id + "?embed=profile,friend", map, true);
        // Logs the raw response at info level before returning it; no other method in this class
        // logs.
        HHLog.i(TAG, "result ==" + result);
        return result;
    }

    /**
     * 获取用户账户
     */
    public static String getUserAccount(Context context) {
        // Reads the current account with no id in the path and no query parameters.
        Map<String, String> map = new HashMap<String, String>();

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/users/account", map, true);
        return result;
    }

    /**
     * The first map is left empty, and the file value goes into a second map under upload_file,
     * which the two-map overload of getDataByPost receives separately; uploadVedio uses the same
     * layout against the video path.
     */
    public static String updatePhoto(Context context, String id, String upload_file) {
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> fileMap = new HashMap<String, String>();
        fileMap.put("upload_file", upload_file);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/users/" + id + "/avatar", map, fileMap);
        return result;
    }

    /**
     * updateNickName, updateLinker and updateProfile all PUT one field to the same users/{id}
     * resource, so only the map key tells which attribute changes.
     */
    public static String updateNickName(Context context, String id, String nickname) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("nickname", nickname);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/users/" + id, map);
        return result;
    }

    public static String updateLinker(Context context, String id, String linker) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("linker", linker);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/users/" + id, map);
        return result;
    }

    /**
     * 更新用户简介
     */
    public static String updateProfile(Context context, String id, String profile) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("profile", profile);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/users/" + id, map);
        return result;
    }

    /**
     * 设置教师课程价格
     */
    public static String updatePrice(Context context, String id, float price) {
        // The float is autoboxed into a Float in the Object map (12.5f is stored as Float 12.5);
        // how it is written into the request is left to GetDataUtils.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("price", price);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/users/" + id + "/price", map);
        return result;
    }

    /**
     * 教师是否上线
     */
    public static String updateOnline(Context context, String id, int online) {
        // The int is boxed into an Integer and sent as-is to the online sub-resource of the user.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("online", online);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/users/" + id + "/online", map);
        return result;
    }

    /**
     * 是否接受老师上线通知
     */
    public static String isNotifyOnline(Context context, int teacher_id, int is_notice) {
        // Updates the notice flag for one teacher with a PUT to favorite-teacher, the same path
        // that getStuCollectTeacherList reads with GET.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("teacher_id", teacher_id);
        map.put("is_notice", is_notice);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/favorite-teacher", map);
        return result;
    }

    /**
     * 获取老师发布的作业列表
     */
    public static String getTeacherStuWorkList(Context context, String id, String page) {
        // Paged list: page is passed on as given, and size is the literal "15", the page size
        // every list method in this class sends; changing it here changes only this list.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        map.put("size", "15");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/teacher/" + id + "/homework", map, true);
        return result;
    }

    /**
     * 光环撤销学生作业
     */
    public static String delTeacherStuWork(Context context, String id) {
        // Sends the DELETE with an empty map built inline; delStuWork does the same against the
        // answer resource instead of homework.
        String result = GetDataUtils.getDataByDelete(context, "http://api.example/v1/homework/" + id, new HashMap<String, String>());
        return result;
    }

    /**
     * 学生撤销作业
     */
    public static String delStuWork(Context context, String id) {
        String result = GetDataUtils.getDataByDelete(context, "http://api.example/v1/answer/" + id, new HashMap<String, String>());
        return result;
    }

    public static String publishTeacherStuWork(Context context, int audio_time, String audio) {
        Map<String, String> map = new HashMap<String, String>();
        // audio_time becomes text through "" + audio_time (30 becomes "30") because this map holds
        // only strings; the audio value goes separately in the file map.
        map.put("audio_time", "" + audio_time);

        Map<String, String> filesMap = new HashMap<String, String>();
        filesMap.put("audio", audio);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/homework", map, filesMap);
        return result;
    }

    /**
     * 已批改的作业
     */
    public static String getTeacherStuWorkCommList(Context context, String id, String page) {
        // Shares its endpoint with getTeacherStuWorkNoCommList. The only difference is
        // is_comment="1"; the other method leaves the key out rather than sending another value.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        map.put("size", "15");
        map.put("is_comment", "1");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/teacher/homework/" + id + "/answer", map, true);
        return result;
    }

    /**
     * 未批改的作业
     */
    public static String getTeacherStuWorkNoCommList(Context context, String id, String page) {
        // Sends only page and size, so the is_comment filter is absent from this request.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        map.put("size", "15");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/teacher/homework/" + id + "/answer", map, true);
        return result;
    }

    /**
     * 收藏的老师
     */
    public static String getStuCollectTeacherList(Context context, String page) {
        // No user id is passed; the favorites list is read from the favorite-teacher path with
        // paging only.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        map.put("size", "15");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/favorite-teacher", map, true);
        return result;
    }

    /**
     * 我的作业
     */
    public static String getStuMyWorkList(Context context, String id, String page) {
        // The path uses the singular user segment, unlike the users/{id} paths used for profile
        // updates.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        map.put("size", "15");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/user/" + id + "/answer", map, true);
        return result;
    }

    /**
     * 点赞的同学
     */
    public static String getStuMyWorkAnswerPraiseList(Context context, String id, String page) {
        // Lists the stars of one answer, addressed by its id in the path, with the usual page and
        // fixed size.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        map.put("size", "15");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/answer/" + id + "/star", map, true);
        return result;
    }

    /**
     * 历史课程
     */
    public static String getStuCourseHistoryList(Context context, String page) {
        // The student and teacher history lists differ only in the user or teacher path segment;
        // both send the same paging fields.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        map.put("size", "15");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/user/course/history", map, true);
        return result;
    }

    /**
     * 历史课程
     */
    public static String getTeacherCourseHistoryList(Context context, String page) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        map.put("size", "15");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/teacher/course/history", map, true);
        return result;
    }

    /**
     * 投诉
     */
    public static String complain(Context context, int defendant, String description, int from, String content) {
        // defendant and from are boxed Integers, while description and content are sent as text.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("defendant", defendant);
        map.put("description", description);
        map.put("from", from);
        map.put("content", content);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/complaint", map);
        return result;
    }

    /**
     * 老师、光环评论和学生作业评论
     */
    public static String comment(Context context, String to, String parentId, String isTeacher, String audio, String audioTime) {
        // level is always sent as "2" from this method. parent_id, is_teacher and audio_time are
        // passed through as strings, and the audio value is sent in the file map.
        Map<String, String> map = new HashMap<String, String>();
        map.put("to", to);
        map.put("parent_id", parentId);
        map.put("is_teacher", isTeacher);
        map.put("level", "2");
        map.put("audio_time", audioTime);

        Map<String, String> filesMap = new HashMap<String, String>();
        filesMap.put("audio", audio);

        return GetDataUtils.getDataByPost(context, "http://api.example/v1/comment", map, filesMap);
    }

    /**
     * 删除老师、光环、作业对应的评论
     */
    public static String delComment(Context context, String id) {
        Map<String, String> map = new HashMap<String, String>();
        // The DELETE carries an empty map; the comment id in the path is the only thing that
        // selects the target.
        return GetDataUtils.getDataByDelete(context, "http://api.example/v1/comment/" + id, map);
    }

    /**
     * 上传视频
     */
    public static String uploadVedio(Context context, String upload_file, String id) {
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> filesMap = new HashMap<String, String>();
        filesMap.put("upload_file", upload_file);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/users/" + id + "/video", map, filesMap);
        return result;
    }

    /**
     * 环信的错误回调
     */
    public static String emcErrorInfo(Context context, int user_id, int code, String description) {
        // The os field is always "android", and type=em is fixed in the query string; the caller
        // supplies only the user id, the code and the description.
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("user_id", user_id);
        map.put("os", "android");
        map.put("code", code);
        map.put("description", description);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/exception?type=em", map);
        return result;
    }

    /**
     * 获取联系人列表
     */
    public static String getContactList(Context context, String last_pull) {
        Map<String, String> map = new HashMap<String, String>();
        // last_pull is the single query parameter sent with this GET.
        map.put("last_pull", last_pull);

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/user/friend", map, true);
        return result;
    }

    /**
     * 添加好友
     */
    public static String addFriend(Context context, String user_nickname, String user_avatar, int friend_id, String friend_nickname, String friend_avatar) {
        // Sends the caller's own nickname and avatar together with the friend's, so both sides'
        // display data travel in one POST.
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("user_nickname", user_nickname);
        map.put("user_avatar", user_avatar);
        map.put("friend_id", friend_id);
        map.put("friend_nickname", friend_nickname);
        map.put("friend_avatar", friend_avatar);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/user/friend", map);
        return result;
    }

    public static String commentTeacher(Context context, int teacher_id, int network_score, int teacher_score, String comment) {
        // Two integer scores and a free-text comment are posted to comment-teacher for the given
        // teacher_id.
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("teacher_id", teacher_id);
        map.put("network_score", network_score);
        map.put("teacher_score", teacher_score);
        map.put("comment", comment);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/comment-teacher", map);
        return result;
    }

    /**
     * 设置好友备注
     */
    public static String updateMemo(Context context, String fid, String mark) {
        // PUTs the mark to the mark sub-resource of the friend addressed by fid in the path.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mark", mark);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/user/friend/" + fid + "/mark", map);
        return result;
    }

    /**
     * 获取好友头像信息
     */
    public static String getFriendInfo(Context context, String fid) {
        // Calls the three-argument getDataByGet without the trailing true flag, as
        // getGroupClassList also does; every other GET in this class passes true.
        Map<String, String> map = new HashMap<String, String>();

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/user/friend/" + fid + "/avatar", map);
        return result;
    }

    /**
     * 删除好友
     */
    public static String delFriend(Context context, String fid) {
        Map<String, String> map = new HashMap<String, String>();

        // Removes a friend with a DELETE to the same user/friend base path that addFriend posts
        // to, with fid appended.
        String result = GetDataUtils.getDataByDelete(context, "http://api.example/v1/user/friend/" + fid, map);
        return result;
    }

    /**
     * 获取群组类型
     */
    public static String getGroupClassList(Context context) {
        Map<String, String> map = new HashMap<String, String>();

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/group/category", map);
        return result;
    }

    /**
     * 创建群组
     */
    public static String createGroup(Context context, String user_nickname, String user_avatar, String name, String category, int condition, String description, int allow_tourist) {
        // category arrives as a String and is turned into an int by WjhTypeChangeUtils.getInt,
        // with 0 as its second argument, before it is put in the map; condition and allow_tourist
        // are sent as boxed ints.
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("user_nickname", user_nickname);
        map.put("user_avatar", user_avatar);
        map.put("name", name);
        map.put("category", WjhTypeChangeUtils.getInt(category, 0));
        map.put("condition", condition);
        map.put("description", description);
        map.put("allow_tourist", allow_tourist);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/group", map);
        return result;
    }

    /**
     * 加群需要身份认证
     */
    public static String addGroupVerify(Context context, int condition, String id) {
        // addGroupVerify and isAllowTourist each PUT one field to group/{id}/profile, while
        // createGroup sets both fields when the group is created.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("condition", condition);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/group/" + id + "/profile", map);
        return result;
    }

    /**
     * 是否允许游客加入
     */
    public static String isAllowTourist(Context context, int allow_tourist, String id) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("allow_tourist", allow_tourist);

        String result = GetDataUtils.getDataByPut(context, "http://api.example/v1/group/" + id + "/profile", map);
        return result;
    }

    /**
     * 最新版本
     */
    public static String getNewVersion(Context context) {
        // Fetches version data with an empty query map and the true flag.
        Map<String, String> map = new HashMap<String, String>();

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/version", map, true);
        return result;
    }

    /**
     * 退出
     */
    public static String logout(Context context, int last_ui) {
        // last_ui is the only field posted with logout.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("last_ui", last_ui);

        String result = GetDataUtils.getDataByPost(context, "http://api.example/v1/users/logout", map);
        return result;
    }


    /**
     * 已批改的作业
     */
    public static String getIndexTeacherStuWorkCommList(Context context, String page) {
        // These index variants take no homework id and query teacher/answer; the commented and
        // uncommented lists again differ only by is_comment="1".
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        map.put("size", "15");
        map.put("is_comment", "1");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/teacher/answer", map, true);
        return result;
    }

    /**
     * 未批改的作业
     */
    public static String getIndexTeacherStuWorkNoCommList(Context context, String page) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        map.put("size", "15");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/teacher/answer", map, true);
        return result;
    }


    /**
     * 评论通知列表
     */
    public static String getIndexInformateCommList(Context context, int page) {
        // The int page is turned into text with page + "" (3 becomes "3"), unlike the String page
        // parameters of the other lists.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("size", "15");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/homework/comment/notice", map, true);
        return result;
    }


    /**
     * 点赞通知列表
     */
    public static String getIndexInformatePraiseList(Context context, int page) {
        // Same paging as the comment notice list, against the star notice path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("size", "15");

        String result = GetDataUtils.getDataByGet(context, "http://api.example/v1/homework/star/notice", map, true);
        return result;
    }
}
