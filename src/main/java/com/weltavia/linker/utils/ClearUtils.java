/*
 * Measures the size of a cache directory and deletes it, showing both results in a TextView the
 * caller passes in. getCacheSize walks the tree on an AsyncTask and stores the result in the
 * shared size field. clear reads that field to decide whether anything needs deleting, so a
 * measurement must finish first; otherwise clear only shows the nothing-to-clear toast. Deletion
 * runs on a plain thread and hands the TextView back through the Handler, which dismisses the
 * progress dialog, shows zero and resets size. All this state lives in one lazily created instance
 * that every caller shares.
 */
package com.weltavia.linker.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavia.linker.R;

import java.io.File;

/**
 * 类描述： 计算并清理缓存；
 */
public class ClearUtils {

    private static ClearUtils clearUtils;
    /**
     * Last measured cache size: in KB below 1024 KB, otherwise in MB. clear only compares it with
     * zero.
     */
    private float size = 0;
    private AsyncTask<Void, Void, Long> clearTask;
    private final int CLEAR = 0X0000;
    private Dialog dialog;
    /**
     * handleMessage runs on the looper of the thread that built the singleton. The worker thread
     * in clear posts here so that the dialog and the TextView are not touched from the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case CLEAR:
                    TextView textView = ((TextView) msg.obj);
                    // The worker stores the Context in the TextView's tag because msg.obj can
                    // carry only the view.
                    Context context = (Context) textView.getTag();
                    textView.setText(R.string.size_zero);
                    showToast(R.string.clear_success, context);
                    size = 0;
            }
        }
    };

    public static ClearUtils getInstance() {
        if (clearUtils == null) {
            clearUtils = new ClearUtils();
        }
        return clearUtils;
    }

    public void getCacheSize(final String path, final TextView textView, final Context context) {

        clearTask = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                // Integer division gives whole KB: 3,145,728 bytes becomes 3072. Anything under
                // 1024 bytes becomes 0, which clear then treats as nothing to clear.
                long l = getSize(path) / 1024;
                return l;
            }

            @Override
            protected void onPostExecute(Long aLong) {
                super.onPostExecute(aLong);
                // cancel(true) from clearTask() can arrive after doInBackground has returned. This
                // check keeps a cancelled result out of size and the TextView.
                if (!isCancelled()) {
                    size = aLong;
                    String result;
                    // 3072 KB becomes 3.00 with the MB suffix, while 500 KB stays 500.00 with the
                    // KB suffix.
                    if (size >= 1024) {
                        size = size / 1024;
                        result = String.format("%.2f", size) + context.getString(R.string.mb);
                    } else {
                        result = String.format("%.2f", size) + context.getString(R.string.kb);
                    }
                    textView.setText(result);
                }
            }
        };
        clearTask.execute();
    }

    /**
     * Cancels a pending or running measurement and interrupts its thread. A finished task is left
     * alone, so its shown result and size remain.
     */
    public void clearTask() {
        if (clearTask != null && clearTask.getStatus() != AsyncTask.Status.FINISHED) {
            clearTask.cancel(true);
        }
    }

    public void clear(final String path, final TextView textView, final Context context) {

        if (size == 0) {
            showToast(R.string.no_clear, context);
        } else {

            // The dialog is kept in the field so the Handler can dismiss it once deletion is done.
            showLoadDialog(R.string.clearing, context);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteFile(path);
                    textView.setTag(context);
                    Message msg = handler.obtainMessage();
                    msg.what = CLEAR;
                    msg.obj = textView;
                    handler.sendMessage(msg);
                }
            }).start();

        }

    }

    /**
     * Adds up file lengths in bytes by recursing into each child. A path that does not exist
     * contributes 0.
     */
    private long getSize(String path) {
        java.io.File f = new java.io.File(path);
        long size = 0;
        if (f.exists()) {
            if (f.isDirectory()) {
                java.io.File[] flist = f.listFiles();
                for (int i = 0; i < flist.length; i++) {
                    size = size + getSize(flist[i].getAbsolutePath());
                }
            } else {
                size = size + f.length();
            }
        }
        return size;
    }

    /**
     * Children are deleted before their directory because File.delete removes only empty
     * directories.
     */
    private void deleteFile(String filePath) {
        java.io.File file = new java.io.File(filePath);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                java.io.File[] files = file.listFiles();
                for (java.io.File f : files) {
                    deleteFile(f.getAbsolutePath());
                }
                file.delete();
            }
        }
    }

    /**
     * 显示加载Dialog
     *
     * @param imsg
     */
    private void showLoadDialog(int imsg, Context context) {
        if (context != null) {
            dialog = new Dialog(context, R.style.hh_dialog_style);
            View view = View.inflate(context, R.layout.hh_dialog_huahan_custom, null);
            TextView content = (TextView) view.findViewById(R.id.hh_tv_dialog_content);
            content.setText(imsg);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Toast 提示
     *
     * @param imsg
     */
    private void showToast(int imsg, Context context) {
        if (context != null) {
            Toast toast = new Toast(context);
            View toastView = View.inflate(context, R.layout.hh_toast_huahan_custom, null);
            TextView t = (TextView) toastView.findViewById(R.id.hh_tv_toast_content);
            t.setText(context.getResources().getString(imsg));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastView);
            toast.show();
        }
    }


}
