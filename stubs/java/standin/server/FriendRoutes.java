// Stand-in server for the app's REST API: friends, contacts, the shield list, stranger search, complaints.
package standin.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Friend rows go one way: rows.get(me).get(fid) = {type "1" friend or "0" blacklisted by me,
 * mark, update_at}. Adding a friend makes both rows; deleting one removes only mine.
 */
class FriendRoutes implements Area {
    static final Map<String, Map<String, Map<String, Object>>> rows = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
    static final Map<String, Map<String, Map<String, Object>>> shields = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
    static final List<Map<String, Object>> complaints = new ArrayList<Map<String, Object>>();

    /** My row for another user, or null. */
    static Map<String, Object> row(String me, String other) {
        Map<String, Map<String, Object>> mine = rows.get(me);
        return mine == null ? null : mine.get(other);
    }

    /** "1" friend, "0" blacklisted by me, "3" stranger. */
    static String friendType(String me, String other) {
        Map<String, Object> f = row(me, other);
        return f == null ? "3" : (String) f.get("type");
    }

    /** My memo for another user, or "". */
    static String mark(String me, String other) {
        Map<String, Object> f = row(me, other);
        return f == null ? "" : (String) f.get("mark");
    }

    public void register(StandInServer s) {
        s.api("GET", "/user/friend", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = (String) r.me().get("id");
                long since = Long.parseLong("0" + r.query("last_pull").replaceAll("\\D", ""));
                List<Object> list = new ArrayList<Object>();
                Map<String, Map<String, Object>> mine = rows.get(me);
                if (mine != null) {
                    for (String fid : mine.keySet()) {
                        if (Long.parseLong((String) mine.get(fid).get("update_at")) >= since) {
                            list.add(contact(me, fid));
                        }
                    }
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("server_time", Store.now());
                m.put("friends", list);
                return m;
            }
        });
        s.api("POST", "/user/friend", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = (String) r.me().get("id");
                String fid = other(r, r.str("friend_id"));
                put(me, fid, "1");
                if (row(fid, me) == null) {
                    put(fid, me, "1");
                }
                return contact(me, fid);
            }
        });
        s.api("PUT", "/user/friend/{fid}/mark", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> f = mine(r);
                f.put("mark", r.str("mark"));
                f.put("update_at", Store.now());
                return null;
            }
        });
        s.api("DELETE", "/user/friend/{fid}", new Handler() {
            public Object handle(Req r) throws Fail {
                mine(r);
                rows.get(r.userId()).remove(r.segment("fid"));
                return null;
            }
        });
        s.api("PUT", "/user/friend/{fid}/black", new Handler() {
            public Object handle(Req r) throws Fail {
                put(r.userId(), (String) mine(r).get("friend_id"), "0");
                return null;
            }
        });
        s.api("DELETE", "/user/friend/{fid}/black", new Handler() {
            public Object handle(Req r) throws Fail {
                put(r.userId(), (String) mine(r).get("friend_id"), "1");
                return null;
            }
        });
        s.api("GET", "/user/friend/{ids}/avatar", new Handler() {
            public Object handle(Req r) {
                List<Object> list = new ArrayList<Object>();
                for (String id : r.segment("ids").split(",")) {
                    if (id.trim().length() > 0) {
                        Map<String, Object> u = Store.user(id.trim());
                        Map<String, Object> m = new LinkedHashMap<String, Object>();
                        m.put("friend_id", id.trim());
                        m.put("nickname", u == null ? "" : u.get("nickname"));
                        m.put("avatar", u == null ? "" : u.get("avatar"));
                        list.add(m);
                    }
                }
                return list;
            }
        });
        s.api("GET", "/user/shield", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Map<String, Object>> mine = shields.get((String) r.me().get("id"));
                return mine == null ? new ArrayList<Object>() : new ArrayList<Object>(mine.values());
            }
        });
        s.api("POST", "/user/shield", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = (String) r.me().get("id");
                String uid = other(r, r.str("user_id"));
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("user_id", uid);
                m.put("nickname", r.str("nickname"));
                m.put("avatar", r.str("avatar"));
                m.put("create_at", Store.now());
                if (!shields.containsKey(me)) {
                    shields.put(me, new LinkedHashMap<String, Map<String, Object>>());
                }
                shields.get(me).put(uid, m);
                return null;
            }
        });
        s.api("DELETE", "/user/shield/{uid}", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Map<String, Object>> mine = shields.get((String) r.me().get("id"));
                if (mine == null || mine.remove(r.segment("uid")) == null) {
                    throw new Fail(404, 304, r.t("未屏蔽该用户", "This user is not shielded"));
                }
                return null;
            }
        });
        s.api("GET", "/stranger/filter", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = r.userId();
                String key = r.query("keyword").toLowerCase();
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int[] from = {0, 0, 18, 26, 36, 46};
                int[] to = {0, 17, 25, 35, 45, 999};
                int bucket = r.num("age", 0) % 6;
                List<Object> found = new ArrayList<Object>();
                for (Map<String, Object> u : Store.users.values()) {
                    Map<String, Object> p = Store.profile(u);
                    String id = (String) u.get("id");
                    int birth = Integer.parseInt("0" + String.valueOf(p.get("birthday_year")).replaceAll("\\D", ""));
                    int age = year - birth;
                    if (row(me, id) != null || key.length() > 0 && !(((String) u.get("nickname")).toLowerCase().contains(key)
                            || key.equals(u.get("linker")) || key.equals(id))
                            || r.query("gender").length() > 0 && !r.query("gender").equals(p.get("gender"))
                            || r.query("country").length() > 0 && !r.query("country").equals(p.get("country"))
                            || bucket > 0 && (birth == 0 || age < from[bucket] || age > to[bucket])) {
                        continue;
                    }
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("id", id);
                    m.put("avatar", u.get("avatar"));
                    m.put("nickname", u.get("nickname"));
                    m.put("birthday_year", p.get("birthday_year"));
                    m.put("country", p.get("country"));
                    m.put("gender", p.get("gender"));
                    found.add(m);
                }
                int size = Math.max(1, r.num("size", 15));
                int start = Math.max(0, r.num("page", 1) - 1) * size;
                return new ArrayList<Object>(found.subList(Math.min(start, found.size()), Math.min(start + size, found.size())));
            }
        });
        s.api("POST", "/complaint", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("user_id", r.me().get("id"));
                m.put("defendant", other(r, r.str("defendant")));
                m.put("from", r.str("from"));
                m.put("content", r.str("content"));
                m.put("description", r.str("description"));
                m.put("create_at", Store.now());
                complaints.add(m);
                return null;
            }
        });
    }

    /** The id of another existing user, or a 404. */
    private static String other(Req r, String id) throws Fail {
        if (Store.user(id) == null || id.equals(r.userId())) {
            throw new Fail(404, 204, r.t("用户不存在", "No such user"));
        }
        return id;
    }

    /** My row for the {fid} of the path, or a 404. */
    private static Map<String, Object> mine(Req r) throws Fail {
        Map<String, Object> f = row((String) r.me().get("id"), r.segment("fid"));
        if (f == null) {
            throw new Fail(404, 303, r.t("对方不是你的好友", "This user is not your friend"));
        }
        return f;
    }

    private static void put(String me, String fid, String type) {
        if (!rows.containsKey(me)) {
            rows.put(me, new LinkedHashMap<String, Map<String, Object>>());
        }
        Map<String, Object> f = rows.get(me).get(fid);
        if (f == null) {
            f = new LinkedHashMap<String, Object>();
            f.put("friend_id", fid);
            f.put("mark", "");
            rows.get(me).put(fid, f);
        }
        f.put("type", type);
        f.put("update_at", Store.now());
    }

    /** A ContactListModel: the friend as the app lists them. */
    private static Map<String, Object> contact(String me, String fid) {
        Map<String, Object> u = Store.userOrBare(fid);
        String nick = (String) u.get("nickname");
        char c = nick.length() == 0 ? '#' : Character.toUpperCase(nick.charAt(0));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("friend_id", fid);
        m.put("friend_nickname", nick);
        m.put("friend_avatar", u.get("avatar"));
        m.put("mark", mark(me, fid));
        m.put("is_teacher", u.get("is_teacher"));
        m.put("type", friendType(me, fid));
        m.put("first_letter", c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
        return m;
    }
}
