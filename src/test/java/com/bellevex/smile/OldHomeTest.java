/*
 * Drives SmileActivity under Robolectric by seeding SharedPreferences, starting it with an
 * explicit intent that carries "hasnet", and then checking its card names, started intents, tab
 * badges and dialogs. Most tests call storedBadges or write other prefs first, then launch, then
 * clicked. Prefs must be written before launch because the asserted views reflect what was stored
 * when the activity started. Results that arrive off the main thread, such as site titles, the
 * update answer and the download, are polled with await or given time with Host.pass before the
 * assertions run.
 */
package com.bellevex.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioGroup;

import com.bellevex.AppTest;
import com.bellevex.Host;
import com.bellevex.R;
import com.bellevex.pub.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The old home screen (SmileActivity), started only by an explicit intent: its four cards named
 * from the "count" preferences, the favourites entries, the tabs, the badges and its own update dialog.
 */
public class OldHomeTest extends AppTest {

    /**
     * Replaced by every launch call, so a test that launches twice asserts only against the second
     * instance afterwards.
     */
    private SmileActivity home;

    /** The three checks already stored as "new", so the badges show at once. */
    private static void storedBadges() {
        // All three "new" flags set means every badge is already decided before any title check,
        // and commit writes them synchronously before launch reads them.
        prefs("CHECKUPDATE").edit().putBoolean("CHECKWORD", true).putBoolean("CHECKPIC", true)
                .putBoolean("CHECKPRO", true).commit();
    }

    private void launch(boolean hasNet) {
        // With "hasnet" false no update dialog appears (badges test); with true the update answer
        // is fetched and its dialog shown (update test).
        Intent intent = new Intent(Host.app(), SmileActivity.class).putExtra("hasnet", hasNet);
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // tasks posted during startup so the first assertions see a settled screen.
        home = Robolectric.buildActivity(SmileActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent clicked(int id) {
        home.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call yields the intent
        // from this click only, or null if the click started nothing.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void cardsAreNamedFromCountAndOpenTheListsWithTheirExtras() {
        storedBadges();
        // Only slot 1 of the text cards and slot 2 of the picture cards are overridden: txtview1
        // and picview2 take these names, while txtview2 and picview1 keep their built-in names and
        // URLs.
        prefs("count").edit().putString("txtname1", "冷笑话").putString("txturl1", "/wangwen/lengxiaohua.htm")
                .putString("picname2", "搞笑GIF").putString("picurl2", "/tupian/gaoxiaogif.htm").commit();
        launch(false);

        assertEquals("冷笑话", text(home, R.id.txtview1));
        assertEquals("囧人糗事", text(home, R.id.txtview2));
        assertEquals("儿童图片", text(home, R.id.picview1));
        assertEquals("搞笑GIF", text(home, R.id.picview2));
        // Every card's intent also carries "types" equal to Config.menuData, whether its name came
        // from prefs or from the defaults.
        assertIntent(clicked(R.id.center1), TextActivity.class,
                "txtname", "冷笑话", "txturl", "/wangwen/lengxiaohua.htm", "types", Config.menuData);
        assertIntent(clicked(R.id.center2), TextActivity.class,
                "txtname", "囧人糗事", "txturl", "/wangwen/jiongrenqiushi.htm", "types", Config.menuData);
        assertIntent(clicked(R.id.center3), ImageActivity.class,
                "picname", "儿童图片", "picurl", "/tupian/ertongtupian.htm", "types", Config.menuData);
        assertIntent(clicked(R.id.center4), ImageActivity.class,
                "picname", "搞笑GIF", "picurl", "/tupian/gaoxiaogif.htm", "types", Config.menuData);
    }

    @Test
    public void favouritesEntriesOpenTheirScreens() {
        storedBadges();
        launch(true);

        assertIntent(clicked(R.id.textcollect), TextCollectActivity.class);
        assertIntent(clicked(R.id.imagecollect), ImageCollectActivity.class);
    }

    @Test
    public void tabsOpenTheirScreensAndTheHomeTabStaysChecked() {
        storedBadges();
        launch(false);
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.radiogroup);

        assertIntent(clicked(R.id.nettext), TextActivity.class,
                "txtname", "网文笑话", "txturl", "/wangwen/", "types", Config.menuData);
        // Starting another screen from a tab leaves the home tab checked, both here and after the
        // last two clicks.
        assertEquals(R.id.homepage, tabs.getCheckedRadioButtonId());
        assertIntent(clicked(R.id.pictures), ImageActivity.class,
                "picname", "图片笑话", "picurl", "/tupian/", "types", Config.menuData);
        assertIntent(clicked(R.id.setting), SetActivity.class);
        assertIntent(clicked(R.id.more), MoreActivity.class);
        assertEquals(R.id.homepage, tabs.getCheckedRadioButtonId());
    }

    /**
     * Stored "new" update → the More badge at once (no dialog without "hasnet"); the text title already
     * seen → no text badge; a new picture title → the picture badge and CHECKPIC; the list's "picunRed"
     * clears it and stores the title, as "txtunRed" does with badges stored from an earlier start.
     */
    @Test
    public void badgesFollowTheSitesTitlesAndClearOnTheListsBroadcast() throws Exception {
        // CHECKWORD and CHECKPIC are left unset so the title checks decide them. CONWORD already
        // holds the text title the site currently shows, so the text badge must stay off.
        prefs("CHECKUPDATE").edit().putBoolean("CHECKPRO", true).putString("CONWORD", "面试").commit();
        launch(false);

        assertEquals(R.drawable.main_page_redmore_selector, buttonRes(home, R.id.more));
        assertNull(ShadowDialog.getLatestDialog());
        // The picture title arrives asynchronously; polling the button's background waits for the
        // badge rather than a fixed delay.
        await("the picture badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return buttonRes(home, R.id.pictures) == R.drawable.main_page_redskill_selector;
            }
        });
        // Extra time lets the CHECKPIC write land before the prefs are read.
        Host.pass(300);
        assertTrue(prefs("CHECKUPDATE").getBoolean("CHECKPIC", false));
        assertFalse(prefs("CHECKUPDATE").getBoolean("CHECKWORD", false));
        assertEquals(R.drawable.main_page_stress_selector, buttonRes(home, R.id.nettext));

