/*
 * Drives the real start path one activity at a time. Each loop round grants permissions, lets 50
 * ms pass and, if the app has started another activity, makes that the current screen, until the
 * current one is DefaultActivity or 60 s of real time have gone by. Each new screen, and then each
 * loaded home list, goes to Host.show under a running number.
 */
package com.bellevex;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bellevex.smile.DefaultActivity;
import com.bellevex.smile.WelcomeActivity;
import com.bellevex.web.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The app's start under Robolectric, its host here (README: the start command). Launches WelcomeActivity with
 * the web stand-in running and does Android's part around it (Host): grants what the app asks for, lets
 * time pass, launches each activity the app starts, and shows each screen. It ends when the home screen
 * has loaded its two lists (the second page is shown through the segment control, as a user would).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before any activity so WelcomeActivity's first requests reach it; the finally
        // stops it even when an assertion fails.
        WebStandIn.start();
        try {
            Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            int shown = 1;
            Host.show(screen, shown + "-" + screen.getClass().getSimpleName());
            // Real elapsed time bounds the loop, so it fails rather than spinning forever if no
            // DefaultActivity appears.
            long end = System.currentTimeMillis() + 60000;
            while (!(screen instanceof DefaultActivity)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the home screen did not open");
                }
                Host.answerPermissions(screen, true);
                Host.pass(50);
                // Null when the app started nothing new in this round.
                Activity next = Host.launchNext();
                if (next != null) {
                    screen = next;
                    shown++;
                    Host.show(screen, shown + "-" + screen.getClass().getSimpleName());
                }
            }
            final Activity home = screen;
            loaded(home, R.id.new_pull_refresh_view);
            Host.show(home, (++shown) + "-home-texts");
            ((ViewGroup) home.findViewById(R.id.segment_control)).getChildAt(1).performClick();
            loaded(home, R.id.pic_pull_refresh_view);
            Host.show(home, (++shown) + "-home-pictures");
        } finally {
            WebStandIn.stop();
        }
    }

    /** Waits, answering permission requests, until the list has items beside its bottom row. */
    private static void loaded(final Activity home, final int listId) throws Exception {
        boolean done = Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.answerPermissions(home, true);
                RecyclerView list = (RecyclerView) home.findViewById(listId);
                // A count of 1 means only that bottom row is present, so loading has not finished.
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
            }
        }, 60000);
        if (!done) {
            throw new AssertionError("a home list did not load");
        }
        // A further 500 ms of running the app after the list fills, before the caller shows the
        // screen.
        Host.pass(500);
    }
}
