// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMMessageBody.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EMMessageBody {
    abstract void write(JSONObject json) throws JSONException;

    static EMMessageBody read(EMMessage.Type type, JSONObject json) {
        switch (type) {
            case CMD:
                return new EMCmdMessageBody(json.optString("action"));
            case VOICE:
                EMVoiceMessageBody voice = new EMVoiceMessageBody(json.optString("url"), json.optInt("length"));
                voice.setLocalUrl(json.optString("local"));
                return voice;
            // Unlike the SDK, image, video, location and file messages get text bodies.
            default:
                return new EMTextMessageBody(json.optString("text"));
        }
    }
}
