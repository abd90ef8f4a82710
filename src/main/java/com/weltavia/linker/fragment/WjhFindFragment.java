/*
 * Builds the Find page: two entry rows and a customized top bar. The bar's back button is turned
 * into a search button, and its more button opens a drop-down popup for logged-in users or a login
 * prompt otherwise. Entry clicks either start an activity or hand off to the hosting MainActivity.
 * The popup is created once on first use and reused; its item listener routes each choice and then
 * dismisses it.
 */
package com.weltavia.linker.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.weltavia.baseui.frag.HHBaseFragment;
import com.weltavia.baseui.manger.HHFragDefaulTopManager;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WjhFindHomeworkActivity;
import com.weltavia.linker.activity.WjhSearchActivity;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.ShowTopPopupWindow;

/**
 * 发现Fragment
 */
public class WjhFindFragment extends HHBaseFragment implements View.OnClickListener {

    private TextView homeworkTextView;
    private TextView learnTextView;
    private ShowTopPopupWindow popupWindow;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.fragment_wjh_find, null);

        homeworkTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_find_homework);
        learnTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_wjh_find_learn);

        return view;
    }

    @Override
    public void initValues() {

        setPageTitle(getString(R.string.find));

        // The cast requires the available top manager to be the default top manager; the back and
        // more views are taken from it.
        HHFragDefaulTopManager manager = (HHFragDefaulTopManager) getAvalibleTopManager();
        TextView backTextView = manager.getBackTextView();
        backTextView.setVisibility(View.VISIBLE);
        TextView moreTextView = manager.getMoreTextView();

        // 8 dp converted to pixels; the search button gets twice that on its left, e.g. at density
        // 2 it is 32 px left and 16 px elsewhere.
        int pad = HHDensityUtils.dip2px(getPageContext(), 8);

        backTextView.setPadding(pad * 2, pad, pad, pad);
        backTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search_white, 0, 0, 0);
        // The back slot now opens search instead of navigating back.
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getPageContext(), WjhSearchActivity.class);
                startActivity(intent);
            }
        });

        moreTextView.setPadding(pad, pad, pad, pad);
        moreTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.add_whirt, 0, 0, 0);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoUtils.isLogin(getPageContext())) {
                    // Created lazily on first tap and kept, so later taps show the same popup
                    // instance.
                    if (popupWindow == null) {
                        popupWindow = new ShowTopPopupWindow(getPageContext(), new OnPopuClickListener(), true);
                    }
                    popupWindow.showAsDropDown(getBaseTopLayout(), 0, 0);
                } else {
                    // A logged-out user is sent to the login prompt instead of seeing the popup.
                    Intent intent = new Intent();
                    intent.setClass(getPageContext(), LoginTipActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void initListeners() {
        homeworkTextView.setOnClickListener(this);
        learnTextView.setOnClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Stays null in the learn branch, so only the homework entry starts an activity from here.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_wjh_find_homework:
                intent = new Intent(getPageContext(), WjhFindHomeworkActivity.class);
                break;
            // Learn is handled by the host; the cast requires this fragment to be hosted in
            // MainActivity.
            case R.id.tv_wjh_find_learn:
                ((MainActivity) getActivity()).findLearn();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Routes the three popup items: middle opens the class list, top opens friend and group search
     * after a login check, bottom hands off to MainActivity.
     */
    private class OnPopuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_middle:
                    Intent intent = new Intent(getPageContext(), GroupClassListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_top:
                    // Login is checked again here on top of the check made before the popup was
                    // shown.
                    if (!UserInfoUtils.isLogin(getPageContext())) {
                        intent = new Intent(getPageContext(), LoginTipActivity.class);
                        startActivity(intent);
                        // Returning skips the dismiss below, so the popup stays shown while the
                        // login prompt opens.
                        return;
                    }
                    intent = new Intent(getPageContext(), FindFriendAndGroupActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_bottom:
                    ((MainActivity) getActivity()).findGroup();
                    break;
            }
            // popupWindow is non-null here because this listener is only given to that popup.
            popupWindow.dismiss();
        }
    }
}
