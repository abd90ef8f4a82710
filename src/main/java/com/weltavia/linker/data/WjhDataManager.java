/*
 * Static request builders for the app's REST backend. Each method builds an endpoint path, often
 * with an id spliced in as a path segment, and fills a parameter map. It then hands both to one of
 * GetDataUtils' GET, POST, PUT or DELETE helpers and returns the raw response string without
 * parsing it. The class keeps no state between calls, so the methods can be called in any order,
 * and callers parse the returned string themselves. Most list endpoints page with a page number
 * and a fixed size of 15.
 */
package com.weltavia.linker.data;

import android.content.Context;
import android.util.Log;

import com.weltavia.baseui.utils.HHLog;
import com.weltavia.linker.utils.GetDataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WjhDataManager {
    /**
     * Log tag used by both the HHLog and the android Log calls below.
     */
    private static final String TAG = "wu";

    /*************************************  作业  *****************************************/

    /**
     * 获取老师作业
     *
     * @param context
     * @param page       页码
     * @param isPopulary 是否为热门
     * @return
     */
    public static String getHomeworkList(Context context, int page, boolean isPopulary) {
        String url = "http://api.example/v1/homework";
        Map<String, String> param = new HashMap<String, String>();
        // The sort key is only sent when isPopulary is true; otherwise no sort entry exists in the
        // map at all.
        if (isPopulary)
            param.put("sort", "hot");
        // Page goes out as its decimal string, e.g. page 2 becomes "2"; size is pinned at 15 items
        // per page.
        param.put("page", page + "");
        param.put("size", "15");
        // The trailing true picks the four-argument GET overload, which only the homework and
        // teacher-profile queries use here; the body is logged and then returned as is.
        String response = GetDataUtils.getDataByGet(context, url, param, true);
        HHLog.i(TAG, "getHomeworkList=" + response);
        return response;
    }

    /**
     * 获取老师作业下的答案
     *
     * @param context
     * @param homworkId  作业id
     * @param isOpulaty  是否为热门
     * @param pageNumber 页码
     */
    public static String getHomeworkAnswer(Context context, String homworkId, boolean isOpulaty, int pageNumber) {
        // homworkId is concatenated into the path as given, so it must be a bare id; e.g. "42"
        // yields .../homework/42/answer.
        String url = "http://api.example/v1/homework" + "/" + homworkId + "/" + "answer";
        Map<String, String> param = new HashMap<String, String>();
        // Same paging and hot-sort rules as getHomeworkList, just scoped to one homework's
        // answers.
        if (isOpulaty)
            param.put("sort", "hot");
        param.put("page", pageNumber + "");
        param.put("size", "15");
        String response = GetDataUtils.getDataByGet(context, url, param, true);
        HHLog.i(TAG, "getHomeworkAnswer=" + response);
        return response;
    }

/**************************************个人***********************************************************************/

    /**
     * 收藏老师
     *
     * @param context
     * @param id      老师id
     */
    public static String collectTeacher(Context context, int id) {
        String url = "http://api.example/v1/favorite-teacher";
        // The POST helper takes Map<String, Object>, so teacher_id is sent as a boxed Integer
        // rather than a string.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("teacher_id", id);
        String response = GetDataUtils.getDataByPost(context, url, param);
        HHLog.i(TAG, "collectTeacher=" + response);
        return response;
    }

    /**
     * 取消收藏老师
     *
     * @param context
     * @param id      老师id
     */
    public static String cancelCollectTeacher(Context context, int id) {
        // Removal puts the id in the path and sends a DELETE with an empty map, whereas
        // collectTeacher sends the id in the POST body.
        String url = "http://api.example/v1/favorite-teacher" + "/" + id;
        Map<String, String> param = new HashMap<String, String>();
        String response = GetDataUtils.getDataByDelete(context, url, param);
        HHLog.i(TAG, "cancelCollectTeacher=" + response);
        return response;
    }

    /**
     * 修改邮箱
     *
     * @param context
     * @param userId  用户id
     * @param email   邮箱
     */
    public static String updateEmail(Context context, String userId, String email) {
        // PUT to the user's email sub-resource; the user id travels in the path and only the new
        // email is in the body.
        String url = "http://api.example/v1/users" + "/" + userId + "/email";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("email", email);
        String response = GetDataUtils.getDataByPut(context, url, param);
        HHLog.i(TAG, "updateEmail=" + response);
        return response;
    }


/************************************探索********************************************************************/

    /**
     * 老师列表
     *
     * @param context
     * @param page     页码
     * @param paramMap 筛选条件地址
     * @return
     */
    public static String getTeacherList(Context context, String page, Map<String, String> paramMap) {
        String url = "http://api.example/v1/users" + "/" + "filter";
        // Stays null only until one of the two branches below assigns it; both always do.
        String response = null;
        // Two request shapes: with filters, the query string is built by hand and the helper gets
        // an empty map; with a null or empty map, page and size go through the helper's map
        // instead.
        if (paramMap != null && paramMap.size() != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(url);
            stringBuilder.append("?");
            // Only the map's values are appended, each followed by '&', so every value must
            // already be a complete key=value fragment. For example, values "grade=3" and
            // "lang=en" with page "2" give filter?grade=3&lang=en&page=2&size=15, in the HashMap's
            // iteration order.
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                stringBuilder.append(paramMap.get(key));
                stringBuilder.append("&");
            }
            stringBuilder.append("page=" + page + "&");
            stringBuilder.append("size=15");
            // The prebuilt URL already carries every parameter, so an empty map is passed.
            response = GetDataUtils.getDataByGet(context, stringBuilder.toString(), new HashMap<String, String>());
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("page", page);
            param.put("size", "15");
            response = GetDataUtils.getDataByGet(context, url, param);
        }
        return response;
    }

    /**
     * 获取老师详情
     *
     * @param context
     * @param teacherId 老师id
     */
    public static String getTeacherDetails(Context context, String teacherId) {
        String url = "http://api.example/v1/teacher" + "/" + teacherId + "/" + "profile";
        Map<String, String> param = new HashMap<String, String>();
        // No query parameters; the teacher id in the path selects the profile.
        String response = GetDataUtils.getDataByGet(context, url, param, true);
        return response;
    }

    /**
     * 邻近的人
     *
     * @param context
     * @param page     页码
     * @param paramMap 筛选条件地址
     * @return
     */
    public static String getLearnPersonList(Context context, String page, Map<String, String> paramMap) {
        // Same filter endpoint and URL-building rules as getTeacherList.
        String url = "http://api.example/v1/users" + "/" + "filter";
        String response = null;
        if (paramMap != null && paramMap.size() != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(url);
            stringBuilder.append("?");
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                stringBuilder.append(paramMap.get(key));
                stringBuilder.append("&");
            }
            // is_companion=1 is added in both branches, which is the only thing distinguishing
            // this list from getTeacherList's request.
            stringBuilder.append("is_companion=1&");
            stringBuilder.append("page=" + page + "&");
            stringBuilder.append("size=15");
            response = GetDataUtils.getDataByGet(context, stringBuilder.toString(), new HashMap<String, String>());
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("is_companion", "1");
            param.put("page", page);
            param.put("size", "15");
            response = GetDataUtils.getDataByGet(context, url, param);
        }
        return response;
    }

    /***************************************************************************************************************
     * 作业详情
     ****************************************************************************************************************/

    /**
     * 获取评论列表
     *
     * @param context
     * @param answerId 答案id
     * @param param    封装字段
     */
    public static String getCommentList(Context context, String answerId, Map<String, String> param) {
        String url = "http://api.example/v1/answer" + "/" + answerId + "/" + "comment";
        // The caller's map is passed straight through, so it must already hold any paging or sort
        // keys.
        String response = GetDataUtils.getDataByGet(context, url, param);
        return response;
    }

    /**
     * 评论答案
     *
     * @param context
     * @param to         回复的用户的id
     * @param parentId   问题
     * @param isTeacher  是否是老师
     * @param path
     * @param audio_time
     */
    public static String answer(Context context, String to, String parentId, String isTeacher, String path, String audio_time) {
        String url = "http://api.example/v1/answer";
        Map<String, String> param = new HashMap<String, String>();
        param.put("to", to);
        param.put("parent_id", parentId);
        param.put("is_teacher", isTeacher);
        // level "1" marks a top-level answer; comment() posts the same field set with level "2".
        param.put("level", "1");
        param.put("audio_time", audio_time);
        // The audio file travels separately from the text fields, keyed "audio" with the local
        // file path as its value.
        Map<String, String> files = new HashMap<>();
        files.put("audio", path);
        String response = GetDataUtils.getDataByPost(context, url, param, files);
        return response;
    }

    /**
     * 设置是否为学伴
     *
     * @param context
     * @param userId      用户id
     * @param isCompanion 是否为学伴
     */
    public static String useLearnWithOther(Context context, String userId, int isCompanion) {
        String url = "http://api.example/v1/users" + "/" + userId + "/companion";
        Map<String, Object> param = new HashMap<String, Object>();
        // isCompanion is sent as a boxed Integer in the PUT body; the user id is in the path.
        param.put("is_companion", isCompanion);
        String response = GetDataUtils.getDataByPut(context, url, param);
        return response;
    }

    /**
     * 设置赞
     *
     * @param context
     * @param answerId 答案id
     */
    public static String zan(Context context, String answerId) {
        String url = "http://api.example/v1/answer" + "/" + answerId + "/" + "star";
        // Liking and unliking share one path: POST here adds the star, DELETE in cancelZan removes
        // it.
        String response = GetDataUtils.getDataByPost(context, url, new HashMap<String, Object>());
        return response;
    }

    /**
     * 取消赞
     *
     * @param context
     * @param answerId 答案id
     */
    public static String cancelZan(Context context, String answerId) {
        String url = "http://api.example/v1/answer" + "/" + answerId + "/" + "star";
        String response = GetDataUtils.getDataByDelete(context, url, new HashMap<String, String>());
        return response;
    }

    /**
     * 评论评论
     *
     * @param context
     * @param to         要评论的评论或答案的id
     * @param parentId   问题或作业
     * @param isTeacher  用户是否是老师
     * @param path       存放路径
     * @param audio_time 播放时长
     */
    public static String comment(Context context, String to, String parentId, String isTeacher, String path, String audio_time) {
        String url = "http://api.example/v1/comment";
        Map<String, String> param = new HashMap<String, String>();
        param.put("to", to);
        param.put("parent_id", parentId);
        param.put("is_teacher", isTeacher);
        // Same multipart shape as answer(), but posted to the comment endpoint with level "2".
        param.put("level", "2");
        param.put("audio_time", audio_time);
        Map<String, String> files = new HashMap<>();
        files.put("audio", path);
        String response = GetDataUtils.getDataByPost(context, url, param, files);
        return response;
    }

