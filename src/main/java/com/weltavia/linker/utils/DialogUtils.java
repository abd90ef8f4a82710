/*
 * Builds confirm dialogs from one inflated layout, in four variants that differ in which labels,
 * hint, colors and cancel rules they set. Each variant sizes the window to the screen width minus
 * 30dp. Taps on the two buttons go to optional listeners, along with the dialog and the tapped
 * view. When multi is false, the left button and the divider are hidden. No variant dismisses the
 * dialog on a tap; the listener receives the dialog so it can do that.
 */
package com.weltavia.linker.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;
import com.weltavia.linker.imp.OnOptionDialogClickListener;

public class DialogUtils {
    /**
     * Plain variant: sets only the message, so the button labels and the hint are as the layout
     * defines them.
     */
    public static void showOptionDialog(final Context context, String info, final OnOptionDialogClickListener sure,
                                        final OnOptionDialogClickListener cancel, boolean multi) {
        final Dialog alertDialog = new Dialog(context, R.style.huahan_dialog);
        View view = View.inflate(context, R.layout.dialog_capture_tip, null);
        TextView content = HHViewHelper.getViewByID(view, R.id.tv_dialog_msg);
        TextView dialog_cancel = HHViewHelper.getViewByID(view, R.id.tv_dialog_cancel);
        TextView dialog_sure = HHViewHelper.getViewByID(view, R.id.tv_dialog_sure);
        alertDialog.setContentView(view);
        // Only outside touches are blocked; the back key still cancels this variant.
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        // For example, if dip2px returns 90 on a 1080-pixel-wide screen, the dialog is 990 pixels
        // wide.
        lp.width = (HHScreenUtils.getScreenWidth(context) - HHDensityUtils.dip2px(context, 30f));
        alertDialog.getWindow().setAttributes(lp);
        content.setText(info);

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing and the dialog stays open.
                if (cancel != null) {
                    cancel.onClick(alertDialog, dialog_cancel);
                }
            }
        });
        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sure != null) {
                    sure.onClick(alertDialog, dialog_sure);
                }
            }
        });
        View view_line = HHViewHelper.getViewByID(view, R.id.view);
        if (!multi) {// 隐藏取消按钮和分隔线
            view_line.setVisibility(View.GONE);
            dialog_cancel.setVisibility(View.GONE);
        }
        alertDialog.show();
    }

    /**
     * Adds hint text and a custom label for the right button; the left label stays as the layout
     * defines it.
     */
    public static void showOptionDialog(final Context context, String info, String hint_text, String btn_text, final OnOptionDialogClickListener sure,
                                        final OnOptionDialogClickListener cancel, boolean multi) {
        final Dialog alertDialog = new Dialog(context, R.style.huahan_dialog);
        View view = View.inflate(context, R.layout.dialog_capture_tip, null);
        TextView content = HHViewHelper.getViewByID(view, R.id.tv_dialog_msg);
        TextView hint = HHViewHelper.getViewByID(view, R.id.tv_hint);
        TextView dialog_cancel = HHViewHelper.getViewByID(view, R.id.tv_dialog_cancel);
        TextView dialog_sure = HHViewHelper.getViewByID(view, R.id.tv_dialog_sure);
        alertDialog.setContentView(view);
        // setCancelable(false) blocks both the back key and outside touches, so only a listener
        // can close this dialog.
        alertDialog.setCancelable(false);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = (HHScreenUtils.getScreenWidth(context) - HHDensityUtils.dip2px(context, 30f));
        alertDialog.getWindow().setAttributes(lp);
        content.setText(info);
        // hint_text fills tv_hint, which the plain variant never sets.
        hint.setText(hint_text);
        dialog_sure.setText(btn_text);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancel != null) {
                    cancel.onClick(alertDialog, dialog_cancel);
                }
            }
        });
        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sure != null) {
                    sure.onClick(alertDialog, dialog_sure);

                }
            }
        });
        View view_line = HHViewHelper.getViewByID(view, R.id.view);
        if (!multi) {// 隐藏取消按钮和分隔线
            view_line.setVisibility(View.GONE);
            dialog_cancel.setVisibility(View.GONE);
        }
        alertDialog.show();
    }

    /**
     * Sets both button labels, but leaves the hint view as the layout defines it.
     */
    public static void showOptionDialog(final Context context, String info, final OnOptionDialogClickListener sure,
                                        final OnOptionDialogClickListener cancel, boolean multi, String btn_left, String btn_right) {
        final Dialog alertDialog = new Dialog(context, R.style.huahan_dialog);
        View view = View.inflate(context, R.layout.dialog_capture_tip, null);
        TextView content = HHViewHelper.getViewByID(view, R.id.tv_dialog_msg);
        TextView hint = HHViewHelper.getViewByID(view, R.id.tv_hint);
        TextView dialog_cancel = HHViewHelper.getViewByID(view, R.id.tv_dialog_cancel);
        TextView dialog_sure = HHViewHelper.getViewByID(view, R.id.tv_dialog_sure);
        // btn_left goes on the cancel view and btn_right on the sure view. When multi is false,
        // the btn_left label is hidden along with its button.
        dialog_cancel.setText(btn_left);
        dialog_sure.setText(btn_right);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(false);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = (HHScreenUtils.getScreenWidth(context) - HHDensityUtils.dip2px(context, 30f));
        alertDialog.getWindow().setAttributes(lp);
        content.setText(info);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancel != null) {
                    cancel.onClick(alertDialog, dialog_cancel);
                }
            }
        });
        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sure != null) {
                    sure.onClick(alertDialog, dialog_sure);

                }
            }
        });
        View view_line = HHViewHelper.getViewByID(view, R.id.view);
        if (!multi) {// 隐藏取消按钮和分隔线
            view_line.setVisibility(View.GONE);
            dialog_cancel.setVisibility(View.GONE);
        }
        alertDialog.show();
    }

    /**
     * Variant with a large message, where the caller chooses hint visibility, both labels and both
     * label colors.
     */
    public static void showOptionDialog(final Context context, String info, final OnOptionDialogClickListener sure,
                                        final OnOptionDialogClickListener cancel, boolean multi, boolean hint, String btn_left, String btn_right, int btn_left_color, int btn_right_color) {
        final Dialog alertDialog = new Dialog(context, R.style.huahan_dialog);
        View view = View.inflate(context, R.layout.dialog_capture_tip, null);
        TextView content = HHViewHelper.getViewByID(view, R.id.tv_dialog_msg);
        TextView dialog_cancel = HHViewHelper.getViewByID(view, R.id.tv_dialog_cancel);
        TextView dialog_sure = HHViewHelper.getViewByID(view, R.id.tv_dialog_sure);
        TextView text_hint = HHViewHelper.getViewByID(view, R.id.tv_hint);
        // No cancel rule is set here, so the back key and outside touches follow the Dialog
        // defaults.
        alertDialog.setContentView(view);
        if (!hint)
            text_hint.setVisibility(View.GONE);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = (HHScreenUtils.getScreenWidth(context) - HHDensityUtils.dip2px(context, 30f));
        alertDialog.getWindow().setAttributes(lp);
        content.setText(info);
        // Size 25 is in scaled pixels, the unit setTextSize(float) uses.
        content.setTextSize(25);
        int pad = HHDensityUtils.dip2px(context, 20);
        // The bottom padding is half the rest: if pad is 60, the sides and top get 60 and the
        // bottom gets 30.
        content.setPadding(pad, pad, pad, pad / 2);

        // btn_left_color and btn_right_color are color resource IDs resolved through getColor, not
        // ARGB values.
        dialog_cancel.setTextColor(context.getResources().getColor(btn_left_color));
        dialog_cancel.setText(btn_left);
        dialog_sure.setTextColor(context.getResources().getColor(btn_right_color));
        dialog_sure.setText(btn_right);

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancel != null) {
                    cancel.onClick(alertDialog, dialog_cancel);
                }
            }
        });
        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sure != null) {
                    sure.onClick(alertDialog, dialog_sure);
                }
            }
        });
        View view_line = HHViewHelper.getViewByID(view, R.id.view);
        if (!multi) {// 隐藏取消按钮和分隔线
            view_line.setVisibility(View.GONE);
            dialog_cancel.setVisibility(View.GONE);
        }
        alertDialog.show();
    }
}
