package com.weltavia.linker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.weltavia.linker.activity.LoginActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.utils.UserInfoUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.AuthRoutes;
import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server runs in this JVM; the app starts from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** A phone number no earlier test of this run has used. */
    protected static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** Sends a request to the stand-in server as the app would (JSON body) and returns the reply body. */
    protected static String http(String method, String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + "/v1" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + (token == null ? "" : token));
            if (json != null) {
                c.setDoOutput(true);
                OutputStream out = c.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
            Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return sc.hasNext() ? sc.next() : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the IM side of the stand-in server as another device signed in as the user would. */
    protected static String im(String user, String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://im.example" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-IM-User", user);
            c.setRequestProperty("X-IM-Password", Store.imPassword(user));
            if (json != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(json.getBytes("UTF-8"));
            }
            Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            return in.hasNext() ? in.next() : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user on the stand-in server (SMS code, then POST /users) and returns the reply. */
    protected static String registerUser(String phone, String password) {
        http("POST", "/sms", null, "{\"phone_code\":\"86\",\"phone\":\"" + phone + "\",\"purpose\":\"register\"}");
        return http("POST", "/users", null, "{\"phone_code\":\"86\",\"phone\":\"" + phone + "\",\"password\":\""
                + password + "\",\"verify_code\":\"" + AuthRoutes.sentCode(phone) + "\"}");
    }

    /** Logs in through LoginActivity's form and returns the main screen it opens. */
    protected static MainActivity loginAs(String phone, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_log_name)).setText(phone);
        ((TextView) login.findViewById(R.id.et_log_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor("login", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        assertEquals(phone.length() > 0, UserInfoUtils.isLogin(login));
        return next(login, MainActivity.class);
    }

    /** Registers a new user and logs in as that user. */
    protected static MainActivity newUserLoggedIn() {
        String phone = newPhone();
        registerUser(phone, "secret1");
        return loginAs(phone, "secret1");
    }

    /** Starts the launcher activity, lets its splash run out and returns the screen it opens. */
    protected static Activity startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        Activity splash = Robolectric.buildActivity(splashClass(launch), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS);
        return next(splash);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> splashClass(Intent launch) {
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds and shows the activity that {@code from} started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Like next(from), and checks the class. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        T a = next(from);
        assertEquals(expected, a.getClass());
        return a;
    }

    /**
     * Picks the country with the given code on the country page. The page loads its list twice
     * into its "list" field: in onPageLoad, then in initValues once the first load has built the
     * view; each load is let finish before its result is shown.
     */
    protected static void chooseCountry(Activity areas, String code) {
        Object first = awaitListField(areas, null);
        shadowOf(Looper.getMainLooper()).idle();
        awaitListField(areas, first);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) areas.findViewById(R.id.listview);
        int row = -1;
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() && row < 0; i++) {
            row = texts(list.getAdapter().getView(i, null, list)).endsWith(code + "\n") ? i : -1;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Waits, without running the main looper, until the page's "list" field holds another list than {@code old}. */
    private static Object awaitListField(Activity page, Object old) {
        try {
            java.lang.reflect.Field field = page.getClass().getDeclaredField("list");
            field.setAccessible(true);
            for (int i = 0; i < 1500 && (field.get(page) == null || field.get(page) == old); i++) {
                Thread.sleep(10);
            }
            return field.get(page);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (worker threads post their results there) until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** The texts of the shown TextViews (buttons and edits included) under a view, one a line. */
    protected static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    protected static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
