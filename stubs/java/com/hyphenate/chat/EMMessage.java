// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMMessage.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    public enum Direct {SEND, RECEIVE}

    private final Type type;
    private final Direct direct;
    private String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private String from = "";
    private String to = "";
    private ChatType chatType = ChatType.Chat;
    private Status status = Status.CREATE;
    private EMMessageBody body;
    private boolean unread;
    private boolean listened;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    EMCallBack statusCallback;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.SEND);
        String me = EMClient.getInstance().getCurrentUser();
        m.from = me == null ? "" : me;
        return m;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.RECEIVE);
        m.unread = true;
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage m = createSendMessage(Type.TXT);
        m.addBody(new EMTextMessageBody(content));
        m.setTo(to);
        return m;
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        if (!new File(filePath).exists()) {
            return null;
        }
        EMMessage m = createSendMessage(Type.VOICE);
        m.addBody(new EMVoiceMessageBody(new File(filePath), timeLength));
        m.setTo(to);
        return m;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The peer of a single chat (the other user) or the group id. */
    public String getUserName() {
        return chatType != ChatType.Chat || direct == Direct.SEND ? to : from;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        Object v = attributes.get(key);
        if (v == null) {
            throw new HyphenateException(1, "attribute " + key + " not found");
        }
        return v.toString();
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object v = attributes.get(key);
        return v == null ? defaultValue : v.toString();
    }

    public boolean getBooleanAttribute(String key) throws HyphenateException {
        Object v = attributes.get(key);
        if (v == null) {
            throw new HyphenateException(1, "attribute " + key + " not found");
        }
        return v instanceof Boolean ? (Boolean) v : "true".equals(v.toString()) || "1".equals(v.toString());
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        try {
            return getBooleanAttribute(key);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public int getIntAttribute(String key) throws HyphenateException {
        Object v = attributes.get(key);
        if (v == null) {
            throw new HyphenateException(1, "attribute " + key + " not found");
        }
        try {
            return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
        } catch (NumberFormatException e) {
            throw new HyphenateException(1, "attribute " + key + " is not an int");
        }
    }

    public int getIntAttribute(String key, int defaultValue) {
        try {
            return getIntAttribute(key);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", msgId);
        json.put("from", from);
        json.put("to", to);
        json.put("time", msgTime);
        json.put("type", type.name());
        json.put("chat_type", chatType.name());
        JSONObject b = new JSONObject();
        if (body != null) {
            body.write(b);
        }
        json.put("body", b);
        JSONObject attrs = new JSONObject();
        for (Map.Entry<String, Object> e : attributes.entrySet()) {
            attrs.put(e.getKey(), e.getValue());
        }
        json.put("attrs", attrs);
        return json;
    }

    static EMMessage fromJson(JSONObject json) {
        EMMessage m = createReceiveMessage(Type.valueOf(json.optString("type", "TXT")));
        m.msgId = json.optString("id");
        m.from = json.optString("from");
        m.to = json.optString("to");
        m.msgTime = json.optLong("time", System.currentTimeMillis());
        m.chatType = ChatType.valueOf(json.optString("chat_type", "Chat"));
        m.status = Status.SUCCESS;
        JSONObject b = json.optJSONObject("body");
        m.body = EMMessageBody.read(m.type, b == null ? new JSONObject() : b);
        JSONObject attrs = json.optJSONObject("attrs");
        if (attrs != null) {
            Iterator<String> keys = attrs.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                m.attributes.put(k, attrs.opt(k));
            }
        }
        return m;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
