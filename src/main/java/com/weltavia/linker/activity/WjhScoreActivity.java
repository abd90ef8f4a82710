/*
 * Shows a teacher's details, charges for the lesson in the background, and lets the student rate
 * it before leaving. The teacher model comes from the intent. initValues fills the header views
 * from it and, on first creation only, starts payment, which sends the charge on a worker thread
 * and retries after a non-100 reply. The confirm button runs commentTeacher, which checks both
 * ratings, submits them with the text on a thread and returns the code to processHandlerMsg
 * through the handler. The hardware back key and the top back arrow both go through a confirm
 * dialog; the top "more" button opens ComplainActivity.
 */
package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.WjhTeacherDetailsModel;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

public class WjhScoreActivity extends HHBaseActivity implements View.OnClickListener,
        RatingBar.OnRatingBarChangeListener {
    private RoundedImageView photoImageView;
    private TextView nameTextView;
    private TextView priceTextView;
    private TextView onlineTextView;
    private RatingBar ratingBar;
    private TextView scoreTextView;
    private TextView countryTextView;

    private TextView pronunceTextView;
    private TextView teachTimeTextView;

    private RatingBar qualityRatingBar;
    private RatingBar learnTimeRatingBar;
    private EditText contentEditText;
    private TextView sureTextView;
    private TextView moneyTextView;
    private TextView learnTimeTextView;

    /**
     * Teacher details read from the "model" extra; initValues and the click handlers use it
     * without a null check, so the extra is required.
     */
    private WjhTeacherDetailsModel model;
    /**
     * Written by the comment thread when the server returns 101, and read by processHandlerMsg to
     * show the server's message.
     */
    private ErrorModel errorModel;
    private final static int COMMENT_TEACHER = 1;

    /**
     * Counts finished payment attempts; payment compares it with 3 to decide whether to retry.
     */
    private int count = 0;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_wjh_score, null);
        photoImageView = getViewByID(view, R.id.img_wjh_score_avatar);// 头像
        nameTextView = getViewByID(view, R.id.tv_wjh_score_name);// 名字
        priceTextView = getViewByID(view, R.id.tv_wjh_score_price);// 每小时
        onlineTextView = getViewByID(view, R.id.tv_wjh_score_status);// 在线、忙
        ratingBar = getViewByID(view, R.id.rat_wjh_score);// 分数
        scoreTextView = getViewByID(view, R.id.tv_wjh_score);// 分数
        countryTextView = getViewByID(view, R.id.tv_wjh_score_country);// 国家
        pronunceTextView = getViewByID(view, R.id.tv_wjh_score_pronunce);
        teachTimeTextView = getViewByID(view, R.id.tv_wjh_score_teach_time);// 教龄
        moneyTextView = getViewByID(view, R.id.tv_money);// 金额
        learnTimeTextView = getViewByID(view, R.id.tv_learn_time);
        qualityRatingBar = getViewByID(view, R.id.rat_quality);// 课程质量评分
        learnTimeRatingBar = getViewByID(view, R.id.rat_score);// 授课时间评分
        contentEditText = getViewByID(view, R.id.et_content);
        sureTextView = getViewByID(view, R.id.tv_sure);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.teacher_score);
        // The top bar's extra button is relabelled as a complaint link, and its layout is routed
        // to onClick as hh_ll_top_more.
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager()
                .getAvalibleManager();
        TextView moreTextView = manager.getMoreTextView();
        moreTextView.setText(R.string.complain);
        moreTextView.setTextColor(Color.WHITE);
        manager.getMoreLayout().setOnClickListener(this);

        model = (WjhTeacherDetailsModel) getIntent().getSerializableExtra("model");

        // The flag is written back into the intent, so a later initValues with the same intent
        // does not charge again.
        if (getIntent().getBooleanExtra("need_load", true)) {
            getIntent().putExtra("need_load", false);
            payment();
        }

        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
                R.drawable.default_head, model.getAvatar(), photoImageView, true);
        CommonUtils.setTeacherStatus(onlineTextView, model.getOnline());
        priceTextView.setText(model.getPrice());
        // "1" selects the American pronunciation label; any other value, including null, shows
        // English.
        if ("1".equals(model.getPronunciation())) {
            pronunceTextView.setText(getPageContext().getString(R.string.pronunce_american));
        } else {
            pronunceTextView.setText(getPageContext().getString(R.string.pronunce_english));
        }
        String teachTimeStr = String.format(getString(R.string.format_teach_time),
                model.getTeaching_time());

        teachTimeTextView.setText(teachTimeStr);
        nameTextView.setText(model.getNickname());
        // The stars are set only for a non-empty score, but the score text is shown either way.
        if (!TextUtils.isEmpty(model.getScore())) {
            ratingBar.setRating(WjhTypeChangeUtils.getFloat(model.getScore(), 0));
        }

        scoreTextView.setText(model.getScore());
        countryTextView.setText(model.getCountry());

        // last_time is parsed as a long with a fallback of 0 and formatted for display; payment
        // divides the same value by 1000.
        String time = WjhDateUtils.formateTime(WjhTypeChangeUtils.getLong(model.getLast_time(), 0));
        learnTimeTextView.setText(String.format(getString(R.string.learn_time), time));

        moneyTextView.setText(String.format(getString(R.string.now_money), model.getExpenditure()));

    }

    @Override
    public void initListeners() {
        qualityRatingBar.setOnRatingBarChangeListener(this);
        learnTimeRatingBar.setOnRatingBarChangeListener(this);
        sureTextView.setOnClickListener(this);
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager()
                .getAvalibleManager();
        // The top back arrow goes to onClick as hh_tv_top_back, so it asks for confirmation just
        // like the hardware back key.
        manager.setOnBackClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the page directly; the dialog decides.
        showBackDialog();
    }

    private void showBackDialog() {
        // The first listener confirms giving up, closing the dialog and the page; the second only
        // closes the dialog.
        DialogUtils.showOptionDialog(getPageContext(), getString(R.string.give_up_edit),
                new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        finish();
                    }
                }, new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                commentTeacher();

                break;
            case R.id.hh_tv_top_back:
                showBackDialog();
                break;
            case R.id.hh_ll_top_more: {
                Intent intent = new Intent(getPageContext(), ComplainActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("id", "" + model.getId());
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rating changes are ignored here; commentTeacher reads both bars only on submit.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

    }

    /**
     * Each rating is rounded to the nearest whole star, so a value below 0.5 counts as unset
     * (Math.round(0.4f) is 0). Quality is checked before lesson time, and only the first missing
     * rating is reported.
     */
    private void commentTeacher() {
        if (Math.round(qualityRatingBar.getRating()) == 0) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.comm_quality);
        } else if (Math.round(learnTimeRatingBar.getRating()) == 0) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.comm_teacher);
        } else {
            final int qualityScore = Math.round(qualityRatingBar.getRating());
            final int learnTimeScore = Math.round(learnTimeRatingBar.getRating());
            final int teacherId = WjhTypeChangeUtils.getInt(model.getId(), 0);

            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.commenting);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The comment text is read on the worker thread at the time of sending.
                    String result = UserDataManager.commentTeacher(getPageContext(), teacherId,
                            qualityScore, learnTimeScore, contentEditText.getText().toString());

                    int code = JsonParse.getResponceCode(result);
                    // For code 101 the error model is parsed before the message is posted, so the
                    // handler can show the server's message.
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }

                    // Only the code travels in arg1; the handler looks up errorModel itself.
                    Message msg = getHandler().obtainMessage();
                    msg.what = COMMENT_TEACHER;
                    msg.arg1 = code;
                    getHandler().sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Charges the lesson on a background thread, sending the expenditure, the teacher id and the
     * duration (last_time divided by 1000, so 90000 becomes 90). A reply whose code is not 100
     * starts another attempt while count is below 3; each attempt increments count after that
     * check. No result is shown to the user.
     */
    private void payment() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = WjhDataManager.payment(getPageContext(),
                        WjhTypeChangeUtils.getFloat(model.getExpenditure(), 0), WjhTypeChangeUtils
                                .getInt(model.getId(), 0), WjhTypeChangeUtils.getInt(
                                model.getLast_time(), 0) / 1000);

                // Logs the reply and the values sent under the "cyb" tag.
                Log.i("cyb",
                        "payment result==" + result + "total_fee=="
                                + WjhTypeChangeUtils.getFloat(model.getExpenditure(), 0)
                                + "teacher_id==" + WjhTypeChangeUtils.getInt(model.getId(), 0)
                                + "teaching_time==" + WjhTypeChangeUtils.getInt(model.getLast_time()
                                , 0) / 1000);
                // 失败时重试，最多3次
                if (JsonParse.getResponceCode(result) != 100) {
                    if (count < 3) {
                        payment();
                    }
                }
                count++;
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Closes the dialog opened in commentTeacher before the result is shown.
        HHTipUtils.getInstance().dismissProgressDialog();

        switch (msg.what) {
            case COMMENT_TEACHER:
                switch (msg.arg1) {
                    case -1:
                        // -1 is reported as a network error.
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 101:
                        // Code 101 shows the message parsed by the comment thread.
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                errorModel.getMessage());
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.comment_su);
                        // A successful comment closes the page without the give-up dialog.
                        finish();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }
}
