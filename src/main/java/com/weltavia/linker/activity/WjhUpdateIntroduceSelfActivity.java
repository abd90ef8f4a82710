/*
 * Edits the user's self-introduction: the text from the "content" extra is shown for editing, and
 * the top bar's save action sends it to the profile API from a new thread. The reply comes back
 * through the handler as an UPDATE_SELF message, and on success the text is returned as an
 * activity result under "signal". A grid shows a list seeded with one "image" entry, and paths
 * from the image picker callback are appended to it; only the text is sent on save.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseImageActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.GridViewAdapter;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.view.HHAtMostGridView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************
 * 编辑自我介绍界面
 ***************************************************************************/
public class WjhUpdateIntroduceSelfActivity extends HHBaseImageActivity implements View.OnClickListener {

    /**
     * The msg.what tag for the save reply, which is the only message this screen sends itself.
     */
    private static final int UPDATE_SELF = 0;

    private EditText contentEditText;
    /**
     * Set on the worker thread only for code 101; processHandlerMsg falls back to the network
     * error toast while it is still null.
     */
    private ErrorModel errorModel;
    private HHAtMostGridView gridView;
    private List<String> list;
    private GridViewAdapter adapter;



    /**
     * Reports a successful load at once and returns true; onPageLoad is empty, so the page fetches
     * nothing before showing.
     */
    @Override
    public boolean initOnCreate() {
        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    @Override
    public void onPageLoad() {

    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_wjh_update_introduce_self, null);
        contentEditText = (EditText) getViewByID(view, R.id.et_wjh_uis_content);
        gridView = (HHAtMostGridView) getViewByID(view, R.id.gv_wjh_uis_images);
        return view;
    }

    @Override
    public void initValues() {
        // The top bar's more area becomes a white save button, and its click reaches onClick
        // below.
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        TextView moreTextView = manager.getMoreTextView();
        moreTextView.setText(R.string.save);
        moreTextView.setTextColor(Color.WHITE);
        manager.getMoreLayout().setOnClickListener(this);


        setPageTitle(getIntent().getStringExtra("title"));
        contentEditText.setHint(getIntent().getStringExtra("hint"));
        contentEditText.setText(getIntent().getStringExtra("content"));

        // The list starts with one "image" string ahead of any photo paths; the adapter holds this
        // same list, so later additions appear after notifyDataSetChanged.
        list = new ArrayList<>();
        list.add("image");
        adapter = new GridViewAdapter(getPageContext(), list);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void onImageSelectFinish(ArrayList<String> photoList) {
        // Selected paths are appended after the leading entry and the grid is refreshed; nothing
        // here limits how many are added.
        list.addAll(photoList);
        adapter.notifyDataSetChanged();

    }

    /**
     * 更改个人介绍
     */
    private void updateSignal() {
        final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        final String content = contentEditText.getText().toString().trim();
        // Empty trimmed text stops with the signature toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            HHTipUtils.getInstance().showToast(getPageContext(), R.string.input_person_signature);
        } else {
            // The body is built by hand, and JSONObject.quote wraps and escapes the text: He said
            // "hi" becomes {"introduce":"He said \"hi\""}.
            final StringBuilder sb = new StringBuilder();
            sb.append("{\"introduce\":");
            sb.append(JSONObject.quote(content));
            sb.append("}");

            HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.saving);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = UserDataManager.updateProfile(getPageContext(), id, sb.toString());
                    int code = JsonParse.getResponceCode(result);
                    if (code == 101) {
                        errorModel = JsonParse.getErrorModel(result);
                    }
                    Message msg = getNewHandlerMessage();
                    msg.what = UPDATE_SELF;
                    msg.arg1 = code;
                    msg.obj = content;
                    sendHandlerMessage(msg);
                }
            }).start();
        }

    }

    @Override
    public void onClick(View v) {
        // Every click on this listener saves; it is registered only on the top bar's more layout.
        updateSignal();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case UPDATE_SELF:
                // The dialog is dismissed only inside the UPDATE_SELF case, which is the only what
                // value this screen sends.
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        return;
                    case 100:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.save_su);
                        Intent intent = new Intent();
                        intent.putExtra("signal", (String) msg.obj);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        return;
                    default:
                        if (errorModel != null) {
                            HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        } else {
                            HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        }
                        return;
                }
        }
    }
}
