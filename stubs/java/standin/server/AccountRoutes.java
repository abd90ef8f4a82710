// Stand-in server for the app's REST API: user profile and money (lessons are HomeworkRoutes'), and the latest app version with its file.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class AccountRoutes implements Area {
    /** Lessons: {user_id (student), teacher_id, create_at, end_at, teaching_time (minutes)}. */
    /** Payment history rows: {user_id, trade_no, subject, create_at, total_fee ("+10.00"), status ("0" pending, "1" done)}. */
    static final List<Map<String, Object>> payments = new ArrayList<Map<String, Object>>();
    /** Bound withdrawal accounts by user id, then platform: {id, platform, account}. */
    static final Map<String, Map<String, Map<String, Object>>> cashing = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
    /** The withdrawal platforms and their icons. */
    static final Map<String, String> platforms = new LinkedHashMap<String, String>();
    private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQmv8BAAKAAarIvBbLAAAAAElFTkSuQmCC";

    public void register(StandInServer s) {
        for (String p : new String[]{"Alipay", "PayPal"}) {
            platforms.put(p, Store.saveFile(p.toLowerCase() + ".png", java.util.Base64.getDecoder().decode(ICON)));
        }
        userInfo(s);
        profileRoutes(s);
        moneyRoutes(s);
        Store.release.put("version_num", "1");
        Store.release.put("address", Store.saveFile("linker.apk", new byte[64 * 1024]));
        s.api("GET", "/version", new Handler() {
            public Object handle(Req r) {
                Map<String, Object> m = new LinkedHashMap<String, Object>(Store.release);
                m.put("update_content", r.t("修复了已知问题", "Fixes known problems"));
                return m;
            }
        });
    }

    /** A user's profile as another user sees it, with the friend fields (UserInfoModel). */
    private static void userInfo(StandInServer s) {
        s.api("GET", "/users/{id}", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> u = Store.user(r.segment("id"));
                if (u == null) {
                    throw new Fail(404, 204, r.t("用户不存在", "No such user"));
                }
                String me = r.userId();
                Map<String, Object> p = profile(u);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                for (String k : new String[]{"id", "nickname", "avatar", "linker"}) {
                    m.put(k, u.get(k));
                }
                m.put("from", p.get("country"));
                m.put("friend_type", FriendRoutes.friendType(me, r.segment("id")));
                m.put("friend_mark", FriendRoutes.mark(me, r.segment("id")));
                m.put("reverse_friend_type", "1".equals(FriendRoutes.friendType(r.segment("id"), me)) ? "1" : "0");
                m.put("profile", p);
                return m;
            }
        });
    }

    /** The signed-in user changes their own profile. */
    private static void profileRoutes(StandInServer s) {
        s.api("PUT", "/users/{id}", new Handler() {
            @SuppressWarnings("unchecked")
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = self(r);
                if (r.body().containsKey("nickname")) {
                    if (r.str("nickname").trim().length() == 0) {
                        throw new Fail(422, 301, r.t("请输入昵称", "Please enter a nickname"));
                    }
                    me.put("nickname", r.str("nickname").trim());
                }
                if (r.body().containsKey("linker")) {
                    unique(r, me, "linker", r.t("该Linker号已被使用", "This Linker ID is taken"));
                }
                Object p = r.body().get("profile");
                if (p instanceof Map) {
                    Map<String, Object> profile = profile(me);
                    for (Map.Entry<String, Object> e : ((Map<String, Object>) p).entrySet()) {
                        String v = e.getValue() instanceof Number ? Json.number((Number) e.getValue()) : String.valueOf(e.getValue());
                        if ("birthday".equals(e.getKey())) {
                            String[] ymd = v.split("[/-]");
                            if (ymd.length != 3) {
                                throw new Fail(422, 302, r.t("生日格式错误", "Wrong birthday format"));
                            }
                            profile.put("birthday_year", String.valueOf(Integer.parseInt(ymd[0])));
                            profile.put("birthday_month", String.valueOf(Integer.parseInt(ymd[1])));
                            profile.put("birthday_day", String.valueOf(Integer.parseInt(ymd[2])));
                        } else if ("is_teacher".equals(e.getKey())) {
                            me.put("is_teacher", v);
                        } else {
                            profile.put(e.getKey(), v);
                        }
                    }
                }
                return null;
            }
        });
        s.api("POST", "/users/{id}/avatar", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = self(r);
                me.put("avatar", uploaded(r));
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("avatar", me.get("avatar"));
                m.put("cover", "");
                return m;
            }
        });
        s.api("POST", "/users/{id}/video", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> p = profile(self(r));
                p.put("video_introduce", uploaded(r));
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("video_introduce", p.get("video_introduce"));
                return m;
            }
        });
        s.api("PUT", "/users/{id}/price", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = self(r);
                profile(me).put("price", Json.number(Double.valueOf(r.str("price").length() == 0 ? "0" : r.str("price"))));
                return null;
            }
        });
        s.api("PUT", "/users/{id}/online", new Handler() {
            public Object handle(Req r) throws Fail {
                ImRoutes.teacherOnline(self(r), r.num("online", 0) == 1);
                self(r).put("is_online", r.num("online", 0) == 1 ? "1" : "0");
                return null;
            }
        });
        s.api("PUT", "/users/{id}/email", new Handler() {
            public Object handle(Req r) throws Fail {
                if (!r.str("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Fail(422, 303, r.t("邮箱格式错误", "Wrong email address"));
                }
                unique(r, self(r), "email", r.t("该邮箱已被使用", "This email address is taken"));
                return null;
            }
        });
    }

    /** Top-up, history, withdrawal accounts and withdrawal; /payment/notify is BeeCloud's webhook. */
    private static void moneyRoutes(StandInServer s) {
        s.api("POST", "/payment/charge", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                double fee = amount(r);
                String tradeNo = "LK" + Store.now() + Store.nextId("trade");
                pay(me, tradeNo, r.t("充值", "Top-up") + " (" + r.str("platform") + ")", fee, "0");
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("trade_no", tradeNo);
                return m;
            }
        });
        s.api("POST", "/payment/notify", new Handler() {
            public Object handle(Req r) throws Fail {
                for (Map<String, Object> p : payments) {
                    if (p.get("trade_no").equals(r.str("trade_no")) && "0".equals(p.get("status"))) {
                        p.put("status", "1");
                        Map<String, Object> u = Store.userOrBare((String) p.get("user_id"));
                        u.put("account", Store.money(Double.parseDouble((String) u.get("account")) + Double.parseDouble((String) p.get("total_fee"))));
                        return null;
                    }
                }
                throw new Fail(404, 305, "no such unpaid trade");
            }
        });
        s.api("GET", "/payment/history", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = (String) r.me().get("id");
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> p : payments) {
                    if (p.get("user_id").equals(me)) {
                        Map<String, Object> row = new LinkedHashMap<String, Object>(p);
                        row.remove("user_id");
                        row.remove("trade_no");
                        rows.add(0, row);
                    }
                }
                return Store.page(rows, r);
            }
        });
        s.api("GET", "/payment/cashing/account", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Map<String, Object>> mine = accounts((String) r.me().get("id"));
                List<Object> rows = new ArrayList<Object>();
                for (String p : platforms.keySet()) {
                    Map<String, Object> a = mine.get(p);
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("id", a == null ? "0" : a.get("id"));
                    m.put("platform", p);
                    m.put("avatar", platforms.get(p));
                    m.put("account", a == null ? "" : a.get("account"));
                    m.put("is_bind", a == null ? "0" : "1");
                    rows.add(m);
                }
                return rows;
            }
        });
        s.api("POST", "/payment/cashing/account", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Map<String, Object>> mine = accounts((String) r.me().get("id"));
                String p = r.str("platform");
                if (!platforms.containsKey(p)) {
                    throw new Fail(404, 306, r.t("不支持的提现方式", "Unknown withdrawal platform"));
                }
                if (r.str("account").trim().length() == 0) {
                    throw new Fail(422, 307, r.t("请输入账号", "Please enter the account"));
                }
                Map<String, Object> a = new LinkedHashMap<String, Object>();
                a.put("id", Store.nextId("cashing"));
                a.put("platform", p);
                a.put("avatar", platforms.get(p));
                a.put("account", r.str("account").trim());
                a.put("is_bind", "1");
                mine.put(p, a);
                return a;
            }
        });
        s.api("DELETE", "/payment/cashing/account/{id}", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Map<String, Object>> mine = accounts((String) r.me().get("id"));
                for (Map<String, Object> a : mine.values()) {
                    if (a.get("id").equals(r.segment("id"))) {
                        mine.remove(a.get("platform"));
                        return null;
                    }
                }
                throw new Fail(404, 308, r.t("账号不存在", "No such account"));
            }
        });
        s.api("POST", "/payment/cashing", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                Map<String, Object> a = accounts((String) me.get("id")).get(r.str("platform"));
                if (a == null) {
                    throw new Fail(422, 309, r.t("请先绑定提现账号", "Please bind a withdrawal account first"));
                }
                double fee = amount(r);
                double balance = Double.parseDouble((String) me.get("account"));
                if (fee > balance + 1e-9) {
                    throw new Fail(403, 310, r.t("余额不足", "Not enough balance"));
                }
                me.put("account", Store.money(balance - fee));
                pay(me, "", r.t("提现", "Withdrawal") + " (" + a.get("platform") + " " + a.get("account") + ")", -fee, "0");
                return null;
            }
        });
    }

    /** The signed-in user, who must be the user of the path. */
    private static Map<String, Object> self(Req r) throws Fail {
        Map<String, Object> me = r.me();
        if (!me.get("id").equals(r.segment("id"))) {
            throw new Fail(403, 403, r.t("无权修改", "Not allowed"));
        }
        return me;
    }

    /** Sets a field no other user has (linker, email). */
    private static void unique(Req r, Map<String, Object> me, String field, String taken) throws Fail {
        String v = r.str(field).trim();
        Map<String, Object> other = Store.findUser(field, v);
        if (other != null && other != me) {
            throw new Fail(409, 311, taken);
        }
        me.put(field, v);
    }

    private static String uploaded(Req r) throws Fail {
        String url = r.upload("upload_file");
        if (url.length() == 0) {
            throw new Fail(422, 312, r.t("请选择文件", "Please choose a file"));
        }
        return url;
    }

    /** A user's profile (ProfileModel), every field set ("" or "0"), also where another area seeded only some. */
    static Map<String, Object> profile(Map<String, Object> u) {
        Map<String, Object> p = Store.profile(u);
        for (String k : new String[]{"gender", "birthday_year", "birthday_month", "birthday_day", "status", "pronunciation", "price",
                "country", "signature", "introduce", "video_introduce", "education_experience", "teaching_experience"}) {
            if (p.get(k) == null) {
                p.put(k, k.startsWith("birthday") || k.equals("gender") || k.equals("status") || k.equals("pronunciation") || k.equals("price") ? "0" : "");
            }
        }
        return p;
    }

    private static Map<String, Map<String, Object>> accounts(String userId) {
        Map<String, Map<String, Object>> m = cashing.get(userId);
        if (m == null) {
            m = new LinkedHashMap<String, Map<String, Object>>();
            cashing.put(userId, m);
        }
        return m;
    }

    private static double amount(Req r) throws Fail {
        double fee;
        try {
            fee = Double.parseDouble(r.str("total_fee"));
        } catch (NumberFormatException e) {
            fee = 0;
        }
        if (fee < 0.01) {
            throw new Fail(422, 313, r.t("金额至少0.01", "The amount must be at least 0.01"));
        }
        return Math.round(fee * 100) / 100.0;
    }

    /** Adds a history row and, for a done row, changes the balance. */
    private static void pay(Map<String, Object> u, String tradeNo, String subject, double fee, String status) {
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("user_id", u.get("id"));
        p.put("trade_no", tradeNo);
        p.put("subject", subject);
        p.put("create_at", Store.now());
        p.put("total_fee", (fee < 0 ? "-" : "+") + Store.money(Math.abs(fee)));
        p.put("status", status);
        payments.add(p);
        if ("1".equals(status)) {
            u.put("account", Store.money(Double.parseDouble((String) u.get("account")) + fee));
        }
    }

}
