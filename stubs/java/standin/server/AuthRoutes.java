// Stand-in server for the app's REST API: logging in, SMS codes, registering, password and phone changes, logout, the account summary.
package standin.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class AuthRoutes implements Area {
    /** SMS codes sent, by "phone_code phone"; a code is used up when it is accepted. */
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();

    /** The last SMS code sent to a phone number (any dialling code), or "" (for tests). */
    public static String sentCode(String phone) {
        synchronized (Store.class) {
            for (Map.Entry<String, String> e : codes.entrySet()) {
                if (e.getKey().endsWith(" " + phone)) {
                    return e.getValue();
                }
            }
            return "";
        }
    }

    public void register(StandInServer s) {
        s.api("POST", "/auth", new Handler() {
            public Object handle(Req r) throws Fail {
                String method = r.query("method");
                if ("oauth".equals(method)) {
                    return oauth(r);
                }
                if ("verify_code".equals(method)) {
                    Map<String, Object> u = byPhone(r);
                    if (u == null) {
                        throw new Fail(404, 104, r.t("该手机号未注册", "This phone number is not registered"));
                    }
                    checkCode(r);
                    return Store.loginModel(u);
                }
                String name = r.str("username").trim();
                Map<String, Object> u = Store.findUser("phone", name);
                if (u == null) {
                    u = Store.findUser("linker", name);
                }
                if (u == null) {
                    u = Store.findUser("email", name);
                }
                if (u == null) {
                    throw new Fail(404, 104, r.t("账号不存在", "No such account"));
                }
                String pw = (String) u.get("login_password");
                if (pw.length() == 0 || !pw.equals(r.str("password"))) {
                    throw new Fail(403, 102, r.t("密码错误", "Wrong password"));
                }
                return Store.loginModel(u);
            }
        });
        s.api("POST", "/sms", new Handler() {
            public Object handle(Req r) throws Fail {
                String phone = r.str("phone").trim();
                if (phone.length() == 0) {
                    throw new Fail(422, 105, r.t("请输入手机号", "Please enter your phone number"));
                }
                String purpose = r.str("purpose");
                Map<String, Object> u = byPhone(r);
                if (("register".equals(purpose) || "change_phone".equals(purpose)) && u != null) {
                    throw new Fail(409, 221, r.t("该手机号已注册", "This phone number is already registered"));
                }
                if (("verify_login".equals(purpose) || "change_password".equals(purpose)) && u == null) {
                    throw new Fail(404, 104, r.t("该手机号未注册", "This phone number is not registered"));
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(phoneKey(r), code);
                System.out.println("[standin] SMS to +" + phoneCode(r) + " " + phone + " (" + purpose + "): " + code);
                return null;
            }
        });
        s.api("POST", "/users", new Handler() {
            public Object handle(Req r) throws Fail {
                if (byPhone(r) != null) {
                    throw new Fail(409, 221, r.t("该手机号已注册", "This phone number is already registered"));
                }
                checkPassword(r);
                checkCode(r);
                Map<String, Object> u = Store.newUser();
                u.put("phone_code", phoneCode(r));
                u.put("phone", r.str("phone").trim());
                u.put("login_password", r.str("password"));
                return Store.loginModel(u);
            }
        });
        s.api("PUT", "/users/password", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> u = byPhone(r);
                if (u == null) {
                    throw new Fail(404, 104, r.t("该手机号未注册", "This phone number is not registered"));
                }
                checkPassword(r);
                checkCode(r);
                u.put("login_password", r.str("password"));
                return Store.loginModel(u);
            }
        });
        s.api("PUT", "/users/{id}/mobile", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                if (!me.get("id").equals(r.segment("id"))) {
                    throw new Fail(403, 403, r.t("无权修改", "Not allowed"));
                }
                Map<String, Object> other = byPhone(r);
                if (other != null && other != me) {
                    throw new Fail(409, 221, r.t("该手机号已注册", "This phone number is already registered"));
                }
                checkCode(r);
                me.put("phone_code", phoneCode(r));
                me.put("phone", r.str("phone").trim());
                return null;
            }
        });
        s.api("POST", "/users/logout", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                if (r.str("last_ui").length() > 0) {
                    me.put("last_ui", r.str("last_ui"));
                }
                return null;
            }
        });
        s.api("POST", "/exception", new Handler() {
            public Object handle(Req r) {
                System.out.println("[standin] client error report (" + r.query("type") + "): user " + r.str("user_id")
                        + " code " + r.str("code") + " " + r.str("description"));
                return null;
            }
        });
        s.api("GET", "/users/account", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                for (String k : new String[]{"is_online", "is_teacher", "account", "teaching_time", "learning_time", "teacher_num", "score"}) {
                    m.put(k, me.get(k));
                }
                return m;
            }
        });
    }

    private static Map<String, Object> oauth(Req r) throws Fail {
        String platform = r.str("platform_name");
        String openId = r.str("open_id");
        if (platform.length() == 0 || openId.length() == 0) {
            throw new Fail(422, 107, r.t("授权信息不完整", "Incomplete authorisation"));
        }
        Map<String, Object> u = Store.findUser("oauth_" + platform, openId);
        if (u == null) {
            u = Store.newUser();
            u.put("oauth_" + platform, openId);
            if (r.str("nickname").length() > 0) {
                u.put("nickname", r.str("nickname"));
            }
            u.put("avatar", r.str("avatar"));
        }
        return Store.loginModel(u);
    }

    private static String phoneCode(Req r) {
        String c = r.str("phone_code").replace("+", "").trim();
        return c.length() == 0 ? "86" : c;
    }

    private static String phoneKey(Req r) {
        return phoneCode(r) + " " + r.str("phone").trim();
    }

    private static Map<String, Object> byPhone(Req r) {
        String phone = r.str("phone").trim();
        for (Map<String, Object> u : Store.users.values()) {
            if (phone.length() > 0 && phone.equals(u.get("phone")) && phoneCode(r).equals(u.get("phone_code"))) {
                return u;
            }
        }
        return null;
    }

    private static void checkCode(Req r) throws Fail {
        String code = r.str("verify_code").trim();
        if (code.length() == 0 || !code.equals(codes.get(phoneKey(r)))) {
            throw new Fail(403, 103, r.t("验证码错误", "Wrong verification code"));
        }
        codes.remove(phoneKey(r));
    }

    private static void checkPassword(Req r) throws Fail {
        if (r.str("password").length() < 6) {
            throw new Fail(422, 106, r.t("密码至少6位", "The password needs at least 6 characters"));
        }
    }
}
