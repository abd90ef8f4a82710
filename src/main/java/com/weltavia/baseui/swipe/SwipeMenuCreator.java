/*
 * Callback that fills a swipe menu for a given item view type.
 */
package com.weltavia.baseui.swipe;

public interface SwipeMenuCreator {
    boolean create(SwipeMenu menu, int viewType);
}
