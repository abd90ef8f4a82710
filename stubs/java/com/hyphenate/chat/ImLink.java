// Stand-in for the Hyphenate IM SDK's network link: HTTP calls to the stand-in server (standin.server) at im.example.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ImLink {
    static final String BASE = "http://im.example";

    /** One worker keeps sends and call signals in order without blocking the caller. */
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "im-standin-worker");
            t.setDaemon(true);
            return t;
        }
    });

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static JSONObject object(String method, String path, JSONObject body) throws HyphenateException {
        String text = new String(send(method, path, body == null ? null : body.toString().getBytes(), "application/json"));
        try {
            return text.length() == 0 ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "bad reply: " + text);
        }
    }

    static JSONArray array(String method, String path) throws HyphenateException {
        String text = new String(send(method, path, null, null));
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "bad reply: " + text);
        }
    }

    static byte[] send(String method, String path, byte[] body, String contentType) throws HyphenateException {
        EMClient client = EMClient.getInstance();
        return send(method, path.startsWith("http") ? path : BASE + path, body, contentType, client.user, client.password);
    }

    static byte[] send(String method, String url, byte[] body, String contentType, String user, String password)
            throws HyphenateException {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            c.setRequestMethod(method);
            if (user != null) {
                c.setRequestProperty("X-IM-User", user);
                c.setRequestProperty("X-IM-Password", password == null ? "" : password);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = c.getResponseCode();
            InputStream in = status < 300 ? c.getInputStream() : c.getErrorStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            if (status >= 300) {
                int code = EMError.GENERAL_ERROR;
                String message = "HTTP " + status;
                try {
                    JSONObject err = new JSONObject(new String(reply));
                    code = err.optInt("code", code);
                    message = err.optString("message", message);
                } catch (JSONException ignored) {
                }
                throw new HyphenateException(code, message);
            }
            return reply;
        } catch (IOException e) {
            throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, "server not reachable: " + e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private ImLink() {
    }
}
