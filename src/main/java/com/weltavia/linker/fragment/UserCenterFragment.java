/*
 * Shows the signed-in user's profile page: avatar, nickname, balance, hours and score figures, an
 * online toggle, a switch between a student and a teacher layout, and links to related screens.
 * initView binds the views and initValues fills them from stored user info. onPageLoad, and later
 * onResume, start getUserAccount, whose background thread posts a GET_USER_ACCOUNT message;
 * processHandlerMsg turns it into formatted figures, saved settings and a rebuilt top bar. The
 * online toggle takes the same route through updateOnline and an UPDATE_ON_LINE message. The
 * online field, userAccountModel and the stored "last_ui " value are state that these paths share,
 * and onClick routes taps on the bound views and on the top-bar icons added after a successful
 * load.
 */
package com.weltavia.linker.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.manger.HHFragDefaulTopManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.CourseHistoryListActivity;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.StuCollectTeacherListActivity;
import com.weltavia.linker.activity.StuMyWorkListActivity;
import com.weltavia.linker.activity.TeacherStuWorkListActivity;
import com.weltavia.linker.activity.UserInfoActivity;
import com.weltavia.linker.activity.WjhMyAccountActivity;
import com.weltavia.linker.activity.WjhSearchActivity;
import com.weltavia.linker.activity.WjhSettingActivity;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.ShareType;
import com.weltavia.linker.model.UserAccountModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WJHTextUtils;
import com.weltavia.linker.view.ShowTopPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Worker threads never touch views here: each one posts a Message to getHandler(), and
 * processHandlerMsg applies the result, so any new background call should follow the same pattern.
 */
public class UserCenterFragment extends BaseShareFragement implements View.OnClickListener {

    private RoundedImageView photoImageView;
    private LinearLayout linearLayout, teacherLayout, studentLayout, changeVersionLayout, userInfoLayout;
    private TextView nameTextView, moneyTextView, hoursTextView, scoreTextView, changeVersionTextView, accountTextView;
    /**
     * Written by the updateOnline worker only when the server answers 101, then read by the 101
     * branch of processHandlerMsg for the toast text.
     */
    private ErrorModel errorModel;

    private TextView stuWorkTextView;

    private TextView myTeacherTextView;

    private TextView myWorkTextView;

    private TextView classRecordTextView;

    private TextView stuClassRecordTextView;

    private TextView collectTextView;

    private TextView settingTextView;

    private TextView lineTextView;

    /**
     * The checked state of this button decides which confirmation prompt the online toggle shows,
     * while the online field decides which state is requested, so both must be updated together.
     */
    private RadioButton lineBox;
    /**
     * Values for Message.what that tell processHandlerMsg which background call finished.
     */
    private final static int UPDATE_ON_LINE = 0;
    private final static int GET_USER_ACCOUNT = 1;
    /**
     * Replaced on every account fetch by the worker thread, before the message is posted; it stays
     * null until the first fetch completes, which changeVersion checks for.
     */
    private UserAccountModel userAccountModel;
    /**
     * Last known online state as a string: "1" or "2" counts as online, anything else as offline.
     * It picks the requested state when the toggle is confirmed and is flipped after a successful
     * update.
     */
    private String online = "1";
    /**
     * Holds the most recently opened add popup so OnPopuClickListener can dismiss it after
     * handling a tap.
     */
    private ShowTopPopupWindow popupWindow;
    /**
     * True until initValues has run once; onResume skips its refresh while it is true, so the
     * first load goes only through initValues and onPageLoad.
     */
    private boolean frist = true;

