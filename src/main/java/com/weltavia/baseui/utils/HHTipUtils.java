/*
 * A lazily made, process-wide instance holding the one toast and one progress dialog it shows.
 * Toast calls from any thread are reposted to the main looper. Each new progress dialog first
 * dismisses the previous one, and dismissing clears the reference so the next call starts fresh.
 */
package com.weltavia.baseui.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavia.linker.R;

/**
 * Short toasts (a new one replaces the one showing) and one progress dialog at a time.
 */
public class HHTipUtils {
    private static HHTipUtils instance;
    /**
     * Brings toast calls made on background threads onto the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;
    private Dialog mProgressDialog;

    public static synchronized HHTipUtils getInstance() {
        if (instance == null) {
            instance = new HHTipUtils();
        }
        return instance;
    }

    public void showToast(Context context, int msgRes) {
        showToast(context, context.getString(msgRes));
    }

    public void showToast(final Context context, final String msg) {
        // Off the main thread the call reposts itself and runs again on the main thread, where
        // this branch is skipped.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg);
                }
            });
            return;
        }
        // Cancelling the toast still showing makes a new message replace it instead of queuing
        // behind it.
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context keeps the toast from holding on to the calling activity.
        mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showProgressDialog(Context context, int msgRes) {
        // These shorter forms default to a dialog the back key can close.
        showProgressDialog(context, context.getString(msgRes), true);
    }

    public void showProgressDialog(Context context, String msg) {
        showProgressDialog(context, msg, true);
    }

    public void showProgressDialog(Context context, int msgRes, boolean cancelable) {
        showProgressDialog(context, context.getString(msgRes), cancelable);
    }

    /**
     * Shows the dialog with the text, replacing one already showing; cancelable lets the back key
     * close it.
     */
    public void showProgressDialog(Context context, String msg, boolean cancelable) {
        // Only one dialog reference is kept, so the old one must go first or it would stay on
        // screen with nothing left to close it.
        dismissProgressDialog();
        mProgressDialog = new Dialog(context, R.style.hh_dialog_style);
        View view = View.inflate(context, R.layout.hh_dialog_huahan_custom, null);
        ((TextView) view.findViewById(R.id.hh_tv_dialog_content)).setText(msg);
        mProgressDialog.setContentView(view);
        mProgressDialog.setCancelable(cancelable);
        // Touches outside never close it; only the back key does, and only when cancelable.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (RuntimeException e) {
                // its page is already gone
            }
            // Cleared even when dismiss threw, so a later call does not try to dismiss the same
            // dialog again.
            mProgressDialog = null;
        }
    }
}
