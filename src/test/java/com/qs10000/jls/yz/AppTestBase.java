package com.qs10000.jls.yz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.qs10000.jls.yz.utils.SPUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.State;
import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in once, and helps tests wait for the app's requests.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    private static final AtomicInteger PHONES = new AtomicInteger();
    protected static State server;

    @BeforeClass
    public static void startServer() {
        // Bugly exits the JVM on a background crash unless a handler was there before it.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    e.printStackTrace();
                }
            });
        }
        StubServer.start();
        server = StubServer.state();
    }

    @Before
    public void noUpdate() {
        server.setLatestVersion(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, false);
    }

    /**
     * Plays a network failure: the server is down while the action runs and its requests fail, then
     * it comes back with its state as it was seeded.
     */
    protected static void offline(Runnable action) {
        StubServer.stop();
        try {
            action.run();
        } finally {
            StubServer.start();
            server = StubServer.state();
        }
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return String.format("1390000%04d", PHONES.incrementAndGet());
    }

    /** A station on the server that this app has logged in as before, with the given profile state. */
    protected static State.User loggedIn(String userState) {
        State.User u = server.newUser(newPhone());
        u.token = "T" + u.userId;
        u.userState = userState;
        SPUtils.setToken(u.token, RuntimeEnvironment.getApplication());
        SPUtils.setUserID(u.userId, RuntimeEnvironment.getApplication());
        SPUtils.setPhone(u.phone, RuntimeEnvironment.getApplication());
        SPUtils.userSetting(RuntimeEnvironment.getApplication()).edit().putString("userState", userState)
                .putBoolean("isFirst", false).apply();
        return u;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the server answers on OkHttp's threads. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** Waits until the app's requests have been answered and runs their callbacks. */
    protected static void awaitAnswers() {
        waitUntil(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
    }

    /** Waits for the next toast and returns its text. */
    protected static String awaitToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return text;
    }

    /** Waits until the app starts an activity and returns its intent. */
    protected static Intent awaitStarted(final Class<? extends Activity> activity) {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null && activity.getName().equals(next[0].getComponent().getClassName());
            }
        });
        return next[0];
    }
}