/*****************************************老师主页********************************************************************/

    /**
     * 设置接受推送或者不接受推送
     *
     * @param context
     * @param teacherId 老师id
     * @param isNotice  是否接受推送
     */
    public static String noticeUser(Context context, int teacherId, int isNotice) {
        // Same endpoint as collectTeacher but a PUT, with teacher_id in the body alongside the
        // is_notice flag.
        String url = "http://api.example/v1/favorite-teacher";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("teacher_id", teacherId);
        param.put("is_notice", isNotice);
        String response = GetDataUtils.getDataByPut(context, url, param);
        return response;
    }

    /**
     * 获取用户的缴费历史记录
     *
     * @param context
     * @param pageNumber
     * @return
     */
    public static String getPaymentHistory(Context context, int pageNumber) {
        String url = "http://api.example/v1/payment/history";
        Map<String, String> param = new HashMap<String, String>();
        // Paged like the other lists: page as a decimal string, size fixed at 15.
        param.put("page", pageNumber + "");
        param.put("size", "15");
        String response = GetDataUtils.getDataByGet(context, url, param);
        return response;
    }

    /***************************************************************************************************************
     * 消息界面
     *******************************************************************************************************************/

    /**
     * 设置作业消息已读
     *
     * @param context
     */
    public static String editNoticeStete(Context context, String noticeId) {
        String url = "http://api.example/v1/homework/notice";
        Map<String, Object> param = new HashMap<String, Object>();
        // The notice id is appended at call time and the PUT body is empty; haveNewMessage GETs
        // the same base path.
        String response = GetDataUtils.getDataByPut(context, url + "/" + noticeId, param);
        return response;
    }

