/*
 * Edits a group's introduction. initValues pre-fills the editor from the "introduce" extra and
 * turns the top bar's right-hand text view into a confirm button, while a TextWatcher keeps a
 * remaining-characters counter in step. Confirming non-empty text starts a worker thread that
 * sends it with the "userId" extra through GroupDataManager.editGroupData. That thread then posts
 * EDIT_GROUP_NOTICE with the response code and the sent text. On code 100 processHandlerMsg
 * returns the text under "introduce" with RESULT_OK and closes.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.JsonParse;

public class GroupEditDataActivity extends HHBaseActivity {


    /**
     * Base for the counter, which shows maxCount minus the current length; 20 characters show 88.
     * Only the displayed counter uses it.
     */
    private final int maxCount = 108;
    private EditText editText;
    private TextView countTextView;
    private final static int EDIT_GROUP_NOTICE = 0x001;
    /**
     * Written by the worker thread on code 101 before it posts its message, then read by
     * processHandlerMsg.
     */
    private ErrorModel errorModel;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_edit_data, null);
        editText = (EditText) HHViewHelper.getViewByID(view, R.id.et_group_introduce);
        countTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_introduce_count);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.group_introduce);
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        String introduce = getIntent().getStringExtra("introduce");
        editText.setText(introduce);
        // A null or empty extra counts as length 0, so the counter starts at 108; otherwise the
        // cursor is placed after the last character.
        int i = TextUtils.isEmpty(introduce) ? 0 : introduce.length();
        editText.setSelection(i);
        countTextView.setText("" + (maxCount - i));
        // 5 dp is converted to pixels for the confirm button's padding.
        int pad = HHDensityUtils.dip2px(getPageContext(), 5);
        manager.getMoreTextView().setPadding(pad, pad, pad, pad);
        manager.getMoreTextView().setText(R.string.sure);
        manager.getMoreTextView().setTextColor(getResources().getColor(R.color.white));
        manager.getMoreTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String notice = editText.getText().toString();
                // Empty text gets a hint toast and no request is sent.
                if(TextUtils.isEmpty(notice)){
                    HHTipUtils.getInstance().showToast(getPageContext(), R.string.hint_introduce);
                }else{
                    editGroupNotice(notice);
                }
            }
        });
    }

    @Override
    public void initListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countTextView.setText("" + (maxCount - s.length()));
            }
        });
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The dialog is dismissed before any branch, so every posted message ends the progress
        // display.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what){
            case EDIT_GROUP_NOTICE:
                switch (msg.arg1){
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.update_su);
                        Intent intent = new Intent();
                        // msg.obj holds the description that was sent; appending "" turns it into
                        // a String for the result.
                        intent.putExtra("introduce", msg.obj +"");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private void editGroupNotice(final String description){

        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.editing_group_data, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "userId" extra identifies the group to update; the call blocks, which is why
                // it runs on this thread.
                String result = GroupDataManager.editGroupData(getPageContext(), getIntent().getStringExtra("userId"), description);
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "result ===" + result);
                if(code == 101){
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = EDIT_GROUP_NOTICE;
                msg.arg1 = code;
                // Carries the sent text back, so the caller gets exactly what the server accepted.
                msg.obj = description;
                getHandler().sendMessage(msg);
            }
        }).start();
    }
}
