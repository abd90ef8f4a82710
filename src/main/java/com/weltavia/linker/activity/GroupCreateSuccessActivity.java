/*
 * Shows the newly created group from the GroupListModel passed in the "model" extra and offers two
 * next steps. initValues reads that model and fills the avatar, name and number. Both click
 * targets send the model's em_id as "userId": one opens AddContactToGroupActivity, the other opens
 * ChatActivity for a result, so onActivityResult can close this page when the user comes back.
 */
package com.weltavia.linker.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.model.GroupListModel;

/**
 * 群创建成功页面
 *
 */
public class GroupCreateSuccessActivity extends HHBaseActivity implements View.OnClickListener {
    private TextView nameTextView;
    private TextView numTextView;
    private TextView addTextView;
    private TextView inTextView;
    private CircleImageView imageView;
    private GroupListModel model;//保存上一页返回群信息的model
    /**
     * Request code for the chat page; any return under it closes this page.
     */
    private final int SATRT_TO_GROUP = 10;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_create_success, null);
        imageView = getViewByID(view, R.id.iv_group_avatar);
        nameTextView = getViewByID(view, R.id.tv_group_name);
        numTextView = getViewByID(view, R.id.tv_group_num);
        addTextView = getViewByID(view, R.id.tv_group_person_add);
        inTextView = getViewByID(view, R.id.tv_sure);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.group_creat_su);
        model = (GroupListModel) getIntent().getSerializableExtra("model");
        //设置图片
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.mipmap.group_default, model.getAvatar(), imageView, true);
        nameTextView.setText(model.getName());
        // The number shown is the model's id, formatted into the group_num string.
        numTextView.setText(String.format(getString(R.string.group_num), model.getId()));
    }

    @Override
    public void initListeners() {
        addTextView.setOnClickListener(this);
        inTextView.setOnClickListener(this);
    }


    @Override
    public void processHandlerMsg(Message msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two tests are joined with ||, so the page closes on any RESULT_OK and on every
        // return from the chat page, whatever its result. AddContactToGroupActivity is started
        // without a request code, so its return never arrives here.
        if (resultCode == RESULT_OK || requestCode == SATRT_TO_GROUP) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*添加好友入群*/
            case R.id.tv_group_person_add:
                Intent intent = new Intent();
                intent.setClass(getPageContext(), AddContactToGroupActivity.class);
                intent.putExtra("userId", model.getEm_id());
                intent.putExtra("refresh", false);
                startActivity(intent);
                break;
            /*进入群*/
            case R.id.tv_sure:
                Intent intent2 = new Intent(getPageContext(), ChatActivity.class);
                intent2.putExtra("userId", model.getEm_id());
                intent2.putExtra("chatType", 2);
                startActivityForResult(intent2, SATRT_TO_GROUP);
                break;
        }
    }

}
