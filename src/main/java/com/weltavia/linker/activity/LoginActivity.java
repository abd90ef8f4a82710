/*
 * Runs the sign-in screen, where a phone and password or a third-party account (Wechat, SinaWeibo,
 * QQ through ShareSDK) goes to the app server on a worker thread. Each reply comes back as a
 * Handler message to processHandlerMsg. A code of 100 leads to signing in to the Hyphenate chat
 * client with the id and password from the returned LoginModel. The user is then saved and the
 * remaining user data loaded before MainActivity opens. The worker threads assign loginModel and
 * errorModel before sending their message, and the handler reads them afterwards.
 */
package com.weltavia.linker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.db.DemoDBManager;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.OnItemClickListenerForPop;
import com.weltavia.linker.imp.OnLoginListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.LoginModel;
import com.weltavia.linker.model.UserInfo;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.LoadUserDataUtils;
import com.weltavia.linker.utils.LoginApi;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BasePopuwindowActivity implements View.OnClickListener {

    private ClearEditText nameEditText;
    private ClearEditText pwdEditText;
    private TextView loginTextView;
    private TextView answerTextView;
    private ImageView weixinImageView;
    private ImageView weiboImageView;
    private ImageView qqImageView;
    /**
     * Root of the inflated layout, kept so the forgotten-password popup can be anchored on it.
     */
    private View view;
    private RoundedImageView photoImageView;

    /**
     * Handler codes: LOGIN carries the server result code in arg1, and ERROR_INFO the result of
     * reporting a chat error. The LOAD_USER_* values are handed to LoadUserDataUtils for its
     * loading stages.
     */
    private final int LOGIN = 1;
    private final int OTHER_LOGIN = 2;//第三方登录
    /**
     * Raised by each emclogin call and never reset. From 1, the first attempt makes it 2, which
     * still allows one retry in onError. The retry makes it 3, so a second failure shows the error
     * toast. Later attempts in the same activity get no retry.
     */
    private int count = 1;
    /**
     * Replaced by every server reply, failures included; after a 100 code it supplies the chat
     * account id, password and profile.
     */
    private LoginModel loginModel;
    /**
     * Set only when a reply carries code 101; its message is the toast the handler shows for that
     * code.
     */
    private ErrorModel errorModel;
    private final int ERROR_INFO = 3;

    private final int LOAD_USER_CONTACT = 4;
    private final int LOAD_USER_GROUP = 5;
    private final int LOAD_USER_SHILED = 6;
    private final int LOAD_USER_FINISH = 7;

    @Override
    public void onPageLoad() {
    }

    @Override
    public boolean initOnCreate() {
        // Marks the page as loaded at once, since the form needs no data before it is shown.
        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    @Override
    public View initView() {
        view = View.inflate(getPageContext(), R.layout.activity_login, null);
        photoImageView = (RoundedImageView) HHViewHelper.getViewByID(view, R.id.iv_photo);
        nameEditText = (ClearEditText) HHViewHelper.getViewByID(view, R.id.et_log_name);
        pwdEditText = (ClearEditText) HHViewHelper.getViewByID(view, R.id.et_log_pwd);
        loginTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_login);
        answerTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_login_answer);
        weixinImageView = (ImageView) HHViewHelper.getViewByID(view, R.id.iv_weixin);
        weiboImageView = (ImageView) HHViewHelper.getViewByID(view, R.id.iv_weibo);
        qqImageView = (ImageView) HHViewHelper.getViewByID(view, R.id.iv_qq);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.login);
        HHDefaultTopViewManager manager
                = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        // The top bar's right-hand button becomes a register link; clicks on its layout reach
        // onClick as hh_ll_top_more.
        TextView moreTextView = manager.getMoreTextView();
        moreTextView.setText(R.string.register);
        moreTextView.setTextColor(Color.WHITE);
        manager.getMoreLayout().setOnClickListener(this);

        // Name and avatar saved by the last successful password login prefill the form, with
        // default_head passed to the image loader as the placeholder.
        String name = UserInfoUtils.getUserInfo(getPageContext(), "last_login_name");
        String url = UserInfoUtils.getUserInfo(getPageContext(), "last_login_avatar");
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, url, photoImageView);
        if (!TextUtils.isEmpty(name)) {
            nameEditText.setText(name);
        }
        nameEditText.requestFocus();
    }

    @Override
    public void initListeners() {
        loginTextView.setOnClickListener(this);
        answerTextView.setOnClickListener(this);
        weixinImageView.setOnClickListener(this);
        weiboImageView.setOnClickListener(this);
        qqImageView.setOnClickListener(this);
    }

    private void login() {
        // Both inputs are trimmed, so a name or password of only spaces counts as empty; the
        // password is checked only once a name is present.
        final String name = nameEditText.getText().toString().trim();
        final String pwd = pwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_login_phone);
        } else if (TextUtils.isEmpty(pwd)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_login_pwd);
        } else {
            // The dialog cannot be cancelled and stays up until the handler dismisses it on 101 or
            // -1, or until the loading chain finishes.
            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.logining, false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The server call runs on a new thread, and the reply's code decides the
                    // branch: 100 success, 101 server error, -1 network error.
                    String result = UserDataManager.login(getPageContext(), name, pwd);
                    int code = JsonParse.getResponceCode(result);
                    loginModel = (LoginModel) HHModelUtils.getModel("code", "result", LoginModel.class, result);
                    HHLog.i("chh", "result code ===" + code);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = getHandler().obtainMessage();
                    msg.what = LOGIN;
                    msg.arg1 = code;
                    // The typed name travels with the message so emclogin can store it as the last
                    // login name.
                    msg.obj = name;
                    getHandler().sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Same flow as login() but with third-party account data. No name is attached, so in the LOGIN
     * case 100 emclogin gets null and skips saving the name, avatar and own contact.
     */
    private void otherLogin(final String platformName, final String openId, final String avatar, final String nickName) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.logining, false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.otherLogin(getPageContext(), platformName, openId, avatar, nickName);
                int code = JsonParse.getResponceCode(result);
                loginModel = (LoginModel) HHModelUtils.getModel("code", "result", LoginModel.class, result);
                HHLog.i("chh", "result code ===" + code);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = LOGIN;
                msg.arg1 = code;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reports a chat sign-in error code and text to the server under the user id from loginModel;
     * 0 is given as the fallback when converting that id.
     */
    private void emcErrorInfo(final int errer, final String errerInfo) {
        final int userId = WjhTypeChangeUtils.getInt(loginModel.getId(), 0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.emcErrorInfo(getPageContext(), userId, errer, errerInfo);
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "errorInfo result ===" + result);
                HHLog.i("chh", "userid ===" + loginModel.getId());
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = ERROR_INFO;
                msg.arg1 = code;
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case LOGIN:
                switch (msg.arg1) {
                    // On success the progress dialog stays open while the chat sign-in and data
                    // loading continue.
                    case 100:
                        String name = (String) msg.obj;

                        DemoDBManager.getInstance().closeDB();
                        // reset current user name before login
                        DemoHelper.getInstance().setCurrentUserName(loginModel.getId());
                        emclogin(name);
                        break;
                    case 101:
                        HHTipUtils.getInstance().dismissProgressDialog();
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        HHTipUtils.getInstance().dismissProgressDialog();
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
            // For an OTHER_LOGIN message the dialog is closed first; on 100 the model is saved and
            // MainActivity opens without a chat sign-in.
            case OTHER_LOGIN:
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case 100:

                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.login_su);
                        UserInfoUtils.saveUserInfo(getPageContext(), loginModel);

                        Intent intent = new Intent(getPageContext(), MainActivity.class);
                        startActivity(intent);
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
            // A successful error report is silent; only its failures are shown as toasts.
            case ERROR_INFO:
                switch (msg.arg1) {
                    case 100:

                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:

                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;

            // Each loading stage shows the progress dialog again with the loading-data text.
            case LOAD_USER_CONTACT:
                HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.Loading_user_data);
                break;
            case LOAD_USER_GROUP:
                HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.Loading_user_data);
                break;
            case LOAD_USER_SHILED:
                HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.Loading_user_data);
                break;
            // The last stage closes the dialog, opens MainActivity and finishes this activity,
            // which removes it from the back stack.
            case LOAD_USER_FINISH:
                HHTipUtils.getInstance().dismissProgressDialog();
                Log.i("cyb", "LOAD_USER_FINISH");
                Intent intent = new Intent(getPageContext(), MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_login_answer:
                // The keyboard is hidden before the popup opens so the list is not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                String[] stringArray = getResources().getStringArray(R.array.login_answer_window);
                List<String> list = Arrays.asList(stringArray);
                // Entries come from login_answer_window, and their positions must match the cases
                // in ItemClickListener.
                showPopupWindow(getPageContext(), list, new ItemClickListener(), view);
                break;
            case R.id.hh_ll_top_more:
                Intent intentRegister = new Intent(getPageContext(), RegisterActivity.class);
                startActivity(intentRegister);
                break;
            case R.id.iv_weixin:
                Log.i("cyb", "iv_weixin");
                // These platform names go to LoginApi; onLogin later maps them to the names the
                // server receives.
                login("Wechat");
                break;
            case R.id.iv_weibo:
                login("SinaWeibo");
                break;
            case R.id.iv_qq:
                login("QQ");
                break;
        }
    }

    /**
     * Handles the popup choice: position 0 opens UpdatePwdPhoneActivity with mark "0", position 1
     * opens LoginVerifyActivity, and any other position does nothing.
     */
    private class ItemClickListener implements OnItemClickListenerForPop {
        Intent intent = null;

        @Override
        public void onItemClicked(int position) {
            switch (position) {
                case 0:
                    intent = new Intent(getPageContext(), UpdatePwdPhoneActivity.class);
                    intent.putExtra("mark", "0");
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(getPageContext(), LoginVerifyActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> photoList) {
    }

    /**
     * Share callbacks from the base class have no work to do on this screen.
     */
    @Override
    public void shareCommplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void shareFaild(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void shareCancel(Platform platform, int i) {

    }

    private void emclogin(final String loginName) {
        count++;
        // Signs in with the id and password issued by the server, not the ones typed into the
        // form.
        EMClient.getInstance().login(loginModel.getId(), loginModel.getPassword(), new EMCallBack() {
            public void onSuccess() {
                HHLog.i("cyb", "onSuccess");
                // Groups and conversations are loaded from the chat client's local store before
                // any user data is fetched.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // Starts the loading phase by showing the loading-data dialog through the handler.
                sendHandlerMessage(LOAD_USER_CONTACT);
                UserInfoUtils.saveUserInfo(getPageContext(), loginModel);
                // Only password logins carry a name, so third-party logins skip storing the last
                // name, the avatar and the user's own contact.
                if (!TextUtils.isEmpty(loginName)) {

                    UserInfoUtils.saveUserInfo(getPageContext(), "login_name", loginName);
                    UserInfoUtils.saveUserInfo(getPageContext(), "last_login_name", loginName);
                    UserInfoUtils.saveUserInfo(getPageContext(), "last_login_avatar", loginModel.getAvatar());
                    UserInfoUtils.saveUserInfo(getPageContext(), "last_ui ", loginModel.getLast_ui());
                    // Stores the signed-in user as a chat contact, with the avatar and nickname
                    // from the server reply.
                    EaseUser user = new EaseUser(loginModel.getId());
                    user.setAvatar(loginModel.getAvatar());
                    user.setNick(loginModel.getNickname());

                    DemoHelper.getInstance().saveContact(user);
                }

                // Maps the loader's stage names to this activity's message codes, so the loader's
                // progress reaches processHandlerMsg through the shared handler.
                Map<String, Integer> messageMap = new HashMap<>();
                messageMap.put("group", LOAD_USER_GROUP);
                messageMap.put("shiled", LOAD_USER_SHILED);
                messageMap.put("finish", LOAD_USER_FINISH);
                LoadUserDataUtils.getInstance().loadUserData(getPageContext(), getHandler(), messageMap);
            }

            public void onError(final int i, final String s) {
                // Every chat error is reported to the server, including ones that are followed by
                // a retry.
                emcErrorInfo(i, s);
                HHLog.i("cyb", "onError  i==" + i + "s==" + s);
                if (count <= 2) {
                    emclogin(loginName);
                } else {
                    // The failure toast and dialog dismissal are posted with runOnUiThread,
                    // because they touch views.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            HHTipUtils.getInstance().dismissProgressDialog();
                            HHTipUtils.getInstance().showToast(getPageContext(), R.string.login_fa);
                        }
                    });
                }
            }

            public void onProgress(int progress, String status) {
            }
        });


    }


    /**
     * Starts a ShareSDK sign-in for the given platform; the account data reaches otherLogin
     * through the onLogin callback.
     */
    private void login(String name) {
        LoginApi api = new LoginApi();
        api.setPlatform(name);
        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(String platform, Platform pf) {
                Log.i("cyb", "onLogin success");
                Log.i("cyb", "platform ==" + platform);
                Log.i("cyb", "id ==" + pf.getDb().getUserId());
                String name = "";
                // SinaWeibo is sent as "weibo", and other platforms are lowercased, so "Wechat"
                // becomes "wechat" and "QQ" becomes "qq".
                if (platform.equals(SinaWeibo.NAME)) {
                    name = "weibo";
                } else {
                    name = platform.toLowerCase();
                }
                otherLogin(name, pf.getDb().getUserId(), pf.getDb().getUserIcon(), pf.getDb().getUserName());
                return true;
            }

            @Override
            public boolean onRegister(UserInfo info) {
                // Registration callbacks are accepted without any further action.
                return true;
            }
        });
        api.login(getPageContext());

    }


}
