package com.example.administrator.myinstaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import twitterstub.TwitterServer;

/** Runs the app against the Twitter stand-in, started anew for each test on one loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    // twitter4j keeps the first sign-in address it reads, so every test's server takes the same port.
    private static int port;
    TwitterServer server;

    @Before
    public void startServer() throws Exception {
        server = TwitterServer.sample();
        port = server.start(port);
    }

    @After
    public void stopServer() {
        awaitLoaders(); // so that none posts into the next test
        server.stop();
    }

    /** Lets the screens' loaders, and the loaders that their results start, end. */
    static void awaitLoaders() {
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> loaders.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Signs in from the launcher, the browser's part done here; answers the callback's MainActivity. */
    MainActivity signIn() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // an earlier sign-in's screens
        }
        launcher.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(launcher).getNextStartedActivity().getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        Uri callback = Uri.parse(page.getHeaderField("Location"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, callback)).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return main;
    }

    UsersActivity openUsers() throws Exception {
        return Robolectric.buildActivity(UsersActivity.class, shadowOf(signIn()).getNextStartedActivity()).setup().get();
    }

    /** The rows' first texts, the header's among them, once the list holds the given number of rows. */
    static List<String> rows(View screen, int count) {
        LinearLayout list = screen.findViewById(R.id.parentPatientList);
        waitFor(() -> list.getChildCount() >= count);
        idle(300);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return texts;
    }

    /** Taps the row's button on the word it shows, as a finger would, the word over the button. */
    static void tap(View row, String word) {
        ViewGroup button = (ViewGroup) row.findViewById(R.id.unfollow).getParent();
        TextView label = (TextView) button.getChildAt(1);
        assertEquals(word, label.getText().toString());
        float x = label.getX() + label.getWidth() / 2f, y = label.getY() + label.getHeight() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper while the AsyncTasks work on their threads. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
