// Stand-in server for the app's REST API and IM service: a small JSON reader and writer.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into LinkedHashMap, ArrayList, String, Long/Double, Boolean and null. Reading is
 * lenient: an unknown escape such as \' stands for the character itself.
 * write() follows the REST rules: no nulls (""), numbers as strings; raw() keeps every type.
 */
public final class Json {
    /** Text that is already JSON, written as it is. */
    public static final class Raw {
        final String text;

        public Raw(String text) {
            this.text = text;
        }
    }

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    public static Object parse(String text) {
        Json p = new Json(text);
        p.space();
        Object v = p.value();
        p.space();
        if (p.i < p.s.length()) {
            throw p.error();
        }
        return v;
    }

    public static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v, true);
        return b.toString();
    }

    public static Raw raw(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v, false);
        return new Raw(b.toString());
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder b, Object v, boolean strict) {
        if (v instanceof Raw) {
            b.append(((Raw) v).text);
        } else if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) {
                if (!first) {
                    b.append(',');
                }
                first = false;
                string(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue(), strict);
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            boolean first = true;
            for (Object o : (Collection<Object>) v) {
                if (!first) {
                    b.append(',');
                }
                first = false;
                write(b, o, strict);
            }
            b.append(']');
        } else if (v == null) {
            b.append(strict ? "\"\"" : "null");
        } else if (v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Number) {
            String n = number((Number) v);
            if (strict) {
                string(b, n);
            } else {
                b.append(n);
            }
        } else {
            string(b, v.toString());
        }
    }

    static String number(Number n) {
        double d = n.doubleValue();
        if (!(n instanceof Double || n instanceof Float) || (d == Math.rint(d) && Math.abs(d) < 1e15)) {
            return String.valueOf(n.longValue());
        }
        return String.valueOf(d);
    }

    private static void string(StringBuilder b, String s) {
        b.append('"');
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '"':
                    b.append("\\\"");
                    break;
                case '\\':
                    b.append("\\\\");
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                case '\r':
                    b.append("\\r");
                    break;
                case '\t':
                    b.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        b.append('"');
    }

    private Object value() {
        if (i >= s.length()) {
            throw error();
        }
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            i++;
            space();
            if (peek('}')) {
                return m;
            }
            do {
                space();
                String k = str();
                space();
                expect(':');
                space();
                m.put(k, value());
                space();
            } while (peek(','));
            expect('}');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<Object>();
            i++;
            space();
            if (peek(']')) {
                return l;
            }
            do {
                space();
                l.add(value());
                space();
            } while (peek(','));
            expect(']');
            return l;
        }
        if (c == '"') {
            return str();
        }
        if (s.startsWith("true", i)) {
            i += 4;
            return Boolean.TRUE;
        }
        if (s.startsWith("false", i)) {
            i += 5;
            return Boolean.FALSE;
        }
        if (s.startsWith("null", i)) {
            i += 4;
            return null;
        }
        int start = i;
        // Unlike standard JSON, any run of sign, digit, dot and exponent characters is taken as a
        // number, so "+5", "05" and ".5" are accepted. A run that Double.valueOf cannot read, such
        // as "1.2.3", throws NumberFormatException, which is an IllegalArgumentException like the
        // parser's own errors.
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        String n = s.substring(start, i);
        if (n.length() == 0) {
            throw error();
        }
        if (n.matches("-?\\d{1,18}")) {
            return Long.valueOf(n);
        }
        return Double.valueOf(n);
    }

    private String str() {
        expect('"');
        StringBuilder b = new StringBuilder();
        // Raw control characters such as a bare newline are copied into the string, where standard
        // JSON requires them to be escaped.
        while (i < s.length() && s.charAt(i) != '"') {
            char c = s.charAt(i++);
            if (c == '\\' && i < s.length()) {
                char e = s.charAt(i++);
                switch (e) {
                    case 'n':
                        b.append('\n');
                        break;
                    case 'r':
                        b.append('\r');
                        break;
                    case 't':
                        b.append('\t');
                        break;
                    case 'b':
                        b.append('\b');
                        break;
                    case 'f':
                        b.append('\f');
                        break;
                    case 'u':
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default:
                        b.append(e);
                }
            } else {
                b.append(c);
            }
        }
        expect('"');
        return b.toString();
    }

    private void space() {
        // Character.isWhitespace also skips vertical tab, form feed and the characters 0x1C to
        // 0x1F, which standard JSON does not count as whitespace.
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
    }

    private boolean peek(char c) {
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!peek(c)) {
            throw error();
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + i);
    }
}
