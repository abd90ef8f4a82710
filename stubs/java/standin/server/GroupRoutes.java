// Stand-in server for the app's REST API: groups; keeps Store.imGroups in step.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group is a record of the GroupListModel fields plus "roles" (user id to type: 1 owner,
 * 2 admin, 9 member, 8 tourist). Every role holder is also a member of the IM group with the
 * same em_id, so group chat and the CMD messages reach them. URLs take the em_id (or the number).
 */
class GroupRoutes implements Area {
    private static final String LINKER_GROUP = "286648159327748636";
    private static final String[] FIELDS = {"id", "name", "description", "notice", "em_id", "category", "allow_tourist",
            "condition", "avatar", "cover", "update_at", "create_at", "max", "count", "allow_invites"};
    private static final String[][] CATEGORIES = {{"1", "英语口语", "Spoken English"}, {"2", "考试备考", "Exams"},
            {"3", "留学交流", "Study abroad"}, {"4", "商务英语", "Business English"}, {"5", "兴趣爱好", "Hobbies"}};
    /** Groups by em_id. */
    private static final Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();

    public void register(StandInServer s) {
        Map<String, Object> linker = newGroup(LINKER_GROUP, "Linker", "1", "", "1");
        linker.put("description", "Linker");
        s.api("GET", "/group/category", new Handler() {
            public Object handle(Req r) {
                List<Object> list = new ArrayList<Object>();
                for (String[] c : CATEGORIES) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("id", c[0]);
                    m.put("name", r.t(c[1], c[2]));
                    m.put("icon", "");
                    list.add(m);
                }
                return list;
            }
        });
        s.api("POST", "/group", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = (String) r.me().get("id");
                String name = r.str("name").trim();
                if (name.length() == 0) {
                    throw new Fail(422, 601, r.t("请输入群名称", "Please enter the group name"));
                }
                String em = String.valueOf(Long.parseLong(LINKER_GROUP) + Long.parseLong(Store.nextId("group")));
                Map<String, Object> g = newGroup(em, name, r.str("category"), me, r.str("condition"));
                g.put("description", r.str("description"));
                g.put("allow_tourist", r.num("allow_tourist", 1) == 2 ? "2" : "1");
                setRole(g, me, "1");
                return model(g, me);
            }
        });
        s.api("GET", "/user/group", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = (String) r.me().get("id");
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> g : groups.values()) {
                    String type = roles(g).get(me);
                    if (type != null && !"8".equals(type)) {
                        list.add(model(g, me));
                    }
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("server_time", Store.now());
                m.put("groups", list);
                return m;
            }
        });
        s.api("GET", "/group", new Handler() {
            public Object handle(Req r) {
                String me = r.userId();
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("top", section("Linker", "0", me));
                List<Object> other = new ArrayList<Object>();
                for (String[] c : CATEGORIES) {
                    other.add(section(r.t(c[1], c[2]), c[0], me));
                }
                m.put("other", other);
                return m;
            }
        });
        s.api("GET", "/group/type/{type}", new Handler() {
            public Object handle(Req r) {
                return find(r, null, r.segment("type"), false);
            }
        });
        s.api("GET", "/group/filter", new Handler() {
            public Object handle(Req r) {
                return find(r, r.query("keyword").toLowerCase(), null, true);
            }
        });
        s.api("GET", "/group/category/{id}", new Handler() {
            public Object handle(Req r) {
                return find(r, null, r.segment("id"), true);
            }
        });
        s.api("PUT", "/group/{em}/profile", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> g = group(r);
                String me = manager(r, g);
                for (String k : new String[]{"name", "description", "notice", "category", "condition", "allow_tourist"}) {
                    if (r.body().containsKey(k)) {
                        g.put(k, r.str(k));
                    }
                }
                if (r.body().containsKey("name")) {
                    Store.imGroup((String) g.get("em_id"), r.str("name"), (String) Store.imGroups.get(g.get("em_id")).get("owner"));
                }
                g.put("update_at", Store.now());
                return model(g, me);
            }
        });
        s.api("POST", "/group/{em}/avatar", new Handler() {
            public Object handle(Req r) throws Fail {
                return picture(r, "avatar");
            }
        });
        s.api("POST", "/group/{em}/cover", new Handler() {
            public Object handle(Req r) throws Fail {
                return picture(r, "cover");
            }
        });
        s.api("POST", "/group/user", new Handler() {
            @SuppressWarnings("unchecked")
            public Object handle(Req r) throws Fail {
                String me = (String) r.me().get("id");
                Map<String, Object> g = groups.get(r.str("group_id"));
                if (g == null) {
                    throw new Fail(404, 600, r.t("群不存在", "No such group"));
                }
                Object users = r.body().get("group_user");
                if (users instanceof String) {
                    users = Json.parse((String) users);
                }
                if (!(users instanceof List) || ((List<?>) users).isEmpty()) {
                    throw new Fail(422, 602, r.t("请选择要加入的人", "Nobody to add"));
                }
                for (Object o : (List<Object>) users) {
                    Map<String, Object> u = (Map<String, Object>) o;
                    String id = String.valueOf(u.get("group_user_id"));
                    String type = "1".equals(String.valueOf(u.get("is_tourist"))) ? "8" : "9";
                    add(r, g, me, id, type);
                }
                return model(g, me);
            }
        });
        s.api("GET", "/group/{em}/user", new Handler() {
            public Object handle(Req r) throws Fail {
                return members(group(r), 0);
            }
        });
        s.api("GET", "/group/{em}/user/preview", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> g = group(r);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("count", count(g));
                m.put("users", members(g, 5));
                return m;
            }
        });
        s.api("PUT", "/group/{em}/admin/{uid}", new Handler() {
            public Object handle(Req r) throws Fail {
                return changeRole(r, "9", "2");
            }
        });
        s.api("DELETE", "/group/{em}/admin/{uid}", new Handler() {
            public Object handle(Req r) throws Fail {
                return changeRole(r, "2", "9");
            }
        });
        s.api("PUT", "/group/{em}/owner", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> g = group(r);
                String me = owner(r, g);
                String to = r.str("user_id");
                String type = roles(g).get(to);
                if (type == null || "8".equals(type) || to.equals(me)) {
                    throw new Fail(403, 603, r.t("只能转让给群成员", "Only a member can become the owner"));
                }
                setRole(g, me, "9");
                setRole(g, to, "1");
                Store.imGroup((String) g.get("em_id"), (String) g.get("name"), to);
                return model(g, me);
            }
        });
        s.api("DELETE", "/group/{em}/user/{uid}", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> g = group(r);
                String me = (String) r.me().get("id");
                String uid = r.segment("uid");
                String type = roles(g).get(uid);
                String mine = roles(g).get(me);
                if (type == null) {
                    throw new Fail(404, 604, r.t("该用户不在群中", "Not a member of this group"));
                }
                if ("1".equals(type)) {
                    throw new Fail(403, 605, r.t("群主不能退出群，请先转让或解散", "The owner cannot leave; hand the group over or dismiss it"));
                }
                boolean may = uid.equals(me) || "1".equals(mine) || ("2".equals(mine) && ("9".equals(type) || "8".equals(type)));
                if (!may) {
                    throw new Fail(403, 606, r.t("没有权限", "Not allowed"));
                }
                roles(g).remove(uid);
                Store.imLeave((String) g.get("em_id"), uid);
                g.put("update_at", Store.now());
                return null;
            }
        });
        s.api("DELETE", "/group/{em}", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> g = group(r);
                owner(r, g);
                groups.remove(g.get("em_id"));
                Store.imGroups.remove(g.get("em_id"));
                return null;
            }
        });
    }

    private static Map<String, Object> newGroup(String em, String name, String category, String owner, String condition) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        for (String k : FIELDS) {
            g.put(k, "");
        }
        g.put("id", em.equals(LINKER_GROUP) ? "1" : String.valueOf(Long.parseLong(em) - Long.parseLong(LINKER_GROUP) + 1));
        g.put("em_id", em);
        g.put("name", name);
        g.put("category", category.length() == 0 ? "0" : category);
        g.put("condition", "2".equals(condition) || "3".equals(condition) ? condition : "1");
        g.put("allow_tourist", "1");
        g.put("allow_invites", "1");
        g.put("max", "500");
        g.put("create_at", Store.now());
        g.put("update_at", Store.now());
        g.put("roles", new LinkedHashMap<String, String>());
        groups.put(em, g);
        Store.imGroup(em, name, owner);
        return g;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> roles(Map<String, Object> g) {
        return (Map<String, String>) g.get("roles");
    }

    private static void setRole(Map<String, Object> g, String user, String type) {
        roles(g).put(user, type);
        Store.imJoin((String) g.get("em_id"), user);
        g.put("update_at", Store.now());
    }

    /** The members who are not tourists. */
    private static String count(Map<String, Object> g) {
        int n = 0;
        for (String t : roles(g).values()) {
            n += "8".equals(t) ? 0 : 1;
        }
        return String.valueOf(n);
    }

    /** The group as GroupListModel, with the caller's role as user_type. */
    private static Map<String, Object> model(Map<String, Object> g, String me) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : FIELDS) {
            m.put(k, g.get(k));
        }
        m.put("count", count(g));
        String type = roles(g).get(me);
        m.put("user_type", type == null ? "0" : type);
        return m;
    }

    /** The group named in the URL by em_id or number. */
    private static Map<String, Object> group(Req r) throws Fail {
        String key = r.segment("em");
        Map<String, Object> g = groups.get(key);
        for (Map<String, Object> x : groups.values()) {
            g = g == null && key.equals(x.get("id")) ? x : g;
        }
        if (g == null) {
            throw new Fail(404, 600, r.t("群不存在", "No such group"));
        }
        return g;
    }

    /** The caller, who must be the owner or an admin. */
    private static String manager(Req r, Map<String, Object> g) throws Fail {
        String me = (String) r.me().get("id");
        String type = roles(g).get(me);
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Fail(403, 606, r.t("没有权限", "Not allowed"));
        }
        return me;
    }

    private static String owner(Req r, Map<String, Object> g) throws Fail {
        String me = manager(r, g);
        if (!"1".equals(roles(g).get(me))) {
            throw new Fail(403, 607, r.t("只有群主可以这样做", "Only the owner can do this"));
        }
        return me;
    }

    private static Object changeRole(Req r, String from, String to) throws Fail {
        Map<String, Object> g = group(r);
        owner(r, g);
        if (!from.equals(roles(g).get(r.segment("uid")))) {
            throw new Fail(409, 608, r.t("该成员身份已改变", "This member's role has changed"));
        }
        setRole(g, r.segment("uid"), to);
        return null;
    }

    private static Object picture(Req r, String field) throws Fail {
        Map<String, Object> g = group(r);
        manager(r, g);
        String url = r.upload("upload_file");
        if (url.length() == 0) {
            throw new Fail(422, 609, r.t("请选择图片", "Please choose a picture"));
        }
        g.put(field, url);
        g.put("update_at", Store.now());
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("avatar", g.get("avatar"));
        m.put("cover", g.get("cover"));
        return m;
    }

    /**
     * Adds one user: the caller may join themselves (as a tourist where tourists are allowed, as a
     * member where anyone may join) or, as owner or admin, add others. A member keeps their role.
     */
    private static void add(Req r, Map<String, Object> g, String me, String id, String type) throws Fail {
        String old = roles(g).get(id);
        String mine = roles(g).get(me);
        if (old != null && !"8".equals(old) || old != null && "8".equals(type)) {
            return;
        }
        if (!id.equals(me) && !"1".equals(mine) && !"2".equals(mine)) {
            throw new Fail(403, 606, r.t("没有权限", "Not allowed"));
        }
        if (id.equals(me) && "8".equals(type) && "2".equals(g.get("allow_tourist"))) {
            throw new Fail(403, 610, r.t("该群不允许游客进入", "This group does not take visitors"));
        }
        if (id.equals(me) && "9".equals(type) && !"1".equals(g.get("condition"))) {
            throw new Fail(403, 611, r.t("该群需要验证或不允许加入", "This group needs approval or takes no one"));
        }
        if ("9".equals(type) && Integer.parseInt(count(g)) >= Integer.parseInt((String) g.get("max"))) {
            throw new Fail(403, 612, r.t("群已满", "The group is full"));
        }
        setRole(g, id, type);
    }

    /** The members, owner first, then admins, members and tourists; limit 0 for all. */
    private static List<Object> members(Map<String, Object> g, int limit) {
        List<Object> list = new ArrayList<Object>();
        for (String t : new String[]{"1", "2", "9", "8"}) {
            for (Map.Entry<String, String> e : roles(g).entrySet()) {
                if (t.equals(e.getValue()) && (limit == 0 || list.size() < limit)) {
                    Map<String, Object> u = Store.users.get(e.getKey());
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("user_id", e.getKey());
                    m.put("nickname", u == null ? e.getKey() : u.get("nickname"));
                    m.put("mark", "");
                    m.put("avatar", u == null ? "" : u.get("avatar"));
                    m.put("type", t);
                    list.add(m);
                }
            }
        }
        return list;
    }

    private static Map<String, Object> section(String name, String type, String me) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("name", name);
        m.put("type", type);
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> g : groups.values()) {
            if ("0".equals(type) ? g.get("em_id").equals(LINKER_GROUP) : type.equals(g.get("category")) && list.size() < 4) {
                list.add(model(g, me));
            }
        }
        m.put("group", list);
        return m;
    }

    /** Groups by name keyword or by category ("0": the Linker group), newest first, paged when asked. */
    private static List<Object> find(Req r, String keyword, String category, boolean paged) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(groups.values());
        List<Object> hits = new ArrayList<Object>();
        for (int k = all.size() - 1; k >= 0; k--) {
            Map<String, Object> g = all.get(k);
            boolean hit = keyword != null ? ((String) g.get("name")).toLowerCase().contains(keyword)
                    : "0".equals(category) ? g.get("em_id").equals(LINKER_GROUP) : category.equals(g.get("category"));
            if (hit) {
                hits.add(model(g, r.userId()));
            }
        }
        int size = paged ? r.num("size", 15) : hits.size();
        int from = paged ? (Math.max(r.num("page", 1), 1) - 1) * size : 0;
        return new ArrayList<Object>(hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size())));
    }
}