/*************************************************************************************************************
     个人零钱
     ****************************************************************************************************************/

    /**
     * 获取用户提现账号列表
     *
     * @param context
     * @return
     */
    public static String getTiXianAccountList(Context context) {
        String url = "http://api.example/v1/payment/cashing/account";
        // Listing, binding and deleting cashing accounts all hit this one path, distinguished by
        // GET, POST, and DELETE with the account id appended.
        String response = GetDataUtils.getDataByGet(context, url, new HashMap<String, String>());
        return response;
    }

    /**
     * 用户绑定提现账号
     *
     * @param context
     * @param platform 帐号平台
     * @param account  帐号
     */
    public static String bindAccount(Context context, String platform, String account) {
        String url = "http://api.example/v1/payment/cashing/account";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("platform", platform);
        param.put("account", account);
        String response = GetDataUtils.getDataByPost(context, url, param);
        return response;
    }

    /**
     * 删除绑定账号
     *
     * @param context
     * @param id      绑定账户id
     */
    public static String deleteAccount(Context context, String id) {
        String url = "http://api.example/v1/payment/cashing/account" + "/" + id;
        String response = GetDataUtils.getDataByDelete(context, url, new HashMap<String, String>());
        return response;
    }

    /**
     * 提现
     *
     * @param context
     * @param platform 帐号平台
     * @param totalFee 提现费用
     */
    public static String tiXian(Context context, String platform, float totalFee) {
        String url = "http://api.example/v1/payment/cashing";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("platform", platform);
        // total_fee goes in as a boxed Float, so the POST helper decides its textual form.
        param.put("total_fee", totalFee);
        String response = GetDataUtils.getDataByPost(context, url, param);
        return response;
    }

    /**
     * Queries the community host instead of the API server; it always fetches page 1, with isajax
     * and simple fixed to "1".
     */
    public static String searchArticle(Context context, String key) {
        String url = "http://community.example/portal.php";
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", "1");
        param.put("keyword", key);
        param.put("isajax", "1");
        param.put("simple", "1");
        String response = GetDataUtils.getDataByGet(context, url, param);
        return response;
    }

    /**
     * 支付课程费用
     *
     * @param context
     * @param totalFee    费用
     * @param teacher_id  老师id
     * @param answer_time 教学时长
     */
    public static String payment(Context context, float totalFee, int teacher_id, int answer_time) {
        String url = "http://api.example/v1/payment/course/cost";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("total_fee", totalFee);
        param.put("teacher_id", teacher_id);
        // The answer_time argument is sent under the key teaching_time.
        param.put("teaching_time", answer_time);
        String response = GetDataUtils.getDataByPost(context, url, param);
        return response;
    }

    /**
     * 根据标签获取直播地址
     *
     * @param context
     * @return
     */
    public static String getDirectUrl(Context context, String tag) {
        String url = "http://api.example/v1/directtion/url/";
        Map<String, String> param = new HashMap<String, String>();
        // The tag goes as a query parameter to a path that ends in a slash.
        param.put("tag", tag);
        String response = GetDataUtils.getDataByGet(context, url, param);
        return response;
    }

    /**
     * 获取陌生人列表
     *
     * @param context
     * @param page
     * @param paramMap
     * @return
     */
    public static String getStrangerList(Context context, int page, Map<String, String> paramMap) {
        String url = "http://api.example/v1/stranger" + "/" + "filter";
        // Page and size are written into the caller's own map, so paramMap must be non-null and
        // mutable. The caller's map keeps these entries afterwards, and a later call overwrites
        // them.
        paramMap.put("page", page + "");
        paramMap.put("size", "15");
        String response = GetDataUtils.getDataByGet(context, url, paramMap);
        return response;
    }

    /**
     * 根据关键字搜索人
     *
     * @param context
     * @param key       关键字
     * @param page      页码
     * @param isTeacher 是否为老师
     * @return
     */
    public static String searchPersonByKeyWords(Context context, String key, int page, boolean isTeacher) {
        String url = "http://api.example/v1/users/search";
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", page + "");
        param.put("keyword", key);
        param.put("size", "15");
        // is_teacher is only sent when isTeacher is true; otherwise the key is absent rather than
        // "0".
        if (isTeacher)
            param.put("is_teacher", "1");
        String response = GetDataUtils.getDataByGet(context, url, param);
        return response;
    }

    /**
     * 获取首页分类
     *
     * @param context
     * @return
     */
    public static String getClassroomData(Context context) {
        String url = "http://api.example/v1/group";
        Map<String, String> param = new HashMap<String, String>();
        // Fetches the category data with no parameters and no paging.
        String response = GetDataUtils.getDataByGet(context, url, param);
        return response;
    }

    /**
     * Lists groups of one type: categoryId becomes the last path segment, e.g. "7" gives
     * .../group/type/7, with no paging.
     */
    public static String getMoreGroup(Context context, String categoryId) {
        String url = "http://api.example/v1/group" + "/" + "type" + "/" + categoryId;
        Map<String, String> param = new HashMap<String, String>();
        String response = GetDataUtils.getDataByGet(context, url, param);
        return response;
    }

    public static String searchGroupByKeyWords(Context context, String key, int page) {
        String url = "http://api.example/v1/group/filter";
        Map<String, String> param = new HashMap<String, String>();
        param.put("keyword", key);
        param.put("page", page + "");
        param.put("size", "15");
        // Keyword search, paged at 15; this logs through android Log rather than HHLog.
        String response = GetDataUtils.getDataByGet(context, url, param);
        Log.i(TAG, "searchGroupByKeyWords==" + response);
        return response;
    }

    /**
     * 根据分类id查询教室
     *
     * @param context
     * @param key     分类id
     * @param page    页码
     * @return
     */
    public static String searchGroupByKeyId(Context context, String key, int page) {
        // Uses the category path segment, unlike getMoreGroup's type segment, and adds page and
        // size.
        String url = "http://api.example/v1/group" + "/" + "category" + "/" + key;
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", page + "");
        param.put("size", "15");
        String response = GetDataUtils.getDataByGet(context, url, param);
        Log.i(TAG, "searchGroupByKeyId==" + response);
        return response;
    }

    /**
     * 获取计费交易号
     *
     * @param context
     * @param channel  支付类型
     * @param totalFee 支付总额
     * @return
     */
    public static String getTradeNo(Context context, String channel, float totalFee) {
        String url = "http://api.example/v1/payment/charge";
        Map<String, Object> param = new HashMap<String, Object>();
        // The channel argument is sent under the key platform, the same key that tiXian uses for
        // the account platform.
        param.put("platform", channel);
        param.put("total_fee", totalFee);
        String response = GetDataUtils.getDataByPost(context, url, param);
        Log.i(TAG, "getTradeNo==" + response);
        return response;
    }

    /**
     * 获取服务器是否有新消息
     *
     * @param context
     * @param getTime 获取消息时间
     * @return
     */
    public static String haveNewMessage(Context context, String getTime) {
        String url = "http://api.example/v1/homework/notice";
        Map<String, String> param = new HashMap<String, String>();
        // Appending "" leaves a non-null string unchanged and turns null into the text "null".
        param.put("last_pull", getTime + "");
        String response = GetDataUtils.getDataByGet(context, url, param);
        Log.i(TAG, "haveNewMessage==" + response);
        return response;
    }

}
