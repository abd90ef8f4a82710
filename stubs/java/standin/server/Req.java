// Stand-in server for the app's REST API and IM service: one request, read leniently (JSON body whatever the content type, raw query values, multipart uploads).
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    public final String method;
    public final String path;
    public final String host;
    final HttpExchange ex;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> query = new LinkedHashMap<String, String>();
    private final Map<String, Object> body = new LinkedHashMap<String, Object>();
    private final Map<String, String> uploads = new LinkedHashMap<String, String>();
    private final byte[] raw;

    @SuppressWarnings("unchecked")
    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "");
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.length() > 0) {
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1).replace('+', ' ')));
                }
            }
        }
        raw = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            multipart(type);
        } else {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    body.putAll((Map<String, Object>) Json.parse(text));
                } catch (IllegalArgumentException ignored) {
                }
            } else if (text.length() > 0 && (type == null || type.contains("form"))) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        body.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1).replace('+', ' ')));
                    }
                }
            }
        }
    }

    /** A {name} segment of the route's path. */
    public String segment(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** A query value, "" when absent. */
    public String query(String name) {
        String v = query.get(name);
        return v == null ? "" : v;
    }

    public Map<String, Object> body() {
        return body;
    }

    /** A body value (or, failing that, a query value) as a string; "" when absent. */
    public String str(String name) {
        Object v = body.get(name);
        if (v == null) {
            return query(name);
        }
        return v instanceof Number ? Json.number((Number) v) : v instanceof Map || v instanceof java.util.List ? Json.write(v) : v.toString();
    }

    public int num(String name, int def) {
        try {
            return (int) Double.parseDouble(str(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public byte[] raw() {
        return raw;
    }

    public String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    public boolean english() {
        return header("Accept-Language").toLowerCase().startsWith("en");
    }

    /** The message in the language the client asked for. */
    public String t(String zh, String en) {
        return english() ? en : zh;
    }

    /** The signed-in user's id from the bearer token, or "" (an empty bearer is allowed). */
    public String userId() {
        String a = header("Authorization").trim();
        return Store.tokenUser(a.startsWith("Bearer") ? a.substring(6).trim() : a);
    }

    /** The signed-in user's record; a reply with code 403 when the token is missing or bad. */
    public Map<String, Object> me() throws Fail {
        String id = userId();
        if (id.length() == 0) {
            throw new Fail(403, 403, t("请先登录", "Please log in first"));
        }
        return Store.userOrBare(id);
    }

    /** The absolute URL of the file uploaded in the given multipart part, or "". */
    public String upload(String part) {
        String v = uploads.get(part);
        return v == null ? "" : v;
    }

    static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int k = 0; k < b.length; k++) {
            if (b[k] == '%' && k + 2 < b.length && hex(b[k + 1]) >= 0 && hex(b[k + 2]) >= 0) {
                out.write(hex(b[k + 1]) * 16 + hex(b[k + 2]));
                k += 2;
            } else {
                out.write(b[k]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    private void multipart(String type) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf(boundary, start);
            if (next < 0) {
                break;
            }
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (headEnd > 0 && headEnd < next) {
                String head = text.substring(start, headEnd);
                int dataEnd = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
                byte[] data = new byte[dataEnd - headEnd - 4];
                System.arraycopy(raw, headEnd + 4, data, 0, data.length);
                String name = attr(head, "name");
                String file = attr(head, "filename");
                if (file != null) {
                    uploads.put(name, Store.saveFile(file, data));
                } else if (name != null) {
                    body.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
