/*
 * Settings screen whose rows either start other screens or act in place. The cache-size label is
 * filled in initValues and refreshed by the clear action. The language row flips a stored
 * is_chinese flag and restarts from MainActivity, and the version row runs VersionUtils with a
 * fetch supplied here. Logout goes through a confirm dialog, then a worker thread that calls the
 * server, then a handler message that processHandlerMsg reads on the UI thread. The worker stores
 * any error model in a field before it sends the message, so the handler can show its text.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.VersionModel;
import com.weltavia.linker.utils.ActivityUtils;
import com.weltavia.linker.utils.ClearUtils;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.VersionUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;

/**
 * Settings screen. Most rows open another screen; clear cache, language switch, rating, the update
 * check and logout are handled here.
 */
public class WjhSettingActivity extends HHBaseActivity implements View.OnClickListener {
    /**
     * Row views bound in initView; initListeners routes each of them to this activity's onClick,
     * which switches on the view id.
     */
    private TextView newMsgNotifyTextView, doNotDistrubTextView, accountAndSecurityTextView, clearCacheTextView,
            switchChineseAndEnglishTextView, aboutLinkerTextView, scoreTextView, checkNewVersionTextView,
            existLoginTextView, blackTextView;
    /**
     * The clear-cache click target is this whole row, while clearCacheTextView only shows the
     * size.
     */
    private LinearLayout clearCacheLayout;
    /**
     * Message what value used for the logout result posted from the worker thread.
     */
    private static final int LOGOUT = 0;
    /**
     * Filled by the logout thread when the server answers code 101, and read by processHandlerMsg
     * to show its message.
     */
    private ErrorModel errorModel;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_wjh_setting, null);
        newMsgNotifyTextView =
                (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_setting_new_msg_notify);
        doNotDistrubTextView =
                (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_setting_do_not_disturb);
        accountAndSecurityTextView =
                (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_setting_account_and_security);
        clearCacheLayout =
                (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_wjh_setting_clear_cache);
        clearCacheTextView =
                (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_setting_clear_cache);
        switchChineseAndEnglishTextView =
                (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_setting_switch_language);
        aboutLinkerTextView =
                (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_setting_about_linker);
        scoreTextView =
                (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_setting_score);
        checkNewVersionTextView =
                (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_setting_check_new_version);
        existLoginTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_setting_exist_login);
        blackTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_setting_black);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.wjh_setting);
        // Computes the size of the image cache directory and writes it into clearCacheTextView;
        // the clear action later uses the same directory and label.
        ClearUtils.getInstance().getCacheSize(ConstantParam.IMAGE_SAVE_CACHE, clearCacheTextView,
                getPageContext());
    }

    @Override
    public void initListeners() {
        newMsgNotifyTextView.setOnClickListener(this);
        doNotDistrubTextView.setOnClickListener(this);
        accountAndSecurityTextView.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        switchChineseAndEnglishTextView.setOnClickListener(this);
        aboutLinkerTextView.setOnClickListener(this);
        checkNewVersionTextView.setOnClickListener(this);
        existLoginTextView.setOnClickListener(this);
        blackTextView.setOnClickListener(this);
        scoreTextView.setOnClickListener(this);
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_wjh_setting_new_msg_notify:
                intent = new Intent(getPageContext(), WjhNewMsgNotifyActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_wjh_setting_do_not_disturb:
                intent = new Intent(getPageContext(), WjhDoNotDistrubActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_wjh_setting_account_and_security:
                intent = new Intent(getPageContext(), WjhAccountAndSecurityActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_wjh_setting_black:
                intent = new Intent(getPageContext(), WjhBlackListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_wjh_setting_clear_cache:
                // Uses the same directory and label as the size shown in initValues, so the label
                // follows the cleared cache.
                ClearUtils.getInstance().clear(ConstantParam.IMAGE_SAVE_CACHE, clearCacheTextView,
                        getPageContext());
                break;
            case R.id.tv_wjh_setting_switch_language:
                getString(R.string.change_to_english_version);
                String language;
                // The dialog text names the target language. A stored "0" means the app is
                // currently English, so it offers Chinese; any other value, including none, offers
                // English.
                if ("0".equals(UserInfoUtils.getUserInfo(getPageContext(), "is_chinese"))) {
                    language = getString(R.string.change_to_chinese_version);
                } else {
                    language = getString(R.string.change_to_english_version);
                }
                Log.i("wu", "zhixng");
                DialogUtils
                        .showOptionDialog(getPageContext(), language,
                                new OnOptionDialogClickListener() {
                                    public void onClick(Dialog dialog, View v) {
                                        dialog.dismiss();
                                        //检测当前是汉语还是英语，如果是汉语，变为英语，如果是英语，变为汉语
                                        if ("0".equals(UserInfoUtils.getUserInfo(getPageContext(),
                                                "is_chinese"))) {
                                            // Example: with is_chinese "0" the app switches to zh
                                            // and stores "1". The next tap on the row takes the
                                            // else branch, switches to en and stores "0".
                                            switchLanguage("zh");
                                            UserInfoUtils.saveUserInfo(getPageContext(),
                                                    "is_chinese", "1");
                                        } else {
                                            switchLanguage("en");
                                            UserInfoUtils.saveUserInfo(getPageContext(),
                                                    "is_chinese", "0");
                                        }
                                        // Every tracked live activity is finished, then
                                        // MainActivity is started fresh so the screens are rebuilt
                                        // in the new language.
                                        ArrayList<Activity> activities =
                                                ActivityUtils.getInstance()
                                                        .getAliveActivity();
                                        for (int i = 0; i < activities.size(); i++) {
                                            activities.get(i).finish();
                                        }
                                        Intent intent = new Intent(getPageContext(),
                                                MainActivity.class);
                                        startActivity(intent);

                                    }
                                },
                                new OnOptionDialogClickListener() {
                                    public void onClick(Dialog dialog, View v) {
                                        dialog.dismiss();
                                    }
                                }, true);
                break;

            case R.id.tv_wjh_setting_about_linker:
                intent = new Intent(getPageContext(), WebViewActivity.class);
                intent.putExtra("title", getString(R.string.about_linker));
                intent.putExtra("url", "http://www.app.example/about?is_app=1");
                startActivity(intent);
                break;

            case R.id.tv_wjh_setting_score:
                try {
                    //直接进入应用市场
                    Uri uri1 = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                } catch (Exception e) {
                    HHTipUtils.getInstance()
                            .showToast(getPageContext(), R.string.not_install_market);
                }
                break;
            case R.id.tv_wjh_setting_exist_login:
                exitLogin();
                break;
            case R.id.tv_wjh_setting_check_new_version:
                // The downloaded APK goes under the external cache dir as linker.apk. The
                // anonymous subclass supplies how version info is fetched and read from the code
                // and result fields.
                new VersionUtils(getPageContext(), getExternalCacheDir() + "/linker.apk", true) {
                    @Override
                    public VersionModel getNewVersionInfo() {
                        return HHModelUtils.getModel("code", "result", VersionModel.class, UserDataManager.getNewVersion(getPageContext()));
                    }
                }.getNewVersion();
                break;

            default:
                break;
        }

    }

    /**
     * Asks for confirmation first; only the positive button starts logout, and the negative one
     * just closes the dialog.
     */
    public void exitLogin() {
        DialogUtils.showOptionDialog(getPageContext(), getString(R.string.sure_exit), new
                OnOptionDialogClickListener() {
                    public void onClick(Dialog dialog, View view) {
                        logout();
                        dialog.dismiss();
                    }

                }, new OnOptionDialogClickListener() {
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }, true);
    }

    private void logout() {
        // The progress dialog stays up until processHandlerMsg dismisses it, which it does for
        // every message it gets.
        HHTipUtils.getInstance()
                .showProgressDialog(getPageContext(), R.string.exiting);
        // The stored last_ui value is read before the thread starts. It is sent to the server as
        // an int, with 0 as the fallback passed to getInt, and restored after the user info reset.
        final String lastUi = UserInfoUtils.getUserInfo(getPageContext(), "last_ui ");
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = UserDataManager.logout(getPageContext(),
                        WjhTypeChangeUtils.getInt(lastUi, 0));
                HHLog.i("chh", "online result ==" + result);
                // Code 101 means the server sent an error body, which is parsed here before the
                // message goes out. Code 100 means success and also logs out of the chat session
                // through DemoHelper.
                int code = JsonParse.getResponceCode(result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                } else if (code == 100) {
                    DemoHelper.getInstance().logout(true, null);
                }
                // The code and the saved last_ui value travel in the message, because the handler
                // runs on the UI thread where views and activities can be touched.
                Message msg = getHandler().obtainMessage();
                msg.what = LOGOUT;
                msg.arg1 = code;
                msg.obj = lastUi;
                getHandler().sendMessage(msg);
            }
        }).start();
    }


    @Override
    public void processHandlerMsg(Message msg) {
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case LOGOUT:
                // Only -1, 100 and 101 act here; any other code just leaves the progress dialog
                // dismissed.
                switch (msg.arg1) {
                    case -1:// -1从网络获取数据异常
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;

                    case 100:// 100,从网络成功获取数据
                        // The reset must come before last_ui is saved, or the reset would wipe the
                        // value carried back from the worker thread.
                        UserInfoUtils.resetUserInfo(getPageContext());
                        UserInfoUtils.saveUserInfo(getPageContext(), "last_ui ", (String) msg.obj);
                        // The tracking list is only cleared, not finished one by one. CLEAR_TASK
                        // together with NEW_TASK removes the old task's activities when
                        // MainActivity starts.
                        ActivityUtils.getInstance().getAliveActivity().clear();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // 为Intent设置Flag来重新建立一个Task
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);
                        break;

                    case 101:// 101,从网络返回异常数据
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                }
                break;
            default:
                break;
        }

    }


}
