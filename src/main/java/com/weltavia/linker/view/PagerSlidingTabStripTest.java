/*
 * Wraps one horizontal LinearLayout of TextView tabs in a horizontal scroll view. setViewPager
 * builds the tabs and registers a page listener. That listener feeds currentPosition and
 * currentPositionOffset to onDraw for the indicator, and selectedPosition to updateTabStyles for
 * text colours. Each event is then forwarded to delegatePageListener. onDraw paints the underline,
 * the indicator moving between tabs and the dividers. Colour and size setters either just redraw
 * or restyle the existing tabs.
 */
package com.weltavia.linker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page titled by the adapter's getPageTitle, an indicator
 * under the current tab that follows the scrolling, an underline and dividers. Tapping a tab
 * shows its page; the selected tab gets the selected text colour.
 */
public class PagerSlidingTabStripTest extends HorizontalScrollView {

    /**
     * Only child of the scroll view; the index of each child equals its page index.
     */
    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Receives each page event after the strip has updated itself.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * currentPosition and currentPositionOffset follow the swipe, with the page on the left and
     * the fraction toward the next, and drive the indicator. selectedPosition changes only when a
     * page is selected and drives the text colours, so the two differ during a swipe.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int selectedPosition;

    /**
     * ARGB values; the 0x1A alpha of the underline and dividers is 26/255, about 10% black.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerWidth;
    private int dividerPadding;
    private int tabPadding;
    private int textSize;
    private int textColor = 0xFF666666;
    /**
     * Same as textColor by default, so the selected tab looks no different until
     * setSelectedTextColorResource is called.
     */
    private int selectedTextColor = 0xFF666666;
    private boolean shouldExpand;
    private boolean singleLine = true;

    public PagerSlidingTabStripTest(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport makes the tab row at least as wide as the strip, so expanded tabs fill it;
        // setWillNotDraw(false) makes sure onDraw runs.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Defaults are given in dp and converted; the text size is 12 sp, so it follows the user's
        // font scale.
        indicatorHeight = dp(8);
        underlineHeight = dp(2);
        dividerWidth = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(24);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    private int dp(int value) {
        // Truncates: at density 1.5, 8 dp gives 12 px and 1 dp gives 1 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Binds the strip to pager, whose adapter must already be set, and builds the tabs.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls so that the point positionOffset across the current tab sits at the
                    // strip's centre. Example: tab left 300, width 200, offset 0.5, strip width
                    // 400 gives 300 + 100 - 200 + 100 = 300. HorizontalScrollView clamps the value
                    // to its scroll range.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 2 + tab.getWidth() / 2, 0);
                }
                // Redraws so the indicator follows the swipe.
                invalidate();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only the text colours change here; the indicator position comes from
                // onPageScrolled.
                selectedPosition = position;
                updateTabStyles();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Rebuilds the tabs from scratch; the page count and titles are read from the adapter only
        // now.
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the page triggers the listener above, which moves the indicator and
                    // restyles the tabs.
                    PagerSlidingTabStripTest.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        // Both positions are synced to the pager so the indicator and colours are right before any
        // scroll event arrives.
        currentPosition = selectedPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // New layout params on every call. With shouldExpand each tab gets zero width and
            // weight 1; otherwise it wraps its title plus tabPadding on both sides.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(shouldExpand ? 0 : tabPadding, 0, shouldExpand ? 0 : tabPadding, 0);
            // COMPLEX_UNIT_PX because textSize is already in pixels.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setSingleLine(singleLine);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Nothing is drawn in the layout editor or without tabs; the count check also keeps
        // current from being null.
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Moves both edges part of the way toward the next tab. Example: current 0..100, next
        // 100..250, offset 0.4 gives left 40 and right 160.
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(underlineColor);
        // The underline spans the container's full width. It is drawn in content coordinates,
        // which scroll with the tabs.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(indicatorColor);
        // The indicator is drawn after the underline, so it covers the underline where they
        // overlap.
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        // One divider at the right edge of every tab except the last, inset by dividerPadding at
        // the top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth, height - dividerPadding, paint);
        }
    }

    /**
     * Read at event time, so it can be set before or after setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /**
     * Resource setters resolve the colour at once; setters that only affect onDraw just
     * invalidate, while text setters restyle the tabs.
     */
    public void setUnderlineColorResource(int resId) {
        underlineColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    /**
     * Height in pixels.
     */
    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    /**
     * Height in pixels.
     */
    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setTextColorResource(int resId) {
        textColor = ContextCompat.getColor(getContext(), resId);
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = ContextCompat.getColor(getContext(), resId);
        updateTabStyles();
    }

    /**
     * Size in pixels.
     */
    public void setTextSize(int size) {
        textSize = size;
        updateTabStyles();
    }

    /**
     * With true the tabs share the strip's width equally; otherwise each is as wide as its title.
     */
    public void setShouldExpand(boolean shouldExpand) {
        // Applies at once by replacing the layout params of the existing tabs.
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        updateTabStyles();
    }
}
