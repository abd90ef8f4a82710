/*
 * Keeps one overlay view per page that shows the page's current load state on top of its
 * container. The constructor fills a table of image and text per state with built-in resources,
 * then lets the app-wide table override them, and records what a tap does in each state.
 * changeLoadState() inflates the overlay on first need, brings it to the front and fills it from
 * those tables, or hides it for SUCCESS. The tap listeners only call back into the page
 * (HHLoadViewImp.changeLoadState) or start the login page by class name.
 */
package com.weltavia.baseui.manger;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltavia.baseui.imp.HHLoadViewImp;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.model.HHLoadViewInfo;
import com.weltavia.baseui.model.HHLoadViewStateRecord;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.linker.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the view of a page's load state over its container: a progress view while LOADING, an
 * image and a text for FAILED, NODATA and OPERATION, nothing for SUCCESS. FAILED and NODATA
 * reload the page on a tap; OPERATION (logged out) opens the login page.
 */
public class HHLoadViewManager {
    /**
     * The page the OPERATION view opens.
     */
    public static final String LOGIN_ACTIVITY = "com.weltavia.linker.activity.LoginActivity";
    /**
     * Static, so it affects only managers constructed after it is set. It overrides the built-in
     * entries state by state; states it lacks keep their built-in image and text.
     */
    private static Map<HHLoadState, HHLoadViewInfo> sAppLoadViewInfo;
    private Context mContext;
    private FrameLayout mContainer;
    private HHLoadViewImp mPage;
    private HHLoadState mLoadState;
    private View mLoadView;
    /**
     * Image and text per state; SUCCESS has no entry because changeLoadState() returns before
     * reading it.
     */
    private Map<HHLoadState, HHLoadViewInfo> mInfo = new HashMap<HHLoadState, HHLoadViewInfo>();
    /**
     * Tap behaviour per state; LOADING and SUCCESS have no record, so the overlay gets no listener
     * in those states.
     */
    private Map<HHLoadState, HHLoadViewStateRecord> mRecord = new HashMap<HHLoadState, HHLoadViewStateRecord>();

    /**
     * The app-wide load views (HHApplication.getLoadViewInfo()); null keeps the built-in ones.
     */
    public static void setAppLoadViewInfo(Map<HHLoadState, HHLoadViewInfo> info) {
        sAppLoadViewInfo = info;
    }

    public HHLoadViewManager(Context context, FrameLayout container, HHLoadViewImp page) {
        mContext = context;
        mContainer = container;
        mPage = page;
        // Image 0 means the overlay hides its image view and shows only the progress bar and text
        // while loading.
        mInfo.put(HHLoadState.LOADING, new HHLoadViewInfo(0, context.getString(R.string.hh_loading)));
        mInfo.put(HHLoadState.FAILED, new HHLoadViewInfo(R.drawable.hh_loadding_failed, context.getString(R.string.hh_net_error)));
        mInfo.put(HHLoadState.NODATA, new HHLoadViewInfo(R.drawable.hh_loadding_no_data, context.getString(R.string.hh_no_data)));
        mInfo.put(HHLoadState.OPERATION, new HHLoadViewInfo(R.drawable.hh_loadding_login, context.getString(R.string.hh_login_tip)));
        // putAll runs after the built-ins so the app-wide entries win for the same state.
        if (sAppLoadViewInfo != null) {
            mInfo.putAll(sAppLoadViewInfo);
        }
        // One listener is shared by FAILED and NODATA; a tap hands the page LOADING through its
        // own changeLoadState(), not this class's method directly.
        View.OnClickListener reload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage.changeLoadState(HHLoadState.LOADING);
            }
        };
        // false keeps the text visible under the image for this state.
        mRecord.put(HHLoadState.FAILED, new HHLoadViewStateRecord(reload, false));
        mRecord.put(HHLoadState.NODATA, new HHLoadViewStateRecord(reload, false));
        mRecord.put(HHLoadState.OPERATION, new HHLoadViewStateRecord(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // setClassName(Context, String) takes the package from mContext, so the login
                // class has to be in that package.
                intent.setClassName(mContext, LOGIN_ACTIVITY);
                mContext.startActivity(intent);
            }
        }, false));
    }

    /**
     * Sets the image and the text shown in the given state.
     */
    public void setLoaddingViewInfo(HHLoadState state, int imageRes, String text) {
        mInfo.put(state, new HHLoadViewInfo(imageRes, text));
        // Redraws at once if the edited state is the one on screen; before the first
        // changeLoadState() mLoadState is null and nothing is redrawn.
        if (state == mLoadState) {
            changeLoadState(state);
        }
    }

    public HHLoadState getLoadState() {
        return mLoadState;
    }

    public void changeLoadState(HHLoadState state) {
        mLoadState = state;
        // SUCCESS only hides the overlay; it stays in the container and is reused by the next
        // non-success state.
        if (state == HHLoadState.SUCCESS) {
            if (mLoadView != null) {
                mLoadView.setVisibility(View.GONE);
            }
            return;
        }
        // Inflated at most once per manager and added to fill the whole container.
        if (mLoadView == null) {
            mLoadView = View.inflate(mContext, R.layout.hh_include_load_view, null);
            mContainer.addView(mLoadView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Views added to the container later would otherwise be drawn over the overlay.
        mLoadView.bringToFront();
        mLoadView.setVisibility(View.VISIBLE);
        // The state must have an entry in mInfo, from the built-ins, the app-wide table or
        // setLoaddingViewInfo().
        HHLoadViewInfo info = mInfo.get(state);
        ProgressBar progressBar = HHViewHelper.getViewByID(mLoadView, R.id.hh_pb_load);
        ImageView imageView = HHViewHelper.getViewByID(mLoadView, R.id.hh_img_load);
        TextView textView = HHViewHelper.getViewByID(mLoadView, R.id.hh_tv_load);
        progressBar.setVisibility(state == HHLoadState.LOADING ? View.VISIBLE : View.GONE);
        imageView.setVisibility(info.getImageRes() == 0 ? View.GONE : View.VISIBLE);
        if (info.getImageRes() != 0) {
            imageView.setImageResource(info.getImageRes());
        }
        HHLoadViewStateRecord record = mRecord.get(state);
        // The text is hidden only when a record exists and asks for image-only; LOADING has no
        // record, so its text always shows.
        textView.setVisibility(record != null && record.isJustImageView() ? View.GONE : View.VISIBLE);
        textView.setText(info.getText());
        // For LOADING the listener is null, but the next line still makes the overlay clickable,
        // so taps stop at it instead of reaching the page beneath.
        mLoadView.setOnClickListener(record == null ? null : record.getOnClickListener());
        mLoadView.setClickable(true);
    }
}
