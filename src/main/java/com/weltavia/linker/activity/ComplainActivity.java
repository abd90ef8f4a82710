/*
 * Collects a complaint against the user named by the intent's "id" extra and submits it from a
 * background thread. The "from" extra chooses the reason set: 1 gives five reasons and hides the
 * extra checkbox, and 2 gives six and shows it. The checkbox widgets keep the same numbering in
 * both modes. Submitting from the top-bar button needs a description when "other" is checked. The
 * worker thread posts the response code, and the handler shows a toast and closes the page on
 * success.
 */
package com.weltavia.linker.activity;

import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

/**
 * 描述：投诉页面
 */
public class ComplainActivity extends HHBaseActivity implements View.OnClickListener{
    private CheckBox pretendButton,statusButton,dressButton,classButton,otherButton,complainStuButton;
    private ErrorModel errorModel;
    /**
     * Message code used between the submit thread and processHandlerMsg.
     */
    private static final int COMPLAIN = 0;
    private EditText descEditView;
    /**
     * Labels for the checkboxes in the current mode, indexed in checkbox order. It is left null
     * when "from" is neither 1 nor 2.
     */
    private String[] complain;

    public ComplainActivity() {
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_complain,null);
        pretendButton = HHViewHelper.getViewByID(view,R.id.rb_pretend);
        statusButton = HHViewHelper.getViewByID(view,R.id.rb_status);
        dressButton = HHViewHelper.getViewByID(view,R.id.rb_dress);
        classButton = HHViewHelper.getViewByID(view,R.id.rb_class);
        otherButton = HHViewHelper.getViewByID(view,R.id.rb_other);
        complainStuButton=HHViewHelper.getViewByID(view,R.id.rb_stu_5);
        descEditView = HHViewHelper.getViewByID(view,R.id.et_complain_add_desc);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.complain);
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        TextView moreTextView = manager.getMoreTextView();
        moreTextView.setText(R.string.submit);
        moreTextView.setTextColor(Color.WHITE);
        manager.getMoreLayout().setOnClickListener(this);
        HHLog.i("chh","from ==" + getIntent().getIntExtra("from",0));
if(getIntent().getIntExtra("from",0)==1) {
    //老师投诉页面
    complain = new String[]{getString(R.string.cause_pretend),getString(R.string.cause_status),getString(R.string.cause_dress),
            getString(R.string.cause_class),getString(R.string.cause_other)};
    complainStuButton.setVisibility(View.GONE);
    pretendButton.setText(complain[0]);
    statusButton.setText(complain[1]);
    dressButton.setText(complain[2]);
    classButton.setText(complain[3]);
    otherButton.setText(complain[4]);
}else if(getIntent().getIntExtra("from",0)==2){
    //学生投诉页面
    complain=new String[]{getString(R.string.complain_stu_1),getString(R.string.complain_stu_2),getString(R.string.complain_stu_3)
    ,getString(R.string.complain_stu_4), getString(R.string.complain_stu_5),getString(R.string.cause_other)};
    complainStuButton.setVisibility(View.VISIBLE);
    // In mode 2 the four shared boxes take the first four student reasons, the extra box takes the
    // fifth, and "other" takes the sixth, matching the codes built in getReason.
    pretendButton.setText(complain[0]);
    statusButton.setText(complain[1]);
    dressButton.setText(complain[2]);
    classButton.setText(complain[3]);
    complainStuButton.setText(complain[4]);
    otherButton.setText(complain[5]);
}
    }

    @Override
    public void initListeners() {
        pretendButton.setOnClickListener(this);
        statusButton.setOnClickListener(this);
        dressButton.setOnClickListener(this);
        classButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        complainStuButton.setOnClickListener(this);
    }

    private  void complainTeacher(){
        final int from = getIntent().getIntExtra("from", 0);
        // The target id travels as a string extra and is converted to an int before sending.
        final int teacherId = WjhTypeChangeUtils.getInt(getIntent().getStringExtra("id"), 0);

        String s="";
        // The typed description is sent only when "other" is checked. Otherwise an empty string is
        // sent even if text was entered.
        if(otherButton.isChecked()) {
            s = descEditView.getText().toString().trim();
        }
        HHTipUtils.getInstance().showProgressDialog(getPageContext(),R.string.submit);
        final String desc=s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.complain(getPageContext(), teacherId,desc,from,getReason());
                HHLog.i("chh","result ==" + result);
                int code = JsonParse.getResponceCode(result);
                if (code == 101) {
                    // The error model is filled on the worker thread before the message is posted,
                    // so processHandlerMsg can read it for code 101.
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = COMPLAIN;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The dialog is dismissed for every message, before the code is examined.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what){
            case COMPLAIN:
                switch (msg.arg1){
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.submiting_su);
                        finish();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(),errorModel.getMessage());
                        break;
                }
                break;
        }
    }
    /**
     * Builds a bracketed run of reason digits in a fixed order, with no separators. For example,
     * boxes one and four checked gives "[14]". In mode 2, the extra box and "other" checked gives
     * "[56]", while in mode 1 "other" is 5. Nothing checked gives "[]".
     */
    private String getReason(){
        StringBuilder sb=new StringBuilder();
        sb.append("[");
        if(pretendButton.isChecked()){
            sb.append("1");
        }
        if(statusButton.isChecked()){
            sb.append("2");
        }
        if(dressButton.isChecked()){
            sb.append("3");
        }
        if(classButton.isChecked()){
            sb.append("4");
        }
        if(getIntent().getIntExtra("from",0)==1) {

            if(otherButton.isChecked()) {
                sb.append("5");
            }
        }else if(getIntent().getIntExtra("from",0)==2){

                if(complainStuButton.isChecked()){
                    sb.append("5");
                }
                if(otherButton.isChecked()){
                    sb.append("6");
                }
        }
        sb.append("]");
        return sb.toString();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hh_ll_top_more:
                // The description check uses the untrimmed text, but complainTeacher sends the
                // trimmed text.
                if(otherButton.isChecked()&& TextUtils.isEmpty(descEditView.getText().toString())){
                    HHTipUtils.getInstance().showToast(getPageContext(),R.string.hint_complain_add_desc);
                }else{
                    complainTeacher();
                }
                break;
        }
    }
}
