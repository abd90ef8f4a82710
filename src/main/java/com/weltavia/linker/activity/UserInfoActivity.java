/*
 * Shows and edits the signed-in user's profile. In apply mode it also collects the fields needed
 * before asking to become a teacher. onPageLoad starts getUserInfo, whose worker thread fetches
 * the profile by the stored id and posts a GET_USER_INFO message; processHandlerMsg then fills the
 * views through setValueByModel. Each edit either runs its own background update (photo, sex,
 * birthday, pronunciation, teacher application) that reports back through a Message with the
 * response code in arg1, or opens an editor activity whose result comes back in onActivityResult.
 * userInfoModel, profileModel, errorModel and avatarModel are shared between those worker threads
 * and the message handler, so each handler branch reads the value its thread stored just before
 * sending.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHFormatUtils;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.OnItemClickListenerForPop;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.ProfileModel;
import com.weltavia.linker.model.UserAvatarModel;
import com.weltavia.linker.model.UserInfoModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.wheelview.TimePopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound in initView and listeners in initListeners, and this class itself handles clicks
 * for every editable row through onClick.
 */
public class UserInfoActivity extends BasePopuwindowActivity implements View.OnClickListener {

    private LinearLayout photoLayout;// 头像布局
    private RoundedImageView photoImageView;// 头像
    private TextView nameTextView;// 名字
    private LinearLayout sexLayout;// 性别布局
    private RadioButton manButton;// 男性
    private RadioButton womenButton;// 女性
    private TextView linkerNumTextView;// Linker号
    private TextView birthDayTextView;// 生日
    private TextView countryTextView;// 所在国家
    private LinearLayout studentLayout;// 学生身份布局
    private TextView studentSignalTextView;// 学生签名
    private LinearLayout teacherLayout;// 老师身份布局
    private TextView coursePriceTextView;// 课程价格
    private TextView voiceTextView;// 发音方式
    private TextView introduceSelfTextView;// 自我介绍
    private TextView vedioDesTextView;// 视频自我介绍
    private TextView signalTextView;// 个性签名
    /**
     * Filled by the worker in getUserInfo from the "result" part of the response and null until
     * the first load finishes; onClick, checkInfo and onActivityResult read it without a null
     * check, so they expect the load to have succeeded.
     */
    private UserInfoModel userInfoModel;
    /**
     * Holds the parsed response of updatePhoto; its avatar URL is saved and shown only when the
     * code is 100.
     */
    private UserAvatarModel avatarModel;
    /**
     * Set by a worker thread when the response code is 101 and read by the matching handler branch
     * to show the server's message; every request on this page writes to this one field.
     */
    private ErrorModel errorModel;
    /**
     * Local path of the first image picked in onImageSelectFinish, which updatePhoto then sends.
     */
    private String smallPath = "";// 头像路径
    /**
     * Mirrors the gender shown on screen; a click asks the server for the opposite value, and this
     * field flips only after the server answers 100.
     */
    private String sex = "1";// 1:男,2:女
    /**
     * Holds either the profile's value or "1"/"2" after a pick from the popup list; updateVoiceWay
     * sends it as a number.
     */
    private String pronunciation = "";
    private TextView applyTeacherTextView;// 申请成为老师
    /**
     * Values for Message.what. UPDATE_NICK_NAME, UPDATE_LINKER, UPDATE_VEDIO_DES,
     * UPDATE_SIGNATURE, UPDATE_INTRODUCE_SELF and UPDATE_COURSE_PRICE also serve as
     * startActivityForResult request codes, which is why onActivityResult matches 3, 4, 7, 8, 12
     * (0x0c) and 14 (0x0e).
     */
    private static final int UPDATE_PHOTO = 0x02;
    private static final int UPDATE_NICK_NAME = 0x03;
    private static final int UPDATE_LINKER = 0x04;
    private static final int UPDATE_EDUCATION = 0x05;
    private static final int UPDATE_TEACHER = 0x06;
    private static final int UPDATE_VEDIO_DES = 0x07;
    private static final int UPDATE_SIGNATURE = 0x08;
    private static final int UPDATE_BIRTHDAY = 0x09;
    private static final int UPDATE_VOICE = 0x0a;
    private static final int UPDATE_SEX = 0x0b;
    private static final int UPDATE_INTRODUCE_SELF = 0x0c;
    private static final int APPLY_TEACHER = 0x0d;
    private static final int UPDATE_COURSE_PRICE = 0x0e;
    /**
     * Message sent once the initial profile fetch ends; 0 does not clash with any other code here.
     */
    private static final int GET_USER_INFO = 0x00;
    /**
     * Profile part of userInfoModel, taken in setValueByModel; the editors, onActivityResult and
     * checkInfo read and update it directly, so it must be loaded before they run.
     */
    private ProfileModel profileModel;

