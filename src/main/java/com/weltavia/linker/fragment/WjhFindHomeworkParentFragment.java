/*
 * Shows a two-page homework browser under a tab strip, plus a notice entry whose badge says
 * whether new messages exist. initView finds the views, then initValues builds the pager through
 * initPST and starts the message check in haveNewMessage. That check runs on a worker thread and
 * sends its count back through the handler to processHandlerMsg, which shows or hides the badge.
 * Tapping the notice entry hides the badge, stores the current time under "last_pull" and opens
 * the list. The next check sends that stored time, so only messages newer than the last visit are
 * counted.
 */
package com.weltavia.linker.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.frag.HHBaseFragment;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.IndexInformateListActivity;
import com.weltavia.linker.adapter.CommonPSTAdapter;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.PagerSlidingTabStripTest;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟教慧 找作业 父Fragment
 */
public class WjhFindHomeworkParentFragment extends HHBaseFragment implements View.OnClickListener {

    /**
     * Message code used by haveNewMessage and processHandlerMsg; arg1 of that message carries the
     * new-message count.
     */
    private static final int GET_NEW_MESSAGE_COUNT = 0;

    private ViewPager viewPager;
    private PagerSlidingTabStripTest tabStrip;

    private List<Fragment> list;

    private CommonPSTAdapter adapter;

    private ImageView messageCountImageView;

    private TextView informateTextView;

    private LinearLayout layout;
    /**
     * Guards setNoticeWidth so the width is applied once; every later call is ignored.
     */
    private boolean needSet = true;

    @Override
    public View initView() {
        // Only looks up views here; the pager and tab strip are filled later in initValues.
        View view = View.inflate(getPageContext(), R.layout.fragment_wjh_find_homework_parent, null);

        viewPager = (ViewPager) HHViewHelper.getViewByID(view, R.id.vp_wjh_cv);
        tabStrip = (PagerSlidingTabStripTest) HHViewHelper.getViewByID(view, R.id.pst_wjh_fhp);

        informateTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_informate);
        messageCountImageView = (ImageView) HHViewHelper.getViewByID(view, R.id.img_wjh_fhp_count);
        layout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_informate);
        return view;
    }

    @Override
    public void initValues() {
        // The inherited top bar is hidden, since this page lays out its own header.
        getBaseTopLayout().setVisibility(View.GONE);

        initPST();
        haveNewMessage();
    }
    /**
     * Sets the notice layout to the given width in pixels, wraps its height and centres its
     * content. Only the first call takes effect, because needSet turns false after it.
     */
    public void setNoticeWidth(int width){
        Log.i("cyb","setNoticeWidth: width== "+width);
        if(needSet) {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(ll);
            needSet = false;
        }
    }

    @Override
    public void initListeners() {
        informateTextView.setOnClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case GET_NEW_MESSAGE_COUNT:
                // Any non-zero count shows the badge, so the count is used as a yes or no flag and
                // is never displayed.
                if (msg.arg1 != 0) {
                    messageCountImageView.setVisibility(View.VISIBLE);
                } else {
                    messageCountImageView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_informate:
                // The badge is hidden at once, before the list is even opened.
                messageCountImageView.setVisibility(View.GONE);
                // Stored in seconds, not milliseconds, as a string; for example 1700000000123 ms
                // becomes "1700000000". haveNewMessage later sends this value to the server.
                UserInfoUtils.saveUserInfo(getPageContext(), "last_pull", "" + System.currentTimeMillis() / 1000);
                Intent intent = new Intent(getPageContext(), IndexInformateListActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void initPST() {
        String[] typeArray = getResources().getStringArray(R.array.homework_type);

        list = new ArrayList<Fragment>();
        // Both pages are the same fragment type and differ only in the isHot argument: index 0
        // gets false and index 1 gets true. This list and the homework_type titles are handed to
        // the adapter together.
        list.add(0, bundleInfoWithFragment(false));
        list.add(1, bundleInfoWithFragment(true));

        adapter = new CommonPSTAdapter(getChildFragmentManager(), getPageContext(), list, typeArray);

        // Setting the limit to the page count keeps both child fragments alive when they are off
        // screen, so the show and hide calls below always find them attached.
        viewPager.setOffscreenPageLimit(list.size());
        viewPager.setAdapter(adapter);

        // Converts 5 dp to pixels for the current screen; at a density of 2.0 the margin is 10 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        tabStrip.setSingleLine(false);
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineColorResource(R.color.common_gray_text);
        // With the underline and indicator at zero height, only the text colour (green when
        // selected, gray otherwise) marks the current tab.
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(0);

        tabStrip.setIndicatorColorResource(R.color.common_green);
        tabStrip.setTextColorResource(R.color.common_gray_text);
        tabStrip.setTextSize(HHDensityUtils.sp2px(getPageContext(), 16));
        tabStrip.setSelectedTextColorResource(R.color.common_green);
        tabStrip.setShouldExpand(true);

        viewPager.setCurrentItem(0);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any voice that is playing stops when the user switches pages, so audio from the
                // page left behind does not keep playing.
                MediaPlayerUtils.getInstance(getPageContext()).stopVoice();

                // Shows the selected child and hides the other one, using a separate transaction
                // for each fragment.
                for (int i = 0; i < list.size(); i++) {
                    Fragment fragment = list.get(i);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    if (position == i) {
                        transaction.show(fragment);
                    } else {
                        transaction.hide(fragment);
                    }
                    transaction.commit();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds one homework page; the child fragment reads the "isHot" flag from its arguments.
     */
    private Fragment bundleInfoWithFragment(boolean isHot) {
        WjhFindHomeworkFragment fragment = new WjhFindHomeworkFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHot", isHot);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void haveNewMessage() {

        // Read on the calling thread before the worker starts; a null or empty value is sent as
        // "0".
        final String lastPull = UserInfoUtils.getUserInfo(getPageContext(), "last_pull");
        Log.i("chh", "lastPull==" + lastPull);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = WjhDataManager.haveNewMessage(getPageContext(), TextUtils.isEmpty(lastPull) ? "0" : lastPull);

                int code = JsonParse.getResponceCode(result);
                int count = 0;
                // The count is read only when the response code is 100. Any other code, or a count
                // that cannot be parsed, gives 0, which hides the badge.
                if (code == 100) {
                    String countstr = JsonParse.getSpecifiedPara(result, "result", "count");
                    count = WjhTypeChangeUtils.getInt(countstr, 0);
                }
                // Handed back through the base fragment's handler, where processHandlerMsg updates
                // the badge.
                Message msg = getHandler().obtainMessage();
                msg.what = GET_NEW_MESSAGE_COUNT;
                msg.arg1 = count;
                sendHandlerMessage(msg);
            }
        }).start();
    }
}
