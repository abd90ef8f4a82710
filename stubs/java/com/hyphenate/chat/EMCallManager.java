// Stand-in for the Hyphenate IM SDK's call manager: voice calls without audio; the call state passes through the stand-in server.
package com.hyphenate.chat;

import android.content.Intent;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<EMCallStateChangeListener>();
    private volatile String callId;
    private volatile String peer;
    private volatile boolean incoming;

    EMCallManager() {
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    /** The broadcast sent (extras "from", "to", "type" = "voice") when another user calls. */
    public String getIncomingCallBroadcastAction() {
        EMClient c = EMClient.getInstance();
        return (c.context == null ? "" : c.context.getPackageName()) + ".action.incomingcall";
    }

    /** The user on the other end of the current call, or null. */
    public String getCurrentCallPeer() {
        return peer;
    }

    /**
     * Calls a user: CONNECTING, then CONNECTED and ACCEPTED once the callee answers, or
     * DISCONNECTED with ERROR_TRANSPORT when the callee is not online, ERROR_BUSY when in another
     * call, REJECTED when the callee refuses.
     */
    public void makeVoiceCall(final String username) throws EMServiceNotReadyException {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            throw new EMServiceNotReadyException("not logged in");
        }
        if (callId != null) {
            throw new EMServiceNotReadyException("a call is in progress");
        }
        final String id = UUID.randomUUID().toString();
        callId = id;
        peer = username;
        incoming = false;
        fire(CallState.CONNECTING, CallError.ERROR_NONE);
        ImLink.WORKER.execute(new Runnable() {
            public void run() {
                String state;
                try {
                    JSONObject body = new JSONObject();
                    body.put("call_id", id);
                    body.put("to", username);
                    state = ImLink.object("POST", "/im/calls", body).optString("state");
                } catch (Exception e) {
                    state = "offline";
                }
                if (!"ringing".equals(state) && id.equals(callId)) {
                    callId = null;
                    fire(CallState.DISCONNECTED, "busy".equals(state) ? CallError.ERROR_BUSY : CallError.ERROR_TRANSPORT);
                }
            }
        });
    }

    public void answerCall() throws EMNoActiveCallException {
        if (callId == null || !incoming) {
            throw new EMNoActiveCallException("no incoming call");
        }
        signal("answer");
        fire(CallState.CONNECTED, CallError.ERROR_NONE);
        fire(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    public void rejectCall() throws EMNoActiveCallException {
        if (callId == null || !incoming) {
            throw new EMNoActiveCallException("no incoming call");
        }
        signal("reject");
        callId = null;
        fire(CallState.DISCONNECTED, CallError.ERROR_NONE);
    }

    public void endCall() throws EMNoActiveCallException {
        if (callId == null) {
            throw new EMNoActiveCallException("no active call");
        }
        signal("end");
        callId = null;
        fire(CallState.DISCONNECTED, CallError.ERROR_NONE);
    }

    /** Mute: the other side is told the voice paused (no audio is carried). */
    public void pauseVoiceTransfer() throws HyphenateException {
        if (callId == null) {
            throw new EMNoActiveCallException("no active call");
        }
        signal("pause");
    }

    public void resumeVoiceTransfer() throws HyphenateException {
        if (callId == null) {
            throw new EMNoActiveCallException("no active call");
        }
        signal("resume");
    }

    void reset() {
        callId = null;
        peer = null;
    }

    private void signal(final String action) {
        final String id = callId;
        ImLink.WORKER.execute(new Runnable() {
            public void run() {
                try {
                    ImLink.object("POST", "/im/calls/" + id + "/" + action, new JSONObject());
                } catch (HyphenateException ignored) {
                }
            }
        });
    }

    private void fire(final CallState state, final CallError error) {
        ImLink.onMain(new Runnable() {
            public void run() {
                for (EMCallStateChangeListener l : listeners) {
                    l.onCallStateChanged(state, error);
                }
            }
        });
    }

    /** On the main thread: a call signal from the other side. */
    void receive(JSONObject e) {
        String id = e.optString("call_id");
        String state = e.optString("state");
        if ("incoming".equals(state)) {
            if (callId != null) {
                return;
            }
            callId = id;
            peer = e.optString("from");
            incoming = true;
            EMClient c = EMClient.getInstance();
            if (c.context != null) {
                Intent intent = new Intent(getIncomingCallBroadcastAction());
                intent.putExtra("from", peer);
                intent.putExtra("to", c.getCurrentUser());
                intent.putExtra("type", "voice");
                c.context.sendBroadcast(intent);
            }
            return;
        }
        if (!id.equals(callId)) {
            return;
        }
        if ("answered".equals(state)) {
            fire(CallState.CONNECTED, CallError.ERROR_NONE);
            fire(CallState.ACCEPTED, CallError.ERROR_NONE);
        } else if ("rejected".equals(state)) {
            callId = null;
            fire(CallState.DISCONNECTED, CallError.REJECTED);
        } else if ("ended".equals(state)) {
            callId = null;
            fire(CallState.DISCONNECTED, CallError.ERROR_NONE);
        } else if ("paused".equals(state)) {
            fire(CallState.VOICE_PAUSE, CallError.ERROR_NONE);
        } else if ("resumed".equals(state)) {
            fire(CallState.VOICE_RESUME, CallError.ERROR_NONE);
        }
    }
}
