/*
 * Sets callType to 1 after the parent's onCreate, so calls go through makeVideoCall.
 */
package com.weltavia.linker.service;

/**
 * 视频通话：界面、计时、计费和挂断流程与语音通话相同，按视频通话拨打和记录
 */
public class VideoCallService extends VoiceCallSerVice {

    @Override
    public void onCreate() {
        super.onCreate();
        callType = 1;
    }
}