    @Override
    public View initView() {
        // Only binds views to fields; listeners are attached later in initListeners, and the
        // top-bar share and add icons are created only after the account has loaded.
        View view = View.inflate(getPageContext(),
                R.layout.fragment_user_center, null);
        photoImageView = (RoundedImageView) HHViewHelper.getViewByID(view,
                R.id.iv_photo);
        nameTextView = (TextView) HHViewHelper.getViewByID(view,
                R.id.tv_user_name);
        moneyTextView = (TextView) HHViewHelper.getViewByID(view,
                R.id.tv_money);
        hoursTextView = (TextView) HHViewHelper.getViewByID(view,
                R.id.tv_hours);
        scoreTextView = (TextView) HHViewHelper.getViewByID(view,
                R.id.tv_score);
        changeVersionLayout = (LinearLayout) HHViewHelper.getViewByID(view,
                R.id.ll_change_version);
        changeVersionTextView = (TextView) HHViewHelper.getViewByID(view,
                R.id.tv_change_version);
        teacherLayout = (LinearLayout) HHViewHelper.getViewByID(view,
                R.id.ll_teacher);
        accountTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_user_account);
        linearLayout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_is_online);
        lineTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_line);
        lineBox = (RadioButton) HHViewHelper.getViewByID(view, R.id.cb_is_online);
        stuWorkTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_student_work);
        studentLayout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_student);
        myTeacherTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_my_teacher);
        myWorkTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_my_work);
        classRecordTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_class_record);
        stuClassRecordTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_stu_class_record);
        collectTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_collect_teacher);
        settingTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_setting);
        userInfoLayout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_user_info);
        return view;
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(getString(R.string.user_center));
        return false;
    }

    @Override
    public void initValues() {
        // Clearing the flag here lets every later onResume refresh the avatar, nickname and
        // account figures.
        frist = false;
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
                R.drawable.default_head, UserInfoUtils.getUserInfo(getPageContext(), "avatar"),
                photoImageView, true);
        nameTextView.setText(UserInfoUtils.getUserInfo(getPageContext(), "nickname"));
        String isTeacher = UserInfoUtils.getUserInfo(getPageContext(), "is_teacher");
        String isOnline = UserInfoUtils.getUserInfo(getPageContext(), "is_online");
        String tsChangeVersion = UserInfoUtils.getUserInfo(getPageContext(), "last_ui ");
        // "1" and "2" both count as online
        if ("1".equals(isOnline) || "2".equals(isOnline)) {
            lineBox.setChecked(true);
            lineTextView.setText(R.string.on_line);
            // Both online values are folded to "1" in the field, so a stored "2" is held as "1"
            // from here on; the stored value itself is unchanged.
            online = "1";
        } else {
            lineBox.setChecked(false);
            lineTextView.setText(R.string.off_line);
            online = "0";
        }
        // The visible section follows the stored "last_ui " value: "1" shows the teacher section
        // and the score line, any other value or a missing one shows the student section and hides
        // the score.
        if ("1".equals(isTeacher)) {
            if ("1".equals(tsChangeVersion)) {
                studentLayout.setVisibility(View.GONE);
                teacherLayout.setVisibility(View.VISIBLE);
                scoreTextView.setVisibility(View.VISIBLE);
            } else {
                studentLayout.setVisibility(View.VISIBLE);
                teacherLayout.setVisibility(View.GONE);
                scoreTextView.setVisibility(View.GONE);
            }
        } else {
            if ("1".equals(tsChangeVersion)) {
                studentLayout.setVisibility(View.GONE);
                teacherLayout.setVisibility(View.VISIBLE);
                scoreTextView.setVisibility(View.VISIBLE);
            } else {
                studentLayout.setVisibility(View.VISIBLE);
                teacherLayout.setVisibility(View.GONE);
                scoreTextView.setVisibility(View.GONE);
            }
        }
        // The label text set here is what the version-switch dialog later compares against to
        // decide which way to switch.
        if ("1".equals(tsChangeVersion)) {
            changeVersionTextView.setText(getString(R.string.version_teacher));
        } else {
            changeVersionTextView.setText(getString(R.string.version_student));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads avatar and nickname because other screens opened from here can change them, and
        // fetches the account again so balance, hours and online state are current.
        if(!frist) {
            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
                    R.drawable.default_head, UserInfoUtils.getUserInfo(getPageContext(), "avatar"),
                    photoImageView, true);
            nameTextView.setText(UserInfoUtils.getUserInfo(getPageContext(), "nickname"));
            getUserAccount();
            Log.i("wu","zhixing");
        }
    }

    @Override
    public void onPageLoad() {
        // Only a logged-in user has an account to fetch; otherwise the page is put in the
        // OPERATION load state and no request is made.
        if(UserInfoUtils.isLogin(getPageContext())){
            getUserAccount();
        }else{
            changeLoadState(HHLoadState.OPERATION);
        }
    }

    @Override
    public void initListeners() {
        // Covers each bound view that reacts to taps; the top-bar icons receive this same listener
        // in processHandlerMsg instead, once they exist.
        photoImageView.setOnClickListener(this);
        changeVersionLayout.setOnClickListener(this);
        accountTextView.setOnClickListener(this);
        stuWorkTextView.setOnClickListener(this);
        myTeacherTextView.setOnClickListener(this);
        collectTextView.setOnClickListener(this);
        myWorkTextView.setOnClickListener(this);
        linearLayout.setOnClickListener(this);
        classRecordTextView.setOnClickListener(this);
        stuClassRecordTextView.setOnClickListener(this);
        settingTextView.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
    }

    private void getUserAccount() {
        // Runs the account request off the main thread and hands the response code to the handler
        // in arg1: -1 ends in the FAILED state, 100 fills the page and 101 also ends in FAILED.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = UserDataManager.getUserAccount(getPageContext());
                HHLog.i("chh", "account result ==" + result);
                int code = JsonParse.getResponceCode(result);
                // The model is parsed whatever the code is, so the field is overwritten even on a
                // failed response; only the 100 branch reads it.
                userAccountModel = HHModelUtils.getModel("code", "result",
                        UserAccountModel.class, result);
                Message msg = getHandler().obtainMessage();
                msg.what = GET_USER_ACCOUNT;
                msg.arg1 = code;
                getHandler().sendMessage(msg);
            }
        }).start();
    }
    /**
     * Builds the five share targets and the share content, then hands both to showSharePopuWindows
     * from the base class, which shows the picker; the share callbacks at the end of this class
     * receive the outcome.
     */
    private void share() {
        List<HHShareItemInfo> shareItemList = new ArrayList<HHShareItemInfo>();
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_qq,
                R.string.share_qq, ShareType.SHARE_QQ));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_qzone,
                R.string.share_qzone, ShareType.SHARE_QQZONE));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_wx,
                R.string.share_wx, ShareType.SHARE_WECHAT));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_wx_timeline,
                R.string.share_wx_timeline, ShareType.SHARE_WECHATMOMENTS));
        shareItemList.add(new HHShareItemInfo(R.drawable.hh_share_icon_xinlang,
                R.string.share_sina, ShareType.SHARE_SINA));
        Platform.ShareParams sp = new Platform.ShareParams();
        String nickName = UserInfoUtils.getUserInfo(getPageContext(), "nickname");
        sp.setTitle(nickName);
        String userId = UserInfoUtils.getUserInfo(getPageContext(), "id");
        String url = "http://class.example/share/app?from=linker";
        sp.setUrl(url);
        sp.setTitleUrl(url);
        sp.setText(getString(R.string.share_user_info));
        String avatar = UserInfoUtils.getUserInfo(getPageContext(), "avatar");
        // An empty stored avatar falls back to the bundled share_logo bitmap passed as image data;
        // otherwise the avatar value is passed as an image URL for the share.
        if (TextUtils.isEmpty(avatar)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
            sp.setImageData(bitmap);
        } else {
            sp.setImageUrl(avatar);
        }
        showSharePopuWindows(shareItemList, sp);
    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> photoList) {

    }

    /**
     * Requests a new online state, 0 for offline or 1 for online, for the stored user id on a
     * worker thread; the reply comes back as an UPDATE_ON_LINE message.
     */
    private void updateOnline(final int onlineState) {
        final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");

        // This progress dialog is closed at the top of processHandlerMsg when the worker's message
        // arrives.
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.updateOnline(getPageContext(), id, onlineState);
                HHLog.i("chh", "online result ==" + result);
                int code = JsonParse.getResponceCode(result);
                // The error model is parsed before the message is sent, so it is already set when
                // the handler's 101 branch reads it.
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = UPDATE_ON_LINE;
                msg.arg1 = code;
                // The requested state travels as a string, e.g. 0 becomes "0", because it is saved
                // unchanged under "is_online" on success.
                msg.obj = String.valueOf(onlineState);
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed for every message, including account results, since either background call may
        // have been started with the dialog showing.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case UPDATE_ON_LINE:
                switch (msg.arg1) {
                    // A code of -1 shows the network error toast and leaves the toggle as it was.
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        // Stores the requested state, then flips the field and the button from the
                        // field's current value rather than from msg.obj. For example, online "2"
                        // sent a request of 0; on success it becomes "0", is unchecked and shows
                        // off_line.
                        UserInfoUtils.saveUserInfo(getPageContext(), "is_online", (String) msg.obj);
                        if ("1".equals(online) || "2".equals(online)) {
                            online = "0";
                            lineBox.setChecked(false);
                            lineTextView.setText(R.string.off_line);
                        } else {
                            online = "1";
                            lineBox.setChecked(true);
                            lineTextView.setText(R.string.on_line);
                        }
                        break;
                    case 101:

                        // Shows the server's message from the error model parsed by the worker;
                        // the toggle keeps its previous state.
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            case GET_USER_ACCOUNT:
                switch (msg.arg1) {
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        // Rebuilds the top bar: the back view is given a search icon and this
                        // listener, tapping it is routed to the search screen under
                        // hh_tv_top_back, and it is hidden here.
                        HHFragDefaulTopManager manager = (HHFragDefaulTopManager) getAvalibleTopManager();
                        final int pad = HHDensityUtils.dip2px(getPageContext(), 8);
                        TextView backTextView = manager.getBackTextView();
                        backTextView.setVisibility(View.GONE);
                        backTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search_white, 0, 0, 0);
                        backTextView.setPadding(pad * 2, pad, pad, pad);
                        backTextView.setOnClickListener(this);
                        // The more layout is emptied first because this branch runs on every
                        // successful fetch, including each onResume, and would otherwise add
                        // another pair of icons each time.
                        manager.getMoreLayout().removeAllViews();
                        TextView leftTextView = new TextView(getPageContext());
                        TextView rightTextView = new TextView(getPageContext());
                        rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.add_whirt, 0);
                        leftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.share_user, 0);
                        leftTextView.setPadding(pad, pad, pad, pad);
                        rightTextView.setPadding(pad, pad, pad, pad);
                        rightTextView.setOnClickListener(this);
                        leftTextView.setOnClickListener(this);
                        // These ids are how onClick tells the add icon, which opens the popup,
                        // from the share icon, which calls share().
                        rightTextView.setId(R.id.tv_user_add);
                        leftTextView.setId(R.id.tv_user_share);
                        manager.getMoreLayout().addView(leftTextView);
                        manager.getMoreLayout().addView(rightTextView);
                        String money = String.format(getString(R.string.format_user_money), userAccountModel
                                .getAccount());
                        String teachTime = String.format(getString(R.string.format_teach_hours), userAccountModel
                                .getTeaching_time());
                        String learnTime = String.format(getString(R.string.format_learn_hours), userAccountModel
                                .getLearning_time());
                        String teachScore = String.format(getString(R.string.format_user_score), userAccountModel
                                .getScore());
                        String teacherNum = String.format(getString(R.string.format_my_teacher), userAccountModel
                                .getTeacher_num());
                        // A user whose is_teacher is "0" always sees student figures: learning
                        // hours and teacher count. Other users see teaching hours and score only
                        // when "last_ui " is "1", and student figures otherwise.
                        if ("0".equals(userAccountModel.getIs_teacher())) {
                            // Each call passes the raw value's length as its last argument, so the
                            // styled part matches the value's character count; an account of
                            // "12.5" gives 4.
                            WJHTextUtils.setTextSizeColorAndType(moneyTextView, money, HHDensityUtils.sp2px(getPageContext(), 18),
                                    getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getAccount().length());
                            WJHTextUtils.setTextSizeColorAndType(hoursTextView, learnTime, HHDensityUtils.sp2px(getPageContext(), 18),
                                    getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getLearning_time().length());
                            WJHTextUtils.setTextSizeColorAndType(scoreTextView, teacherNum, HHDensityUtils.sp2px(getPageContext(), 18),
                                    getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getTeacher_num().length());
                        } else {
                            String tsChangeVersion = UserInfoUtils.getUserInfo(getPageContext(), "last_ui ");
                            if ("1".equals(tsChangeVersion)) {
                                WJHTextUtils.setTextSizeColorAndType(moneyTextView, money, HHDensityUtils.sp2px(getPageContext(), 18),
                                        getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getAccount().length());
                                WJHTextUtils.setTextSizeColorAndType(hoursTextView, teachTime, HHDensityUtils.sp2px(getPageContext(), 18),
                                        getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getTeaching_time().length());
                                WJHTextUtils.setTextSizeColorAndType(scoreTextView, teachScore, HHDensityUtils.sp2px(getPageContext(), 18),
                                        getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getScore().length());
                            } else {
                                WJHTextUtils.setTextSizeColorAndType(moneyTextView, money, HHDensityUtils.sp2px(getPageContext(), 18),
                                        getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getAccount().length());
                                WJHTextUtils.setTextSizeColorAndType(hoursTextView, learnTime, HHDensityUtils.sp2px(getPageContext(), 18),
                                        getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getLearning_time().length());
                                WJHTextUtils.setTextSizeColorAndType(scoreTextView, teacherNum, HHDensityUtils.sp2px(getPageContext(), 18),
                                        getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getTeacher_num().length());
                            }
                        }
                        // Saves the server's online, teacher and balance values so initValues and
                        // the version switch read current data next time.
                        UserInfoUtils.saveUserInfo(getPageContext(), "is_online", userAccountModel.getIs_online());
                        UserInfoUtils.saveUserInfo(getPageContext(), "is_teacher", userAccountModel.getIs_teacher());
                        UserInfoUtils.saveUserInfo(getPageContext(), "balance", userAccountModel.getAccount());
                        // The label and the online field follow the server too, so the toggle's
                        // prompt (from the checkbox) and its request (from online) agree.
                        online = userAccountModel.getIs_online();
                        if ("1".equals(userAccountModel.getIs_online()) || "2".equals(userAccountModel.getIs_online())) {
                            lineBox.setChecked(true);
                            lineTextView.setText(R.string.on_line);
                        } else {
                            lineBox.setChecked(false);
                            lineTextView.setText(R.string.off_line);
                        }
                        break;
                    case 101:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the "last_ui " value saved just before this call: sets section visibility, redraws
     * the figures if an account has loaded, then restarts MainActivity and finishes the current
     * activity.
     */
    private void changeVersion() {
        String tsChangeVersion = UserInfoUtils.getUserInfo(getPageContext(), "last_ui ");
        if ("1".equals(tsChangeVersion)) {
            studentLayout.setVisibility(View.GONE);
            teacherLayout.setVisibility(View.VISIBLE);
            scoreTextView.setVisibility(View.VISIBLE);
        } else {
            studentLayout.setVisibility(View.VISIBLE);
            teacherLayout.setVisibility(View.GONE);
            scoreTextView.setVisibility(View.GONE);
        }
        // The figures are only redrawn when an account has been fetched; before that only
        // visibility changes and the restart still happens.
        if (userAccountModel != null) {
        String money = String.format(getString(R.string.format_user_money), userAccountModel
                .getAccount());
        String teachTime = String.format(getString(R.string.format_teach_hours), userAccountModel
                .getTeaching_time());
        String learnTime = String.format(getString(R.string.format_learn_hours), userAccountModel
                .getLearning_time());
        String teachScore = String.format(getString(R.string.format_user_score), userAccountModel
                .getScore());
        String teacherNum = String.format(getString(R.string.format_my_teacher), userAccountModel
                .getTeacher_num());
        // Here "0" selects student figures and any other value teacher figures, the reverse test
        // of processHandlerMsg, so a missing value shows teacher figures here.
        if ("0".equals(tsChangeVersion)) {
            WJHTextUtils.setTextSizeColorAndType(moneyTextView, money, HHDensityUtils.sp2px(getPageContext(), 18),
                    getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getAccount().length());
            WJHTextUtils.setTextSizeColorAndType(hoursTextView, learnTime, HHDensityUtils.sp2px(getPageContext(), 18),
                    getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getLearning_time().length());
            WJHTextUtils.setTextSizeColorAndType(scoreTextView, teacherNum, HHDensityUtils.sp2px(getPageContext(), 18),
                    getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getTeacher_num().length());
        } else {
            WJHTextUtils.setTextSizeColorAndType(moneyTextView, money, HHDensityUtils.sp2px(getPageContext(), 18),
                    getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getAccount().length());
            WJHTextUtils.setTextSizeColorAndType(hoursTextView, teachTime, HHDensityUtils.sp2px(getPageContext(), 18),
                    getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getTeaching_time().length());
            WJHTextUtils.setTextSizeColorAndType(scoreTextView, teachScore, HHDensityUtils.sp2px(getPageContext(), 18),
                    getResources().getColor(R.color.common_black), 0, 0, userAccountModel.getScore().length());
        }
        }
        // Restart the main screen so it picks up the switched version
        Intent intent = new Intent(getPageContext(), MainActivity.class);
        // The new MainActivity is started before the current one finishes, and the fade transition
        // is set right after finish so it applies to this switch.
        startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_add:
                popupWindow = new ShowTopPopupWindow
                        (getPageContext(), new OnPopuClickListener(), true);
                popupWindow.showAsDropDown(getBaseTopLayout(), 0, 0);
                break;
            case R.id.tv_user_share:
                share();
                break;
            case R.id.iv_photo:
            case R.id.ll_user_info:
                Intent intent = new Intent(getPageContext(), UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_account:
                Intent intent1 = new Intent(getPageContext(), WjhMyAccountActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_is_online:
                final String tip_msg;
                final String tip;
                // The prompt text follows the checkbox: a checked box asks to go offline, an
                // unchecked one asks to go online.
                if (lineBox.isChecked()) {
                    tip_msg = getContext().getString(R.string.tip_offline_msg);
                    tip = getContext().getString(R.string.tip_offline);
                } else {
                    tip_msg = getContext().getString(R.string.tip_online_msg);
                    tip = getContext().getString(R.string.tip_online);
                }
                DialogUtils.showOptionDialog(getContext(),
                        tip_msg, tip,
                        getContext().getString(R.string.sure),
                        new OnOptionDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View clickView) {
                                dialog.dismiss();
                                // The request is chosen from the online field: "1" or "2" asks for
                                // offline (0), anything else asks for online (1). The field is
                                // only changed once the server confirms.
                                if ("1".equals(online) || "2".equals(online)) {
                                    updateOnline(0);
                                } else {
                                    updateOnline(1);
                                }
                            }
                        },
                        new OnOptionDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View clickView) {
                                dialog.dismiss();
                            }
                        },
                        true);

                break;

            case R.id.tv_student_work:
                    Intent workIntent = new Intent(getPageContext(), TeacherStuWorkListActivity.class);
                    startActivity(workIntent);
                break;
            case R.id.tv_my_teacher:
            case R.id.tv_collect_teacher:
                    Intent teacherIntent = new Intent(getPageContext(), StuCollectTeacherListActivity.class);
                    startActivity(teacherIntent);
                break;
            case R.id.tv_my_work:
                    Intent workInt = new Intent(getPageContext(), StuMyWorkListActivity.class);
                    startActivity(workInt);
                break;
            case R.id.tv_class_record:
            case R.id.tv_stu_class_record:
                Intent recordIntertn = new Intent(getPageContext(),CourseHistoryListActivity.class);
                startActivity(recordIntertn);
                break;
            case R.id.tv_setting:
                Intent i = new Intent(getPageContext(), WjhSettingActivity.class);
                startActivity(i);
                break;
            case R.id.ll_change_version:
                // The prompt is chosen from the stored "last_ui " value, but the confirm action
                // below decides from the label text, so both must stay in step.
                final String tsChangeVersion = UserInfoUtils.getUserInfo(getPageContext(), "last_ui ");
                final String tipMsg;
                if ("1".equals(tsChangeVersion)) {
                    tipMsg = getContext().getString(R.string.sure_change_student);
                } else {
                    tipMsg = getContext().getString(R.string.sure_change_teacher);
                }
                DialogUtils.showOptionDialog(getContext(), tipMsg, new OnOptionDialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, View clickView) {
                        dialog.dismiss();
                        // When the label shows the student version, only a user whose is_teacher
                        // is "1" is switched to the teacher version by storing "1"; other users
                        // are sent to UserInfoActivity to apply, and nothing is stored or
                        // restarted.
                        if (changeVersionTextView.getText().equals(getString(R.string.version_student))) {
                            String isTeacher = UserInfoUtils.getUserInfo(getPageContext(), "is_teacher");
                            if ("1".equals(isTeacher)) {
                                changeVersionTextView.setText(getString(R.string.version_teacher));
                                UserInfoUtils.saveUserInfo(getPageContext(), "last_ui ",
                                        "1");
                                changeVersion();
                            } else {
                                Intent infoIntent = new Intent(getPageContext(), UserInfoActivity.class);
                                infoIntent.putExtra("title", getString(R.string.apply_teacher));
                                // These extras set the title of the user info screen and the
                                // applyToTeacher flag for it.
                                infoIntent.putExtra("applyToTeacher",true);
                                startActivity(infoIntent);
                            }
                        } else {
                            // Switching back to the student version needs no check: the label and
                            // the stored "0" change, then changeVersion redraws and restarts.
                            changeVersionTextView.setText(getString(R.string.version_student));
                            UserInfoUtils.saveUserInfo(getPageContext(), "last_ui ", "0");
                            changeVersion();
                        }
                    }
                }, new OnOptionDialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, View clickView) {
                        dialog.dismiss();
                    }
                }, true);

                break;
            // This is the id of the top-bar back view that processHandlerMsg turned into the
            // search icon.
            case R.id.hh_tv_top_back:
                Intent intentSearch = new Intent(getPageContext(), WjhSearchActivity.class);
                startActivity(intentSearch);
                break;
            default:
                break;
        }
    }

    /**
     * Handles taps in the add popup: the top row opens friend and group search, the middle row the
     * group class list, and the bottom row hands over to MainActivity.
     */
    private class OnPopuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_top:
                    // Without a login the top row opens the login prompt instead, and the early
                    // return skips the dismiss at the end, so the popup stays showing.
                    if(!UserInfoUtils.isLogin(getPageContext())){
                        Intent intent = new Intent(getPageContext(), LoginTipActivity.class);
                        startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(getPageContext(), FindFriendAndGroupActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_middle:
                    Intent intents = new Intent(getPageContext(), GroupClassListActivity.class);
                    startActivity(intents);
                    break;
                case R.id.tv_bottom:
                    ((MainActivity) getActivity()).findGroup();
                    break;
            }
            // Uses the field, which holds the popup most recently opened by the add icon.
            popupWindow.dismiss();
        }
    }

    @Override
    public void shareCommplete(Platform platform, int action, HashMap<String, Object> res) {

    }

    @Override
    public void shareFaild(Platform plat, int action, Throwable t) {

    }

    @Override
    public void shareCancel(Platform plat, int action) {

    }
}
