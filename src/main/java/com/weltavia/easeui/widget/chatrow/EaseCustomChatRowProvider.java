package com.weltavia.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * 
 * 自定义聊天内容框provider
 * 
 */
public interface EaseCustomChatRowProvider {
    /**
     * 返回自定义的消息聊天内容框样式总数
     * @return
     */
	int getCustomChatRowTypeCount();
	
	/**
	 * 根据message返回styleid
	 * @return
	 */
	int getCustomChatRowType(EMMessage message);
	
	/**
	 * 获取自定义消息聊天内容框对应的界面
	 * @param message
	 * @param position
	 * @param adapter
	 * @return
	 */
	EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
	
}
