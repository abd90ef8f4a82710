/*
 * Shared constants: integer codes for single, group and chat-room conversations, intent extra
 * keys, and message attribute keys marking expressions, voice or video calls and call-back
 * messages.
 */
package com.weltavia.easeui;

public class EaseConstant {

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
	
	/**
	 * Intent extra keys; in the activities shown, EXTRA_USER_ID carries a group id.
	 */
	public static final String EXTRA_CHAT_TYPE = "chatType";
	public static final String EXTRA_USER_ID = "userId";
	
	/**
	 * 判断消息是否是表情消息,Constant
	 */
	public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
	// 表情id
	public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";
	// 音频电话
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	// 视频电话
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	// 需要回复时发送消息
	public static final String MESSAGE_ATTR_IS_NEED_CALL_BACK = "is_call_back";

}
