/*
 * Host is a static toolkit the tests call between their steps. newProcess resets app singletons,
 * grantAll and answerPermissions give the user's answers to permission requests, and until and
 * pass run the main looper while the app's worker threads run in real time. launchNext builds the
 * activities the app asked to start, and texts and show dump a screen. The only shared state is
 * the last answered permission request, which newProcess resets so that a new test never mistakes
 * an old request for one it has already answered.
 */
package com.bellevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevex.pub.ArticleStore;
import com.bellevex.pub.Config;
import com.bellevex.pub.PictureDao;
import com.bellevex.smile.ImageDetailFragment;
import com.bellevex.smile.ImageReadActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenor.mobile.sdk.config.MMUSDKFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays Android's part around the app under Robolectric, for the start (AppStart) and the tests:
 * lets time pass on the main looper while the app's own threads work, answers permission requests,
 * launches the activities the app starts, and shows a screen as its texts and a PNG.
 */
public final class Host {

    /**
     * Compared by identity, not by content. It lets answerPermissions be called over and over in a
     * wait loop: while the activity still reports the same last request, the call does nothing and
     * returns false.
     */
    private static ShadowActivity.PermissionsRequest answered;

    private Host() {
    }

    /**
     * Robolectric keeps the app's static fields from test to test but gives each test a new external
     * storage folder: clears the singletons that hold the old one, as a new process would start.
     */
    public static void newProcess() {
        // Clearing the instances makes the next getInstance build them again. The fields are named
        // as strings, so renaming one of these fields makes this reflective call fail rather than
        // compile-fail.
        ReflectionHelpers.setStaticField(ArticleStore.class, "instance", null);
        ReflectionHelpers.setStaticField(PictureDao.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageReadActivity.class, "imageLoader", null);
        ReflectionHelpers.setStaticField(ImageDetailFragment.class, "imageLoader", null);
        ReflectionHelpers.setStaticField(ImageDetailFragment.class, "displayOptions", null);
        ReflectionHelpers.setStaticField(MMUSDKFactory.class, "sdk", null);
        // Destroyed only when initialised, so the app's next init configures the loader afresh
        // instead of keeping the previous test's configuration.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        answered = null;
    }

    /** Grants the permissions the app asks for (Config.requiredPermissions), as a user did before. */
    public static void grantAll() {
        shadowOf(app()).grantPermissions(Config.requiredPermissions);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; false when it still fails after the timeout (real ms). */
    public static boolean until(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The deadline is wall-clock time, not Robolectric's clock. Each round moves the looper 50
        // ms and sleeps 10 ms, so with a 1000 ms timeout about 100 rounds give roughly 5 s of
        // looper time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            // The condition is checked before the deadline, so the loop runs at least once. A
            // condition that already holds returns true even with a timeout of 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The real sleep is what gives the app's own background threads time to finish work
            // before the looper delivers their posted results.
            Thread.sleep(10);
        }
    }

    /** Lets the given real time pass, running the main looper (its clock moves five times faster). */
    public static void pass(long ms) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Never true, so until always runs to its timeout and returns false, and pass
                // ignores that result.
                return false;
            }
        }, ms);
    }

    /** Answers the activity's last permission request, if not answered yet: granted, or all denied. */
    public static boolean answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null means the activity never asked for a permission.
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        String[] perms = request.requestedPermissions;
        int[] results = new int[perms.length];
        // There is one result per requested permission, and they are all the same: a request is
        // granted or denied as a whole.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the application too makes later permission checks agree with the answer.
            // A denial revokes nothing that was granted earlier.
            shadowOf(app()).grantPermissions(perms);
        }
        // through Activity's own dispatch, so that the activity's "one request at a time" flag is cleared
        Intent data = new Intent();
        // These are the names and results extras that dispatchRequestPermissionsResult reads from
        // the intent, in the same order as perms.
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms);
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        return true;
    }

    /** Launches the next activity the app started, as Android would; null when none or not an activity of the app. */
    public static Activity launchNext() throws Exception {
        // Robolectric removes the intent it returns from its queue, so each started activity is
        // launched at most once, in start order.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // An implicit intent has no component, so it yields null and is dropped.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the new activity through create, start and resume and makes it visible,
        // with this intent as its getIntent().
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of every shown TextView (buttons too) on the activity's screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped. The walk is depth-first in child index order, so texts come out
        // in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's name and texts and writes a PNG of it under target/screens/. */
    public static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        for (String text : texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        View decor = activity.getWindow().getDecorView();
        // A decor view that has had no layout measures 0 by 0. Math.max(1, ...) keeps the size at
        // least 1 pixel, so createBitmap still gets a usable size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // This is a relative path, resolved against the test run's working directory. The same
        // name overwrites the earlier picture.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   picture: " + file.getPath());
    }
}
