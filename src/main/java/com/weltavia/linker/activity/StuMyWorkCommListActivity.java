/*
 * Shows two comment-list fragments in a ViewPager, kept in step with a two-button radio group at
 * the top. Tapping a button moves the pager to the same index. Moving the pager checks the radio
 * child at that index and shows only the fragment for that page. Index 0 is the fragment for
 * uncommented items and index 1 the one for commented items, so the radio children must stay in
 * that order. The default top bar is hidden, and the layout's own back text view closes the page.
 */
package com.weltavia.linker.activity;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.CommonViewPagerAdapter;
import com.weltavia.linker.fragment.TeacherStuCommListFragment;
import com.weltavia.linker.fragment.TeacherStuNoCommListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 我的作业评论列表
 */

public class StuMyWorkCommListActivity extends HHBaseActivity implements View.OnClickListener {
    private TextView backTextView, moreTextView;
    private RadioGroup stateGroup;// 学生状态
    private RadioButton teacherCommButton;// 未回复
    private RadioButton stuCommButton;// 已回复
    private ViewPager viewPager;
    private List<Fragment> list;
    private CommonViewPagerAdapter adapter;

    /**
     * 初始化相关视图
     */
    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_stu_my_work_comm_list, null);
        backTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_top_back);
        moreTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_top_more);
        stateGroup = (RadioGroup) HHViewHelper.getViewByID(view, R.id.rg_state);
        teacherCommButton = (RadioButton) HHViewHelper.getViewByID(view, R.id.rb_teacher_comm);
        stuCommButton = (RadioButton) HHViewHelper.getViewByID(view, R.id.rb_stu_comm);
        viewPager = (ViewPager) HHViewHelper.getViewByID(view, R.id.vp_comm);
        return view;
    }

    /**
     * 初始化相关数据
     */
    @Override
    public void initValues() {
        // The default top bar is hidden because the layout supplies its own back and more views.
        HHDefaultTopViewManager manager = ((HHDefaultTopViewManager) getTopManager().getAvalibleManager());
        manager.getTopView().setVisibility(View.GONE);
        list = new ArrayList<Fragment>();
        list.add(0, new TeacherStuNoCommListFragment());
        list.add(1, new TeacherStuCommListFragment());
        adapter = new CommonViewPagerAdapter(getSupportFragmentManager(), list);
        // A limit equal to the list size, here 2, keeps both fragments alive, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(list.size());
        viewPager.setAdapter(adapter);
        // Starts with the first radio child checked, matching pager page 0.
        stateGroup.check(stateGroup.getChildAt(0).getId());
    }

    /**
     * 初始化相关监听
     */
    @Override
    public void initListeners() {
        backTextView.setOnClickListener(this);
        // Each listener's index is the pager page it selects, so 0 and 1 must match the order of
        // the fragments in the list.
        teacherCommButton.setOnClickListener(new RadioButtonListener(0));
        stuCommButton.setOnClickListener(new RadioButtonListener(1));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // This checks the radio child with the same index as the new page, so it depends
                // on the group's children being ordered like the pages.
                stateGroup.check(stateGroup.getChildAt(arg0).getId());
                // Each fragment gets its own transaction: the selected page is shown and every
                // other page is hidden.
                for (int i = 0; i < list.size(); i++) {
                    Fragment fragment = list.get(i);
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    if (arg0 == i) {
                        transaction.show(fragment);
                    } else {
                        transaction.hide(fragment);
                    }
                    transaction.commit();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 显示相关信息
     */
    @Override
    public void processHandlerMsg(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled; moreTextView has no listener attached.
        switch (v.getId()) {
            case R.id.tv_top_back:
                finish();
                break;
        }
    }

    /**
     * @des 顶部radiobutton点击监听
     */
    private class RadioButtonListener implements View.OnClickListener {
        /**
         * Pager page that this button selects.
         */
        private int index = 0;

        public RadioButtonListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }
}
