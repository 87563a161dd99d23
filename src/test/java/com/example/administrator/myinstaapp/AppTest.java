package com.example.administrator.myinstaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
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
        // As on a device, a connection made on the main thread throws; the JVM has no such rule.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void stopServer() {
        awaitLoaders(); // so that none posts into the next test
        server.stop();
    }

    /**
     * Lets the screens' tasks, and the lookups that their results start, end: the app's tasks run
     * one after another, so a task queued behind them runs once they have.
     */
    static void awaitLoaders() {
        for (int round = 0; round < 2; round++) {
            AtomicBoolean reached = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> reached.set(true));
            waitFor(() -> reached.get() && shadowOf(Looper.getMainLooper()).isIdle());
        }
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
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(launcher).getNextStartedActivity().getDataString()).openConnection(Proxy.NO_PROXY);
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

    /** Taps the row's button on the word it shows, as a finger would, and lets its call end. */
    static void tap(View row, String word) {
        ViewGroup button = (ViewGroup) row.findViewById(R.id.unfollow).getParent();
        TextView label = (TextView) button.getChildAt(1);
        assertEquals(word, label.getText().toString());
        float x = label.getX() + label.getWidth() / 2f, y = label.getY() + label.getHeight() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        awaitLoaders();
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
