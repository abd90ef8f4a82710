/*
 * Hosts two WjhCommentFragment tabs in a ViewPager, newest at index 0 and hot at index 1, kept in
 * step with two radio buttons in both directions. The header shows the teacher or student comment
 * count taken from the arguments. A local receiver on "refreshComment" raises or lowers that
 * number by one per broadcast. Each child gets copies of the "isTeacher", "id" and "posi"
 * arguments plus its own "isHot" value, which decides the sort it requests. refreshFragment lets a
 * caller reload both tabs or mark both empty at once.
 */
package com.weltavia.linker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltavia.baseui.frag.HHBaseFragment;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.CommonViewPagerAdapter;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 回答评论父Fragment
 */
public class WjhCommentParentFragment extends HHBaseFragment implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView whoCommentTextView;
    private RadioButton hotRadioButton;
    private RadioButton timeRadioButton;
    private ViewPager viewPager;
    private CommonViewPagerAdapter adapter;
    private WjhCommentFragment newestFragment;
    private WjhCommentFragment hotFragment;
    private LinearLayout commentBottomLayout;
    private TextView commentTextView;
    private TextView agreeTextView;

    @Override
    public View initView() {
        View view = View.inflate(this.getPageContext(),
                R.layout.fragment_wjh_comment_parent, null);
        viewPager = (ViewPager) HHViewHelper.getViewByID(view, R.id.vp_wjh_fcp);
        whoCommentTextView = (TextView) HHViewHelper.getViewByID(view,
                R.id.tv_wjh_fcp_who);
        hotRadioButton = (RadioButton) HHViewHelper.getViewByID(view, R.id.rb_wjh_fcp_hot);
        timeRadioButton = (RadioButton) HHViewHelper.getViewByID(view, R.id.rb_wjh_fcp_time);
        return view;
    }

    @Override
    public void initValues() {
        // The header uses the teacher or student format string according to "isTeacher", inserting
        // the count passed in the arguments.
        if ("1".equals(this.getArguments().get("isTeacher"))) {
            whoCommentTextView.setText(String.format(
                    getString(R.string.teacher_comm_num), this.getArguments()
                            .getString("teacherCommentNum")));
        } else {
            whoCommentTextView.setText(String.format(
                    getString(R.string.stu_comm_num), this.getArguments()
                            .getString("stuCommentNum")));
        }
        this.getBaseTopLayout().setVisibility(View.GONE);
        List<Fragment> list = new ArrayList<Fragment>();
        // An empty "isHot" gives the default order, since the child adds "sort=hot" only for
        // "hot".
        newestFragment = this.bindInfoToFragment("");
        hotFragment = this.bindInfoToFragment("hot");
        // Indices must match onClick and onPageSelected, which treat 0 as the time-ordered tab and
        // 1 as the hot tab.
        list.add(0, newestFragment);
        list.add(1, hotFragment);
        adapter = new CommonViewPagerAdapter(this.getChildFragmentManager(),
                list);
        viewPager.setAdapter(adapter);
        // Unregistered in onDestroy.
        this.registerLocalBroadcastReceiver();
    }

    @Override
    public void initListeners() {
        hotRadioButton.setOnClickListener(this);
        timeRadioButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_wjh_fcp_time:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_wjh_fcp_hot:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unRegisterLocalBroadcastReceiver();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any playing voice clip is stopped when the visible tab changes.
        MediaPlayerUtils.getInstance(this.getPageContext()).stopVoice();
        // Checking the radio button here keeps the buttons in step when the user swipes instead of
        // tapping.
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
     * 设置fragment信息
     */
    private WjhCommentFragment bindInfoToFragment(String hot) {
        // Each child copies the parent's arguments, so both tabs load comments of the same answer
        // and list type.
        WjhCommentFragment fragment = new WjhCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("isTeacher",
                this.getArguments().getString("isTeacher"));
        bundle.putString("id", this.getArguments().getString("id"));
        bundle.putString("isHot", hot);
        bundle.putInt("posi", this.getArguments().getInt("posi"));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 刷新fragment
     */
    public void refreshFragment(int size) {
        // A count of 0 puts both tabs straight into the no-data state without a request; any other
        // count reloads page 1 in both.
        if (size != 0) {
            newestFragment.onRefresh();
            hotFragment.onRefresh();
        } else {
            newestFragment.changeLoadState(HHLoadState.NODATA);
            hotFragment.changeLoadState(HHLoadState.NODATA);
        }
    }

    /**
     * 注册本地动态更新广播
     */
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    private IntentFilter intentFilter;

    private void registerLocalBroadcastReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("refreshComment");
        localReceiver = new LocalReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this
                .getPageContext());
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    /**
     * 取消注册动态更新广播
     */
    private void unRegisterLocalBroadcastReceiver() {
        if (localBroadcastManager != null && localReceiver != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
    }

    /**
     * 本地动态更新广播接收者
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("refreshComment".equals(intent.getAction())) {
                // The current count is read back from the header text rather than kept in a field.
                String whoCommentStr = whoCommentTextView.getText().toString()
                        .trim();
                // Takes the characters from index 5 up to the last one; if they are not a number,
                // getInt falls back to 0.
                String countStr = whoCommentStr.substring(5,
                        whoCommentStr.length() - 1);
                int count = WjhTypeChangeUtils.getInt(countStr, 0);
                // Only the header matching the user's role changes: teacher users update the
                // teacher list header, others the student list header. Other combinations leave
                // the text unchanged.
                if ("1".equals(UserInfoUtils.getUserInfo(
                        WjhCommentParentFragment.this.getPageContext(), "is_teacher"))) {// 老师用户
                    if ("1".equals(WjhCommentParentFragment.this
                            .getArguments().getString("isTeacher"))) {// 更新老师评论
                        // isAdd true adds one, while false or missing subtracts one, e.g. 12
                        // becomes 11 after a deletion.
                        if (intent.getBooleanExtra("isAdd", false)) {
                            whoCommentTextView.setText(String.format(
                                    WjhCommentParentFragment.this.getString(R.string.teacher_comm_num),
                                    count + 1));
                        } else {
                            whoCommentTextView.setText(String.format(
                                    WjhCommentParentFragment.this.getString(R.string.teacher_comm_num),
                                    count - 1));
                        }
                    }
                } else {// 学生用户
                    if (!"1".equals(WjhCommentParentFragment.this.getArguments()
                            .getString("isTeacher"))) {// 更新学生评论
                        if (intent.getBooleanExtra("isAdd", false)) {
                            whoCommentTextView.setText(String.format(
                                    WjhCommentParentFragment.this.getString(R.string.stu_comm_num),
                                    count + 1));
                        } else {
                            whoCommentTextView.setText(String.format(
                                    WjhCommentParentFragment.this.getString(R.string.stu_comm_num),
                                    count - 1));
                        }
                    }
                }
            }
        }
    }

}
