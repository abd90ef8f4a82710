// Stand-in server for the app's REST API: the teacher and study-companion lists, people search, direct links; the article search on community.example.
package standin.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DiscoverRoutes implements Area {
    /** Articles of the community site: {id, title, url}. */
    static final List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();

    public void register(StandInServer s) {
        seed();
        s.api("GET", "/users/filter", new Handler() {
            public Object handle(Req r) {
                final boolean companions = "1".equals(r.query("is_companion"));
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> u : Store.users.values()) {
                    if ("1".equals(companions ? u.get("is_companion") : u.get("is_teacher")) && matches(u, r)) {
                        found.add(u);
                    }
                }
                final String sort = r.query("sort");
                Collections.sort(found, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return "score".equals(sort) ? Double.compare(num(b, "score"), num(a, "score"))
                                : "price".equals(sort) ? Double.compare(num(a, "price"), num(b, "price"))
                                : Double.compare(num(b, "create_at"), num(a, "create_at"));
                    }
                });
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> u : Store.page(found, r)) {
                    rows.add(companions ? companion(u) : teacher(u, r));
                }
                if (r.num("page", 1) > 1) {
                    return rows;
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("data", rows);
                List<Object> where = new ArrayList<Object>();
                where.add(filter(r.t("性别", "Gender"), r, "gender=", "gender=1", "gender=2"));
                if (companions) {
                    where.add(filter(r.t("年龄", "Age"), r, "age=", "age=1", "age=2", "age=3", "age=4", "age=5"));
                } else {
                    where.add(filter(r.t("口音", "Accent"), r, "pronunciation=", "pronunciation=1", "pronunciation=2"));
                    where.add(filter(r.t("状态", "Status"), r, "is_online=", "is_online=1"));
                    m.put("sort", Collections.singletonList(filter(r.t("排序", "Sort"), r, "sort=", "sort=score", "sort=price")));
                }
                m.put("where", where);
                return m;
            }
        });
        s.api("PUT", "/users/{id}/companion", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                if (!me.get("id").equals(r.segment("id"))) {
                    throw new Fail(403, 403, r.t("无权修改", "Not allowed"));
                }
                me.put("is_companion", r.num("is_companion", 0) == 1 ? "1" : "0");
                return null;
            }
        });
        s.api("GET", "/users/search", new Handler() {
            public Object handle(Req r) {
                String key = r.query("keyword").trim().toLowerCase();
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> u : Store.users.values()) {
                    boolean hit = key.length() > 0 && (field(u, "nickname").toLowerCase().contains(key)
                            || key.equals(u.get("linker")) || key.equals(u.get("id")));
                    if (hit && (!"1".equals(r.query("is_teacher")) || "1".equals(u.get("is_teacher")))) {
                        found.add(u);
                    }
                }
                return people(Store.page(found, r));
            }
        });
        s.api("GET", "/directtion/url", new Handler() {
            public Object handle(Req r) throws Fail {
                String tag = r.query("tag").trim().toLowerCase();
                for (Map<String, Object> a : articles) {
                    if (tag.length() > 0 && ((String) a.get("title")).toLowerCase().contains(tag)) {
                        return Collections.singletonMap("url", a.get("url"));
                    }
                }
                throw new Fail(404, 404, r.t("没有找到直达地址", "No page for this tag"));
            }
        });
        s.route("GET", "/portal.php", new Handler() {
            public Object handle(Req r) throws Fail {
                if (!"community.example".equals(r.host)) {
                    throw new Fail(404, 404, "no such endpoint");
                }
                String key = r.query("keyword").trim().toLowerCase();
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> a : articles) {
                    if (((String) a.get("title")).toLowerCase().contains(key)) {
                        list.add(a);
                    }
                }
                return Collections.singletonMap("list", list);
            }
        });
    }

    /** A few teachers, study companions and articles to find. */
    private static void seed() {
        Object[][] teachers = {
                {"Emma Lee", "2", "US", "1", "1", "4.8", "2.00"},
                {"Oliver Smith", "1", "GB", "2", "0", "4.5", "1.50"},
                {"Sophia Brown", "2", "GB", "2", "1", "4.9", "3.00"},
                {"Liam Johnson", "1", "US", "1", "2", "4.2", "1.00"}};
        for (Object[] t : teachers) {
            Map<String, Object> u = seedUser((String) t[0], (String) t[1], (String) t[2], "1985");
            u.put("is_teacher", "1");
            u.put("last_ui", "1");
            u.put("is_online", t[4]);
            u.put("score", t[5]);
            Map<String, Object> p = profile(u);
            p.put("pronunciation", t[3]);
            p.put("price", t[6]);
            p.put("status", "3");
            p.put("introduce", "Hello, I am " + t[0] + ".");
        }
        seedUser("Mia Chen", "2", "CN", "1998").put("is_companion", "1");
        seedUser("Noah Wang", "1", "CN", "1990").put("is_companion", "1");
        String[] titles = {"如何练好英语口语", "雅思口语备考经验", "How to practise English speaking every day", "IELTS speaking: ten common questions"};
        for (String title : titles) {
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            String id = Store.nextId("article");
            a.put("id", id);
            a.put("title", title);
            a.put("url", "http://community.example/portal.php?mod=view&aid=" + id);
            articles.add(a);
        }
    }

    private static Map<String, Object> seedUser(String nickname, String gender, String country, String year) {
        Map<String, Object> u = Store.newUser();
        u.put("nickname", nickname);
        Map<String, Object> p = profile(u);
        p.put("gender", gender);
        p.put("country", country);
        p.put("birthday_year", year);
        p.put("signature", "");
        return u;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> profile(Map<String, Object> u) {
        if (!(u.get("profile") instanceof Map)) {
            u.put("profile", new LinkedHashMap<String, Object>());
        }
        return (Map<String, Object>) u.get("profile");
    }

    /** A user's field, at the top level or in the profile; "" when unset. */
    static String field(Map<String, Object> u, String k) {
        Object v = u.get(k);
        if (!(v instanceof String) && u.get("profile") instanceof Map) {
            v = ((Map<?, ?>) u.get("profile")).get(k);
        }
        return v == null || v instanceof Map || v instanceof List ? "" : v.toString();
    }

    private static double num(Map<String, Object> u, String k) {
        try {
            return Double.parseDouble(field(u, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the user meets every filter of the query ("age" is a bucket: 1 under 18 ... 5 over 45). */
    private static boolean matches(Map<String, Object> u, Req r) {
        for (String k : new String[]{"gender", "country", "pronunciation", "is_online", "age"}) {
            String want = r.query(k);
            if (want.length() == 0) {
                continue;
            }
            if ("age".equals(k)) {
                int year = (int) num(u, "birthday_year");
                int age = Calendar.getInstance().get(Calendar.YEAR) - year;
                int bucket = year == 0 ? 0 : age < 18 ? 1 : age <= 25 ? 2 : age <= 35 ? 3 : age <= 45 ? 4 : 5;
                if (!want.equals(String.valueOf(bucket))) {
                    return false;
                }
            } else if (!want.equals(field(u, k))) {
                return false;
            }
        }
        return true;
    }

    /** A filter tab: its label and the choices, each a query fragment (the first means "any"). */
    private static Map<String, Object> filter(String name, Req r, String... values) {
        Map<String, String> labels = new LinkedHashMap<String, String>();
        labels.put("=", r.t("不限", "Any"));
        labels.put("gender=1", r.t("男", "Male"));
        labels.put("gender=2", r.t("女", "Female"));
        labels.put("age=1", r.t("18岁以下", "Under 18"));
        labels.put("age=2", "18-25");
        labels.put("age=3", "26-35");
        labels.put("age=4", "36-45");
        labels.put("age=5", r.t("45岁以上", "Over 45"));
        labels.put("pronunciation=1", r.t("美式发音", "American accent"));
        labels.put("pronunciation=2", r.t("英式发音", "British accent"));
        labels.put("is_online=1", r.t("在线", "Online"));
        labels.put("sort=", r.t("默认", "Default"));
        labels.put("sort=score", r.t("评分最高", "Best rated"));
        labels.put("sort=price", r.t("价格最低", "Lowest price"));
        List<Object> nodes = new ArrayList<Object>();
        for (String v : values) {
            Map<String, Object> n = new LinkedHashMap<String, Object>();
            n.put("name", labels.containsKey(v) ? labels.get(v) : labels.get("="));
            n.put("value", v);
            nodes.add(n);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("name", name);
        m.put("node", nodes);
        return m;
    }

    private static Map<String, Object> teacher(Map<String, Object> u, Req r) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"id", "avatar", "nickname", "country", "pronunciation", "score"}) {
            m.put(k, field(u, k));
        }
        m.put("online", field(u, "is_online"));
        String price = field(u, "price").length() == 0 ? "0" : field(u, "price");
        m.put("price", r.t(price + "元/分钟", price + " per minute"));
        return m;
    }

    private static Map<String, Object> companion(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"id", "avatar", "nickname", "birthday_year", "gender", "country", "signature"}) {
            m.put(k, field(u, k));
        }
        return m;
    }

    private static List<Object> people(List<Map<String, Object>> users) {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> u : users) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (String k : new String[]{"id", "avatar", "nickname", "birthday_year", "country", "gender"}) {
                m.put(k, field(u, k));
            }
            rows.add(m);
        }
        return rows;
    }
}
