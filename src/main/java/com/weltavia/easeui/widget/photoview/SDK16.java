/*
 * Wraps View.postOnAnimation, which needs API 16, so a runnable runs on the next animation frame.
 */
package com.weltavia.easeui.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
