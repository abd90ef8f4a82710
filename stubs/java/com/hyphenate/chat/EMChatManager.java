// Stand-in for the Hyphenate IM SDK's chat manager: conversations in memory per signed-in user, messages through the stand-in server.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> byUser = new HashMap<String, Map<String, EMConversation>>();
    private volatile Map<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
    private final List<EMMessage> received = new ArrayList<EMMessage>();
    private final List<EMMessage> receivedCmd = new ArrayList<EMMessage>();

    EMChatManager() {
    }

    /**
     * Conversations are kept per user in memory only and vanish when the process ends, unlike the
     * SDK, which keeps them in its local database.
     */
    synchronized void switchUser(String user) {
        if (user == null) {
            conversations = new Hashtable<String, EMConversation>();
            return;
        }
        Map<String, EMConversation> map = byUser.get(user);
        if (map == null) {
            map = new Hashtable<String, EMConversation>();
            byUser.put(user, map);
        }
        conversations = map;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Conversations live in memory; this takes in whatever the server holds for this user now (none while held after a login). */
    public void loadAllConversations() {
        try {
            EMClient.getInstance().fetchNow();
        } catch (HyphenateException ignored) {
        }
    }

    public Map<String, EMConversation> getAllConversations() {
        // Reading the map also clears EMClient's held flag so polled events are delivered again;
        // the SDK's getAllConversations has no such side effect.
        EMClient.getInstance().held = false;
        return conversations;
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, true);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        Map<String, EMConversation> map = conversations;
        synchronized (map) {
            EMConversation c = map.get(id);
            if (c == null && createIfNotExists) {
                c = new EMConversation(id, type);
                map.put(id, c);
            }
            return c;
        }
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        // deleteMessages is ignored: dropping the in-memory entry drops its messages, whereas the
        // SDK uses the flag to decide whether stored messages are deleted.
        return conversations.remove(id) != null;
    }

    public int getUnreadMessageCount() {
        int n = 0;
        for (EMConversation c : new ArrayList<EMConversation>(conversations.values())) {
            n += c.getUnreadMsgCount();
        }
        return n;
    }

    public void markAllConversationsAsRead() {
        for (EMConversation c : new ArrayList<EMConversation>(conversations.values())) {
            c.markAllMessagesAsRead();
        }
    }

    /** Stores a message locally without sending it. */
    public void saveMessage(EMMessage message) {
        conversationOf(message).add(message);
    }

    /**
     * Sends in the background: the server hands the message to the other user, or to every other
     * member of the group. A non-CMD message is kept in its conversation; the status callback gets
     * the result.
     */
    public void sendMessage(final EMMessage message) {
        if (message.getType() != EMMessage.Type.CMD) {
            conversationOf(message).add(message);
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        ImLink.WORKER.execute(new Runnable() {
            public void run() {
                try {
                    if (message.getBody() instanceof EMVoiceMessageBody) {
                        EMVoiceMessageBody voice = (EMVoiceMessageBody) message.getBody();
                        byte[] data = ImLink.readAll(new java.io.FileInputStream(voice.getLocalUrl()));
                        JSONObject up = new JSONObject(new String(ImLink.send("POST", "/im/files", data, "application/octet-stream")));
                        voice.setRemoteUrl(up.optString("url"));
                    }
                    JSONObject body = new JSONObject();
                    body.put("message", message.toJson());
                    ImLink.object("POST", "/im/messages", body);
                    message.setStatus(EMMessage.Status.SUCCESS);
                    if (message.statusCallback != null) {
                        message.statusCallback.onSuccess();
                    }
                } catch (HyphenateException e) {
                    fail(message, e.getErrorCode(), e.getMessage());
                } catch (Exception e) {
                    fail(message, 1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void fail(EMMessage message, int code, String text) {
        message.setStatus(EMMessage.Status.FAIL);
        if (message.statusCallback != null) {
            message.statusCallback.onError(code, text);
        }
    }

    private EMConversation conversationOf(EMMessage m) {
        EMConversation.EMConversationType type = m.getChatType() == EMMessage.ChatType.Chat ? EMConversation.EMConversationType.Chat
                : m.getChatType() == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.ChatRoom;
        return getConversation(m.getUserName(), type, true);
    }

    /** On the main thread: an incoming message is filed now and reported at flush(). */
    void receive(JSONObject json) {
        EMMessage m = EMMessage.fromJson(json);
        if (m.getType() == EMMessage.Type.CMD) {
            receivedCmd.add(m);
        } else {
            conversationOf(m).add(m);
            received.add(m);
        }
    }

    void flush() {
        if (!received.isEmpty()) {
            List<EMMessage> list = new ArrayList<EMMessage>(received);
            received.clear();
            for (EMMessageListener l : listeners) {
                l.onMessageReceived(list);
            }
        }
        if (!receivedCmd.isEmpty()) {
            List<EMMessage> list = new ArrayList<EMMessage>(receivedCmd);
            receivedCmd.clear();
            for (EMMessageListener l : listeners) {
                l.onCmdMessageReceived(list);
            }
        }
    }
}
