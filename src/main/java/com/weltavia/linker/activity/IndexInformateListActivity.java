/*
 * Two-tab list page where a RadioGroup and a ViewPager stay in step. Each page is an
 * IndexInformateListFragment told its tab by a "mark" argument of "0" or "1". The shared top bar
 * is hidden, and the layout's own back text closes the page. Tapping a radio button moves the
 * pager; a page change checks the matching radio child and shows that page's fragment while hiding
 * the other.
 */
package com.weltavia.linker.activity;

import android.os.Bundle;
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
import com.weltavia.linker.fragment.IndexInformateListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 资讯列表
 */
public class IndexInformateListActivity extends BasePopuwindowActivity implements
		View.OnClickListener {
	private TextView backTextView;
	private RadioButton commButton;
	private RadioButton praiseButton;
	private RadioGroup stateGroup;
	private ViewPager viewPager;
	/**
	 * Fragments in page order; index i here must match child i of stateGroup for the tab sync to
	 * hold.
	 */
	private List<Fragment> list;
	private CommonViewPagerAdapter adapter;
	private View view;

	@Override
	public View initView() {
		view = View.inflate(getPageContext(),
				R.layout.activity_index_informate_list, null);
		backTextView = (TextView) HHViewHelper
				.getViewByID(view, R.id.tv_top_back);
		stateGroup = (RadioGroup) HHViewHelper.getViewByID(view, R.id.rg_state);
		commButton = (RadioButton) HHViewHelper.getViewByID(view, R.id.rb_comm);
		praiseButton = (RadioButton) HHViewHelper.getViewByID(view,
				R.id.rb_praise);
		viewPager = (ViewPager) HHViewHelper.getViewByID(view, R.id.vp_comm);
		return view;
	}

	@Override
	public void initValues() {
		HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager()
				.getAvalibleManager();
		manager.getTopView().setVisibility(View.GONE);
		list = new ArrayList<Fragment>();
		list.add(0, bindInfoToFragment("0"));
		list.add(1, bindInfoToFragment("1"));
		adapter = new CommonViewPagerAdapter(getSupportFragmentManager(), list);
		// The limit equals the page count (2), so neither fragment is destroyed while the other is
		// shown.
		viewPager.setOffscreenPageLimit(list.size());
		viewPager.setAdapter(adapter);
		// The first tab is checked by hand at start, since onPageSelected is not called for the
		// initial page.
		stateGroup.check(stateGroup.getChildAt(0).getId());
	}

	@Override
	public void initListeners() {
		backTextView.setOnClickListener(this);
		commButton.setOnClickListener(new RadioButtonListener(0));
		praiseButton.setOnClickListener(new RadioButtonListener(1));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Relies on the radio group's children being in page order; for position 1, child
				// 1 gets checked.
				stateGroup.check(stateGroup.getChildAt(position).getId());
				// One transaction per fragment: selecting position 1 commits a hide for fragment 0
				// and a show for fragment 1.
				for (int i = 0; i < list.size(); i++) {
					Fragment fragment = list.get(i);
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					if (position == i) {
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
	public boolean initOnCreate() {
		changeLoadState(HHLoadState.SUCCESS);
		// The page is marked loaded at once; onPageLoad below does nothing.
		return true;
	}

	@Override
	public void onPageLoad() {

	}

	private IndexInformateListFragment bindInfoToFragment(String mark) {
		IndexInformateListFragment IndexListFragment = new IndexInformateListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mark", mark);
		IndexListFragment.setArguments(bundle);
		return IndexListFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			finish();
			break;
		}
	}

	private class RadioButtonListener implements View.OnClickListener {
		/**
		 * Page index this button moves the pager to: 0 for rb_comm and 1 for rb_praise.
		 */
		private int index = 0;

		public RadioButtonListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}

	}

	@Override
	protected void onImageSelectFinish(ArrayList<String> photoList) {
	
		
	}

	@Override
	public void shareCommplete(Platform platform, int action,
			HashMap<String, Object> res) {
		
		
	}

	@Override
	public void shareFaild(Platform platform, int action, Throwable t) {
		
		
	}

	@Override
	public void shareCancel(Platform platform, int action) {
		
		
	}

}
