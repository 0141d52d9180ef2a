/*
 * Walks the app under Robolectric from StartActivity through at most three screens, printing each
 * screen's visible texts and the latest toast. Each round lets the main looper run for two seconds
 * of clock time, then prints the texts. It then takes the next activity the app started and builds
 * that activity for the next round. The run stops early when a screen starts nothing. classOf
 * turns a started intent back into its activity class. texts joins the texts of the view tree in
 * depth-first order.
 */
package com.qs10000.jls.yz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qs10000.jls.yz.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric against the running server (README): the launcher, then each
 * screen it leads to, printed with the texts it shows. Not one of the tests.
 */
@RunWith(AppTestRunner.class)
public class AppRun {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int i = 0; i < 3 && screen != null; i++) {
            // idleFor moves the main looper's clock ahead, so delayed posts such as timers run
            // before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
            // The latest toast is not cleared between rounds, so a toast from an earlier screen is
            // printed again.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            // getNextStartedActivity removes the intent it returns; a null result ends the loop.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    classOf(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // An intent without a component would throw a NullPointerException here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String texts(View view) {
        // An invisible view hides its whole subtree, because the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // A TextView or subclass showing OK gives "[OK] "; an empty one gives nothing.
            return text.length() == 0 ? "" : "[" + text + "] ";
        }
        StringBuilder b = new StringBuilder();
        // A view that is neither a TextView nor a group adds nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