    @Override
    public boolean initOnCreate() {
        // The same applyToTeacher extra also decides in setValueByModel whether the teacher layout
        // and the submit button are shown.
        if (getIntent().getBooleanExtra("applyToTeacher", false)) {
            setPageTitle(R.string.apply_teacher);
        } else {
            setPageTitle(R.string.user_info);
        }
        return false;
    }

    @Override
    public void onPageLoad() {
        // Each page load fetches the profile again, and the views are refilled only when the fetch
        // succeeds.
        getUserInfo();
    }

    @Override
    public View initView() {
        // Every view used later is looked up here; initListeners and setValueByModel rely on these
        // fields being set.
        View view = View.inflate(getPageContext(), R.layout.activity_user_info, null);
        photoLayout = (LinearLayout) getViewByID(view, R.id.ll_photo);
        photoImageView = (RoundedImageView) getViewByID(view, R.id.iv_photo);
        nameTextView = (TextView) getViewByID(view, R.id.tv_nick_name);
        sexLayout = (LinearLayout) getViewByID(view, R.id.rg_sex);
        manButton = (RadioButton) getViewByID(view, R.id.rb_man);
        womenButton = (RadioButton) getViewByID(view, R.id.rb_women);
        linkerNumTextView = (TextView) getViewByID(view, R.id.tv_linker_num);
        birthDayTextView = (TextView) getViewByID(view, R.id.tv_birthday);
        countryTextView = (TextView) getViewByID(view, R.id.tv_country);
        studentLayout = (LinearLayout) getViewByID(view, R.id.ll_student_info);
        studentSignalTextView = (TextView) getViewByID(view, R.id.tv_student_signature);
        teacherLayout = (LinearLayout) getViewByID(view, R.id.ll_teacher);
        coursePriceTextView = (TextView) getViewByID(view, R.id.tv_person_course_price);
        voiceTextView = (TextView) getViewByID(view, R.id.tv_voice_way);
        introduceSelfTextView = (TextView) getViewByID(view, R.id.tv_teach_introduce_self);
        vedioDesTextView = (TextView) getViewByID(view, R.id.tv_vedio_des);
        signalTextView = (TextView) getViewByID(view, R.id.tv_person_signature);
        applyTeacherTextView = (TextView) getViewByID(view, R.id.tv_wjh_ui_submit);
        return view;
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
        // All editable rows, including both signature rows, share this listener, and onClick
        // chooses the action by view id.
        photoLayout.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        linkerNumTextView.setOnClickListener(this);
        birthDayTextView.setOnClickListener(this);
        countryTextView.setOnClickListener(this);
        voiceTextView.setOnClickListener(this);
        vedioDesTextView.setOnClickListener(this);
        studentSignalTextView.setOnClickListener(this);
        signalTextView.setOnClickListener(this);
        introduceSelfTextView.setOnClickListener(this);
        // The listener sits on the group layout, and onClick toggles the gender from the sex field
        // rather than from which button was tapped.
        sexLayout.setOnClickListener(this);
        applyTeacherTextView.setOnClickListener(this);
        coursePriceTextView.setOnClickListener(this);
    }

