/*
 * Shows one teacher's profile, looked up by the "id" intent extra, and lets the user chat with,
 * call, favorite, follow, or share that teacher. getTeacherDetails fetches and parses the profile
 * on a worker thread and stores it in the shared model field. Its result code reaches
 * processHandlerMsg through the page handler, which fills the header views and the comment list on
 * the main thread. The follow and favorite actions use the same path: a click starts a guarded
 * background request, and the handler clears the guard and updates both model and views. Calls and
 * chat open other activities or services, using model's id as the remote user name.
 */
package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.hyphenate.chat.EMClient;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.WjhTeacherDetailsCommentAdapter;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.imp.OnItemClickListenerForPop;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ShareType;
import com.weltavia.linker.model.WjhTeacherDetailsModel;
import com.weltavia.linker.service.VideoCallService;
import com.weltavia.linker.service.VoiceCallSerVice;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 根据老师id获取老师详情
 */
public class WjhTeacherDetailsActivity
        extends BasePopuwindowActivity
        implements View.OnClickListener {

    /**
     * Values for Message.what, so processHandlerMsg can tell which background request produced a
     * result.
     */
    private static final int GET_TEACHER_DETAILS = 0;//获取老师详情
    private static final int ADD_NOTICE = 1;//关注老师
    private static final int COLLECT_TEACHER = 2;// 收藏老师
    private static final int CANCEL_COLLECT_TEACHER = 3;// 取消收藏老师

    /**
     * True while the self-introduction is collapsed to three lines; img_wjh_td_hide toggles it
     * between collapsed and full height.
     */
    private boolean isHide = true;
    /**
     * In-flight guard for the follow request: set when noticeUser starts a request and cleared in
     * processHandlerMsg, so repeated taps while it runs are ignored.
     */
    private boolean isNoticing = false;
    /**
     * In-flight guard for the favorite request, cleared when the COLLECT_TEACHER result is
     * handled.
     */
    private boolean isCollecting = false;
    /**
     * In-flight guard for the unfavorite request, cleared when the CANCEL_COLLECT_TEACHER result
     * is handled.
     */
    private boolean isCancelCollecting = false;
    private final int REQUEST_CALL = 11;

    private ListView listView;

    /**
     * Profile layout attached as a ListView header, so the teacher details scroll together with
     * the comment rows below them.
     */
    private View headerView;
    private RoundedImageView avatarImageView;
    private TextView statusTextView;
    private TextView nickNameTextView;
    private TextView priceTextView;
    private RatingBar scoreRatingBar;
    private TextView scoreTextView;
    private TextView countryTextView;
    private TextView pronunceTextView;
    private TextView teachTimeTextView;
    private TextView languageAbilityTextView;
    private TextView isCollectTextView;
    private TextView noticeTextView;
    private ImageView playImageView;
    private TextView introduceSelfTextView;
    private ImageView hideTeachingExperienceImageView;
    private TextView commentNumTextView;
    private TextView callStatusTextView;

    /**
     * Profile parsed from the server response on the worker thread in getTeacherDetails, then read
     * by almost every click and handler branch; follow and favorite results write their new flags
     * back into it.
     */
    private WjhTeacherDetailsModel model;
    private WjhTeacherDetailsCommentAdapter adapter;
    private TextView ageAndSexTetxView;
    private TextView homeworkTextView;
    /**
     * The receiver registered on this manager in initValues is unregistered in onDestroy, so both
     * fields must keep referring to the same instances.
     */
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    private IntentFilter intentFilter;

    /**
     * Starts the profile request each time the base page asks for a load.
     */
    @Override
    public void onPageLoad() {
        getTeacherDetails();
    }

    /**
     * The title comes from the "name" extra, so it can show before the profile request finishes.
     */
    @Override
    public boolean initOnCreate() {
        setPageTitle(getIntent().getStringExtra("name"));
        return false;
    }

    /**
     * Two layouts are inflated: the page holds the list plus the homework and call-status bars,
     * which stay fixed; the header holds the profile fields, which scroll with the comments.
     */
    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_wjh_teacher_details, null);
        listView = getViewByID(view, R.id.lv_td_comment);
        headerView = View.inflate(getPageContext(), R.layout.header_wjh_teacher_details, null);
        avatarImageView = getViewByID(headerView, R.id.img_wjh_td_avatar);
        statusTextView = getViewByID(headerView, R.id.tv_wjh_td_status);
        nickNameTextView = getViewByID(headerView, R.id.tv_wjh_td_name);
        priceTextView = getViewByID(headerView, R.id.tv_wjh_td_price);
        scoreRatingBar = getViewByID(headerView, R.id.rat_wjh_td_score);
        scoreTextView = getViewByID(headerView, R.id.tv_wjh_td_score);
        countryTextView = getViewByID(headerView, R.id.tv_wjh_td_country);
        pronunceTextView = getViewByID(headerView, R.id.tv_wjh_td_pronunce);
        teachTimeTextView = getViewByID(headerView, R.id.tv_wjh_td_teach_time);
        isCollectTextView = getViewByID(headerView, R.id.tv_wjh_td_collect);
        languageAbilityTextView = getViewByID(headerView, R.id.tv_wjh_td_language_competence);
        introduceSelfTextView = getViewByID(headerView, R.id.tv_wjh_td_introduce_self);
        noticeTextView = getViewByID(headerView, R.id.tv_wjh_td_notice);
        playImageView = getViewByID(headerView, R.id.iv_play);
        hideTeachingExperienceImageView = getViewByID(headerView, R.id.img_wjh_td_hide);
        commentNumTextView = getViewByID(headerView, R.id.tv_wjh_td_comment_num);
        homeworkTextView = getViewByID(view, R.id.tv_wjh_td_homework);
        callStatusTextView = getViewByID(view, R.id.tv_wjh_td_call_status);
        ageAndSexTetxView = getViewByID(headerView, R.id.tv_wjh_ilwo_age_sex);
        return view;
    }


    @Override
    public void initValues() {
        // The top bar is customised only when it is the default manager: its "more" view becomes
        // the chat button, which reaches onClick under hh_tv_top_more, and a share button is
        // inserted at index 0 so it appears before chat.
        HHTopViewManagerImp avalibleManager = getTopManager().getAvalibleManager();
        if (avalibleManager instanceof HHDefaultTopViewManager) {
            HHDefaultTopViewManager managerImp = (HHDefaultTopViewManager) avalibleManager;
            managerImp.getMoreTextView().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.teacher_details_chat, 0, 0, 0);
            // 8dp converted to pixels for the current screen density and used as padding on both
            // top-bar buttons.
            int pad = HHDensityUtils.dip2px(getPageContext(), 8F);
            managerImp.getMoreTextView().setPadding(pad, pad, pad, pad);
            managerImp.getMoreTextView().setOnClickListener(this);

            TextView textView = new TextView(getPageContext());
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.share_user, 0, 0, 0);
            textView.setPadding(pad, pad, pad, pad);
            managerImp.getMoreLayout().setGravity(Gravity.CENTER_VERTICAL);
            managerImp.getMoreLayout().addView(textView, 0);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share();
                }
            });
        }
        // The header is added here, before processHandlerMsg sets the adapter; on older Android
        // versions addHeaderView throws if it is called after setAdapter.
        listView.addHeaderView(headerView);
        hideTeachingExperienceImageView.setOnClickListener(this);
        // Reads model's online code, so model must already be set here. "0" labels the bar as
        // offline and a tap opens chat; "1" offers a call and a tap opens the call picker; "2"
        // means a lesson is in progress, gets a disabled background and no click listener. Any
        // other value leaves the layout defaults.
        if ("0".equals(model.getOnline())) {
            callStatusTextView.setText(R.string.teacher_offline_hint);
            callStatusTextView.setOnClickListener(this);
        } else if ("1".equals(model.getOnline())) {
            callStatusTextView.setText(R.string.start_teaching);
            callStatusTextView.setOnClickListener(this);
        } else if ("2".equals(model.getOnline())) {
            callStatusTextView.setText(R.string.teaching_lesson);
            callStatusTextView.setBackgroundResource(R.drawable.teacher_offline);
        }
        // Listens for local broadcasts with action "Techer"; each one makes LocalReceiver show a
        // dialog with the broadcast's message.
        localBroadcastManager = LocalBroadcastManager.getInstance(getPageContext());
        intentFilter = new IntentFilter();
        intentFilter.addAction("Techer");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Wires the header's follow, favorite, and video buttons and the homework bar to onClick; the
     * call bar and top-bar buttons are wired in initValues.
     */
    @Override
    public void initListeners() {
        noticeTextView.setOnClickListener(this);
        isCollectTextView.setOnClickListener(this);
        playImageView.setOnClickListener(this);
        homeworkTextView.setOnClickListener(this);
    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> photoList) {

    }

    /**
     * Runs the network call off the main thread and reads the "id" extra first, so the runnable
     * captures it as a final local. Views are not touched on the worker thread; only model is
     * assigned there, and the result code is posted to the handler.
     */
    private void getTeacherDetails() {
        final String id = getIntent().getStringExtra("id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = WjhDataManager.getTeacherDetails(getPageContext(), id);
                Log.i("cyb", "getTeacherDetails  result==" + result);
                int code = JsonParse.getResponceCode(result);
                model = HHModelUtils.getModel("code", "result", WjhTeacherDetailsModel.class, result);
                // On code 100 the teacher is saved as a chat contact with avatar and nickname, so
                // chat screens can show them without another lookup.
                if (code == 100) {
                    EaseUser user = new EaseUser(model.getId());
                    user.setAvatar(model.getAvatar());
                    user.setNick(model.getNickname());
                    DemoHelper.getInstance().saveContact(user);
                    // If the caller passed the teacher's last known online state as "sate" and it
                    // differs from the fresh one, a "state_change" local broadcast lets listening
                    // screens refresh. When the extra is absent or empty, nothing is sent.
                    String last_sate = getIntent().getStringExtra("sate");
                    if (!TextUtils.isEmpty(last_sate)) {
                        if (!last_sate.equals(model.getOnline())) {
                            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getPageContext());
                            Intent intent = new Intent();
                            intent.setAction("state_change");
                            manager.sendBroadcast(intent);
                        }
                    }
                }
                // The response code travels in arg1, and processHandlerMsg chooses failure (-1),
                // success (100), or no data (anything else) from it on the main thread.
                Message msg = getHandler().obtainMessage();
                msg.what = GET_TEACHER_DETAILS;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * Fills the header from model; it runs on the main thread only after a code-100 result.
     */
    private void setTeacherDetails() {
        // The comment count is inserted into a localized format string, for example 12 comments
        // fills the count placeholder with 12.
        String commentNumStr = String.format(getString(R.string.comment_num_str), model.getComment_num());
        commentNumTextView.setText(commentNumStr);
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, model.getAvatar(), avatarImageView);
        CommonUtils.setTeacherStatus(statusTextView, model.getOnline());
        nickNameTextView.setText(model.getNickname());
        // The score string is parsed to a float for the stars, with 0 when it cannot be parsed;
        // for example "4.5" gives a rating of 4.5, while the text view shows the raw string.
        scoreRatingBar.setRating(WjhTypeChangeUtils.getFloat(model.getScore(), 0F));
        scoreTextView.setText(model.getScore());
        countryTextView.setVisibility(View.GONE);
        priceTextView.setText(model.getPrice());
        // Pronunciation "1" shows voice_a in both the pronunciation and language-ability views;
        // any other value, including null, shows voice_e.
        if ("1".equals(model.getPronunciation())) {
            pronunceTextView.setText(getPageContext().getString(R.string.voice_a));
            languageAbilityTextView.setText(getPageContext().getString(R.string.voice_a));
        } else {
            pronunceTextView.setText(getPageContext().getString(R.string.voice_e));
            languageAbilityTextView.setText(getPageContext().getString(R.string.voice_e));
        }

        String teachTimeStr = String.format(getString(R.string.format_teach_time), model.getTeaching_time());
        teachTimeTextView.setText(teachTimeStr);
        // Only "0" shows "not collected"; any other favorite value, including null, shows "already
        // collected".
        if ("0".equals(model.getIs_favorite())) {
            isCollectTextView.setText(R.string.not_collect);
        } else {
            isCollectTextView.setText(R.string.already_collect);
        }
        // The follow switch icon is on only for "1"; this must agree with noticeUser, which treats
        // "1" as "currently following".
        if ("1".equals(model.getIs_notice())) {
            noticeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
        } else {
            noticeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
        }
        // This is posted before setText but runs later on the UI queue, so getLineCount measures
        // the introduction set below. For example, 5 lines at a 40px line height are clamped to
        // 120px and the expand toggle is shown; 3 or fewer lines keep full height and the toggle
        // keeps its layout visibility.
        introduceSelfTextView.post(new Runnable() {
            @Override
            public void run() {
                if (introduceSelfTextView.getLineCount() > 3) {
                    introduceSelfTextView.setHeight(introduceSelfTextView.getLineHeight() * 3);
                    hideTeachingExperienceImageView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The introduction is rendered as HTML, so markup from the server becomes styled text.
        introduceSelfTextView.setText(Html.fromHtml(model.getIntroduce()));
        // Age is the current calendar year minus the parsed birth year, with 0 used when the year
        // cannot be parsed.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int birthdayYear = WjhTypeChangeUtils.getInt(model.getBirthday_year(), 0);
        int age = year - birthdayYear;
        String sex = "";
        // Gender "1" is shown as man; every other value is shown as women.
        if ("1".equals(model.getGender())) {
            sex = getString(R.string.man);
        } else {
            sex = getString(R.string.women);
        }
        countryTextView.setText(model.getCountry());
        // Age, sex label, and country fill the format in that order, matching the placeholders of
        // sex_age_country_format.
        String sexAge = String.format(getString(R.string.sex_age_country_format), age, sex, model.getCountry());
        ageAndSexTetxView.setText(sexAge);
    }

    /**
     * Toggles the online-notice subscription. The flag sent is the opposite of model's current
     * state: is_notice "1" sends 0 (cancel), anything else sends 1 (add). The guard allows only
     * one request at a time, and the flag goes back in arg2 so the handler picks the matching
     * toast and switch icon.
     */
    private void noticeUser() {
        boolean isNotice = true;
        if (!isNoticing) {
            isNoticing = true;
            // A teacher id that cannot be parsed becomes 0 before it is sent.
            final int teacherId = WjhTypeChangeUtils.getInt(model.getId(), 0);
            isNotice = !("1".equals(model.getIs_notice()));
            final int noticeFlag = (isNotice ? 1 : 0);
            if (noticeFlag == 0) {
                HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.canceling_online_notice);
            } else {
                HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.adding_online_notice);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = WjhDataManager.noticeUser(getPageContext(), teacherId, noticeFlag);
                    int code = JsonParse.getResponceCode(result);
                    Message msg = getHandler().obtainMessage();
                    msg.what = ADD_NOTICE;
                    msg.arg1 = code;
                    msg.arg2 = noticeFlag;
                    getHandler().sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Marks the teacher as a favorite. onClick calls this only when model's favorite flag is not
     * "1", and the guard stops duplicate requests until the COLLECT_TEACHER result is handled.
     */
    private void collectTeacher() {
        if (!isCollecting) {
            isCollecting = true;
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.collecting);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int teacherId = WjhTypeChangeUtils.getInt(model.getId(), 0);
                    String result = WjhDataManager.collectTeacher(getPageContext(), teacherId);
                    int code = JsonParse.getResponceCode(result);
                    Message msg = getHandler().obtainMessage();
                    msg.what = COLLECT_TEACHER;
                    msg.arg1 = code;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Removes the teacher from favorites. The id is parsed on the main thread before the worker
     * starts, and the guard stays set until the CANCEL_COLLECT_TEACHER result arrives.
     */
    private void cancelCollectTeacher() {
        if (!isCancelCollecting) {
            isCancelCollecting = true;
            final int id = WjhTypeChangeUtils.getInt(model.getId(), 0);
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.canceling_collect);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = WjhDataManager.cancelCollectTeacher(getPageContext(), id);
                    int code = JsonParse.getResponceCode(result);
                    Message msg = getHandler().obtainMessage();
                    msg.what = CANCEL_COLLECT_TEACHER;
                    msg.arg1 = code;
                    sendHandlerMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Routes every click registered with this listener by view id. Actions that need an account
     * first send logged-out users to LoginTipActivity, and the chat and call paths also refuse
     * when the teacher id equals the logged-in user's id.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // The homework screen receives the whole model as an extra, so the model class must
            // stay serializable or parcelable.
            case R.id.tv_wjh_td_homework:
                intent = new Intent(getPageContext(), WjhTeacherHomeworkActivity.class);
                intent.putExtra("teacherId", model.getId());
                intent.putExtra("teacherName", model.getNickname());
                intent.putExtra("model", model);
                startActivity(intent);
                break;
            case R.id.tv_wjh_td_call_status:
                if (!UserInfoUtils.isLogin(getPageContext())) {
                    intent = new Intent(getPageContext(), LoginTipActivity.class);
                    startActivity(intent);
                    break;
                }
                if (model.getId().equals(UserInfoUtils.getUserInfo(getPageContext(), "id"))) {
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.Cant_chat_with_yourself);
                    break;
                }
                // Offline opens text chat. Online shows a popup with video at position 0 and voice
                // at position 1, which must match the position switch in MyPopupWindowListener.
                // Any other state does nothing here.
                if ("0".equals(model.getOnline())) {// 0 离线
                    intent = new Intent(getPageContext(), ChatActivity.class);
                    intent.putExtra("userId", model.getId());
                    intent.putExtra("avatar", model.getAvatar());
                    intent.putExtra("nickname", model.getNickname());
                    intent.putExtra("friend_type", model.getFriend_type());
                    startActivity(intent);

                } else if ("1".equals(model.getOnline())) {// 1 上课
                    List<String> list = new ArrayList<>();
                    list.add(0, getString(R.string.wjh_video_call));
                    list.add(1, getString(R.string.wjh_voice_call));

                    showPopupWindow(getPageContext(), list, new MyPopupWindowListener(), view);

                }
                break;
            case R.id.iv_play:
                if (TextUtils.isEmpty(model.getVideo_introduce())) {
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_no_path);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(model.getVideo_introduce()), "video/*");
                    startActivity(intent);
                }
                break;
            case R.id.tv_wjh_td_collect:
                if (!UserInfoUtils.isLogin(getPageContext())) {
                    intent = new Intent(getPageContext(), LoginTipActivity.class);
                    startActivity(intent);
                    break;
                }
                // The favorite flag chooses the request: "1" removes the favorite, anything else
                // adds it.
                if ("1".equals(model.getIs_favorite())) {
                    cancelCollectTeacher();
                } else {
                    collectTeacher();
                }
                break;
            case R.id.tv_wjh_td_notice:
                if (!UserInfoUtils.isLogin(getPageContext())) {
                    intent = new Intent(getPageContext(), LoginTipActivity.class);
                    startActivity(intent);
                    break;
                }
                noticeUser();
                break;
            // Expanding sets the height to line height times line count; collapsing returns it to
            // three lines. Both are posted so they measure after pending layout, and the icon
            // shows the action the next tap will take.
            case R.id.img_wjh_td_hide:
                if (isHide) {
                    hideTeachingExperienceImageView.setImageResource(R.drawable.hide_teaching_experience);
                    isHide = false;
                    introduceSelfTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            int lines = introduceSelfTextView.getLineCount();
                            introduceSelfTextView.setHeight(introduceSelfTextView.getLineHeight() * lines);
                        }
                    });
                } else {
                    hideTeachingExperienceImageView.setImageResource(R.drawable.show_teaching_experience);
                    isHide = true;
                    introduceSelfTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            introduceSelfTextView.setHeight(introduceSelfTextView.getLineHeight() * 3);
                        }
                    });
                }
                break;
            // The top-bar chat button opens chat directly whatever the online state, unlike the
            // call bar, which depends on it.
            case R.id.hh_tv_top_more:
                if (!UserInfoUtils.isLogin(getPageContext())) {
                    intent = new Intent(getPageContext(), LoginTipActivity.class);
                    startActivity(intent);
                    break;
                }
                if (model.getId().equals(UserInfoUtils.getUserInfo(getPageContext(), "id"))) {
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.Cant_chat_with_yourself);
                    return;
                }
                intent = new Intent(getPageContext(), ChatActivity.class);
                intent.putExtra("userId", model.getId());
                intent.putExtra("avatar", model.getAvatar());
                intent.putExtra("nickname", model.getNickname());
                intent.putExtra("friend_type", model.getFriend_type());
                startActivity(intent);
                break;
        }
    }


    /**
     * Runs on the main thread for every background result and always dismisses the progress dialog
     * first. Across the switches, -1 means the request failed, 100 means success, and any other
     * code is a rejection from the server.
     */
    @Override
    public void processHandlerMsg(Message msg) {
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case GET_TEACHER_DETAILS:
                switch (msg.arg1) {
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        setTeacherDetails();
                        // A null or empty comment list still gets an adapter, over an empty list,
                        // so the header shows with no comment rows under it.
                        if (model.getComment() == null || model.getComment().size() == 0) {
                            adapter = new WjhTeacherDetailsCommentAdapter(getPageContext(), new ArrayList<>());
                            listView.setAdapter(adapter);
                        } else {
                            adapter = new WjhTeacherDetailsCommentAdapter(getPageContext(), model.getComment());
                            listView.setAdapter(adapter);
                        }
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
            case ADD_NOTICE:
                // The guard is cleared before the outcome is checked, so another tap is allowed
                // after success and after failure.
                isNoticing = false;
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        if (msg.arg2 == 0) {
                            HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_online_notice_success);
                            noticeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                        } else {
                            HHTipUtils.getInstance().showToast(getPageContext(), R.string.add_online_notice_success);
                            noticeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
                        }
                        // Only success writes the sent flag back to model, so the next tap
                        // requests the opposite. On failure model and the switch keep their old
                        // state.
                        model.setIs_notice("" + msg.arg2);
                        break;
                    default:
                        if (msg.arg2 == 0) {
                            HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_online_notice_failed);
                        } else {
                            HHTipUtils.getInstance().showToast(getPageContext(), R.string.add_online_notice_failed);
                        }
                        break;
                }
                break;
            case COLLECT_TEACHER:
                isCollecting = false;
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.collect_success);
                        // Storing "1" makes the next tap on the favorite button cancel instead of
                        // collect.
                        model.setIs_favorite("1");
                        isCollectTextView.setText(R.string.already_collect);
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.collect_failed);
                        break;
                }
                break;
            case CANCEL_COLLECT_TEACHER:
                isCancelCollecting = false;
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_collect_success);
                        // Storing "0" makes the next tap on the favorite button collect again.
                        model.setIs_favorite("0");
                        isCollectTextView.setText(R.string.not_collect);
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_collect_failed);
                        break;
                }
                break;
        }
    }

    @Override
    public void shareCommplete(Platform platform, int action, HashMap<String, Object> hashMap) {

    }

    @Override
    public void shareFaild(Platform platform, int action, Throwable throwable) {

    }

    @Override
    public void shareCancel(Platform platform, int action) {

    }

    /**
     * Builds the share sheet with five platform entries and one set of share parameters for all of
     * them. Title and image come from the logged-in user's own profile, not the teacher's. The
     * link and text are fixed. With no stored avatar, a bundled logo bitmap is attached instead of
     * an image address.
     */
    private void share() {
        List<HHShareItemInfo> shareItemList = new ArrayList<>();
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_qq, R.string.share_qq, ShareType.SHARE_QQ));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_qzone, R.string.share_qzone, ShareType.SHARE_QQZONE));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_wx, R.string.share_wx, ShareType.SHARE_WECHAT));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_wx_timeline, R.string.share_wx_timeline, ShareType.SHARE_WECHATMOMENTS));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_icon_xinlang, R.string.share_sina, ShareType.SHARE_SINA));
        Platform.ShareParams sp = new Platform.ShareParams();
        String nickName = UserInfoUtils.getUserInfo(getPageContext(), "nickname");
        sp.setTitle(nickName);
        UserInfoUtils.getUserInfo(getPageContext(), "id");
        String url = "http://app.example/share/app?from=linker";
        sp.setUrl(url);
        sp.setTitleUrl(url);
        sp.setText(getString(R.string.share_user_info));
        String avatar = UserInfoUtils.getUserInfo(getPageContext(), "avatar");
        if (TextUtils.isEmpty(avatar)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
            sp.setImageData(bitmap);
        } else {
            sp.setImageUrl(avatar);
        }
        showSharePopuWindows(shareItemList, sp);
    }

    //视频通话
    private void startVideoCall() {

        // An outgoing video call starts only while the chat client is connected; otherwise a toast
        // appears. The service gets the teacher id as "username", the model, and isComingCall
        // false to mark the call as placed by this side.
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(getPageContext(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {

            Intent intent = new Intent();
            Log.i("cyb", "startVideoCall model==" + model);
            intent.setClass(getPageContext(), VideoCallService.class);
            intent.putExtra("username", model.getId());
            intent.putExtra("model", model);
            intent.putExtra("isComingCall", false);
            startService(intent);
        }
    }

    //语音电话
    private void startVoiceCall() {
        // Same as startVideoCall, but starts the voice-call service with the same extras.
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(getPageContext(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            Intent intent = new Intent();
            intent.setClass(getPageContext(), VoiceCallSerVice.class);
            intent.putExtra("username", model.getId());
            intent.putExtra("model", model);
            intent.putExtra("isComingCall", false);
            startService(intent);
        }
    }

    /**
     * Handles the call-type popup shown from the call bar: position 0 is video, position 1 is
     * voice. Each checks again that the teacher is not the current user, requires login, refuses
     * while a call is already in progress, and requires enough balance. It then sends a USER_INFO
     * transmitted message to the teacher before starting the call service.
     */
    private class MyPopupWindowListener implements OnItemClickListenerForPop {

        @Override
        public void onItemClicked(int position) {
            Intent intent = null;
            if (!model.getId().equals(UserInfoUtils.getUserInfo(getPageContext(), "id"))) {
                switch (position) {
                    case 0:
                        if (!UserInfoUtils.isLogin(getPageContext())) {
                            intent = new Intent(getPageContext(), LoginTipActivity.class);
                            startActivity(intent);
                        } else {
                            if (UserInfoUtils.isCallIng(getPageContext())) {
                                HHTipUtils.getInstance().showToast(getPageContext(), R.string.calling);
                            } else {
                                if (isCanCal()) {
                                    SendTransmittedMessage.sendMessage(model.getId(), false, getPageContext(), GetTransmittedMessage.Action.USER_INFO.toString());
                                    startVideoCall();
                                }
                            }
                        }
                        break;
                    case 1:
                        if (!UserInfoUtils.isLogin(getPageContext())) {
                            intent = new Intent(getPageContext(), LoginTipActivity.class);
                            startActivity(intent);
                        } else {
                            if (UserInfoUtils.isCallIng(getPageContext())) {
                                HHTipUtils.getInstance().showToast(getPageContext(), R.string.calling);
                            } else {
                                if (isCanCal()) {
                                    SendTransmittedMessage.sendMessage(model.getId(), false, getPageContext(), GetTransmittedMessage.Action.USER_INFO.toString());
                                    startVoiceCall();
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Compares the balance in model's account with num_price, using 0 for either value when it
     * cannot be parsed. For example, account "30" and price "50" give 30 < 50, so the recharge
     * dialog appears and the method returns false. Equal values, such as both unparsable (0 and
     * 0), return true and allow the call.
     */
    private boolean isCanCal() {
        boolean canCall = true;
        float account = WjhTypeChangeUtils.getFloat(model.getAccount(), 0F);
        float price = WjhTypeChangeUtils.getFloat(model.getNum_price(), 0F);
        if (account < price) {
            // The first listener dismisses the dialog and opens the recharge screen; the second
            // only dismisses. Button labels are cancel and go_recharge.
            DialogUtils.showOptionDialog(getPageContext(), getString(R.string.account_not_enougth),
                    new OnOptionDialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View view) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(getPageContext(), WjhRechargeActivity.class);
                            startActivity(intent);
                        }
                    }, new OnOptionDialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View view) {
                            dialog.dismiss();
                        }
                    }, true, getString(R.string.cancel), getString(R.string.go_recharge));
            canCall = false;
        }

        return canCall;
    }

    /**
     * 自定义广播接受者
     */
    private class LocalReceiver extends BroadcastReceiver {

        /**
         * Each "Techer" broadcast shows its "msg" extra in a dialog; registration is tied to
         * initValues and onDestroy.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            showDialog(intent.getStringExtra("msg"));
        }
    }

    /**
     * Shows msg under a tip title. Confirming dismisses the dialog and opens chat with this
     * teacher using the same extras as the other chat entry points; the other option only
     * dismisses.
     */
    private void showDialog(String msg) {
        DialogUtils.showOptionDialog(getPageContext(), msg, getString(R.string.tip), getString(R.string.sure), new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                Intent intent = new Intent(getPageContext(), ChatActivity.class);
                intent.putExtra("userId", model.getId());
                intent.putExtra("avatar", model.getAvatar());
                intent.putExtra("nickname", model.getNickname());
                intent.putExtra("friend_type", model.getFriend_type());
                startActivity(intent);
            }
        }, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        }, true);
    }


    /**
     * 解除广播
     */
    @Override
    protected void onDestroy() {
        // The null check skips unregistering when initValues never created the manager, because
        // unregistering needs the receiver instance registered there.
        super.onDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
    }
}
