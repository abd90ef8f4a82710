/*
 * Shows a teacher's workspace: a two-page pager with a tab strip, an online/offline toggle, a
 * publish-homework button and an add menu. The toggle asks for confirmation, then updateOnline
 * sends the requested state to the server on a worker thread and posts the result code to
 * processHandlerMsg. On success, that handler stores the new state and flips the label. The field
 * online holds the state the next toggle will request, not the current one, and initValues derives
 * it from the stored is_online value.
 */
package com.weltavia.linker.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.frag.HHBaseFragment;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.TeacherPublishWorkActivity;
import com.weltavia.linker.adapter.CommonPSTAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.PagerSlidingTabStripTest;
import com.weltavia.linker.view.ShowTopPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class WjhTeachFragment extends HHBaseFragment implements View.OnClickListener
{

    /**
     * Message what-code that ties updateOnline's result to its branch in processHandlerMsg.
     */
    private final static int UPDATE_ON_LINE = 0;
    /**
     * Written by the worker thread on code 101 before the message is posted, then read by
     * processHandlerMsg for the toast text.
     */
    private ErrorModel errorModel;
    private LinearLayout linearLayout;
    private TextView isOnLineTextView;
    private ImageView addImageView;
    /**
     * The state the next confirmed toggle will send: "1" to go online, "0" to go offline;
     * initValues overwrites this default.
     */
    private String online = "1";
    private TextView publishTextView;

    private ShowTopPopupWindow popupWindow;

    private List<Fragment> list;
    private CommonPSTAdapter adapter;

    private PagerSlidingTabStripTest tabStrip;
    private ViewPager viewPager;

    @Override
    public View initView()
    {
        View rootView = View.inflate(getPageContext(), R.layout.fragment_wjh_teach, null);
        isOnLineTextView = (TextView)HHViewHelper.getViewByID(rootView,R.id.tv_is_online);
        addImageView = (ImageView)HHViewHelper.getViewByID(rootView,R.id.img_add);
        publishTextView = (TextView)HHViewHelper.getViewByID(rootView,R.id.tv_publish_work);
        tabStrip = (PagerSlidingTabStripTest) HHViewHelper.getViewByID(rootView, R.id.pst_comm);
        viewPager = (ViewPager) HHViewHelper.getViewByID(rootView, R.id.vp_wjh_cv);
        linearLayout = (LinearLayout)HHViewHelper.getViewByID(rootView , R.id.ll_top);
        return rootView;
    }

    @Override
    public void initValues()
    {
        getBaseTopLayout().removeAllViews();
        initPST();
        String isOnline = UserInfoUtils.getUserInfo(getPageContext(),"is_online");
        // A stored is_online of "1" or "2" counts as online, so the button offers going offline
        // and online becomes "0"; any other stored value offers going online.
        if("1".equals(isOnline)||"2".equals(isOnline)){
            isOnLineTextView.setText(R.string.off_line_v);
            online = "0";
        }else{
            isOnLineTextView.setText(R.string.on_line);
            online = "1";
        }
    }

    @Override
    public void initListeners()
    {
        isOnLineTextView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        publishTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.tv_is_online:
            //把他变成上线或者下线
                String tip_msg;
                String tip;
                // Picks the dialog texts by the state that would be requested, so online "1" uses
                // the going-online texts.
                if("1".equals(online)){
                    tip_msg = getContext().getString(R.string.tip_online_msg);
                    tip = getContext().getString(R.string.tip_online);
                }else{
                    tip_msg = getContext().getString(R.string.tip_offline_msg);
                    tip = getContext().getString(R.string.tip_offline);
                }

                DialogUtils.showOptionDialog(getContext(),tip_msg,tip,getContext().getString(R.string.sure), new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog paramDialog, View paramView) {
                        paramDialog.dismiss();
                        // online is read again when the user confirms: "1" maps to a request of 1,
                        // and anything else to 0.
                        if("1".equals(online)){
                            updateOnline(1);
                        }else{
                            updateOnline(0);
                        }

                    }
                }, new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog paramDialog, View paramView) {
                        paramDialog.dismiss();
                    }
                }, true);
                break;

            case R.id.img_add:
                // A new menu is built on every tap; the field points to the latest one, which the
                // menu listener dismisses.
                popupWindow = new ShowTopPopupWindow(getPageContext(),new OnPopuClickListener(),true);
                popupWindow.showAsDropDown(linearLayout, 0, 0);
                break;

            case R.id.tv_publish_work:
                Intent intent = new Intent(getPageContext(),TeacherPublishWorkActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化指导老师页面
     */
    private void initPST()
    {
        // Tab titles come from this array, in the same order as the two pages added below.
        String[] typeArray = getResources().getStringArray(R.array.work_comm);
        list = new ArrayList<Fragment>();
        list.add(new IndexTeacherStuNoCommListFragment());

        list.add(new IndexTeacherStuCommListFragment());
        adapter = new CommonPSTAdapter(getChildFragmentManager(), getPageContext(), list, typeArray);
        // A limit of 2 keeps both pages alive while not shown.
        viewPager.setOffscreenPageLimit(list.size());
        viewPager.setAdapter(adapter);
        // 10 dp converted to pixels for the gap between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setSingleLine(false);
        tabStrip.setViewPager(viewPager);
        // Zero divider colour and zero underline and indicator heights leave the text colour, gray
        // or green when selected, as the only mark of the chosen tab.
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineColorResource(R.color.common_gray_text);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setIndicatorColorResource(R.color.common_green);
        tabStrip.setTextColorResource(R.color.common_gray_text);
        // The tab strip takes pixels, so 16 sp is converted first.
        tabStrip.setTextSize(HHDensityUtils.sp2px(getPageContext(), 16));
        tabStrip.setSelectedTextColorResource(R.color.common_green);
        tabStrip.setShouldExpand(true);
        viewPager.setCurrentItem(0);
        // Every callback body is empty; page changes need no extra handling here.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });
    }


    private void updateOnline(final int onlineState){
        // The user id is read on the UI thread before the worker starts.
        final String id = UserInfoUtils.getUserInfo(getPageContext(),"id");
        HHTipUtils.getInstance().showProgressDialog(getPageContext(),
                R.string.updating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.updateOnline(getPageContext(),id,onlineState);
                HHLog.i("chh","online result =="+result);
                int code = JsonParse.getResponceCode(result);

                // The error model is parsed before the message is sent, so it is ready when
                // processHandlerMsg shows its text.
                if(code == 101){
                    errorModel = JsonParse.getErrorModel(result);
                }

                Message msg = getHandler().obtainMessage();
                msg.what = UPDATE_ON_LINE;
                msg.arg1 = code;
                // The requested state travels as a string so the handler can store it directly as
                // is_online.
                msg.obj = String.valueOf(onlineState);
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Closes the progress dialog for any message, including codes that have no branch.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case UPDATE_ON_LINE:
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                R.string.update_su);

                        // Stores the requested state. E.g. with online "0" the request was 0, so
                        // is_online becomes "0", online flips to "1" and the button offers going
                        // online.
                        UserInfoUtils.saveUserInfo(getPageContext(),"is_online",(String)msg.obj);

                        if("1".equals(online)){
                            online = "0";
                            isOnLineTextView.setText(R.string.off_line_v);

                        }else{
                            online = "1";
                            isOnLineTextView.setText(R.string.on_line);

                        }
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                errorModel.getMessage());
                        break;
                }

                break;
        }

    }

    /**
     * Same menu handling as the study page: login-gated search, the group class list, or the host
     * MainActivity's group view; it dismisses the most recently built menu.
     */
    private class OnPopuClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_top:

                    if(!UserInfoUtils.isLogin(getPageContext())){
                        Intent intent = new Intent(getPageContext(),LoginTipActivity.class);
                        startActivity(intent);
                        // Returning here skips the dismiss, leaving the menu open behind the login
                        // prompt.
                        return;
                    }
                    Intent intent = new Intent(getPageContext(),FindFriendAndGroupActivity.class);
                    startActivity(intent);

                    break;
                case R.id.tv_middle:
                    intent = new Intent(getPageContext(),GroupClassListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_bottom:
                    ((MainActivity)getActivity()).findGroup();
                    break;
            }
            popupWindow.dismiss();
        }
    }
}
