/*
 * Checks for a newer app version, asks the user to update in a window overlay, and downloads the
 * APK with a progress notification. getNewVersion calls the subclass's getNewVersionInfo on a
 * worker thread and posts the result to the handler, which compares version codes and shows the
 * dialog. The confirm button calls showNotification, which posts the progress notification and
 * starts downLoadApk, whose thread streams the file to savePath and sends progress, completion or
 * failure messages. The check must set versionModel before a download, and showNotification must
 * create notification before any progress message.
 */
package com.weltavia.linker.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHAppUtils;
import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHSystemUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.model.VersionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新工具类
 */
public abstract class VersionUtils {


    /**
     * These are the what codes of messages sent to the handler, so they must stay distinct.
     */
    public static final int GET_NEW_VERSION = 2000;//获取最新版本

    public static final int APP_DOWNLOAD_COMPLETE = 2001;//app进度完成

    public static final int APP_DOWNLOAD_ING = 2002;//app下载中

    /**
     * Progress, completion and failure all use this id, so each notify replaces the shown
     * notification and cancel removes whichever one is shown.
     */
    public static final int NOTIFY_ID = 10000;

    private static final int APP_DOWNLOAD_FAILED = 2003;//app下载失败

    public static final String tag = VersionUtils.class.getName();

    private Context context;

    private NotificationManager manager;

    private int processTextID;//App版本进度文本显示Id

    private int processBarID;//App版本进度条Id

    private String savePath;

    private boolean flag = false;

    private Notification notification;

    private VersionModel versionModel;//升级版本Model

    /**
     * When false, the check runs silently with no progress dialog and no toasts, and only the
     * update dialog appears if a newer version exists.
     */
    private boolean isShow;//标识是否显示检查结果提示


