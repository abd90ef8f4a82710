/*
 * Lets the user forward a chat message to either a contact or a group, passing on the
 * forward_msg_id this page was started with. While the page is open, a receiver registered with
 * LocalBroadcastManager listens for the action "forward". When such a broadcast arrives, the page
 * finishes itself. The receiver is registered in initValues and removed in onDestroy, so those two
 * calls must stay paired.
 */
package com.weltavia.linker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseActivity;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.activity.ForwardMessageActivity;
import com.weltavia.linker.R;

public class SendToActivity extends HHBaseActivity implements View.OnClickListener {
    private TextView cTextView;
    private TextView gTextView;
    private LocalBroadcastManager manager;
    private MyLocationBroadcastReceiver myLocationBroadcastReceiver;
    private IntentFilter intentFilter;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_send_to, null);
        cTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_send_to_contact);
        gTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_send_to_group);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.send_to);
//        注册转发广播
        myLocationBroadcastReceiver = new MyLocationBroadcastReceiver();
        // Only broadcasts sent through LocalBroadcastManager with this exact action reach the
        // receiver.
        intentFilter = new IntentFilter();
        intentFilter.addAction("forward");
        manager = LocalBroadcastManager.getInstance(getPageContext());
        manager.registerReceiver(myLocationBroadcastReceiver, intentFilter);
    }


    @Override
    public void initListeners() {
        cTextView.setOnClickListener(this);
        gTextView.setOnClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {

    }

    //   注销广播
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the instance registered in initValues; manager is set only there, so initValues
        // must have run before the page is destroyed.
        manager.unregisterReceiver(myLocationBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_send_to_contact:
                intent.setClass(getPageContext(), ForwardMessageActivity.class);
                // Both choices pass the same message id extra on unchanged.
                intent.putExtra("forward_msg_id", getIntent().getStringExtra("forward_msg_id"));
                break;
            case R.id.tv_send_to_group:
                intent.setClass(getPageContext(), ContactGroupActivity.class);
                intent.putExtra("forward_msg_id", getIntent().getStringExtra("forward_msg_id"));
                break;
        }
        startActivity(intent);
    }
    class MyLocationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast closes this page, whatever extras it carries.
            SendToActivity.this.finish();
        }
    }
}
