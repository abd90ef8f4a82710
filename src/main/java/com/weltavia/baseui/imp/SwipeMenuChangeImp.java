package com.weltavia.baseui.imp;

import com.weltavia.baseui.swipe.SwipeMenu;

/**
 * 菜单显示时，点击时调用的接口
 */
public interface SwipeMenuChangeImp {
	/**
	 * 对menu的点击做出x操作
	 * @param swipeMenu	菜单对象
	 * @param position 上一次点击对象的位置
	 * @return 如果true，需要处理view间的关系
	 */
	boolean changeMenu(SwipeMenu swipeMenu,int position);
}
