/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter: the page count is
 * the list size and page i is list element i.
 */
package com.weltavia.linker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter showing the given fragments in list order.
 */
public class CommonViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must be non-null, since getCount calls size on it.
     */
    private List<Fragment> list;

    public CommonViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
