// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMClient: signs in to the stand-in server and polls it for events.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private static final long POLL_MS = 500;

    Context context;
    EMOptions options = new EMOptions();
    volatile String user;
    volatile String password;
    private volatile boolean connected;
    /**
     * Set when a user logs in (not when the signed-in user logs in again): the app loads its own
     * data (groups, contacts) after a login, so what arrives is held until it reads its
     * conversations (its main screen), as handlers read that data.
     */
    volatile boolean held;
    private volatile Thread poller;
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMCallManager callManager = new EMCallManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Takes the saved sign-in back (auto login), or none when nobody is signed in on this device. */
    public synchronized void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        this.options = options == null ? new EMOptions() : options;
        SharedPreferences sp = prefs();
        String saved = sp.getString("user", null);
        stopPolling();
        connected = false;
        if (saved != null && this.options.autoLogin) {
            setSession(saved, sp.getString("password", ""));
            startPolling();
        } else {
            setSession(null, null);
        }
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("username", username == null ? "" : username);
                    body.put("password", password == null ? "" : password);
                    ImLink.send("POST", ImLink.BASE + "/im/login", body.toString().getBytes(), "application/json", null, null);
                    synchronized (EMClient.this) {
                        stopPolling();
                        held = user == null || !user.equals(username);
                        setSession(username, password);
                        connected = true;
                        if (context != null) {
                            prefs().edit().putString("user", username).putString("password", password).apply();
                        }
                        startPolling();
                    }
                    for (EMConnectionListener l : connectionListeners) {
                        l.onConnected();
                    }
                    callback.onSuccess();
                } catch (HyphenateException e) {
                    callback.onError(e.getErrorCode(), e.getMessage());
                } catch (JSONException e) {
                    callback.onError(EMError.GENERAL_ERROR, String.valueOf(e.getMessage()));
                }
            }
        }, "im-standin-login").start();
    }

    /** Signs out: the server marks this user offline and the saved sign-in is dropped. */
    public void logout(boolean unbindToken) {
        // unbindToken is ignored because no push token exists here; the SDK uses it to unbind the
        // device's push token.
        String u = user;
        String p = password;
        synchronized (this) {
            stopPolling();
            connected = false;
            setSession(null, null);
            if (context != null) {
                prefs().edit().clear().apply();
            }
        }
        if (u != null) {
            try {
                ImLink.send("POST", ImLink.BASE + "/im/logout", new byte[0], "application/json", u, p);
            } catch (HyphenateException ignored) {
            }
        }
    }

    public void logout(final boolean unbindToken, final EMCallBack callback) {
        new Thread(new Runnable() {
            public void run() {
                logout(unbindToken);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).start();
    }

    public boolean isLoggedInBefore() {
        return user != null;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getCurrentUser() {
        return user;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Fetches what the server holds for this user now (messages, invitations, call signals) and
     * hands it to the listeners: at once when called on the main thread, else posted to it.
     * The background poll does the same every half second.
     */
    public void fetchNow() throws HyphenateException {
        if (user == null || held) {
            return;
        }
        final JSONArray events = ImLink.array("GET", "/im/poll");
        fetchFiles(events);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(events);
        } else {
            ImLink.onMain(new Runnable() {
                public void run() {
                    deliver(events);
                }
            });
        }
    }

    private void setSession(String u, String p) {
        user = u;
        password = p;
        chatManager.switchUser(u);
        callManager.reset();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("im_standin_session", Context.MODE_PRIVATE);
    }

    private void startPolling() {
        final Thread t = new Thread(new Runnable() {
            public void run() {
                poll();
            }
        }, "im-standin-poll");
        t.setDaemon(true);
        poller = t;
        t.start();
    }

    private void stopPolling() {
        Thread t = poller;
        poller = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * In place of the SDK's persistent connection, this thread polls every 500 ms, logs in again
     * while disconnected, and reports an authentication failure as USER_REMOVED and any other
     * failure as SERVER_NOT_REACHABLE.
     */
    private void poll() {
        Thread me = Thread.currentThread();
        while (poller == me) {
            try {
                if (!connected) {
                    JSONObject body = new JSONObject();
                    body.put("username", user);
                    body.put("password", password);
                    ImLink.send("POST", ImLink.BASE + "/im/login", body.toString().getBytes(), "application/json", null, null);
                }
                fetchNow();
                if (!connected && poller == me) {
                    connected = true;
                    for (EMConnectionListener l : connectionListeners) {
                        l.onConnected();
                    }
                }
            } catch (HyphenateException e) {
                if (connected && poller == me) {
                    connected = false;
                    int error = e.getErrorCode() == EMError.USER_AUTHENTICATION_FAILED ? EMError.USER_REMOVED : EMError.SERVER_NOT_REACHABLE;
                    for (EMConnectionListener l : connectionListeners) {
                        l.onDisconnected(error);
                    }
                }
            } catch (JSONException ignored) {
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Voice clips are fetched to local files before the message is handed over. */
    private void fetchFiles(JSONArray events) {
        for (int i = 0; i < events.length(); i++) {
            JSONObject m = events.optJSONObject(i).optJSONObject("message");
            if (m == null || !"VOICE".equals(m.optString("type")) || context == null) {
                continue;
            }
            JSONObject body = m.optJSONObject("body");
            try {
                byte[] data = ImLink.send("GET", body.optString("url"), null, null);
                File dir = new File(context.getCacheDir(), "im_voice");
                dir.mkdirs();
                File f = new File(dir, m.optString("id") + ".amr");
                FileOutputStream out = new FileOutputStream(f);
                out.write(data);
                out.close();
                body.put("local", f.getAbsolutePath());
            } catch (HyphenateException | IOException | JSONException ignored) {
            }
        }
    }

    private void deliver(JSONArray events) {
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.optJSONObject(i);
            String kind = e.optString("kind");
            if ("message".equals(kind)) {
                chatManager.receive(e.optJSONObject("message"));
            } else if ("contact".equals(kind)) {
                contactManager.receive(e);
            } else if ("call".equals(kind)) {
                callManager.receive(e);
            }
        }
        chatManager.flush();
    }
}
