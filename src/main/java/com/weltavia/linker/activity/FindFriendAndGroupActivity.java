/*
 * Shows a two-tab screen with a friend-search fragment and a group-search fragment in a ViewPager,
 * linked to a sliding tab strip. initView finds the pager and strip, and initValues then calls
 * initPST, which needs both views and so must run after initView. When a page is selected, the
 * listener shows that page's fragment and hides the other.
 */
package com.weltavia.linker.activity;

import android.graphics.Color;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.CommonPSTAdapter;
import com.weltavia.linker.fragment.FindFriendFragment;
import com.weltavia.linker.fragment.FindGroupFragment;
import com.weltavia.linker.view.PagerSlidingTabStripTest;

import java.util.ArrayList;
import java.util.List;

/**
 * 找找看（寻找好友&群）
 *
 */
public class FindFriendAndGroupActivity extends HHBaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStripTest tabStrip;
    /**
     * Fragment order sets the page order and must match the order of the tab titles.
     */
    private List<Fragment> list;
    private CommonPSTAdapter adapter;


    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_find_friend_and_group, null);
        tabStrip = (PagerSlidingTabStripTest) getViewByID(view, R.id.pst_find);
        viewPager = (ViewPager) getViewByID(view, R.id.vp_find);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.add_new_friend);
        initPST();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void processHandlerMsg(Message msg) {

    }

    private void initPST() {
        // Tab titles come from the find_friend string array, matched to fragments by index, so the
        // array needs at least as many entries as there are fragments.
        String[] typeArray = getResources().getStringArray(R.array.find_friend);
        list = new ArrayList<Fragment>();
        list.add(new FindFriendFragment());
        list.add(new FindGroupFragment());
        adapter = new CommonPSTAdapter(getSupportFragmentManager(), getPageContext(), list, typeArray);
        // The limit equals the fragment count (2), so both pages stay in memory and switching tabs
        // does not recreate either fragment.
        viewPager.setOffscreenPageLimit(list.size());
        viewPager.setAdapter(adapter);
        // 10 dp converted to pixels for the gap between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setSingleLine(false);
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineColorResource(R.color.common_gray_text);
        // The underline height is passed as a raw 1, while the indicator height and text size are
        // first converted from 3 dp and 16 sp to pixels.
        tabStrip.setUnderlineHeight(1);
        tabStrip.setIndicatorHeight(HHDensityUtils.dip2px(getPageContext(), 3));
        tabStrip.setIndicatorColorResource(R.color.common_green);
        tabStrip.setTextColorResource(R.color.common_black);
        tabStrip.setTextSize(HHDensityUtils.sp2px(getPageContext(), 16));
        tabStrip.setSelectedTextColorResource(R.color.common_green);
        tabStrip.setShouldExpand(true);
        viewPager.setCurrentItem(0);
        // The page listener is set on the tab strip, because setViewPager made the strip take over
        // the pager's page-change callbacks.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each fragment gets its own transaction. Selecting page 1 commits a hide for
                // fragment 0 and then a show for fragment 1.
                for (int j = 0; j < list.size(); j++) {
                    Fragment f = list.get(j);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    if (i == j) {
                        ft.show(f);
                    } else {
                        ft.hide(f);
                    }
                    ft.commit();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


}
