package com.weltavia.linker.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pager adapter for a PagerSlidingTabStripTest: the fragments in list order, titled by titles.
 */
public class CommonPSTAdapter extends CommonViewPagerAdapter {

    private String[] titles;

    public CommonPSTAdapter(FragmentManager fm, Context context, List<Fragment> list, String[] titles) {
        super(fm, list);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
