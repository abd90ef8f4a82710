/*
 * Runs a countdown on a verification-code button, showing the seconds left and blocking clicks
 * until it ends, then restores a clickable retry state.
 */
package com.weltavia.linker.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.weltavia.linker.R;

public class ShowTimerUtils {

    private static ShowTimerUtils timerUtils;

    public static ShowTimerUtils getInstence() {

        if (timerUtils == null) {
            timerUtils = new ShowTimerUtils();
        }

        return timerUtils;

    }


    public void showTimer(final TextView view, int latterTime, final Context context) {

        // latterTime is in seconds. Each call starts its own timer, so two calls on one view run
        // two timers that both write to it.
        new CountDownTimer(latterTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setClickable(false);
                // Integer division truncates, so 5999 ms remaining shows as 5.
                String show = String.format(context.getString(R.string.get_code_latter), (millisUntilFinished / 1000));
                view.setText(show);
                view.setBackgroundResource(R.mipmap.get_code_bg);
                view.setTextColor(context.getResources().getColor(R.color.common_gray_text));
            }

            @Override
            public void onFinish() {
                view.setBackgroundResource(R.drawable.shape_tv_green_bg);
                view.setTextColor(context.getResources().getColor(R.color.common_white));
                view.setText(R.string.again_get_code);
                view.setClickable(true);
            }
        }.start();


    }


}
