/*
 * Edits a group's notice with the same flow as the introduction editor: a pre-filled editor, a
 * remaining-characters counter and a confirm button in the top bar. Confirming sends the text with
 * the "userId" extra through GroupDataManager.editGroupNotice on a worker thread. That thread
 * posts EDIT_GROUP_NOTICE with the response code and the text. On code 100 processHandlerMsg
 * returns the text under "notice" with RESULT_OK and finishes.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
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

public class GroupEditNoticeActivity extends HHBaseActivity {

    /**
     * Base for the remaining-characters counter; a 30 character notice shows 78. Only the counter
     * uses it.
     */
    private final int maxCount = 108;
    private EditText editText;
    private TextView countTextView;
    private final int EDIT_GROUP_NOTICE = 0x001;
    /**
     * Set by the worker thread on code 101 before the handler message is sent.
     */
    private ErrorModel errorModel;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_notice, null);
        editText = (EditText) HHViewHelper.getViewByID(view, R.id.et_group_notice);
        countTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_notice_count);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.group_notice);
        String notice = getIntent().getStringExtra("notice");
        editText.setText(notice);
        // The notice extra's length is read directly, so the caller must pass "notice".
        editText.setSelection(notice.length());
        countTextView.setText("" + (maxCount - notice.length()));
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        int pad = HHDensityUtils.dip2px(getPageContext(), 5);
        manager.getMoreTextView().setPadding(pad, pad, pad, pad);
        manager.getMoreTextView().setText(R.string.sure);
        manager.getMoreTextView().setTextColor(getResources().getColor(R.color.white));
        manager.getMoreTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no empty check here, so empty text is sent as it is.
                String notice = editText.getText().toString();
                editGroupNotice(notice);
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
        // Closing the dialog first means every result, including unknown codes, ends the progress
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
                        // Returns the sent notice, taken from msg.obj, so the caller can show it
                        // without reloading.
                        intent.putExtra("notice", msg.obj +"");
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

    private void editGroupNotice(final String notice){
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.editing_group_notice, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "userId" extra names the group; the blocking request runs on this worker
                // thread.
                String result = GroupDataManager.editGroupNotice(getPageContext(), getIntent().getStringExtra("userId"), notice);
                int code = JsonParse.getResponceCode(result);
                HHLog.i("chh", "result ===" + result);
                if(code == 101){
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = EDIT_GROUP_NOTICE;
                msg.arg1 = code;
                // obj carries the submitted notice back for the success branch's result intent.
                msg.obj = notice;
                getHandler().sendMessage(msg);
            }
        }).start();
    }
}
