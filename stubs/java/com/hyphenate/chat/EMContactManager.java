// Stand-in for the Hyphenate IM SDK's contact manager: friend invitations pass through the stand-in server.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {
    private final List<EMContactListener> listeners = new CopyOnWriteArrayList<EMContactListener>();

    EMContactManager() {
    }

    public void setContactListener(EMContactListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeContactListener(EMContactListener listener) {
        listeners.remove(listener);
    }

    /** Blocking: sends a friend invitation; the other user's listener gets onContactInvited. */
    public void addContact(String username, String reason) throws HyphenateException {
        signal("invite", username, reason);
    }

    public void acceptInvitation(String username) throws HyphenateException {
        signal("accept", username, "");
    }

    public void declineInvitation(String username) throws HyphenateException {
        signal("decline", username, "");
    }

    public void deleteContact(String username) throws HyphenateException {
        signal("delete", username, "");
    }

    private void signal(String action, String to, String reason) throws HyphenateException {
        try {
            JSONObject body = new JSONObject();
            body.put("action", action);
            body.put("to", to == null ? "" : to);
            body.put("reason", reason == null ? "" : reason);
            ImLink.object("POST", "/im/contacts", body);
        } catch (JSONException e) {
            throw new HyphenateException(1, String.valueOf(e.getMessage()));
        }
    }

    /** On the main thread: a contact event from another user. */
    void receive(JSONObject e) {
        final String from = e.optString("from");
        String action = e.optString("action");
        if ("invite".equals(action) && EMClient.getInstance().options.acceptInvitationAlways) {
            ImLink.WORKER.execute(new Runnable() {
                public void run() {
                    try {
                        acceptInvitation(from);
                    } catch (HyphenateException ignored) {
                    }
                }
            });
            action = "added";
        }
        for (EMContactListener l : listeners) {
            if ("invite".equals(action)) {
                l.onContactInvited(from, e.optString("reason"));
            } else if ("accept".equals(action)) {
                l.onFriendRequestAccepted(from);
                l.onContactAdded(from);
            } else if ("added".equals(action)) {
                l.onContactAdded(from);
            } else if ("decline".equals(action)) {
                l.onFriendRequestDeclined(from);
            } else if ("delete".equals(action)) {
                l.onContactDeleted(from);
            }
        }
    }
}
