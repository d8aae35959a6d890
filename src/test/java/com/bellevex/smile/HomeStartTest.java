/*
 * Drives the welcome and home screens under Robolectric. Start-up must forward to DefaultActivity
 * carrying the update URLs stored in the PREFS_UPDATE preferences. The pager, segment control and
 * bottom tabs must stay in step, and the badge flags kept in the CHECKUPDATE preferences must
 * switch the tab buttons' drawables. Each test first seeds preferences, then launches a screen
 * through helpers inherited from AppTest, then lets background work finish with Host.pass,
 * Host.launchNext or await before checking intents, flags and drawables. openTab clears the
 * started-activity queue before each tap, so the intent it returns belongs to that tap, and flag
 * builds the polling condition handed to await.
 */
package com.bellevex.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellevex.AppTest;
import com.bellevex.Host;
import com.bellevex.R;
import com.bellevex.adapter.lazypage.LazyPagerAdapter;
import com.bellevex.pub.Config;
import com.bellevex.service.DownloadServices;
import com.bellevex.view.CustomDialog;
import com.telnenor.mobile.sdk.MMUSDK;
import com.telnenor.mobile.sdk.config.MMUSDKFactory;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.concurrent.Callable;

/** The start, the home screen's navigation, its badges, the update at start and the ads. */
public class HomeStartTest extends AppTest {

    /**
     * Seeded as the stored update-check and APK URLs. The tests expect these same strings to reach
     * the home intent, the More intent and the download service unchanged.
     */
    private static final String CHECK_URL = "http://update.example/servlet/SmileUpdate";
    private static final String APK_URL = "http://files.example/update_pakage/smile.apk";

    @Before
    public void loadJsoup() throws Exception {
        // The home screen gives its jsoup checks 3 s in all; in a cold sandbox loading jsoup's
        // classes alone can take longer, so they are loaded once here first.
        Jsoup.parse(new URL("http://www.laifudao.com/tupian/"), 30000);
    }

    @Test
    public void startOpensHomeWithStoredUpdateUrls() throws Exception {
        // commit() writes synchronously, so the values are stored before WelcomeActivity reads
        // them during setup.
        prefs("PREFS_UPDATE").edit().putString("PREFS_UPDATECHECK", CHECK_URL)
                .putString("PREFS_UPDATEURL", APK_URL).commit();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Nothing has been started by the time setup returns, so the forward to home comes later
        // rather than inside the lifecycle calls.
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        Intent home = nextActivity();
        assertIntent(home, DefaultActivity.class, "updateurl", CHECK_URL, "downloadurl", APK_URL);
        assertTrue(home.getBooleanExtra("hasnet", false));
        // Once it has forwarded, the welcome screen finishes itself.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void offlineStartOpensHomeWithoutNetAfterThreeSeconds() throws Exception {
        // With no network, the forward still happens, but only at least 3000 ms after launch. It
        // carries an empty update URL and hasnet false, and a connection-failure toast is shown.
        setNetwork(null);
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        Intent home = nextActivity();
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertIntent(home, DefaultActivity.class, "updateurl", "");
        assertFalse(home.getBooleanExtra("hasnet", true));
        assertEquals("网络数据获取失败，请检查连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeSwipesTabsAndBackKeepInStep() throws Exception {
        final DefaultActivity home = home(true, CHECK_URL, APK_URL).get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        ViewGroup segments = (ViewGroup) home.findViewById(R.id.segment_control);
        // The link runs both ways: moving the pager moves the segment selection, and clicking a
        // segment moves the pager back to page 0.
        pager.setCurrentItem(1);
        assertTrue(segments.getChildAt(1).isSelected() && !segments.getChildAt(0).isSelected());
        segments.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        // The adapter builds pages lazily, so after returning to page 0 its primary item must be
        // the text fragment.
        assertTrue(((LazyPagerAdapter) pager.getAdapter()).getPrimaryItem() instanceof TextFragment);

        // Each content tab starts its screen with a category name, a path and Config.menuData,
        // with usejson false. openTab also checks that the home button is checked again
        // afterwards.
        Intent text = openTab(home, R.id.nettext, TextActivity.class,
                "txtname", "网文笑话", "txturl", "/wangwen/", "types", Config.menuData);
        assertFalse(text.getBooleanExtra("usejson", true));
        Intent pictures = openTab(home, R.id.pictures, ImageActivity.class,
                "picname", "图片笑话", "picurl", "/tupian/", "types", Config.menuData);
        assertFalse(pictures.getBooleanExtra("usejson", true));
        openTab(home, R.id.setting, SetActivity.class);
        // More receives the same update URLs the home screen itself was launched with.
        openTab(home, R.id.more, MoreActivity.class, "updateurl", CHECK_URL, "downloadurl", APK_URL);

        // online, so the back key also asks the interstitial stand-in for an ad (none comes)
        View exitPanel = home.findViewById(R.id.exitDialog);
        // onKeyDown returns true, so back is consumed. After 200 ms the exit panel is visible and
        // the activity is still running, and cancel hides the panel again.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Host.pass(200);
        assertEquals(View.VISIBLE, exitPanel.getVisibility());
        assertFalse(home.isFinishing());
        home.findViewById(R.id.exitCancelButton).performClick();
        assertEquals(View.GONE, exitPanel.getVisibility());
    }

    @Test
    public void badgeShowsOnlyWhenTheSitesFirstTitleIsNew() throws Exception {
        // The stored text title is expected to equal the site's first text title, so only the
        // picture side counts as new. The picture flag turns on and its button turns red, while
        // CHECKWORD stays false and the text button stays plain.
        prefs("CHECKUPDATE").edit().putString("CONWORD", "面试").commit();
        DefaultActivity home = home(false, "", "").get();
        await("the picture badge", flag("CHECKPIC", true));
        // Gives the button drawables time to follow the stored flag.
        Host.pass(300);
        assertEquals(R.drawable.main_page_redskill_selector, buttonRes(home, R.id.pictures));
        assertFalse(prefs("CHECKUPDATE").getBoolean("CHECKWORD", false));
        assertEquals(R.drawable.main_page_stress_selector, buttonRes(home, R.id.nettext));
    }

    @Test
    public void firstLoadInTheListsClearsTheBadges() throws Exception {
        // the text badge is stored from an earlier start: the site's title is fetched all the same
        prefs("CHECKUPDATE").edit().putBoolean("CHECKWORD", true).commit();
        // Because CHECKWORD is already true, the text button starts red. The test waits until the
        // private latestWord field, read by reflection, is set, which shows the fetch ran anyway.
        final DefaultActivity home = home(false, "", "").get();
        await("the latest text title", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(home, "latestWord") != null;
            }
        });
        await("the picture badge", flag("CHECKPIC", true));
        assertEquals(R.drawable.main_page_redstress_selector, buttonRes(home, R.id.nettext));

