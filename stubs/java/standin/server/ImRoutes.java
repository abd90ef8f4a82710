// Stand-in server for the app's IM service (what the com.hyphenate stand-in client calls on im.example): sessions, message delivery, invitations, groups, call signalling.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ImRoutes implements Area {
    /** A client that has not polled for this long counts as offline. */
    private static final long ONLINE_MS = 10000;
    private static final String LINKER_GROUP = "286648159327748636";
    private static ImRoutes live;

    private final Set<String> signedIn = new HashSet<String>();
    private final Map<String, Long> lastSeen = new HashMap<String, Long>();
    /**
     * Events waiting for a user are kept only in this process's memory, and a poll removes them
     * all at once, so a restart loses any that were not collected; a hosted IM service instead
     * stores offline messages for later delivery.
     */
    private final Map<String, List<Object>> inbox = new HashMap<String, List<Object>>();
    /** Calls by id: {id, from, to, answered}. */
    private final Map<String, Map<String, Object>> calls = new HashMap<String, Map<String, Object>>();

    public void register(StandInServer s) {
        live = this;
        Store.imGroup(LINKER_GROUP, "Linker", "");
        s.route("POST", "/im/login", new Handler() {
            public Object handle(Req r) throws Fail {
                String user = r.str("username");
                if (user.length() == 0 || !Store.imPassword(user).equals(r.str("password"))) {
                    throw new Fail(403, 202, "user authentication failed");
                }
                signedIn.add(user);
                lastSeen.put(user, System.currentTimeMillis());
                endCalls(user);
                return null;
            }
        });
        s.route("POST", "/im/logout", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = user(r);
                signedIn.remove(me);
                endCalls(me);
                return null;
            }
        });
        s.route("GET", "/im/poll", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = user(r);
                signedIn.add(me);
                lastSeen.put(me, System.currentTimeMillis());
                List<Object> events = inbox.remove(me);
                return events == null ? new ArrayList<Object>() : events;
            }
        });
        s.route("POST", "/im/messages", new Handler() {
            @SuppressWarnings("unchecked")
            public Object handle(Req r) throws Fail {
                String me = user(r);
                Object m = r.body().get("message");
                if (!(m instanceof Map)) {
                    throw new Fail(422, 205, "no message");
                }
                Map<String, Object> msg = (Map<String, Object>) m;
                msg.put("from", me);
                String to = String.valueOf(msg.get("to"));
                List<String> receivers = new ArrayList<String>();
                if ("Chat".equals(msg.get("chat_type"))) {
                    receivers.add(to);
                } else {
                    if (!Store.imGroups.containsKey(to)) {
                        throw new Fail(404, 600, "no such group: " + to);
                    }
                    receivers.addAll(Store.imMembers(to));
                }
                Map<String, Object> event = new LinkedHashMap<String, Object>();
                event.put("kind", "message");
                event.put("message", Json.raw(msg));
                for (String u : receivers) {
                    if (!u.equals(me)) {
                        queue(u, event);
                    }
                }
                return null;
            }
        });
        s.route("POST", "/im/files", new Handler() {
            public Object handle(Req r) throws Fail {
                user(r);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("url", Store.saveFile("voice.amr", r.raw()));
                return m;
            }
        });
        s.route("POST", "/im/contacts", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = user(r);
                String to = r.str("to");
                if (Store.user(to) == null || to.equals(me)) {
                    throw new Fail(404, 204, "no such user: " + to);
                }
                Map<String, Object> event = new LinkedHashMap<String, Object>();
                event.put("kind", "contact");
                event.put("action", r.str("action"));
                event.put("from", me);
                event.put("reason", r.str("reason"));
                queue(to, event);
                return null;
            }
        });
        s.route("GET", "/im/groups", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = user(r);
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> g : Store.imGroups.values()) {
                    if (((List<?>) g.get("members")).contains(me)) {
                        list.add(g);
                    }
                }
                return list;
            }
        });
        s.route("GET", "/im/groups/{id}", new Handler() {
            public Object handle(Req r) throws Fail {
                user(r);
                Map<String, Object> g = Store.imGroups.get(r.segment("id"));
                if (g == null) {
                    throw new Fail(404, 600, "no such group: " + r.segment("id"));
                }
                return g;
            }
        });
        s.route("POST", "/im/calls", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = user(r);
                String to = r.str("to");
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                if (!online(to) || to.equals(me)) {
                    reply.put("state", "offline");
                } else if (inCall(to)) {
                    reply.put("state", "busy");
                } else {
                    Map<String, Object> c = new LinkedHashMap<String, Object>();
                    c.put("id", r.str("call_id"));
                    c.put("from", me);
                    c.put("to", to);
                    c.put("type", r.str("type"));
                    calls.put(r.str("call_id"), c);
                    queue(to, callEvent(c, "incoming"));
                    reply.put("state", "ringing");
                }
                return reply;
            }
        });
        s.route("POST", "/im/calls/{id}/{action}", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = user(r);
                Map<String, Object> c = calls.get(r.segment("id"));
                if (c == null || !(me.equals(c.get("from")) || me.equals(c.get("to")))) {
                    throw new Fail(404, 800, "no such call");
                }
                String action = r.segment("action");
                if ("answer".equals(action)) {
                    c.put("answered", "1");
                    queue((String) c.get("from"), callEvent(c, "answered"));
                } else if ("reject".equals(action)) {
                    endCall(c, me, "rejected");
                } else if ("end".equals(action)) {
                    endCall(c, me, "ended");
                } else if ("pause".equals(action) || "resume".equals(action)) {
                    queue(other(c, me), callEvent(c, action + "d"));
                } else {
                    throw new Fail(404, 404, "no such call action: " + action);
                }
                return null;
            }
        });
    }

    /**
     * A teacher going online (PUT /users/{id}/online calls this before storing the flag): each user
     * who asked to be told gets a message from the system conversation "-2" with the teacher's
     * teacher_id and nickname, which opens the teacher's page.
     */
    static void teacherOnline(Map<String, Object> teacher, boolean online) {
        if (!online || "1".equals(teacher.get("is_online")) || !"1".equals(teacher.get("is_teacher"))) {
            return;
        }
        for (Map<String, Object> f : HomeworkRoutes.follows) {
            if (teacher.get("id").equals(f.get("teacher_id")) && "1".equals(f.get("is_notice"))) {
                Map<String, Object> attrs = new LinkedHashMap<String, Object>();
                attrs.put("teacher_id", teacher.get("id"));
                attrs.put("nickname", teacher.get("nickname"));
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("text", teacher.get("nickname") + " 老师上线了");
                Map<String, Object> msg = new LinkedHashMap<String, Object>();
                msg.put("id", "notice-" + Store.nextId("im-notice"));
                msg.put("from", "-2");
                msg.put("to", f.get("user_id"));
                msg.put("time", System.currentTimeMillis());
                msg.put("type", "TXT");
                msg.put("chat_type", "Chat");
                msg.put("body", body);
                msg.put("attrs", attrs);
                Map<String, Object> event = new LinkedHashMap<String, Object>();
                event.put("kind", "message");
                event.put("message", Json.raw(msg));
                live.queue((String) f.get("user_id"), event);
            }
        }
    }

    /** The IM user signed by the X-IM-User / X-IM-Password headers. */
    private static String user(Req r) throws Fail {
        String user = r.header("X-IM-User");
        if (user.length() == 0 || !Store.imPassword(user).equals(r.header("X-IM-Password"))) {
            throw new Fail(403, 202, "user authentication failed");
        }
        return user;
    }

    private boolean online(String user) {
        Long seen = lastSeen.get(user);
        return signedIn.contains(user) && seen != null && System.currentTimeMillis() - seen < ONLINE_MS;
    }

    private boolean inCall(String user) {
        for (Map<String, Object> c : calls.values()) {
            if (user.equals(c.get("from")) || user.equals(c.get("to"))) {
                return true;
            }
        }
        return false;
    }

    /** Ends the calls a user left behind (signed out, or signed in afresh). */
    private void endCalls(String user) {
        for (Map<String, Object> c : new ArrayList<Map<String, Object>>(calls.values())) {
            if (user.equals(c.get("from")) || user.equals(c.get("to"))) {
                endCall(c, user, "ended");
            }
        }
    }

    private void endCall(Map<String, Object> c, String by, String state) {
        calls.remove(c.get("id"));
        queue(other(c, by), callEvent(c, state));
    }

    private static String other(Map<String, Object> c, String me) {
        return (String) (me.equals(c.get("from")) ? c.get("to") : c.get("from"));
    }

    private static Map<String, Object> callEvent(Map<String, Object> c, String state) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("kind", "call");
        e.put("call_id", c.get("id"));
        e.put("from", c.get("from"));
        e.put("type", c.get("type"));
        e.put("state", state);
        return e;
    }

    private void queue(String user, Object event) {
        List<Object> list = inbox.get(user);
        if (list == null) {
            list = new ArrayList<Object>();
            inbox.put(user, list);
        }
        list.add(event);
    }
}
