/*
 * Adds a swipe-back gesture to an AppCompat activity by delegating to SwipeBackActivityHelper,
 * switched by the isBack flag. The helper is created in onCreate and completed in onPostCreate,
 * and view lookup, enabling and finishing go through it only while isBack is true.
 */
package com.weltavia.baseui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.weltavia.baseui.utils.HHScreenUtils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public class TestSwipeActivity extends AppCompatActivity implements SwipeBackActivityBase {
    private SwipeBackActivityHelper mHelper;
    /**
     * Starts true; onCreate reads it, so isBack(false) must come before super.onCreate to skip
     * creating the helper.
     */
    private boolean isBack;

    public TestSwipeActivity( ) {

        this.isBack = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isBack) {
            mHelper = new SwipeBackActivityHelper(this);
            mHelper.onActivityCreate();
            // swipe-back gesture may start anywhere in the left half of the screen
            int screenWidth = HHScreenUtils.getScreenWidth(this);
            // For example, a 1080-pixel-wide screen gives an edge size of 540.
            mHelper.getSwipeBackLayout().setEdgeSize( screenWidth / 2);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isBack) {
            mHelper.onPostCreate();
        }
    }

    protected void isBack(boolean isback) {
        isBack = isback;
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (isBack) {
            // Asks the helper only when the normal lookup misses and the helper exists.
            if (v == null && mHelper != null)
                return mHelper.findViewById(id);
            return v;
        }
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // With isBack false, each call returns a new layout that this class never attaches.
        return isBack ? mHelper.getSwipeBackLayout() : new SwipeBackLayout( this   );
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        if (isBack)
            getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        if (isBack) {
            Utils.convertActivityToTranslucent(this);
            getSwipeBackLayout().scrollToFinishActivity();
        }
    }
}
