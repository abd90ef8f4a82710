/*
 * Adds swipe-to-reveal menus to each row of the pull-to-refresh list. setAdapter() wraps the
 * page's adapter so every row becomes a MenuRow holding the page's view plus a strip of buttons
 * built from the SwipeMenuCreator for that row's view type. A horizontal drag over a row with
 * buttons is intercepted and scrolls the row left; on release the row snaps open or shut, and at
 * most one row is open at a time. The next touch on any other row only closes the open one, and
 * tapping a button closes its row and reports the row's adapter position.
 */
package com.weltavia.baseui.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.weltavia.baseui.refreshlist.HHRefreshListView;

/**
 * HHRefreshListView whose rows can be swiped to the left to show the menu the SwipeMenuCreator
 * builds for them; a tap on a menu button calls OnMenuItemClickListener with the row's position
 * in the adapter.
 */
public class SwipeRefreshListView extends HHRefreshListView {
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * The row under the finger at ACTION_DOWN, only if it has a non-empty menu; null means this
     * gesture cannot swipe.
     */
    private MenuRow mTouchRow;
    /**
     * The one row left scrolled fully open, or null.
     */
    private MenuRow mOpenRow;
    private boolean mSwiping;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeRefreshListView(Context context) {
        this(context, null);
    }

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping means notifyDataSetChanged() on the page's own adapter still reaches the list,
        // since MenuAdapter passes observers through to it.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            // pointToPosition() gives -1 off any row, and getChildAt() returns null for an index
            // outside the children, so mTouchRow ends up null.
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchRow = child instanceof MenuRow && ((MenuRow) child).getMenuWidth() > 0 ? (MenuRow) child : null;
            // Touching outside the open row closes it and claims the whole gesture, so this touch
            // does nothing else; touching the open row itself falls through so its buttons can be
            // tapped.
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.scrollTo(0, 0);
                mOpenRow = null;
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // A swipe needs a row with a menu, movement past the touch slop, and more horizontal than
        // vertical movement.
        return mTouchRow != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && (mSwiping || isSwipe(ev))) {
            // On the first swipe move a cancel copy goes to HHRefreshListView and ListView, so
            // they drop their pull, scroll or press for this gesture.
            if (!mSwiping) {
                mSwiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            // Scrolling starts from the menu's width when the touched row is already open. Example
            // with a 240px menu: a closed row dragged 100px left scrolls to 100; an open row
            // dragged 300px right gives -60, which is clamped to 0.
            int start = mTouchRow == mOpenRow ? mTouchRow.getMenuWidth() : 0;
            int x = (int) (start + mDownX - ev.getX());
            mTouchRow.scrollTo(Math.max(0, Math.min(x, mTouchRow.getMenuWidth())), 0);
            return true;
        }
        if (mSwiping && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            mSwiping = false;
            // Snaps open only past half the menu; with a 240px menu, 130px opens it and 120px
            // closes it.
            boolean open = mTouchRow.getScrollX() > mTouchRow.getMenuWidth() / 2;
            mTouchRow.scrollTo(open ? mTouchRow.getMenuWidth() : 0, 0);
            mOpenRow = open ? mTouchRow : null;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A list row: the adapter's view with the menu laid out to its right, shown by scrolling.
     */
    private class MenuRow extends ViewGroup {
        /**
         * The adapter's own row view; MenuAdapter hands it back as the convert view when
         * recycling.
         */
        private View mContentView;
        private LinearLayout mMenuView;
        /**
         * Adapter position of the row, updated each time MenuAdapter binds the row.
         */
        private int mPosition;

        MenuRow(View contentView, int viewType) {
            super(SwipeRefreshListView.this.getContext());
            mContentView = contentView;
            addView(contentView);
            mMenuView = new LinearLayout(getContext());
            final SwipeMenu menu = new SwipeMenu(viewType);
            if (mMenuCreator != null) {
                // The creator fills the menu for this view type; without a creator the menu stays
                // empty, so the row cannot be swiped.
                mMenuCreator.create(menu, viewType);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackgroundDrawable(item.getBackground());
                if (item.getTitle() != 0) {
                    button.setText(item.getTitle());
                }
                button.setTextSize(item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes this row, since scrollTo here resolves to the enclosing MenuRow.
                        scrollTo(0, 0);
                        mOpenRow = null;
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index);
                        }
                    }
                });
                // Buttons are laid out left to right with the item's width and the row's full
                // height.
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(mMenuView);
        }

        int getMenuWidth() {
            // 0 before the first measure or with no buttons; such rows are not picked as
            // mTouchRow.
            return mMenuView.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = mContentView.getLayoutParams();
            // A positive fixed height from the content's layout params is used exactly; anything
            // else lets the content size itself.
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = mContentView.getMeasuredHeight();
            // The menu is measured with no width limit, so its width is the sum of its buttons'
            // widths, and its height matches the content.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            mContentView.layout(0, 0, r - l, b - t);
            // The menu sits just past the right edge, out of sight until the row is scrolled left
            // by up to its width.
            mMenuView.layout(r - l, 0, r - l + mMenuView.getMeasuredWidth(), b - t);
        }
    }

    /**
     * Wraps the page's adapter so each row carries its swipe menu.
     */
    private class MenuAdapter extends BaseAdapter {
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // Passing the view types through keeps recycled rows within one type, which matches
            // the menu built for that type.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.mContentView, parent);
            // A new row is built when there is no row to reuse or the adapter returned a different
            // view than the recycled content.
            if (row == null || row.mContentView != content) {
                // A view can have only one parent, so content still inside an old row is detached
                // before the new row adds it.
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                row = new MenuRow(content, getItemViewType(position));
            }
            row.mPosition = position;
            // A bound row always starts closed; if it was the open row, it now shows another
            // position, so mOpenRow is cleared.
            row.scrollTo(0, 0);
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            return row;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
