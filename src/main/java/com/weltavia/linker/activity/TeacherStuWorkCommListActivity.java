/*
 * Shows two fragment pages of student work in a ViewPager, with the no-comment list on the left
 * and the commented list on the right, under its own top bar in place of the default one. A
 * RadioGroup mirrors the pager: a button click sets the pager page, and a page change checks the
 * matching button and shows only that page's fragment. The back text closes the screen, and the
 * "more" case opens a popup anchored to the root view. The share and image-selection callbacks it
 * must provide are empty, and `initOnCreate` reports the page as loaded at once.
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

import cn.sharesdk.framework.Platform;

import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.CommonViewPagerAdapter;
import com.weltavia.linker.fragment.TeacherStuCommListFragment;
import com.weltavia.linker.fragment.TeacherStuNoCommListFragment;
import com.weltavia.linker.imp.OnItemClickListenerForPop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TeacherStuWorkCommListActivity extends BasePopuwindowActivity implements View.OnClickListener {

    private TextView backTextView;

    private TextView moreTextView;

    private RadioGroup stateGroup;

    private RadioButton noCommButton;

    private RadioButton commButton;

    private ViewPager viewPager;

    private CommonViewPagerAdapter adapter;

    private List<Fragment> list;

    private View view;

    @Override
    public View initView() {
        // Kept as a field because `onClick` passes it to `showPopupWindow` as the popup's anchor.
        view = View.inflate(getPageContext(), R.layout.activity_teacher_stu_work_comm_list, null);
        backTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_top_back);
        moreTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_top_more);
        stateGroup = (RadioGroup) HHViewHelper.getViewByID(view, R.id.rg_state);
        noCommButton = (RadioButton) HHViewHelper.getViewByID(view, R.id.rb_no_comm);
        commButton = (RadioButton) HHViewHelper.getViewByID(view, R.id.rb_comm);
        viewPager = (ViewPager) HHViewHelper.getViewByID(view, R.id.vp_comm);
        return view;
    }

    @Override
    public void initValues() {
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        // The default top bar is hidden because this layout supplies its own back and more text
        // views.
        manager.getTopView().setVisibility(View.GONE);

        list = new ArrayList<Fragment>();
        // The list order sets the page order: index 0 is the no-comment page and index 1 the
        // commented page, matching the indices given to the two RadioButtonListeners.
        list.add(0, new TeacherStuNoCommListFragment());
        list.add(1, new TeacherStuCommListFragment());

        adapter = new CommonViewPagerAdapter(getSupportFragmentManager(), list);
        // The limit equals the page count (2), so both fragments stay alive offscreen and
        // switching pages does not recreate them.
        viewPager.setOffscreenPageLimit(list.size());
        viewPager.setAdapter(adapter);
        // Checks the first radio button to match the pager's initial page 0.
        stateGroup.check(stateGroup.getChildAt(0).getId());
    }

    @Override
    public void initListeners() {
        backTextView.setOnClickListener(this);
        noCommButton.setOnClickListener(new RadioButtonListener(0));
        commButton.setOnClickListener(new RadioButtonListener(1));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Assumes the group's children follow the page order, so selecting page 1 checks
                // the group's second child.
                stateGroup.check(stateGroup.getChildAt(arg0).getId());
                // Uses one transaction per fragment and shows only the page at `arg0`, hiding
                // every other one.
                for (int i = 0; i < list.size(); i++) {
                    Fragment fragment = list.get(i);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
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

    @Override
    public void processHandlerMsg(Message msg) {
    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> photoList) {
    }

    @Override
    public void onPageLoad() {
    }

    @Override
    public boolean initOnCreate() {
        // No data is loaded here, so the load state goes straight to SUCCESS and `true` is
        // returned.
        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    @Override
    public void shareCommplete(Platform platform, int action, HashMap<String, Object> res) {
    }

    @Override
    public void shareFaild(Platform platform, int action, Throwable t) {
    }

    @Override
    public void shareCancel(Platform platform, int action) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_back:
                finish();
                break;
            case R.id.tv_top_more:
                // The popup entries come from the `login_answer_window` string array, wrapped as a
                // fixed-size list.
                String[] typeArray = getResources().getStringArray(R.array.login_answer_window);
                List<String> list = Arrays.asList(typeArray);
                showPopupWindow(getPageContext(), list, new ItemClickListener(), view);
                break;

            default:
                break;
        }
    }

    /**
     * Ties a radio button to a fixed page index; `setCurrentItem` then triggers `onPageSelected`,
     * which keeps the check state and fragment visibility in step.
     */
    private class RadioButtonListener implements View.OnClickListener {

        private int index = 0;

        public RadioButtonListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    private class ItemClickListener implements OnItemClickListenerForPop {

        @Override
        public void onItemClicked(int position) {
        }

    }

}