        ((RadioButton) home.findViewById(R.id.nettext)).performClick();
        Host.launchNext();
        await("the text badge to clear", flag("CHECKWORD", false));
        assertEquals("面试", prefs("CHECKUPDATE").getString("CONWORD", null));
        assertEquals(R.drawable.main_page_stress_selector, buttonRes(home, R.id.nettext));

        ((RadioButton) home.findViewById(R.id.pictures)).performClick();
        Host.launchNext();
        await("the picture badge to clear", flag("CHECKPIC", false));
        // The picture side does the same: its fetched title is stored as CONPIC and its button
        // loses the red variant.
        assertEquals("午后的小猫", prefs("CHECKUPDATE").getString("CONPIC", null));
        assertEquals(R.drawable.main_page_skill_selector, buttonRes(home, R.id.pictures));
    }

    @Test
    public void newerVersionMarksMoreThenTheDialogStartsTheDownload() throws Exception {
        // The first launch only marks More (CHECKPRO true, red drawable). It is destroyed so that
        // a second launch with the same URLs can be checked for the update dialog.
        ActivityController<DefaultActivity> first = home(true, CHECK_URL, APK_URL);
        await("the update mark", flag("CHECKPRO", true));
        Host.pass(200);
        assertEquals(R.drawable.main_page_redmore_selector, buttonRes(first.get(), R.id.more));
        first.pause().stop().destroy();

        DefaultActivity home = home(true, CHECK_URL, APK_URL).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        // The dialog message must contain "1.1", the version the update check reports.
        assertTrue(message(dialog).contains("1.1"));
        TextView update = (TextView) dialog.findViewById(R.id.dialog_positive);
        assertEquals("更新", update.getText().toString());
        // The positive button starts DownloadServices with the APK URL, clears CHECKPRO and
        // restores the plain More drawable.
        update.performClick();
        Host.pass(200);
        assertIntent(shadowOf(Host.app()).getNextStartedService(), DownloadServices.class, "url", APK_URL);
        assertFalse(prefs("CHECKUPDATE").getBoolean("CHECKPRO", true));
        assertEquals(R.drawable.main_page_more_selector, buttonRes(home, R.id.more));
    }

    @Test
    public void bannerScreenRunsTheAdSdkWithoutAnAd() throws Exception {
        Activity about = about("about");
        // The SDK's plugin load status is INCOMPLETED and the ad layout gets no child, yet the
        // title and about text are still shown.
        assertEquals(MMUSDK.PLUGIN_LOAD_STATUS.INCOMPLETED, MMUSDKFactory.getMMUSDK().getStatus());
        assertEquals(about.getString(R.string.about), text(about, R.id.title));
        assertTrue(text(about, R.id.about).contains("关于本应用"));
        assertEquals(0, ((ViewGroup) about.findViewById(R.id.adLayout)).getChildCount());
    }

    /**
     * Taps a bottom tab: returns the intent it started, after checking its screen, its string extras and
     * that home is checked again.
     */
    private static Intent openTab(Activity home, int tabId, Class<?> screen, String... extras) {
        // Drops any activities still queued from earlier taps, so the next read returns the one
        // this tap started.
        shadowOf(Host.app()).clearNextStartedActivities();
        ((RadioButton) home.findViewById(tabId)).performClick();
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertIntent(intent, screen, extras);
        // The tabs act as launchers: after the tap, the home button is checked again, not the
        // tapped one.
        assertEquals(R.id.homepage, ((RadioGroup) home.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        return intent;
    }

    private static Callable<Boolean> flag(final String key, final boolean value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Defaulting to !value means a missing key never matches. For example,
                // flag("CHECKPIC", true) reads false until the key is actually stored as true.
                return prefs("CHECKUPDATE").getBoolean(key, !value) == value;
            }
        };
    }
}
