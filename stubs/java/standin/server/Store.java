// Stand-in server for the app's REST API and IM service: the in-memory data every area shares (users, tokens, files, IM groups).
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests are handled one at a time while holding the Store.class lock, so handlers use these
 * maps freely; code outside a request (tests) goes through the synchronized methods.
 * Records are LinkedHashMaps of field name to value (strings, or nested maps and lists), written
 * to the client as they are.
 */
public final class Store {
    /** Users by id. */
    public static final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
    /** IM groups by em_id: {id, name, owner, members: List of user ids}. GroupRoutes keeps them in step. */
    public static final Map<String, Map<String, Object>> imGroups = new LinkedHashMap<String, Map<String, Object>>();
    static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The app's latest release {version_num (a versionCode), address (the file)}; AccountRoutes serves it with update_content. */
    public static final Map<String, Object> release = new LinkedHashMap<String, Object>();
    private static final Map<String, Long> counters = new HashMap<String, Long>();
    private static final byte[] SECRET = "linker-standin-server".getBytes(StandardCharsets.UTF_8);

    /** The next id of a kind ("user" ids start at 10001, others at 1), as a string. */
    public static synchronized String nextId(String kind) {
        Long n = counters.get(kind);
        long v = n == null ? ("user".equals(kind) ? 10001 : 1) : n;
        if ("user".equals(kind)) {
            while (users.containsKey(String.valueOf(v))) {
                v++;
            }
        }
        counters.put(kind, v + 1);
        return String.valueOf(v);
    }

    /** Unix seconds, as a string. */
    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** A bearer token: the user id signed with the server's key, so it outlives a restart. */
    public static String token(String userId) {
        return userId + "." + sign("token:" + userId);
    }

    /** The user id a token was made for, or "" for a missing or forged token. */
    public static String tokenUser(String token) {
        int dot = token == null ? -1 : token.indexOf('.');
        if (dot <= 0) {
            return "";
        }
        String id = token.substring(0, dot);
        return token.equals(token(id)) ? id : "";
    }

    /** The IM password the REST side hands out at login (LoginModel.password). */
    public static String imPassword(String userId) {
        return sign("im:" + userId);
    }

    public static synchronized Map<String, Object> user(String id) {
        return users.get(id);
    }

    /** A new user with every field set ("" or "0"). */
    public static synchronized Map<String, Object> newUser() {
        return bare(nextId("user"));
    }

    /** The user of a valid token, made again with empty fields if the server was restarted. */
    public static synchronized Map<String, Object> userOrBare(String id) {
        Map<String, Object> u = users.get(id);
        return u != null ? u : bare(id);
    }

    private static Map<String, Object> bare(String id) {
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        u.put("id", id);
        u.put("nickname", "Linker" + id);
        u.put("avatar", "");
        u.put("phone_code", "86");
        u.put("phone", "");
        u.put("email", "");
        u.put("linker", "");
        u.put("login_password", "");
        u.put("is_teacher", "0");
        u.put("last_ui", "0");
        u.put("is_online", "0");
        u.put("account", "0");
        u.put("teaching_time", "0");
        u.put("learning_time", "0");
        u.put("teacher_num", "0");
        u.put("score", "0");
        u.put("create_at", now());
        users.put(id, u);
        return u;
    }

    /** The first user whose field equals the (non-empty) value, or null. */
    public static synchronized Map<String, Object> findUser(String field, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        for (Map<String, Object> u : users.values()) {
            if (value.equals(u.get(field))) {
                return u;
            }
        }
        return null;
    }

    /** What login, register and password reset return (LoginModel). */
    public static synchronized Map<String, Object> loginModel(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String id = (String) u.get("id");
        m.put("id", id);
        m.put("token", token(id));
        m.put("password", imPassword(id));
        for (String k : new String[]{"nickname", "avatar", "is_teacher", "last_ui", "phone", "email", "linker", "is_online"}) {
            m.put(k, u.get(k));
        }
        return m;
    }

    /** Keeps an uploaded file and returns the absolute URL it is served from. */
    public static synchronized String saveFile(String name, byte[] data) {
        String key = nextId("file") + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, data);
        return StandInServer.BASE + "/files/" + key;
    }

    /** Makes or renames an IM group; its members are kept. */
    public static synchronized Map<String, Object> imGroup(String emId, String name, String owner) {
        Map<String, Object> g = imGroups.get(emId);
        if (g == null) {
            g = new LinkedHashMap<String, Object>();
            g.put("id", emId);
            g.put("members", new ArrayList<String>());
            imGroups.put(emId, g);
        }
        g.put("name", name == null ? "" : name);
        g.put("owner", owner == null ? "" : owner);
        return g;
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<String> imMembers(String emId) {
        Map<String, Object> g = imGroups.get(emId);
        return g == null ? new ArrayList<String>() : (List<String>) g.get("members");
    }

    public static synchronized void imJoin(String emId, String userId) {
        if (!imGroups.containsKey(emId)) {
            imGroup(emId, "", userId);
        }
        List<String> m = imMembers(emId);
        if (!m.contains(userId)) {
            m.add(userId);
        }
    }

    public static synchronized void imLeave(String emId, String userId) {
        imMembers(emId).remove(userId);
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            byte[] h = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int k = 0; k < 12; k++) {
                b.append(String.format("%02x", h[k]));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user's profile (ProfileModel), made with every field unset ("" or "0") on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> profile(Map<String, Object> u) {
        if (!(u.get("profile") instanceof Map)) {
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            for (String k : new String[]{"gender", "birthday_year", "birthday_month", "birthday_day", "status", "pronunciation", "price"}) {
                p.put(k, "0");
            }
            for (String k : new String[]{"country", "signature", "introduce", "video_introduce", "education_experience", "teaching_experience"}) {
                p.put(k, "");
            }
            u.put("profile", p);
        }
        return (Map<String, Object>) u.get("profile");
    }

    private Store() {
    }

    /** Page "page" (from 1) of "size" rows (15 by default) of a list, as the app asks for them. */
    public static <T> List<T> page(List<T> all, Req r) {
        int size = Math.max(1, r.num("size", 15));
        int from = (Math.max(1, r.num("page", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** An amount of money as the app shows it, two decimals. */
    public static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }
}
