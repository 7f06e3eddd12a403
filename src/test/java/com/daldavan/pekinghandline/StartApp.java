package com.daldavan.pekinghandline;

import android.app.Activity;

import com.daldavan.pekinghandline.ui.activity.HomeActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Starts the app as its users do, twice, and prints each screen it reaches (not part of the test
 * run: mvn -q test -Dtest=StartApp). The app's own logging is held back.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        PrintStream out = System.out;
        PrintStream err = System.err;
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            for (String run : new String[]{"First start", "Second start"}) {
                out.println("== " + run);
                Activity splash = startApp();
                out.println(splash.getClass().getSimpleName() + ": " + screen(splash));
                final Activity next = follow(splash);
                out.println(splash.getClass().getSimpleName() + ": " + screen(splash));
                if (next instanceof HomeActivity) {
                    waitFor("the news", () -> screen(next).contains("刚刚"));
                }
                out.println(next.getClass().getSimpleName() + ": " + screen(next));
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }
}