    /**
     * 通过model设置相应的控件值
     */
    private void setValueByModel() {
        // Does nothing until a load has produced a model; a null profile leaves every row except
        // avatar, name and Linker number unchanged.
        if (userInfoModel != null) {
            // 设置头像
            HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
                    R.drawable.default_head, userInfoModel.getAvatar(), photoImageView, true);
            // 设置nick_name
            nameTextView.setText(userInfoModel.getNickname());
            // 设置Linker_num
            linkerNumTextView.setText(userInfoModel.getLinker());
            // 设置profileModel
            profileModel = userInfoModel.getProfile();
            if (profileModel != null) {
                // 设置生日
                String year = profileModel.getBirthday_year();
                String month = profileModel.getBirthday_month();
                String day = profileModel.getBirthday_day();
                // The checks are exclusive: a zero year becomes the current year, otherwise a zero
                // month becomes 6, otherwise a zero day becomes 15.
                if ("0".equals(year)) {
                    year = Calendar.getInstance().get(Calendar.YEAR) + "";
                } else if ("0".equals(month)) {
                    month = "6";
                } else if ("0".equals(day)) {
                    day = "15";
                }
                // Month and day are padded to two digits from their int value, e.g. "6" becomes
                // "06", and "06" parses to 6 and comes out as "06" again.
                if (WjhTypeChangeUtils.getInt(month, 0) < 10) {
                    month = "0" + WjhTypeChangeUtils.getInt(month, 0);
                }
                if (WjhTypeChangeUtils.getInt(day, 0) < 10) {
                    day = "0" + WjhTypeChangeUtils.getInt(day, 0);
                }
                // The three parts fill the formate_birthday string resource in year, month, day
                // order.
                String birthday = String.format(getPageContext().getString(R.string.formate_birthday),
                        year, month, day);
                birthDayTextView.setText(birthday);
                // 设置性别
                if ("1".equals(profileModel.getGender())) {
                    // Gender "1" checks the male button and sets sex to "1"; any other value,
                    // including empty, goes to the female branch with "2".
                    manButton.setChecked(true);
                    womenButton.setChecked(false);
                    sex = "1";
                } else {
                    womenButton.setChecked(true);
                    manButton.setChecked(false);
                    sex = "2";
                }
                // 设置国家
                if (TextUtils.isEmpty(profileModel.getCountry())) {
                    // An empty country falls back to the china string resource.
                    countryTextView.setText(R.string.china);
                } else {
                    countryTextView.setText(profileModel.getCountry());
                }
                String signature;
                // The row shows only a no_fill or more label, never the signature text, and the
                // same label goes to whichever signature row, teacher or student, is visible.
                if (TextUtils.isEmpty(profileModel.getSignature())) {
                    signature = getString(R.string.no_fill);
                } else {
                    signature = getString(R.string.more);
                }
                // The teacher layout shows when the stored is_teacher value is "1" or the page was
                // opened in apply mode; otherwise the student layout with its own signature row is
                // shown.
                if ("1".equals(UserInfoUtils.getUserInfo(getPageContext(), "is_teacher"))
                        || getIntent().getBooleanExtra("applyToTeacher", false)) {
                    // 设置老师布局
                    studentLayout.setVisibility(View.GONE);
                    teacherLayout.setVisibility(View.VISIBLE);
                    // The submit button is made visible only when the page was opened in apply
                    // mode.
                    if (getIntent().getBooleanExtra("applyToTeacher", false)) {
                        applyTeacherTextView.setVisibility(View.VISIBLE);
                    }
                    // 设置签名，不填写或者更多
                    signalTextView.setText(signature);
                    // 设置发音方式
                    pronunciation = profileModel.getPronunciation();
                    // Only "1" maps to pronunciation_a; any other value, including empty, shows
                    // pronunciation_e.
                    if ("1".equals(pronunciation)) {
                        voiceTextView.setText(R.string.pronunciation_a);
                    } else {
                        voiceTextView.setText(R.string.pronunciation_e);
                    }
                    // 设置自我介绍
                    String introduce;
                    if (TextUtils.isEmpty(profileModel.getIntroduce())) {
                        introduce = getString(R.string.no_fill);
                    } else {
                        introduce = getString(R.string.more);
                    }
                    introduceSelfTextView.setText(introduce);
                    // 视频介绍是否已经录制
                    if (TextUtils.isEmpty(profileModel.getVideo_introduce())) {
                        // Only whether a video introduction exists is shown, not its content.
                        vedioDesTextView.setText(R.string.no_record);
                    } else {
                        vedioDesTextView.setText(R.string.already_record);
                    }
                    // 设置课程价格
                    coursePriceTextView.setText(String.format(getString(R.string.format_course_price),
                            profileModel.getPrice()));
                } else {
                    // 设置学生身份
                    studentLayout.setVisibility(View.VISIBLE);
                    teacherLayout.setVisibility(View.GONE);
                    // 设置签名，不填写或者更多
                    studentSignalTextView.setText(signature);
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {

        // Network work runs off the main thread, and the result reaches the views only through the
        // posted message.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The user id comes from stored user info under "id"; every request on this page
                // is made for that id.
                String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
                String result = UserDataManager.getUserInfo(getPageContext(), id);
                int codeCount = JsonParse.getResponceCode(result);
                // The model is parsed before the code is checked, but the handler calls
                // setValueByModel only on code 100.
                userInfoModel = HHModelUtils.getModel("code", "result", UserInfoModel.class, result);
                // 101 marks a server-side error whose message is kept in errorModel for the
                // handler; other codes leave errorModel as it was.
                if (codeCount == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message message = getHandler().obtainMessage();
                message.what = GET_USER_INFO;
                // arg1 carries the response code, which the handler treats as 100 for success, 101
                // for a server error and -1 for a network failure.
                message.arg1 = codeCount;
                getHandler().sendMessage(message);
            }
        }).start();
    }

    /**
     * 更新用户头像
     */
    private void updatePhoto() {
        // The progress dialog opened here is dismissed in the UPDATE_PHOTO branch of
        // processHandlerMsg.
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
                // Sends the local image path that onImageSelectFinish stored just before calling
                // this method.
                String result = UserDataManager.updatePhoto(getPageContext(), id, smallPath);
                HHLog.i("userinfo", "img result ==" + result);
                avatarModel = HHModelUtils.getModel("code", "result", UserAvatarModel.class, result);
                int codeCount = JsonParse.getResponceCode(result);
                if (codeCount == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = UPDATE_PHOTO;
                msg.arg1 = codeCount;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 更新用户性别
     */
    private void updateSex(final int gender) {
        // The id is read on the calling thread and captured as final for the worker.
        final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The body is a one-key JSON object, e.g. {"gender":2} when a male user is
                // switched to female.
                JSONObject json = new JSONObject();
                try {
                    json.put("gender", gender);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // updateProfile is the shared call for gender, birthday, pronunciation and the
                // teacher application, and each call sends only the keys it changes.
                String result = UserDataManager.updateProfile(getPageContext(), id, json.toString());
                HHLog.i("userinfo", "result ==" + result);
                HHLog.i("userinfo", "gender ==" + gender);
                int codeCount = JsonParse.getResponceCode(result);
                if (codeCount == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = UPDATE_SEX;
                msg.arg1 = codeCount;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 更新用户生日
     */
    private void updateBirthday(final String birthday) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
                // The body is built by string concatenation around the picked date in yyyy/MM/dd
                // form, giving {"birthday":"yyyy/MM/dd"} with the real digits filled in.
                String result = UserDataManager.updateProfile(getPageContext(), id, "{\"birthday\":\""
                        + birthday + "\"}");
                HHLog.i("userinfo", "result ==" + result);
                HHLog.i("userinfo", "birthday ==" + birthday);
                int codeCount = JsonParse.getResponceCode(result);
                if (codeCount == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = UPDATE_BIRTHDAY;
                msg.arg1 = codeCount;
                // The new birthday travels in obj so the handler can put it on the row only after
                // a 100 response.
                msg.obj = birthday;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 更新发音方式
     */
    private void updateVoiceWay() {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
                JSONObject pronunciationJb = new JSONObject();
                try {
                    // The stored string is converted with WjhTypeChangeUtils.getInt, with 1 given
                    // as its default, so a pick of "2" is sent as {"pronunciation":2}.
                    pronunciationJb.put("pronunciation",
                            WjhTypeChangeUtils.getInt(pronunciation, 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = UserDataManager.updateProfile(getPageContext(), id,
                        pronunciationJb.toString());
                HHLog.i("userinfo", "result ==" + result);
                int codeCount = JsonParse.getResponceCode(result);
                if (codeCount == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = UPDATE_VOICE;
                msg.arg1 = codeCount;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 检查用户信息是否均已经填写
     */
    private void checkInfo() {
        // Checks run in a fixed order and stop at the first empty field with its own hint: avatar,
        // nickname, Linker number, signature, self-introduction, then video. The application is
        // sent only when all six are filled. Both userInfoModel and profileModel are read here, so
        // the profile must have loaded.
        if (TextUtils.isEmpty(userInfoModel.getAvatar())) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_add_head);
        } else if (TextUtils.isEmpty(userInfoModel.getNickname())) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_add_nick);
        } else if (TextUtils.isEmpty(userInfoModel.getLinker())) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_add_link);
        } else if (TextUtils.isEmpty(profileModel.getSignature())) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_add_qian);
        } else if (TextUtils.isEmpty(profileModel.getIntroduce())) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_add_introduce);
        } else if (TextUtils.isEmpty(profileModel.getVideo_introduce())) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_add_vedio);
        } else {
            applyToTeacher();
        }
    }

