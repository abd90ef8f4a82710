/*
 * Hosts a teacher page and a classroom page in a ViewPager, switched by a two-button radio group
 * placed in the middle of the inherited top bar. initValues fits the top bar only when the base
 * fragment supplies the default top manager: the back button becomes a search button and the more
 * button opens a popup menu. Clicking a radio button moves the pager, and each page change checks
 * the matching button, so the two stay in step in both directions. Popup choices either start an
 * activity or ask MainActivity to find a group, and each one closes the popup afterwards, except
 * when the login prompt is shown.
 */
package com.weltavia.linker.fragment;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltavia.baseui.frag.HHBaseFragment;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHFragDefaulTopManager;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WjhSearchActivity;
import com.weltavia.linker.adapter.CommonViewPagerAdapter;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.ShowTopPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment  Teacher And  Classroom
 */
public class WjhFindTeacherParentFragment extends HHBaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private CommonViewPagerAdapter adapter;
    private RadioGroup switchRadioGroup;
    private RadioButton teacherRadioButton;
    private RadioButton classroomRadioButton;
    /**
     * Created again on each tap of the more button; the inner listener dismisses the latest one.
     */
    private ShowTopPopupWindow popupWindow;

    @Override
    public View initView() {

        View view = View.inflate(getPageContext(), R.layout.fragment_find_teacher, null);

        viewPager = (ViewPager) HHViewHelper.getViewByID(view, R.id.vp_wjh_ft);
        // Inflated by itself, not from the fragment layout, so it has no parent until initValues
        // adds it to the top bar.
        switchRadioGroup = (RadioGroup) View.inflate(getPageContext(), R.layout.include_wjh_switch_button, null);
        teacherRadioButton = (RadioButton) HHViewHelper.getViewByID(switchRadioGroup, R.id.rb_wjh_sb_one);
        classroomRadioButton = (RadioButton) HHViewHelper.getViewByID(switchRadioGroup, R.id.rb_wjh_sb_two);

        return view;
    }

    @Override
    public void initValues() {
        teacherRadioButton.setText(R.string.find_teacher);
        classroomRadioButton.setText(R.string.find_classromm);

        HHTopViewManagerImp avalibleManager = getAvalibleTopManager();
        // With any other top manager the switch, search and menu buttons are never placed in the
        // top bar, though the pager is still filled.
        if (avalibleManager instanceof HHFragDefaulTopManager) {
            HHFragDefaulTopManager defaultTopViewManager = (HHFragDefaulTopManager) avalibleManager;

            RelativeLayout relativeLayout = (RelativeLayout) defaultTopViewManager.getTopView();

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            switchRadioGroup.setLayoutParams(rl);
            relativeLayout.addView(switchRadioGroup);

            // 8 dp in pixels. The back button gets double left padding, so at a density of 2.0 it
            // has 32 px on the left and 16 px on the other sides.
            int pad = HHDensityUtils.dip2px(getPageContext(), 8);
            TextView moreTextView = defaultTopViewManager.getMoreTextView();
            moreTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.add_whirt, 0, 0, 0);
            moreTextView.setPadding(pad, pad, pad, pad);
            defaultTopViewManager.getBackTextView().setPadding(pad * 2, pad, pad, pad);
            defaultTopViewManager.getMoreLayout().setOnClickListener(this);

            // The back button is reused as the search entry: it shows a search icon and its click
            // opens WjhSearchActivity instead of going back.
            defaultTopViewManager.getBackTextView().setVisibility(View.VISIBLE);
            defaultTopViewManager.getBackTextView().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search_white, 0, 0, 0);
            defaultTopViewManager.getBackTextView().setOnClickListener(this);
        }

        List<Fragment> list = new ArrayList<Fragment>();

        // The page order must match the radio buttons' child order, because onPageSelected checks
        // the button at the same index.
        list.add(0, new WjhFindTeacherFragment());
        list.add(1, new WjhFindClassroomFragment());

        adapter = new CommonViewPagerAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        teacherRadioButton.setOnClickListener(this);
        classroomRadioButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Finds the button by its child index in the group, so index 0 checks the teacher button
        // and index 1 checks the classroom button.
        switchRadioGroup.check(switchRadioGroup.getChildAt(position).getId());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hh_tv_top_back:
                Intent intent = new Intent(getPageContext(), WjhSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.hh_ll_top_more:
                popupWindow = new ShowTopPopupWindow(getPageContext(), new OnPopuClickListener(), true);
                popupWindow.showAsDropDown(getBaseTopLayout(), 0, 0);
                break;
            case R.id.rb_wjh_sb_one:
                // Checking the button again is harmless, since onPageSelected later checks the
                // same button.
                switchRadioGroup.check(R.id.rb_wjh_sb_one);
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_wjh_sb_two:
                switchRadioGroup.check(R.id.rb_wjh_sb_two);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private class OnPopuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tv_middle:
                    Intent intent = new Intent(getPageContext(), GroupClassListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_top:
                    // A user who is not logged in is sent to the login prompt, and the early
                    // return skips the dismiss below, leaving the popup open.
                    if (!UserInfoUtils.isLogin(getPageContext())) {
                        intent = new Intent(getPageContext(), LoginTipActivity.class);
                        startActivity(intent);
                        return;
                    }
                    intent = new Intent(getPageContext(), FindFriendAndGroupActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_bottom:
                    // Assumes the host activity is MainActivity; a different host would fail this
                    // cast.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.findGroup();

                    break;
            }
            popupWindow.dismiss();
        }
    }
}
