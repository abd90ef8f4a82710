package com.weltavia.linker;

import android.app.Activity;

import com.weltavia.linker.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: the launcher's splash runs out into the main screen, which is printed. */
public class StartAppTest extends AppTest {

    @Test
    public void launcherReachesMainScreen() {
        Activity main = startApp();
        assertEquals(MainActivity.class, main.getClass());
        String shown = texts(main);
        System.out.println("---- main screen ----\n" + shown + "---------------------");
        assertTrue(shown.contains(main.getString(R.string.main_tab_msg)));
    }
}
