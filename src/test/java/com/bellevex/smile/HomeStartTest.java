package com.bellevex.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellevex.Host;
import com.bellevex.R;
import com.bellevex.pub.Config;
import com.bellevex.view.CustomDialog;
import com.bellevex.web.WebStandIn;
import com.telnenor.mobile.sdk.MMUSDK;
import com.telnenor.mobile.sdk.config.MMUSDKFactory;

import org.jsoup.Jsoup;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.Callable;

/** Jobs 1, 4, 5, 6 and 20: the start, the home screen's navigation, its badges, the update at start and the ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    private static final String CHECK_URL = "http://update.example/servlet/SmileUpdate";
    private static final String APK_URL = "http://files.example/update_pakage/smile.apk";

    @BeforeClass
    public static void startWeb() throws Exception {
        WebStandIn.start();
    }

    @AfterClass
    public static void stopWeb() {
        WebStandIn.stop();
    }

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.grantAll();
        // The home screen gives its jsoup checks 3 s in all; in a cold sandbox loading jsoup's
        // classes alone can take longer, so they are loaded once here first.
        Jsoup.parse(new URL("http://www.laifudao.com/tupian/"), 30000);
    }

    @Test
    public void startOpensHomeWithStoredUpdateUrls() throws Exception {
        prefs("PREFS_UPDATE").edit().putString("PREFS_UPDATECHECK", CHECK_URL)
                .putString("PREFS_UPDATEURL", APK_URL).commit();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent home = nextActivity(10000);
        assertEquals(DefaultActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("hasnet", false));
        assertEquals(CHECK_URL, home.getStringExtra("updateurl"));
        assertEquals(APK_URL, home.getStringExtra("downloadurl"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void offlineStartOpensHomeWithoutNetAfterThreeSeconds() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent home = nextActivity(10000);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(DefaultActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("hasnet", true));
        assertEquals("", home.getStringExtra("updateurl"));
        assertEquals("网络数据获取失败，请检查连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeSwipesTabsAndBackKeepInStep() throws Exception {
        final DefaultActivity home = home(true, CHECK_URL, APK_URL).get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        ViewGroup segments = (ViewGroup) home.findViewById(R.id.segment_control);
        pager.setCurrentItem(1);
        assertTrue(segments.getChildAt(1).isSelected() && !segments.getChildAt(0).isSelected());
        segments.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());

        Intent text = openTab(home, R.id.nettext, TextActivity.class);
        assertEquals("网文笑话", text.getStringExtra("txtname"));
        assertEquals("/wangwen/", text.getStringExtra("txturl"));
        assertEquals(Config.menuData, text.getStringExtra("types"));
        assertFalse(text.getBooleanExtra("usejson", true));
        Intent pictures = openTab(home, R.id.pictures, ImageActivity.class);
        assertEquals("图片笑话", pictures.getStringExtra("picname"));
        assertEquals("/tupian/", pictures.getStringExtra("picurl"));
        assertEquals(Config.menuData, pictures.getStringExtra("types"));
        assertFalse(pictures.getBooleanExtra("usejson", true));
        openTab(home, R.id.setting, SetActivity.class);
        Intent more = openTab(home, R.id.more, MoreActivity.class);
        assertEquals(CHECK_URL, more.getStringExtra("updateurl"));
        assertEquals(APK_URL, more.getStringExtra("downloadurl"));

        // online, so the back key also asks the interstitial stand-in for an ad (none comes)
        View exitPanel = home.findViewById(R.id.exitDialog);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Host.pass(200);
        assertEquals(View.VISIBLE, exitPanel.getVisibility());
        assertFalse(home.isFinishing());
        home.findViewById(R.id.exitCancelButton).performClick();
        assertEquals(View.GONE, exitPanel.getVisibility());
    }

    @Test
    public void badgeShowsOnlyWhenTheSitesFirstTitleIsNew() throws Exception {
        prefs("CHECKUPDATE").edit().putString("CONWORD", "面试").commit();
        DefaultActivity home = home(false, "", "").get();
        assertTrue(Host.until(flag("CHECKPIC", true), 10000));
        Host.pass(300);
        assertEquals(R.drawable.main_page_redskill_selector, buttonRes(home, R.id.pictures));
        assertFalse(prefs("CHECKUPDATE").getBoolean("CHECKWORD", false));
        assertEquals(R.drawable.main_page_stress_selector, buttonRes(home, R.id.nettext));
    }

    @Test
    public void firstLoadInTheListsClearsTheBadges() throws Exception {
        final DefaultActivity home = home(false, "", "").get();
        assertTrue(Host.until(flag("CHECKWORD", true), 10000));
        assertTrue(Host.until(flag("CHECKPIC", true), 10000));
        assertEquals(R.drawable.main_page_redstress_selector, buttonRes(home, R.id.nettext));

        ((RadioButton) home.findViewById(R.id.nettext)).performClick();
        Host.launchNext();
        assertTrue(Host.until(flag("CHECKWORD", false), 20000));
        assertEquals("面试", prefs("CHECKUPDATE").getString("CONWORD", null));
        assertEquals(R.drawable.main_page_stress_selector, buttonRes(home, R.id.nettext));

        ((RadioButton) home.findViewById(R.id.pictures)).performClick();
        Host.launchNext();
        assertTrue(Host.until(flag("CHECKPIC", false), 20000));
        assertEquals("午后的小猫", prefs("CHECKUPDATE").getString("CONPIC", null));
        assertEquals(R.drawable.main_page_skill_selector, buttonRes(home, R.id.pictures));
    }

    @Test
    public void newerVersionMarksMoreThenTheDialogStartsTheDownload() throws Exception {
        ActivityController<DefaultActivity> first = home(true, CHECK_URL, APK_URL);
        assertTrue(Host.until(flag("CHECKPRO", true), 10000));
        Host.pass(200);
        assertEquals(R.drawable.main_page_redmore_selector, buttonRes(first.get(), R.id.more));
        first.pause().stop().destroy();

        DefaultActivity home = home(true, CHECK_URL, APK_URL).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("1.1"));
        TextView update = (TextView) dialog.findViewById(R.id.dialog_positive);
        assertEquals("更新", update.getText().toString());
        update.performClick();
        Host.pass(200);
        Intent download = shadowOf(Host.app()).getNextStartedService();
        assertEquals("com.bellevex.service.DownloadServices", download.getComponent().getClassName());
        assertEquals(APK_URL, download.getStringExtra("url"));
        assertFalse(prefs("CHECKUPDATE").getBoolean("CHECKPRO", true));
        assertEquals(R.drawable.main_page_more_selector, buttonRes(home, R.id.more));
    }

    @Test
    public void bannerScreenRunsTheAdSdkWithoutAnAd() throws Exception {
        Intent intent = new Intent(Host.app(), AboutActivity.class).putExtra("name", "about");
        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(MMUSDK.PLUGIN_LOAD_STATUS.INCOMPLETED, MMUSDKFactory.getMMUSDK().getStatus());
        assertEquals(about.getString(R.string.about), ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.about)).getText().toString().contains("关于本应用"));
        assertEquals(0, ((ViewGroup) about.findViewById(R.id.adLayout)).getChildCount());
    }

    private static ActivityController<DefaultActivity> home(boolean hasNet, String updateUrl, String downloadUrl) {
        Intent intent = new Intent(Host.app(), DefaultActivity.class).putExtra("hasnet", hasNet)
                .putExtra("updateurl", updateUrl).putExtra("downloadurl", downloadUrl);
        return Robolectric.buildActivity(DefaultActivity.class, intent).setup();
    }

    /** Taps a bottom tab: returns the intent it started, after checking its screen and that home is checked again. */
    private static Intent openTab(Activity home, int tabId, Class<?> screen) {
        shadowOf(Host.app()).clearNextStartedActivities();
        ((RadioButton) home.findViewById(tabId)).performClick();
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(R.id.homepage, ((RadioGroup) home.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        return intent;
    }

    private static Intent nextActivity(long timeoutMs) throws Exception {
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(Host.app()).peekNextStartedActivity() != null;
            }
        }, timeoutMs);
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static int buttonRes(Activity home, int tabId) {
        return shadowOf(((RadioButton) home.findViewById(tabId)).getButtonDrawable()).getCreatedFromResId();
    }

    private static SharedPreferences prefs(String name) {
        return Host.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static Callable<Boolean> flag(final String key, final boolean value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs("CHECKUPDATE").getBoolean(key, !value) == value;
            }
        };
    }
}