    public VersionUtils(Context context,String savePath, boolean isShow) {
        this.context = context;
        this.isShow = isShow;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        processTextID = HHSystemUtils.getResourceID(context, "tv_progress", "id");
        processBarID = HHSystemUtils.getResourceID(context, "pb_version_count", "id");
        this.savePath = savePath;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, and
     * the dialog, toasts and notifications are all handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case APP_DOWNLOAD_COMPLETE:
                    // 下载完成：更新进度通知，并发送点击安装 APK 的通知
                    int downFinishID = HHSystemUtils.getResourceID(context, "down_finish", "string");
                    int clickID = HHSystemUtils.getResourceID(context, "click_install", "string");
                    RemoteViews view = notification.contentView;
                    view.setTextViewText(processTextID, context.getString(downFinishID));
                    view.setProgressBar(processBarID, 100, 100, false);
                    notification.flags = Notification.FLAG_AUTO_CANCEL;//点击系统通知栏通知消除
                    notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;//发送通知时的声音、震动效果都是默认的
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The install intent points at the same savePath the download wrote to.
                    intent.setDataAndType(Uri.parse("file://"+savePath),"application/vnd.android.package-archive");
                    PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification notify = new Notification.Builder(context)
                            .setAutoCancel(true)
                            .setContentTitle(context.getString(downFinishID))
                            .setContentText(context.getString(clickID))
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.logo)
                            .setWhen(System.currentTimeMillis()).getNotification();
                    // Posting under NOTIFY_ID replaces the ongoing progress notification with this
                    // dismissible one that opens the installer.
                    manager.notify(NOTIFY_ID, notify);
                    break;
                case APP_DOWNLOAD_ING:
                    RemoteViews viewRemote = notification.contentView;
                    // msg.obj is the boxed percent sent by getNewApk.
                    viewRemote.setTextViewText(processTextID, getProgressString((Integer) msg.obj));
                    viewRemote.setProgressBar(processBarID, 100, (Integer) msg.obj, false);
                    manager.notify(NOTIFY_ID, notification);
                    break;
                case GET_NEW_VERSION:
                    // The dialog is dismissed even when isShow was false and none was shown.
                    HHTipUtils.getInstance().dismissProgressDialog();
                    // A null result from getNewVersionInfo is treated as a network error.
                    if (msg.obj == null) {
                        if (isShow) {
                            int errorID = HHSystemUtils.getResourceID(context, "net_error", "string");
                            HHTipUtils.getInstance().showToast(context, errorID);
                        }
                        return;
                    }
                    versionModel = (VersionModel) msg.obj;
                    String code = versionModel.getVersion_num();
                    Log.i(VersionUtils.tag,"get new vertion.version code is==="+code);
                    if (TextUtils.isEmpty(code)) {
                        if (isShow) {
                            int versionNullID = HHSystemUtils.getResourceID(context, "version_null", "string");
                            HHTipUtils.getInstance().showToast(context, versionNullID);
                        }
                        return;
                    }
                    // The update dialog shows only for a strictly greater server code, so an equal
                    // code counts as up to date.
                    int oldCode = HHAppUtils.getVerCode(context, null);
                    int newCode = WjhTypeChangeUtils.getInt(versionModel.getVersion_num(), 1);
                    Log.i(VersionUtils.tag,"old vertion code is "+oldCode+"===new code=="+newCode);
                    if (newCode > oldCode) {
                        getVersionUpdateDialog(versionModel);
                    } else if (isShow) {
                        int newVersionID = HHSystemUtils.getResourceID(context, "new_last_version", "string");
                        HHTipUtils.getInstance().showToast(context, newVersionID);
                    }
                    break;
                case APP_DOWNLOAD_FAILED:
                    // Removes the progress notification after any download exception.
                    manager.cancel(NOTIFY_ID);
                    break;
            }
        }
    };


    /**
     * 获取新版本信息
     */
    public abstract VersionModel getNewVersionInfo();

    /**
     * 获取 App 最新版本
     */
    public void getNewVersion() {
        // isShow only decides whether the progress dialog appears, and the check itself always
        // runs.
        if (isShow){
            int tipID = HHSystemUtils.getResourceID(context,"check_version_update","string");
            HHTipUtils.getInstance().showProgressDialog(context, tipID);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = VersionUtils.GET_NEW_VERSION;
                // getNewVersionInfo runs here off the main thread, so a subclass may block on the
                // network but must not touch views. Returning null is allowed.
                msg.obj = getNewVersionInfo();
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 显示 App 更新提示 Dialog
     *
     * @param versionModel
     */
    private void getVersionUpdateDialog(VersionModel versionModel) {
        int viewID = HHSystemUtils.getResourceID(context, "dialog_version_update", "layout");
        int cancelID = HHSystemUtils.getResourceID(context, "tv_update_cancel", "id");
        int contentID = HHSystemUtils.getResourceID(context, "tv_update_content", "id");
        int sureID = HHSystemUtils.getResourceID(context, "tv_update_sure", "id");
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Log.i(tag,"开始显示VersionUpdateDialog==========");
        final View view = View.inflate(context, viewID, null);
        TextView cancelTextView = (TextView) view.findViewById(cancelID);
        TextView sureTextView = (TextView) view.findViewById(sureID);
        TextView contentTextView = (TextView) view.findViewById(contentID);
        contentTextView.setText(versionModel.getUpdate_content());
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(view);
            }
        });
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(view);
                showNotification();
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Width is the screen width less 40dp, for example 1080 px minus 120 px at density 3 gives
        // 960 px, and height is half the screen.
        params.width = HHScreenUtils.getScreenWidth(context) - HHDensityUtils.dip2px(context, 40);
        params.height = HHScreenUtils.getScreenHeight(context) / 2;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;// 设置背景暗
        // Both buttons remove this view before doing anything else.
        windowManager.addView(view, params);
    }

    /**
     * 点击 Dialog 弹出系统通知
     */
    protected void showNotification() {
        int downID = HHSystemUtils.getResourceID(context, "downloading", "string");
        int removeViewID = HHSystemUtils.getResourceID(context, "dialog_version_notify", "layout");
        int imageID = HHSystemUtils.getResourceID(context, "img_app_icon", "id");
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        //创建下载进度通知
        notification = new Notification(applicationInfo.icon, context.getString(downID), System.currentTimeMillis());
        // The no-clear and ongoing flags keep the user from swiping the notification away while
        // downloading.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), removeViewID);
        remoteViews.setTextViewText(processTextID, getProgressString(0));
        remoteViews.setProgressBar(processBarID, 100, 0, false);
        remoteViews.setImageViewResource(imageID, applicationInfo.icon);
        Intent intent = new Intent("xxx");//点击时发送的广播,无任何处理
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = remoteViews;
        notification.contentIntent = pendingIntent;
        manager.notify(NOTIFY_ID, notification);
        // The notification is posted before the download starts, so progress messages have a
        // notification to update.
        downLoadApk();
    }

    private void downLoadApk() {
        // An empty address cancels the just-posted notification and downloads nothing.
        if (TextUtils.isEmpty(versionModel.getAddress())) {
            manager.cancel(NOTIFY_ID);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getNewApk();
                }
            }).start();
        }
    }

    /**
     * 获取最新 APK
     */
    private void getNewApk() {
        try {
            // Besides end of stream, a false flag ends the read loop, and flag also gates the
            // completion message.
            flag = true;
            URL url = new URL(versionModel.getAddress());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(6000);
            conn.setRequestMethod("GET");
            Log.i(tag,"启动下载111----------");
            // getContentLength is -1 when the server sends no length. Then every percent below is
            // 0 and no progress message is sent.
            int filecount = conn.getContentLength();
            Log.i(tag,"启动下载----------file："+filecount);
            InputStream inputStream = conn.getInputStream();
            File file = new File(savePath);
            FileOutputStream outputStream = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int down = 0;
            while (true) {
                int len = inputStream.read(buf);
                if (len == -1 || !flag) {
                    break;
                }
                // Percent before and after this chunk, computed in long so down * 100 cannot
                // overflow int for files over about 21 MB.
                int pass = filecount > 0 ? (int) (down * 100L / filecount) : 0;
                down += len;
                int now = filecount > 0 ? (int) (down * 100L / filecount) : 0;
                Log.i(tag,"下载进度=="+now);
                // A message goes out only when the percent changes to an even value. With a
                // 100000-byte file and full 1024-byte reads the percent goes 1, 2, 3, so only 2 is
                // sent, and a step that jumps over every even value sends nothing.
                if (now % 2 == 0 && pass!=now) {
                    Message msg = handler.obtainMessage();
                    msg.what = VersionUtils.APP_DOWNLOAD_ING;
                    msg.obj = now;
                    handler.sendMessage(msg);
                }
                // The chunk is written after its progress message, so the shown percent can lead
                // the bytes on disk by one chunk.
                outputStream.write(buf, 0, len);
            }

            // Completion is sent only for an unknown length or an exact byte match, and a short
            // read sends neither completion nor failure.
            if (flag && (filecount <= 0 || down==filecount)) {
                handler.sendEmptyMessage(APP_DOWNLOAD_COMPLETE);
            }
            inputStream.close();
            outputStream.close();
            conn.disconnect();
        } catch (Exception e) {
            // Any exception, including a bad address or a write error, sends APP_DOWNLOAD_FAILED.
            Log.i(tag,"下载文件异常==="+e.getMessage()+"=="+e.getClass());
            handler.sendEmptyMessage(APP_DOWNLOAD_FAILED);
            e.printStackTrace();
        }
    }
    
    /**
     * 生成下载进度文本
     *
     * @param progress 下载进度百分比
     */
    private String getProgressString(int progress) {
        int downCountID = HHSystemUtils.getResourceID(context, "version_down_count", "string");
        // The resource template receives the number, and a percent sign is appended after it.
        String now = String.format(context.getString(downCountID), progress);
        return now + "%";
    }
}
