/*
 * Shows one homework question with its teacher's profile and voice clip, lets a logged-in user
 * record and send a spoken answer, add or remove the teacher as a favorite, and share the
 * question. initValues reads the homework model from the launching Intent, fills the header and
 * builds two answer-list fragments in a ViewPager. Network calls run on new threads and post a
 * Message whose what is one of the three constants and whose arg1 is the response code;
 * processHandlerMsg then updates views and sends local broadcasts. A local "refreshCommentNum"
 * receiver keeps the answer count in step, including after this page's own answers.
 */
package com.weltavia.linker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.model.HHShareItemInfo;
import com.weltavia.baseui.roundimageview.RoundedImageView;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.CommonViewPagerAdapter;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.fragment.WjhAnswerFragment;
import com.weltavia.linker.model.ShareType;
import com.weltavia.linker.model.WjhFindHomeworkModel;
import com.weltavia.linker.model.WjhFromModel;
import com.weltavia.linker.utils.CommonUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.RecordButton;
import com.weltavia.linker.view.VoiceLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener and page-change listener, so onClick and onPageSelected keep the
 * radio buttons and the pager in step.
 */
public class WjhAnswerActivity extends BaseShareActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Message.what codes that let processHandlerMsg tell which background request finished; each
     * must stay distinct.
     */
    private final static int COLLECT_TEACHER = 1;

    private final static int CANCEL_COLLECT_TEACHER = 2;

    private final static int ANSWER = 3;

    private RoundedImageView imageView; //头像
    private TextView nameTextView; //姓名
    private TextView onlineTextView; //在线状态
    private RatingBar levelRatingBar; //等级
    private TextView levelTextView; //等级显示
    private TextView locationTextView; //位置
    private TextView voiceTextView; //发音类型
    private TextView collectTextView;  //收藏
    private TextView answerNumTextView;  //回答数目
    private ViewPager viewPager;
    private RadioButton hotRadioButton;
    private RadioButton timeRadioButton;
    private CommonViewPagerAdapter adapter;
    /**
     * Read from the "model" extra in initValues; almost every method dereferences it, so it must
     * be set before setTeacherInfo, the fragments or any click runs.
     */
    private WjhFindHomeworkModel homeworkModel;
    /**
     * Page 0 of the pager, built with isHot false.
     */
    private WjhAnswerFragment newestFrgment;
    /**
     * Page 1 of the pager, built with isHot true.
     */
    private WjhAnswerFragment hotFrgment;
    private RecordButton answeringButton;
    private VoiceLayout voiceLayout;

    /**
     * Registered in initValues and released in onDestroy; the null check there covers a page that
     * never reached initValues.
     */
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Marks the page loaded right away, since the data comes from the Intent and not from a
     * request; onPageLoad is empty for the same reason.
     */
    @Override
    public boolean initOnCreate() {
        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    @Override
    public void onPageLoad() {

    }

    /**
     * Only inflates the layout and binds views; values are filled later in initValues, so none of
     * these fields may be used before that.
     */
    @Override
    public View initView() {
        View mainView = View.inflate(getPageContext(), R.layout.activity_wjh_answer, null);
        imageView = getViewByID(mainView, R.id.img_wjh_answer_avatar);
        nameTextView = getViewByID(mainView, R.id.tv_wjh_answer_name);
        onlineTextView = getViewByID(mainView, R.id.tv_wjh_answer_status);
        levelRatingBar = getViewByID(mainView, R.id.rat_wjh_answer_score);
        levelTextView = getViewByID(mainView, R.id.tv_wjh_answer_score);
        locationTextView = getViewByID(mainView, R.id.rat_wjh_answer_location);
        voiceTextView = getViewByID(mainView, R.id.tv_wjh_answer_voice);
        collectTextView = getViewByID(mainView, R.id.tv_wjh_answer_collect);
        answerNumTextView = getViewByID(mainView, R.id.tv_wjh_answer_num);
        viewPager = getViewByID(mainView, R.id.vp_wjh_answer);
        hotRadioButton = getViewByID(mainView, R.id.rb_wjh_answer_hot);
        timeRadioButton = getViewByID(mainView, R.id.rb_wjh_answer_time);
        answeringButton = getViewByID(mainView, R.id.record_wjh_answering);
        voiceLayout = getViewByID(mainView, R.id.voice_wjh_answer);
        return mainView;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.wjh_answer);
        // The share icon is added only when the top bar is the default manager; with any other
        // manager no share entry is wired up.
        HHTopViewManagerImp topHHTopViewManagerImp = getTopManager().getAvalibleManager();
        if (topHHTopViewManagerImp instanceof HHDefaultTopViewManager) {
            HHDefaultTopViewManager manager = (HHDefaultTopViewManager) topHHTopViewManagerImp;
            int padding = HHDensityUtils.dip2px(getPageContext(), 8.0f);
            // The icon goes on the right of the more text, with equal 8 dp padding on all sides
            // converted to pixels for this screen.
            TextView textView=  manager.getMoreTextView();
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.share_user, 0);
            textView.setPadding(padding, padding, padding, padding);
            // Clicks on the more layout reach onClick, whose hh_ll_top_more case opens the share
            // popup.
            manager.getMoreLayout().setOnClickListener(this);
        }
        // Must come before setTeacherInfo and bundleInfoToFragment, since both read this model.
        homeworkModel = (WjhFindHomeworkModel) getIntent().getSerializableExtra("model");
        setTeacherInfo();
        List<Fragment> fragments = new ArrayList<>();
        newestFrgment = bundleInfoToFragment(false);
        hotFrgment = bundleInfoToFragment(true);
        // Adding at explicit indices fixes newest at page 0 and hot at page 1, the order the radio
        // buttons and onPageSelected rely on.
        fragments.add(0, newestFrgment);
        fragments.add(1, hotFrgment);
        adapter = new CommonViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The receiver must be in place before an answer succeeds, because the success path
        // updates this page's count only by way of its own broadcast.
        registerLocalBroadcastReceiver();
        answeringButton.setText(R.string.start_answer);
    }

    @Override
    public void initListeners() {
        hotRadioButton.setOnClickListener(this);
        timeRadioButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        collectTextView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        // When recording ends, a user who is not logged in is sent to the login tip page and the
        // recording is not sent; otherwise its path and length go to answering.
        answeringButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, int time) {
                if (!UserInfoUtils.isLogin(getPageContext())) {
                    Intent intent = new Intent(getPageContext(), LoginTipActivity.class);
                    startActivity(intent);
                } else {
                    answering(audioPath, time);
                }
            }
        });
    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> mSelectPath) {

    }

    @Override
    public void shareCommplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {

    }

    @Override
    public void shareFaild(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void shareCancel(Platform platform, int i) {

    }


    /**
     * Offers five share targets; the link and title are fixed, the text is the homework title, and
     * the picture depends on the teacher's avatar.
     */
    private void share() {
        List<HHShareItemInfo> mShareItemInfos = new ArrayList<HHShareItemInfo>();
        mShareItemInfos.add(new HHShareItemInfo(R.drawable.hh_share_qq, R.string.share_qq,
                ShareType.SHARE_QQ));
        mShareItemInfos.add(new HHShareItemInfo(R.drawable.hh_share_qzone, R.string.share_qzone,
                ShareType.SHARE_QQZONE));
        mShareItemInfos.add(new HHShareItemInfo(R.drawable.hh_share_wx, R.string.share_wx,
                ShareType.SHARE_WECHAT));
        mShareItemInfos.add(new HHShareItemInfo(R.drawable.hh_share_wx_timeline,
                R.string.share_wx_timeline, ShareType.SHARE_WECHATMOMENTS));
        mShareItemInfos.add(new HHShareItemInfo(R.drawable.hh_share_icon_xinlang,
                R.string.share_sina, ShareType.SHARE_SINA));
        Platform.ShareParams mShareParams = new Platform.ShareParams();
        mShareParams.setTitle(getString(R.string.homework));
        String shareUrl = "http://class.example/share/app?from=linker";
        mShareParams.setUrl(shareUrl);
        mShareParams.setTitleUrl(shareUrl);
        mShareParams.setText(homeworkModel.getTitle());
        // An empty avatar URL falls back to a bitmap decoded from a bundled drawable; otherwise
        // the avatar URL is passed as the image.
        if (TextUtils.isEmpty(homeworkModel.getFrom().getAvatar())) {
            Bitmap scr = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
            mShareParams.setImageData(scr);
        } else {
            mShareParams.setImageUrl(homeworkModel.getFrom().getAvatar());
        }
        showSharePopuWindows(mShareItemInfos, mShareParams);
    }

    /**
     * Any id not listed here, including other views, does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_wjh_answer_avatar:
                intent = new Intent(getPageContext(), AnswerPraiseDetailActivity.class);
                // The teacher's user id goes to the detail page under the "id" extra.
                intent.putExtra("id", homeworkModel.getFrom().getUser_id());
                startActivity(intent);
                break;
            case R.id.tv_wjh_answer_collect:
                if (!UserInfoUtils.isLogin(getPageContext())) {
                    intent = new Intent(getPageContext(), LoginTipActivity.class);
                    startActivity(intent);
                } else {
                    // "0" means not a favorite and leads to a collect request; any other value,
                    // null included, leads to a cancel request.
                    if ("0".equals(homeworkModel.getFrom().getIs_favorite())) {
                        collectTeacher();
                    } else {
                        cancelCollectTeacher();
                    }
                }
                break;
            case R.id.rb_wjh_answer_hot:
                // Radio button to page mapping. The hot button selects page 1 (isHot true) and the
                // time button page 0. onPageSelected uses the same mapping in reverse.
                viewPager.setCurrentItem(1);
                break;
            case R.id.rb_wjh_answer_time:
                viewPager.setCurrentItem(0);
                break;
            case R.id.hh_ll_top_more:
                share();
                break;
        }

    }

    /**
     * Stops any voice clip when the page leaves the foreground, so playback does not run on while
     * hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
    }

    /**
     * Unregisters the local receiver so broadcasts no longer reach a finished page, then stops
     * playback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterLocalBroadcastReceiver();
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Stops playback on every page switch, then checks the matching radio button: page 0 checks
     * time, any other page checks hot.
     */
    @Override
    public void onPageSelected(int position) {
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
        if (position == 0) {
            timeRadioButton.setChecked(true);
        } else {
            hotRadioButton.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A nonzero addNum reloads both lists; zero puts both into the no-data state instead of
     * reloading.
     */
    public void onRefreshFragment(int addNum) {
        if (addNum != 0) {
            newestFrgment.onRefresh();
            hotFrgment.onRefresh();
        } else {
            newestFrgment.changeLoadState(HHLoadState.NODATA);
            hotFrgment.changeLoadState(HHLoadState.NODATA);
        }
    }

    /**
     * Packs the list arguments: which ordering, the homework id and the list position passed in by
     * the launcher, with -1 when that extra is absent.
     */
    private WjhAnswerFragment bundleInfoToFragment(boolean isHot) {
        WjhAnswerFragment fragment = new WjhAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHot", isHot);
        bundle.putString("id", homeworkModel.getId());
        bundle.putInt("posi", getIntent().getIntExtra("posi", -1));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Listens only for "refreshCommentNum" through the local broadcast manager, so only broadcasts
     * sent inside this app arrive.
     */
    private void registerLocalBroadcastReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("refreshCommentNum");
        localReceiver = new LocalReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(getPageContext());
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    private void unRegisterLocalBroadcastReceiver() {
        if (localBroadcastManager != null && localReceiver != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
    }

    //开始回答
    private void answering(final String audio, final int audioTime) {
        // Read on the calling thread before the worker starts; the worker only sends it with the
        // teacher id, homework id, audio path and duration turned into a string.
        final String isTeacher = UserInfoUtils.getUserInfo(getPageContext(), "is_teacher");
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.answering);
        // The request runs on a new thread; its code returns through sendHandlerMessage to
        // processHandlerMsg, which also closes the progress dialog shown above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responce = WjhDataManager.answer(getPageContext(), homeworkModel.getFrom().getUser_id(),
                        homeworkModel.getId(), isTeacher, audio, audioTime + "");
                int code = JsonParse.getResponceCode(responce);
                Message message = getHandler().obtainMessage();
                message.what = ANSWER;
                message.arg1 = code;
                sendHandlerMessage(message);
            }
        }).start();
    }


    /**
     * Handles both answers sent from this page and count changes sent by other screens, keeping
     * homeworkModel and the label in sync.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("refreshCommentNum".equals(intent.getAction())) {
                HHLog.i("chh", "isAdd" + intent.getBooleanExtra("isAdd", false));
                if (intent.getBooleanExtra("isAdd", false)) {
                    // The count is parsed with getInt, given 0 as fallback, then increased by one
                    // and stored back as a string; for example "5" becomes "6" and the label is
                    // reformatted with it.
                    homeworkModel.setComment_num(WjhTypeChangeUtils.getInt(homeworkModel.getComment_num(), 0)
                            + 1 + "");
                    answerNumTextView.setText(String.format(getString(R.string.wjh_answer_num),
                            homeworkModel.getComment_num()));
                } else {
                    // Same as the add branch but subtracts one, so "6" becomes "5"; a false or
                    // missing isAdd extra lands here.
                    homeworkModel.setComment_num(WjhTypeChangeUtils.getInt(homeworkModel.getComment_num(), 0)
                            - 1 + "");
                    answerNumTextView.setText(String.format(getString(R.string.wjh_answer_num),
                            homeworkModel.getComment_num()));
                }
            }
        }
    }

    /**
     * Fills the header only from homeworkModel and its from part; no request is made.
     */
    private void setTeacherInfo() {
        WjhFromModel from = homeworkModel.getFrom();
        //老师头像
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).
                loadImage(R.drawable.default_head, from.getAvatar(), imageView);
        //老师名字
        nameTextView.setText(from.getNickname());
        //老师的在线状态
        CommonUtils.setTeacherStatus(onlineTextView, from.getOnline());
        //老师的分数
        levelRatingBar.setRating(WjhTypeChangeUtils.getFloat(from.getScore(), 0.0f));
        // The rating bar gets the score parsed as a float with 0.0 as fallback, while this label
        // shows the raw string as received.
        levelTextView.setText(from.getScore());
        //老师的位置
        locationTextView.setText(from.getCountry());
        //老师的发音
        if ("1".equals(from.getPronunciation())) {
            // A pronunciation value of "1" shows the American label; every other value, null
            // included, shows the English one.
            voiceTextView.setText(getPageContext().getString(R.string.pronunce_american));
        } else {
            voiceTextView.setText(getPageContext().getString(R.string.pronunce_english));
        }
        //老师的收藏状态
        if ("0".equals(from.getIs_favorite())) {
            // The same "0" test as in onClick decides the label, so the label and the next click
            // action always agree.
            collectTextView.setText(R.string.not_collect);
        } else {
            collectTextView.setText(R.string.already_collect);
        }
        //老师的作业回答数目
        answerNumTextView.setText(String.format(getString(R.string.wjh_answer_num), homeworkModel.getComment_num()));

        //语音部分
        voiceLayout.setVoiceTime(homeworkModel.getAudio_time());
        // The voice layout receives the homework audio URL and its length for playback.
        voiceLayout.setVoiceUrl(homeworkModel.getAudio());
    }

    //收藏老师
    private void collectTeacher() {
        // Shows the collecting dialog; processHandlerMsg closes it when the COLLECT_TEACHER
        // message arrives.
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.collecting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The user id is parsed with getInt and 0 as fallback, here inside the worker
                // thread.
                int id = WjhTypeChangeUtils.getInt(homeworkModel.getFrom().getUser_id(), 0);
                String responce = WjhDataManager.collectTeacher(getPageContext(), id);
                int code = JsonParse.getResponceCode(responce);
                Message message = getHandler().obtainMessage();
                message.what = COLLECT_TEACHER;
                message.arg1 = code;
                sendHandlerMessage(message);
            }
        }).start();
    }

    //取消收藏老师
    private void cancelCollectTeacher() {
        // Parsed on the calling thread before the worker starts, unlike collectTeacher; the
        // progress text is the same string as for collecting.
        final int id = WjhTypeChangeUtils.getInt(homeworkModel.getFrom().getUser_id(), 0);
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.collecting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responce = WjhDataManager.cancelCollectTeacher(getPageContext(), id);
                int code = JsonParse.getResponceCode(responce);
                Message message = getHandler().obtainMessage();
                message.what = CANCEL_COLLECT_TEACHER;
                message.arg1 = code;
                sendHandlerMessage(message);
            }
        }).start();
    }

    /**
     * Tells other screens about the favorite change; type is 1 after a collect and 0 after a
     * cancel.
     */
    private void sendRefreshTeacherCollectStatusBroadcast(String teacherId, int type) {
        Intent broadcast = new Intent("refreshTeacherCollectStatus");
        broadcast.putExtra("teacherId", teacherId);
        broadcast.putExtra("type", type);
        LocalBroadcastManager.getInstance(getPageContext()).sendBroadcast(broadcast);
    }
    /**
     * Sends the list position from the launching Intent, -1 if absent, so list screens can find
     * the item; this page's own receiver also gets it.
     */
    private void sendRefreshCommentNumBroadcast(boolean isAdd) {
        Intent broadcast = new Intent("refreshCommentNum");
        broadcast.putExtra("posi", getIntent().getIntExtra("posi", -1));
        broadcast.putExtra("isAdd", isAdd);
        LocalBroadcastManager.getInstance(getPageContext()).sendBroadcast(broadcast);
    }

    /**
     * Runs for every Message the worker threads post; the dialog is dismissed first so it closes
     * on success and on failure alike.
     */
    @Override
    public void processHandlerMsg(Message msg) {
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case COLLECT_TEACHER:
                // Only code 100 counts as success; on success the local favorite flag, the label
                // and other screens are updated together, and any other code shows only a toast.
                if (msg.arg1 == 100) {
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.collect_success);
                    homeworkModel.getFrom().setIs_favorite("1");
                    collectTextView.setText(R.string.already_collect);
                    sendRefreshTeacherCollectStatusBroadcast(homeworkModel.getFrom().getUser_id(), 1);
                } else {
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.collect_failed);
                }
                break;
            case CANCEL_COLLECT_TEACHER:
                if (msg.arg1 == 100) {
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_collect_success);
                    homeworkModel.getFrom().setIs_favorite("0");
                    collectTextView.setText(R.string.not_collect);
                    sendRefreshTeacherCollectStatusBroadcast(homeworkModel.getFrom().getUser_id(), 0);
                } else {
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.cancel_collect_failed);
                }
                break;
            case ANSWER:
                switch (msg.arg1) {
                    // On success the count grows through the broadcast, and both answer lists are
                    // reloaded through the fragments at index 0 and 1 of the fragment manager.
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.answer_success);
                        sendRefreshCommentNumBroadcast(true);
                        WjhAnswerFragment answerFragment1 = (WjhAnswerFragment) getSupportFragmentManager().getFragments().get(0);
                        answerFragment1.refreshAnswerList();
                        WjhAnswerFragment answerFragment2 = (WjhAnswerFragment) getSupportFragmentManager().getFragments().get(1);
                        answerFragment2.refreshAnswerList();
                        break;
                    // Code -1 gets the network-error toast; any other code other than 100 gets the
                    // general answer-failed toast.
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    default:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.answer_failed);
                        break;
                }
                break;
        }
    }
}
