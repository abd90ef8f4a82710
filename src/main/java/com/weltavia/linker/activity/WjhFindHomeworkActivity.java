/*
 * Hosts two WjhFindHomeworkFragment pages in a ViewPager, the first built with isHot false and the
 * second with isHot true. A two-button radio group placed in the centre of the default top bar
 * switches between them. Clicking a button checks it and moves the pager, and swiping the pager
 * checks the radio child at the new index, so both controls stay in step. Voice playback through
 * MediaPlayerUtils is stopped on every page change, on pause and on destroy.
 */
package com.weltavia.linker.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.imp.HHTopViewManagerImp;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.CommonViewPagerAdapter;
import com.weltavia.linker.fragment.WjhFindHomeworkFragment;
import com.weltavia.linker.utils.MediaPlayerUtils;

import java.util.ArrayList;
import java.util.List;

public class WjhFindHomeworkActivity extends HHBaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener
{

	private ViewPager viewPager;

	private RadioGroup switchRadioGroup;
	private RadioButton newestRadioButton,hotRadioButton;
	private CommonViewPagerAdapter adapter;

	@Override
	public View initView()
	{
		View view = View.inflate(getPageContext(), R.layout.activity_wjh_find_homework, null);
		viewPager = (ViewPager) getViewByID(view, R.id.vp_wjh_fh);

		// The switch group is inflated on its own, outside the page layout. It becomes visible
		// only when initValues attaches it to the top bar.
		switchRadioGroup = (RadioGroup) View.inflate(getPageContext(), R.layout.include_wjh_switch_button, null);
		newestRadioButton = (RadioButton) getViewByID(switchRadioGroup, R.id.rb_wjh_sb_one);
		hotRadioButton = (RadioButton) getViewByID(switchRadioGroup, R.id.rb_wjh_sb_two);

		return view;
	}

	@Override
	public void initValues()
	{
	    newestRadioButton.setText(R.string.newest);
        hotRadioButton.setText(R.string.hot);

		HHTopViewManagerImp tvm = getTopManager().getAvalibleManager();
		// With any other top manager the buttons are configured but never added to a view.
		if (tvm instanceof HHDefaultTopViewManager)
		{
			HHDefaultTopViewManager tvm2 = (HHDefaultTopViewManager) tvm;

			RelativeLayout rlayout = (RelativeLayout) tvm2.getTopView();
			// Wraps the group's content and centres it in the top bar.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);
			switchRadioGroup.setLayoutParams(rl);
			rlayout.addView(switchRadioGroup);
		}

		List<Fragment> list = new ArrayList<Fragment>();
        // The order is fixed: index 0 is newest and index 1 is hot. onClick and onPageSelected
        // both depend on these indexes.
        list.add(0, bundleInfoWithFragment(false));
        list.add(1, bundleInfoWithFragment(true));
        adapter = new CommonViewPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
	}

	@Override
	public void initListeners()
	{
		newestRadioButton.setOnClickListener(this);
		hotRadioButton.setOnClickListener(this);

		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public void processHandlerMsg(Message msg)
	{

	}
	
	@Override
    protected void onPause()
    {
        super.onPause();
        // Stops any playing voice so audio does not continue once the screen is left.
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
    }

	@Override
	public void onClick(View v)
	{
		int id =v.getId();
		switch (id)
        {
			case R.id.rb_wjh_sb_one:
				// The button is checked explicitly so the group and the pager agree even if the
				// click did not change the selection.
				switchRadioGroup.check(R.id.rb_wjh_sb_one);
				viewPager.setCurrentItem(0);
				break;
			case R.id.rb_wjh_sb_two:
				switchRadioGroup.check(R.id.rb_wjh_sb_two);
				viewPager.setCurrentItem(1);
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
	    // Stops audio that was started from the page being left.
	    MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
		// Takes the radio child at the same index as the page, so the child order in the switch
		// layout must match the fragment order.
		switchRadioGroup.check(switchRadioGroup.getChildAt(position).getId());
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * Creates a fresh fragment whose only argument is isHot, stored under the key "isHot".
	 */
	private Fragment bundleInfoWithFragment(boolean isHot)
	{
		WjhFindHomeworkFragment fragment = new WjhFindHomeworkFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isHot", isHot);
		fragment.setArguments(bundle);
		return fragment;
	}
}
