/*
 * Hosts four pages (teacher, classroom, homework, learn-with-others) in a non-scrolling pager,
 * under a header of four radio buttons. The chosen header is drawn larger and shows its indicator
 * image. setChoosePosition keeps the header and pager in step, except for the classroom page,
 * which only findGroup moves the pager to. Tapping the classroom header opens the chat of one
 * fixed group if the user is a member; otherwise it joins the user to that group as a tourist on a
 * worker thread, and processHandlerMsg opens the chat on success.
 */
package com.weltavia.linker.fragment;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.weltavia.baseui.frag.HHBaseFragment;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.activity.WjhSearchActivity;
import com.weltavia.linker.adapter.CommonViewPagerAdapter;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.MediaPlayerUtils;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.NoScrollViewPager;
import com.weltavia.linker.view.ShowTopPopupWindow;
import com.weltavia.linker.wheelview.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WjhStudyFragment extends HHBaseFragment implements View.OnClickListener
{

    /**
     * Message what-code that links the join request in addMemberToGroup to its result branch in
     * processHandlerMsg.
     */
    private static final int ADD_MEMEBER_TO_GROUP = 5;
    private NoScrollViewPager viewPager;

    private CommonViewPagerAdapter adapter;
    private ImageView searchImageView,addImageView;
    private RadioButton teacherRadioButton,classroomRadioButton,homeworkRadioButton,studyRadioButton;
    private ImageView teacherImageView,classroomImageView,homeworkImageView,studyImageView;

    /**
     * Kept as a field because setChoosePosition hands it the header width whenever the homework
     * page is chosen.
     */
    private WjhFindHomeworkParentFragment homeworkParentFragment;

    /**
     * Built on the first tap of the add button and reused afterwards; the menu listener dismisses
     * it after handling a choice.
     */
    private ShowTopPopupWindow popupWindow;

    //群组在本地数据库保存
    private GroupDao groupDao;

    @Override
    public View initView()
    {
        View rootView = View.inflate(getPageContext(), R.layout.fragment_wjh_study, null);
        // Every header control is looked up once here; later methods use these fields without null
        // checks.
        viewPager = (NoScrollViewPager) HHViewHelper.getViewByID(rootView, R.id.vp_wjh_fjs);
        //teacher

        teacherRadioButton  = (RadioButton)HHViewHelper.getViewByID(rootView,R.id.rb_wjh_hms_teacher);
        teacherImageView = (ImageView)HHViewHelper.getViewByID(rootView,R.id.img_wjh_hms_teacher);

        //classroom
        classroomRadioButton  = (RadioButton)HHViewHelper.getViewByID(rootView,R.id.rb_wjh_hms_classroom);
        classroomImageView = (ImageView)HHViewHelper.getViewByID(rootView,R.id.img_wjh_hms_classroom);
        //homework
        homeworkRadioButton  = (RadioButton)HHViewHelper.getViewByID(rootView,R.id.rb_wjh_hms_homework);
        homeworkImageView = (ImageView)HHViewHelper.getViewByID(rootView,R.id.img_wjh_hms_homework);
        //study
        studyRadioButton  = (RadioButton)HHViewHelper.getViewByID(rootView,R.id.rb_wjh_hms_study);
        studyImageView = (ImageView)HHViewHelper.getViewByID(rootView,R.id.img_wjh_hms_study);

        searchImageView = (ImageView)HHViewHelper.getViewByID(rootView,R.id.img_wjh_hms_search);
        addImageView = (ImageView)HHViewHelper.getViewByID(rootView,R.id.img_wjh_hms_add);
        return rootView;
    }

    @Override
    public void initValues()
    {
        // Clears the shared top bar so only this page's own header shows; the add menu still
        // anchors on this emptied bar.
        getBaseTopLayout().removeAllViews();
        // Created before any click can reach toLinkerGroup, which queries it for group membership.
        groupDao = new GroupDao(getPageContext());
        // Must run before setChoosePosition, which needs the adapter in place and
        // homeworkParentFragment created.
        initViewPager();
        setChoosePosition(0);
    }

    @Override
    public void initListeners()
    {
        searchImageView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        teacherRadioButton.setOnClickListener(this);
        classroomRadioButton.setOnClickListener(this);
        homeworkRadioButton.setOnClickListener(this);
        studyRadioButton.setOnClickListener(this);
    }

    /**
     * Width the homework page is told to leave for the search and add icons: both widths plus 5
     * px, e.g. 48 + 48 + 5 = 101. Before layout has measured the icons, their widths read 0,
     * giving 5.
     */
    private int getNotionWidth(){
        int width = searchImageView.getWidth()+addImageView.getWidth()+5;
        return width;
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager()
    {
        // The order of these adds fixes positions 0 to 3, which setChoosePosition and the header
        // buttons rely on.
        List<Fragment> list = new ArrayList<Fragment>();
        homeworkParentFragment = new WjhFindHomeworkParentFragment();
        list.add(0, new WjhFindTeacherFragment());
        list.add(1, new WjhFindClassroomFragment());
        list.add(2, homeworkParentFragment);
        list.add(3, new WjhLearnWithOthersFragment());

        adapter = new CommonViewPagerAdapter(getChildFragmentManager(), list);

        // A limit of 4 keeps every page alive while off screen, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(list.size());
        viewPager.setAdapter(adapter);
    }


    /**
     * Shows the classroom page (groups by category) and highlights its header; setChoosePosition
     * never moves the pager for position 1, so the page is set here.
     */
    public void findGroup(){
        if(viewPager.getCurrentItem() != 1) {
            setChoosePosition(1);
            viewPager.setCurrentItem(1);
        }

    }

    /**
     * 显示学伴页
     */
    public void findLearn(){
        // Position 3 is not 1, so setChoosePosition also moves the pager.
        setChoosePosition(3);
    }

    /**
     * Resets all four headers to 16 sp text with hidden indicators, then enlarges the chosen one
     * to 18 sp and shows its indicator; a position outside 0 to 3 leaves every header plain.
     */
    private void setChoosePosition(int position) {
        teacherRadioButton.setTextSize(16);
        teacherImageView.setVisibility(View.GONE);

        classroomRadioButton.setTextSize(16);
        classroomImageView.setVisibility(View.GONE);

        homeworkRadioButton.setTextSize(16);
        homeworkImageView.setVisibility(View.GONE);

        studyRadioButton.setTextSize(16);
        studyImageView.setVisibility(View.GONE);

        // Position 1 is skipped, so a header selection alone never switches to the classroom page;
        // findGroup moves the pager itself.
        if (position != 1)
            viewPager.setCurrentItem(position);
        switch (position) {
         case 0: teacherRadioButton.setTextSize(18);
                 teacherImageView.setVisibility(View.VISIBLE);
                 break;

         case 1: classroomRadioButton.setTextSize(18);
                 classroomImageView.setVisibility(View.VISIBLE);
                 break;

         case 2: homeworkRadioButton.setTextSize(18);
                 homeworkImageView.setVisibility(View.VISIBLE);
                 // Recomputed on each selection of the homework page, so it picks up the icons'
                 // current widths.
                 homeworkParentFragment.setNoticeWidth(getNotionWidth());

                 break;

         case 3: studyRadioButton.setTextSize(18);
                 studyImageView.setVisibility(View.VISIBLE);
                 break;
        }
    }

    @Override
    public void onClick(View v)
    {

        // Teacher, classroom and study taps stop any playing voice first; the homework tap does
        // not.
        switch(v.getId())
        {
            case R.id.rb_wjh_hms_teacher:
                MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
                setChoosePosition(0);
                break;

            case R.id.rb_wjh_hms_classroom:
                MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
                // The classroom header never switches pages: a logged-in user goes to the fixed
                // group's chat, anyone else to the login prompt.
                if(UserInfoUtils.isLogin(getPageContext())) {
                    toLinkerGroup();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(getPageContext(), LoginTipActivity.class);
                    startActivity(intent);

                }
                break;

            case R.id.rb_wjh_hms_homework:
                setChoosePosition(2);
                break;

            case R.id.rb_wjh_hms_study:
                MediaPlayerUtils.getInstance(getPageContext()).stopVoice();
                setChoosePosition(3);
                break;

            case R.id.img_wjh_hms_search:
                Intent intent = new Intent(getPageContext(),WjhSearchActivity.class);
                startActivity(intent);
                break;

            case R.id.img_wjh_hms_add:

                if(UserInfoUtils.isLogin(getPageContext())) {
                    if (popupWindow == null) {
                        popupWindow = new ShowTopPopupWindow(getPageContext(), new OnPopuClickListener(), true);
                    }
                    // Drops the menu below the top bar, pushed down by 50 dp converted to pixels
                    // for the screen density.
                    popupWindow.showAsDropDown(getBaseTopLayout(), 0, DensityUtil.dip2px(getPageContext(), 50));
                }else{
                    Intent intent1 = new Intent(getPageContext(),LoginTipActivity.class);
                    startActivity(intent1);
                }
                break;

            default:
                break;
        }
    }
    
    // 已在群里则直接进入聊天，否则先以游客身份加入该群
    private void toLinkerGroup(){
        // Fixed group id, used both for the local membership check and in the join request.
        String group_id = "286648159327748636";
        // Membership comes from the local GroupDao table, so a recorded member opens the group
        // chat (chatType 2) without any request.
        if(groupDao.isMemberOfGroup(group_id)){
            Intent intent = new Intent(getPageContext(), ChatActivity.class);
            intent.putExtra("chatType", 2);
            intent.putExtra("userId", group_id);
            startActivity(intent);

        }else{
            // Builds a one-element member list from the logged-in user's stored id, nickname and
            // avatar; the other contact fields stay empty because the join request never reads
            // them.
            List<ContactListModel> list = new ArrayList<>();
            String user_id = UserInfoUtils.getUserInfo(getPageContext(),"id");
            String friend_nickname = UserInfoUtils.getUserInfo(getPageContext(),"nickname");
            String friend_avatar = UserInfoUtils.getUserInfo(getPageContext(),"avatar");
            String mark = "";
            String is_teacher = "";
            String type = "";
            String first_letter = "";
            ContactListModel userModel = new ContactListModel(user_id,friend_nickname,friend_avatar,mark,is_teacher,type,first_letter);
            list.add(userModel);

            addMemberToGroup(list,group_id);
        }
    }

    /**
     * 添加人到群
     *
     * @param members
     */
    private void addMemberToGroup(final List<ContactListModel> members, final String group_id) {
        // The progress dialog stays up until processHandlerMsg dismisses it on whatever message
        // arrives.
        HHTipUtils.getInstance().showProgressDialog(getPageContext(),
                R.string.test_join_group, false);

        // The network call runs off the UI thread; its result comes back only through the handler
        // message.
        new Thread(new Runnable() {
            public void run() {
                Map<String,Object> map = new HashMap<>();
                map.put("group_id",group_id);

                JSONArray userArray = new JSONArray();
                for(ContactListModel model : members){
                    JSONObject user = new JSONObject();
                    try {
                        // The stored id string is converted to an int, and every member sent is
                        // flagged with is_tourist 1.
                        user.put("group_user_id", WjhTypeChangeUtils.getInt(model.getFriend_id(), 0));
                        user.put("group_user_nickname",model.getFriend_nickname());
                        user.put("group_user_avatar",model.getFriend_avatar());
                        user.put("is_tourist",1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userArray.put(user);
                }

                map.put("group_user",userArray);
                Class<GroupListModel> model = GroupListModel.class;
                String json = GroupDataManager.addMemberToLinkerGroup(getPageContext(), map);
                // The same response is read twice: once into a GroupListModel from its result
                // field, and once for its code.
                GroupListModel groupModel = HHModelUtils.getModel("code","result", model, json);
                int code = JsonParse.getResponceCode(json);

                Message msg = getHandler().obtainMessage();
                msg.what = ADD_MEMEBER_TO_GROUP;
                // arg1 carries the code and obj the parsed model, which processHandlerMsg reads
                // only on code 100.
                msg.arg1 = code;
                msg.obj = groupModel;
                sendHandlerMessage(msg);

            };
        }).start();

    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed before the switch, so the dialog closes for any message, including codes that
        // have no branch.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case ADD_MEMEBER_TO_GROUP:
                switch (msg.arg1) {
                    // -1 shows a network error and 101 a join failure; any other code only closes
                    // the dialog.
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                R.string.hh_net_error);
                        break;

                    case 100:

                        Intent intent = new Intent(getPageContext(),
                                ChatActivity.class);
                        intent.putExtra("chatType", 2);
                        GroupListModel model1 = (GroupListModel)msg.obj;
                        // Sets user type 8 on the model passed to the chat, and saves the group's
                        // em_id as tourist_group_id in the user info.
                        model1.setUser_type("8");

                        UserInfoUtils.saveUserInfo(getPageContext(),"tourist_group_id",model1.getEm_id());
                        intent.putExtra("userId",model1.getEm_id());
                        intent.putExtra("group_model",model1);
                        intent.putExtra("is_tourist",true);
                        startActivity(intent);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(),
                                R.string.test_join_fa);
                        break;

                }
                break;
        }

    }

    /**
     * Handles the drop-down menu. The top item needs login and opens the friend and group search,
     * and the middle opens the group class list. The bottom asks the host activity, which must be
     * a MainActivity, to show its group view.
     */
    private class OnPopuClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_top:
                   
                    if(!UserInfoUtils.isLogin(getPageContext())){
                        Intent intent = new Intent(getPageContext(),LoginTipActivity.class);
                        startActivity(intent);
                        // Returning here skips the dismiss below, so the menu stays open behind
                        // the login prompt.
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
            // Reached for every item except a top tap while logged out, including ids that match
            // no case.
            popupWindow.dismiss();
        }
    }

}