    /**
     * 申请成为老师
     */
    private void applyToTeacher() {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.applying);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
                JSONObject json = new JSONObject();
                try {
                    // The application body is {"status":3,"is_teacher":1}; on code 100 the handler
                    // shows apply_su and closes the page.
                    json.put("status", 3);
                    json.put("is_teacher", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = UserDataManager.updateProfile(getPageContext(), id, json.toString());
                int codeCount = JsonParse.getResponceCode(result);
                if (codeCount == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = APPLY_TEACHER;
                msg.arg1 = codeCount;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    private void uploadUserAvatar(final byte[] data) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                DemoHelper.getInstance().getUserProfileManager().uploadUserAvatar(data);
            }
        }).start();
    }

    @Override
    public void shareCommplete(Platform plat, int action, HashMap<String, Object> res) {

    }

    @Override
    public void shareFaild(Platform plat, int action, Throwable t) {

    }

    @Override
    public void shareCancel(Platform plat, int action) {

    }

    /**
     * 选择生日时间
     */
    private void showSelectTimeWindow() {
        // Year, month and day picker limited to the last hundred years: with current year Y, the
        // range is Y-100 to Y, and the picker opens on the current date.
        TimePopupWindow pwTime = new TimePopupWindow(getPageContext(), TimePopupWindow.Type.YEAR_MONTH_DAY);
        pwTime.setRange(Calendar.getInstance().get(Calendar.YEAR)-100, Calendar.getInstance().get(Calendar.YEAR));
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The picked date is formatted as yyyy/MM/dd and sent at once; the row text
                // changes only after the server confirms.
                String birthday = HHFormatUtils.convertToString(date, "yyyy/MM/dd");
                updateBirthday(birthday);

            }
        });
        pwTime.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0, new Date());
    }

    // 发音方式选择监听
    private class ItemClickListener implements OnItemClickListenerForPop {

        @Override
        public void onItemClicked(int position) {
            // Position follows the order of the voice_way string array shown in the popup: 0 maps
            // to "1" and pronunciation_a, 1 to "2" and pronunciation_e. The label and field change
            // before updateVoiceWay sends the request.
            switch (position) {
                case 0:
                    voiceTextView.setText(R.string.pronunciation_a);
                    pronunciation = "1";// a
                    break;
                case 1:
                    voiceTextView.setText(R.string.pronunciation_e);
                    pronunciation = "2";// e
                    break;
            }
            updateVoiceWay();
        }
    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> selectImgs) {
        // Only the first selected path is used, and the upload starts right away.
        smallPath = selectImgs.get(0);
        updatePhoto();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out of an editor, leave the page
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the literal passed when opening AreaPhoneListActivity for the
                // country; the other cases match the UPDATE_ constants used as request codes in
                // onClick.
                case 1:
                    countryTextView.setText(data.getStringExtra("country"));
                    // profileModel is updated along with the text so that checkInfo and later
                    // editors see the new value. Every case here keeps the model in sync.
                    profileModel.setCountry(data.getStringExtra("country"));
                    break;
                case 3:// 修改昵称成功
                    // The nickname editor returns the new value under the "nickName" key.
                    userInfoModel.setNickname(data.getStringExtra("nickName"));
                    nameTextView.setText(data.getStringExtra("nickName"));
                    break;
                case 4:// 修改Linker号成功
                    userInfoModel.setLinker(data.getStringExtra("linker"));
                    linkerNumTextView.setText(data.getStringExtra("linker"));
                    break;
                case 7:// 视频介绍更新成功
                    profileModel.setVideo_introduce(data.getStringExtra("vedio"));
                    vedioDesTextView.setText(R.string.already_record);
                    break;
                case 8:// 签名更新成功
                    // The editor returns the text under "signal", and both signature rows get the
                    // no_fill or more label because only one of them is visible.
                    String singalData = data.getStringExtra("signal");
                    String signal;
                    profileModel.setSignature(singalData);
                    if (TextUtils.isEmpty(singalData)) {
                        signal = getString(R.string.no_fill);
                    } else {
                        signal = getString(R.string.more);
                    }
                    signalTextView.setText(signal);
                    studentSignalTextView.setText(signal);
                    break;
                case 12:// 自我介绍更新成功
                    // The self-introduction editor also returns its text under the "signal" key.
                    String introduce = data.getStringExtra("signal");
                    String newSignal;
                    if (TextUtils.isEmpty(introduce)) {
                        newSignal = getString(R.string.no_fill);
                    } else {
                        newSignal = getString(R.string.more);
                    }
                    profileModel.setIntroduce(introduce);
                    introduceSelfTextView.setText(newSignal);
                    break;
                case 14:// 更新老师课程价格成功
                    // The price is stored as returned and shown through format_course_price.
                    profileModel.setPrice(data.getStringExtra("price"));
                    coursePriceTextView.setText(String.format(getString(R.string.format_course_price),
                            profileModel.getPrice()));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nick_name:// 名字布局点击事件
                // mark tells the shared WjhUpdateCommonActivity which field to edit; this switch
                // passes 1 for nickname, 2 for Linker number and 7 for course price.
                Intent nameToNextPageIntent = new Intent(getPageContext(), WjhUpdateCommonActivity.class);
                nameToNextPageIntent.putExtra("mark", 1);
                nameToNextPageIntent.putExtra("title", getString(R.string.nick_name));
                nameToNextPageIntent.putExtra("hint", getString(R.string.input_nick_name_desc));
                nameToNextPageIntent.putExtra("content", userInfoModel.getNickname());
                nameToNextPageIntent.putExtra("sure", getString(R.string.sure));
                startActivityForResult(nameToNextPageIntent, UPDATE_NICK_NAME);
                break;
            case R.id.tv_country:// 国家布局点击事件
                Intent toAreaIntent = new Intent(getPageContext(), AreaPhoneListActivity.class);
                toAreaIntent.putExtra("is_update_country", true);
                startActivityForResult(toAreaIntent, 1);
                break;
            case R.id.tv_birthday:// 生日布局点击事件
                showSelectTimeWindow();
                break;
            case R.id.tv_person_signature:// 老师签名点击事件
            case R.id.tv_student_signature:// 学生签名点击事件
                Intent signalToNextPageIntent = new Intent(getPageContext(), WjhIntroduceSelfActivity.class);
                signalToNextPageIntent.putExtra("title", getString(R.string.person_signature));
                signalToNextPageIntent.putExtra("hint", getString(R.string.input_person_signature));
                signalToNextPageIntent.putExtra("content", profileModel.getSignature());
                signalToNextPageIntent.putExtra("sure", getString(R.string.sure));
                signalToNextPageIntent.putExtra("isUpdateSignature", true);
                startActivityForResult(signalToNextPageIntent, UPDATE_SIGNATURE);
                break;
            case R.id.ll_photo:// 头像布局点击事件
                getImage(1);
                break;
            case R.id.rg_sex:// 性别布局点击事件
                // Asks the server for the opposite gender; the radio buttons and the sex field
                // switch only in the UPDATE_SEX success branch.
                if ("1".equals(sex)) {// 性别为男,男变女
                    updateSex(2);
                } else {// 性别为女,女变男
                    updateSex(1);
                }
                break;
            case R.id.tv_linker_num:// Linker号布局点击事件
                // A Linker number can be entered only while the row is empty; once it is set, the
                // tip_linker toast is shown instead.
                if (TextUtils.isEmpty(linkerNumTextView.getText().toString().trim())) {// Linker号为空
                    Intent linkerToNextPageIntent = new Intent(getPageContext(), WjhUpdateCommonActivity.class);
                    linkerToNextPageIntent.putExtra("mark", 2);
                    linkerToNextPageIntent.putExtra("title", getString(R.string.linker_num));
                    linkerToNextPageIntent.putExtra("hint", getString(R.string.input_linker));
                    linkerToNextPageIntent.putExtra("sure", getString(R.string.sure));
                    startActivityForResult(linkerToNextPageIntent, UPDATE_LINKER);
                } else {// 已有Linker号
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.tip_linker);
                }
                break;
            case R.id.tv_voice_way:// 发音方式布局点击事件
                String[] typeArray = getResources().getStringArray(R.array.voice_way);
                List<String> typeList = Arrays.asList(typeArray);
                // Picks go to ItemClickListener, which updates the row and then calls
                // updateVoiceWay.
                showPopupWindow(getPageContext(), typeList, new ItemClickListener(),
                        getWindow().getDecorView());
                break;
            case R.id.tv_person_course_price:// 老师课程价格布局点击事件
                Intent coursePriceToNextPageIntent = new Intent(getPageContext(),
                        WjhUpdateCommonActivity.class);
                coursePriceToNextPageIntent.putExtra("mark", 7);
                coursePriceToNextPageIntent.putExtra("title", getString(R.string.course_price));
                coursePriceToNextPageIntent.putExtra("hint", getString(R.string.input_course_price));
                coursePriceToNextPageIntent.putExtra("sure", getString(R.string.sure));
                startActivityForResult(coursePriceToNextPageIntent, UPDATE_COURSE_PRICE);
                break;
            case R.id.tv_teach_introduce_self:// 老师自我介绍点击事件
                Intent introduceselfToNextPageIntent = new Intent(getPageContext(),
                        WjhIntroduceSelfActivity.class);
                introduceselfToNextPageIntent.putExtra("title", getString(R.string.person_desc));
                introduceselfToNextPageIntent.putExtra("hint", getString(R.string.input_person_desc));
                introduceselfToNextPageIntent.putExtra("content", profileModel.getIntroduce());
                startActivityForResult(introduceselfToNextPageIntent, UPDATE_INTRODUCE_SELF);
                break;
            case R.id.tv_vedio_des:// 老师视频介绍点击事件
                Intent vedioToNextPageIntent = new Intent(getPageContext(), WjhVideoIntroduceActivity.class);
                // The video editor also receives education and teaching experience, and its result
                // comes back under "vedio" in onActivityResult case 7.
                vedioToNextPageIntent.putExtra("edution", profileModel.getEducation_experience());
                vedioToNextPageIntent.putExtra("teaching", profileModel.getTeaching_experience());
                vedioToNextPageIntent.putExtra("vedio", userInfoModel.getProfile().getVideo_introduce());
                startActivityForResult(vedioToNextPageIntent, UPDATE_VEDIO_DES);
                break;
            case R.id.tv_wjh_ui_submit:// 申请成为老师点击事件
                // The application is sent only after checkInfo finds every required field filled.
                checkInfo();
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case GET_USER_INFO:// 获取用户信息
                // This branch dismisses any progress dialog first; success switches the load state
                // and fills the views, while 101 and -1 both mark the load as failed.
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case 100:// 请求成功
                        changeLoadState(HHLoadState.SUCCESS);
                        setValueByModel();
                        break;

                    case 101:// 请求失败
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case -1:// 网络异常
                        changeLoadState(HHLoadState.FAILED);
                        break;

                }
                break;
            case UPDATE_PHOTO:// 修改头像
                switch (msg.arg1) {
                    case 100:
                        // On success the new avatar URL is saved to stored user info, copied into
                        // userInfoModel so checkInfo sees it, and loaded into the image view.
                        HHTipUtils.getInstance().dismissProgressDialog();
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        // 保存头像数据
                        UserInfoUtils.saveUserInfo(getPageContext(), "avatar", avatarModel.getAvatar());
                        userInfoModel.setAvatar(avatarModel.getAvatar());

                        // 设置头像
                        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
                                R.drawable.default_head, avatarModel.getAvatar(), photoImageView);
                        break;
                    case 101:
                        HHTipUtils.getInstance().dismissProgressDialog();
                        // errorModel was set by the photo worker just before it posted this 101
                        // message.
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().dismissProgressDialog();
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;

            case UPDATE_NICK_NAME:
                break;
            case UPDATE_LINKER:
                break;
            case UPDATE_BIRTHDAY:// 修改生日
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        // Only now does the row show the new yyyy/MM/dd value carried in obj.
                        birthDayTextView.setText((String) msg.obj);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
            case UPDATE_VOICE:// 修改发音方式
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case 100:
                        // The row and the pronunciation field were already changed when the item
                        // was picked, so this branch only reports the result.
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
            case UPDATE_SEX:// 修改性别
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        // The flip is based on the current sex field, the same value updateSex
                        // used to choose the gender it sent.
                        if ("1".equals(sex)) {// 男变女
                            sex = "2";
                            manButton.setChecked(false);
                            womenButton.setChecked(true);
                        } else {// 女变男
                            sex = "1";
                            manButton.setChecked(true);
                            womenButton.setChecked(false);
                        }
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
            case UPDATE_EDUCATION:
                break;
            case UPDATE_TEACHER:
                break;
            case UPDATE_VEDIO_DES:
                break;
            case UPDATE_SIGNATURE:
                break;
            case UPDATE_INTRODUCE_SELF:
                break;
            case APPLY_TEACHER:// 申请成为老师
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.apply_su);
                        // A successful application closes the page.
                        finish();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;

            case UPDATE_COURSE_PRICE:// 更新老师课程价格
                break;
        }
    }
}