        // Delivered through sendBroadcast with the action string the activity registers for; the
        // idle runs the receiver on the main thread before the assertions.
        home.sendBroadcast(new Intent("SmileActivity.ACTION_UPDATE").putExtra("action", "picunRed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.main_page_skill_selector, buttonRes(home, R.id.pictures));
        assertFalse(prefs("CHECKUPDATE").getBoolean("CHECKPIC", true));
        // Storing the title as CONPIC makes a later start treat the same title as already seen.
        assertEquals("午后的小猫", prefs("CHECKUPDATE").getString("CONPIC", null));

        // with the badges stored at start the titles are read all the same, and "txtunRed" stores the text one
        storedBadges();
        // Second start, with all three flags stored: the badges show at once, yet the titles are
        // still fetched.
        launch(false);
        await("the text title", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the private field by reflection, because a fetched text title has no other
                // visible sign while the badge is already on.
                return ReflectionHelpers.getField(home, "wordTitle") != null;
            }
        });
        home.sendBroadcast(new Intent("SmileActivity.ACTION_UPDATE").putExtra("action", "txtunRed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.main_page_stress_selector, buttonRes(home, R.id.nettext));
        // The stored text title equals the one seeded before the first launch, which shows the
        // site's title has not changed between the two starts.
        assertEquals("面试", prefs("CHECKUPDATE").getString("CONWORD", null));
    }

    /**
     * A newer verCode → the dialog; "更新" downloads the whole smile.apk with its progress, and since
     * that file is no APK signed as this app it is deleted, no install view starts and the failure toast shows.
     */
    @Test
    public void updateDialogDownloadsTheApkButInstallsNoneNotSignedAsThisApp() throws Exception {
        // CHECKPRO is left unset, so the More badge and the flag asserted below come from this
        // start's update answer alone.
        prefs("CHECKUPDATE").edit().putBoolean("CHECKWORD", true).putBoolean("CHECKPIC", true).commit();
        launch(true);
        await("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：1.1\n更新内容:修正了一些问题，图片加载更快。\n是否更新？",
                shadowOf(dialog).getMessage().toString());
        assertTrue(prefs("CHECKUPDATE").getBoolean("CHECKPRO", false));
        assertEquals(R.drawable.main_page_redmore_selector, buttonRes(home, R.id.more));

        // Tapping the positive button replaces the alert with a ProgressDialog; the idle lets it
        // show before it is fetched as the latest dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        await("the download to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions together mark the end of the download: the progress dialog
                // closes and a toast reports the outcome.
                return !progress.isShowing() && ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // Max and progress must both equal this file's length, i.e. the whole file was counted.
        long size = new File("stubs/web/sites/files.example/update_pakage/smile.apk").length();
        assertEquals(size, progress.getMax());
        assertEquals(size, progress.getProgress());
        assertEquals("无法连接到网络，请检查设置", ShadowToast.getTextOfLatestToast());
        // The downloaded file is removed from the external storage root after the install is
        // refused.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "smile.apk").exists());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // A refused install does not clear the "new version" flag.
        assertTrue(prefs("CHECKUPDATE").getBoolean("CHECKPRO", false));
    }
}
