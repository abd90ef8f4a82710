/*
 * Builds a full-width drop-down popup with three text rows whose labels depend on isShowDrawable.
 * With icons, the rows are add friend, create group and find group; without them, they are set
 * memo tag, add to blacklist and delete. The same click listener is attached to all three rows,
 * and a touch that reaches the root view and lifts closes the popup.
 */
package com.weltavia.linker.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.utils.UserInfoUtils;

public class ShowTopPopupWindow extends PopupWindow {

    private TextView topTextView;
    private TextView middleTextView;

    private TextView bottomTextView;

    public ShowTopPopupWindow(final Context context, View.OnClickListener onClickListener, boolean isShowDrawable) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_top_popup_window, null);
        topTextView = (TextView) view.findViewById(R.id.tv_top);
        middleTextView = (TextView) view.findViewById(R.id.tv_middle);
        bottomTextView = (TextView) view.findViewById(R.id.tv_bottom);
        if (isShowDrawable) {
            // The key is read exactly as written, trailing space included; only a stored value of
            // "1" hides the find-group row, and a missing value leaves it visible.
            String mLast_ui = UserInfoUtils.getUserInfo(context,"last_ui ");
             if("1".equals(mLast_ui) ) {
                bottomTextView.setVisibility(View.GONE);
            }else{
                 bottomTextView.setVisibility(View.VISIBLE);
             }

            topTextView.setText(R.string.link_add_friend);
            middleTextView.setText(R.string.create_group);
            bottomTextView.setText(R.string.find_group);
            topTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.add_friend, 0, 0, 0);
            middleTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.create_group, 0, 0, 0);
            bottomTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.find_group, 0, 0, 0);
            // The same 10 dp gap separates each icon from its label.
            topTextView.setCompoundDrawablePadding(HHDensityUtils.dip2px(context,10));
            middleTextView.setCompoundDrawablePadding(HHDensityUtils.dip2px(context,10));
            bottomTextView.setCompoundDrawablePadding(HHDensityUtils.dip2px(context,10));
        } else {
            // In this mode the rows keep whatever drawables the layout defines, and the bottom
            // row's visibility is left as the layout sets it.
            topTextView.setText(R.string.set_memo_tag);
            middleTextView.setText(R.string.add_black_list);
            bottomTextView.setText(R.string.del);
        }
        // One listener serves all three rows, so it has to tell them apart by the clicked view's
        // id.
        topTextView.setOnClickListener(onClickListener);
        middleTextView.setOnClickListener(onClickListener);
        bottomTextView.setOnClickListener(onClickListener);
        //设置弹出窗体的View
        this.setContentView(view);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.hh_window_down_anim);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //触摸抬起时销毁弹出框
        view.setOnTouchListener(new View.OnTouchListener() {
            // Consumes every touch delivered to the root view and dismisses the popup on
            // ACTION_UP.
            public boolean onTouch(View v, MotionEvent event) {
                final View layout = view.findViewById(R.id.pop_layout);
                final int height = layout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ShowTopPopupWindow.this.dismiss();
                }
                return true;
            }
        });


    }

}
