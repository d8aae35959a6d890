/*
 * Exercises the settings, "more", about and download screens by building them with Robolectric and
 * driving their views by visible text. click and find search the shown view tree depth-first for a
 * TextView with exactly that text, then tap it as a ListView row or through its nearest clickable
 * ancestor. more builds MoreActivity with an update URL and the APK URL. The update URL picks the
 * answer under test: newer, same or malformed. startDownload runs DownloadServices' onStartCommand
 * directly. Asynchronous outcomes such as names, sizes, dialogs, toasts and notifications are
 * polled with await, and Host.pass allows extra time where a later step depends on it.
 */
package com.bellevex.smile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.AppTest;
import com.bellevex.Host;
import com.bellevex.R;
import com.bellevex.service.DownloadServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** SetActivity, MoreActivity (with the update answers), AboutActivity, DownloadServices. */
public class SettingsMoreTest extends AppTest {

    /**
     * Passed to MoreActivity as "downloadurl" and expected back as the "url" extra of the download
     * service intent.
     */
    private static final String APK = "http://update.example/update_pakage/smile.apk";

    /** The shortcuts show their names; a pick from the popup is stored in "count" and opened with its extras. */
    @Test
    public void shortcutsArePickedStoredAndOpened() throws Exception {
        final SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        await("the shortcuts' names", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Shortcut 4's name is the one awaited; the assertions below take the other three
                // as filled by then.
                return text(set, R.id.shortcut4).equals("快捷4:图片笑话");
            }
        });
        assertEquals("快捷1:网文笑话", text(set, R.id.shortcut1));
        assertEquals("快捷2:网文笑话", text(set, R.id.shortcut2));
        assertEquals("快捷3:图片笑话", text(set, R.id.shortcut3));

        // Shortcut 1 writes text slot 1 (txtname1, txturl1, txtpagenum1), while shortcut 4 writes
        // picture slot 2 (picname2, picurl2, picpagenum2); shortcuts 3 and 4 are picture slots 1
        // and 2.
        pick(set, R.id.shortcut1, "冷笑话");
        pick(set, R.id.shortcut4, "动物");
        SharedPreferences count = prefs("count");
        assertEquals("冷笑话", count.getString("txtname1", null));
        assertEquals("1", count.getString("txturl1", null));
        assertEquals("2", count.getString("txtpagenum1", null));
        assertEquals("动物", count.getString("picname2", null));
        assertEquals("1", count.getString("picurl2", null));
        assertEquals("2", count.getString("picpagenum2", null));
        // The label updates at once to "快捷1:" plus the picked name.
        assertEquals("快捷1:冷笑话", text(set, R.id.shortcut1));

        open(set, R.id.shortcut1);
        Intent text = shadowOf(Host.app()).getNextStartedActivity();
        assertIntent(text, TextActivity.class, "txtname", "冷笑话", "txturl", "1", "pagenum", "2");
        // A shortcut's text list is opened with "usejson" true, on top of the stored name, url and
        // page number.
        assertTrue(text.getBooleanExtra("usejson", false));
        open(set, R.id.shortcut4);
        assertIntent(shadowOf(Host.app()).getNextStartedActivity(), ImageActivity.class,
                "picname", "动物", "picurl", "1", "pagenum", "2");
    }

    /** The size of smile/cache shows in megabytes; "clear cache", confirmed, empties it. */
    @Test
    public void cacheSizeShowsAndClearEmptiesIt() throws Exception {
        final File cache = new File(Environment.getExternalStorageDirectory(), "smile/cache");
        cache.mkdirs();
        final File file = new File(cache, "picture");
        FileOutputStream out = new FileOutputStream(file);
        // 256 × 1024 = 262144 bytes, and 262144 / 1048576 = 0.25, so the label is expected to read
        // 0.25M.
        out.write(new byte[256 * 1024]);
        out.close();
        final SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        await("the cache size", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the size, which is computed off the main thread, to end in "M" before
                // the exact text is compared.
                return text(set, R.id.clear).endsWith("M");
            }
        });
        assertEquals("清除图片缓存    0.25M", text(set, R.id.clear));

        set.findViewById(R.id.clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除应用缓存？", message(confirm));
        // The confirm dialog uses the app's own layout, so its positive button is found by id
        // rather than AlertDialog.getButton.
        confirm.findViewById(R.id.dialog_positive).performClick();
        await("the cache to clear", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "删除成功！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(file.exists());
        // After clearing, the label is recomputed and reads 0M.
        assertEquals("清除图片缓存    0M", text(set, R.id.clear));
    }

    /**
     * The update answer: newer → dialog whose "更新" starts the download; same → "已是最新版";
     * malformed → no dialog, the failure toast.
     */
    @Test
    public void updateCheckAnswers() throws Exception {
        MoreActivity more = more("http://update.example/servlet/SmileUpdate");
        // null as the previous dialog means any showing dialog with the expected title is
        // accepted.
        Dialog update = checkUpdate(more, null);
        assertEquals("发现新版本：1.1\n更新内容:修正了一些问题，图片加载更快。\n是否更新？", message(update));
        update.findViewById(R.id.dialog_positive).performClick();
        // Gives the click time to start the service before the started-service queue is read.
        Host.pass(100);
        Intent download = shadowOf(Host.app()).getNextStartedService();
        assertIntent(download, DownloadServices.class, "url", APK);
        // The download is started with notification id 0, which downloadThenInstall later reads
        // back.
        assertEquals(0, download.getIntExtra("notifyId", -1));
        assertTrue(prefs("CHECKUPDATE").getBoolean("CHECKPRO", false));

        String latest = "当前版本:1.0, 已是最新版,无需更新!";
        // Passing the first dialog makes checkUpdate wait for a new one instead of matching the
        // old one again.
        Dialog same = checkUpdate(more("http://update.example/servlet/SmileUpdateSame"), update);
        assertEquals(latest, message(same));
        // The malformed answer goes through click, not checkUpdate, because it opens no dialog to
        // wait for.
        click(more("http://update.example/servlet/SmileUpdateBad").getWindow().getDecorView(), "检查更新");
        await("the failure toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请检查您的网络配置".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The latest dialog is still the "same version" one, showing the malformed answer opened
        // none.
        assertSame(same, ShadowDialog.getLatestDialog());
        // The queue was emptied by the earlier getNextStartedService, so null means this check
        // started no download.
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    /** Help / developer / about open AboutActivity named so; the favourites entries open their screens. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        MoreActivity more = more("http://update.example/servlet/SmileUpdate");
        String[][] entries = {
                {"帮助", "AboutActivity", "help"}, {"开发者", "AboutActivity", "developer"},
                {"关于", "AboutActivity", "about"}, {"网文收藏", "TextCollectActivity", null},
                {"图片收藏", "ImageCollectActivity", null}};
        for (String[] entry : entries) {
            click(more.getWindow().getDecorView(), entry[0]);
            Intent started = shadowOf(Host.app()).getNextStartedActivity();
            // The entry's text labels the failure message, so a mismatch names the row that broke.
            assertEquals(entry[0], "com.bellevex.smile." + entry[1], started.getComponent().getClassName());
            // The favourites entries carry no "name" extra, so null is expected for them.
            assertEquals(entry[0], entry[2], started.getStringExtra("name"));
        }
    }

    /** Offline, checking for updates only says so. */
    @Test
    public void offlineUpdateCheckToasts() throws Exception {
        // With no active network the check stops at the network test; no request is made and no
        // dialog appears.
        setNetwork(null);
        MoreActivity more = more("http://update.example/servlet/SmileUpdate");
        click(more.getWindow().getDecorView(), "检查更新");
        Host.pass(300);
        assertEquals("无法连接到网络，请检查设置", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Help and about show the raw texts, developer the developerinfo string. */
    @Test
    public void aboutShowsItsText() throws Exception {
        assertAbout("help", "帮助", raw(R.raw.help));
        assertAbout("developer", "开发者", Host.app().getString(R.string.developerinfo));
        assertAbout("about", "关于", raw(R.raw.about));
    }

    /** The APK lands under smile/download with the server's bytes, in a notification, then the installer opens. */
    @Test
    public void downloadThenInstall() throws Exception {
        startDownload(APK);
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the "notifyId" that startDownload puts in the intent.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertNotNull(shown);
        assertEquals("正在下载 smile.apk", shown.tickerText.toString());
        assertNotNull(shown.contentView);
        Intent install = nextActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "smile/download/smile.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is given a file URI for the copy under smile/download.
        assertEquals(Uri.fromFile(apk), install.getData());
        // A byte-for-byte comparison shows the whole file was written, not only its length.
        assertArrayEquals(Files.readAllBytes(new File("stubs/web/sites/update.example/update_pakage/smile.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    /** The download's error path: a failed download removes its notification and opens no installer. */
    @Test
    public void failedDownloadInstallsNothing() throws Exception {
        startDownload("http://update.example/update_pakage/missing.apk");
        final NotificationManager notifications =
                (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(0));
        // The notification exists right after the start; its removal is what marks the failure
        // path.
        await("the notification to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).getNotification(0) == null;
            }
        });
        // Allows time for any late install start before checking that none happened.
        Host.pass(100);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    private static void startDownload(String url) {
        Intent intent = new Intent(Host.app(), DownloadServices.class);
        intent.putExtra("url", url);
        // The notification is read by id 0, so these tests depend on this value.
        intent.putExtra("notifyId", 0);
        // Called directly, not through the controller, whose idling could let a quick download end
        // and take the notification away before the test reads it.
        Robolectric.buildService(DownloadServices.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    /** MoreActivity as DefaultActivity opens it. */
    private static MoreActivity more(String updateUrl) {
        Intent intent = new Intent(Host.app(), MoreActivity.class);
        intent.putExtra("updateurl", updateUrl);
        intent.putExtra("downloadurl", APK);
        // Extras are set before the build so they are present when onCreate reads the intent.
        return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
    }

    /** Taps "检查更新" and waits for a dialog other than the previous one. */
    private static Dialog checkUpdate(MoreActivity more, final Dialog previous) throws Exception {
        click(more.getWindow().getDecorView(), "检查更新");
        await("a new dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // isShowing excludes a dialog that was already dismissed, and the identity check
                // excludes the previous answer.
                return dialog != null && dialog != previous && dialog.isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Every update answer that opens a dialog uses the same title view, so the title is
        // checked once here for all of them.
        assertEquals("软件更新", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        return dialog;
    }

    private static void assertAbout(String name, String title, String body) {
        Activity about = about(name);
        assertEquals(title, text(about, R.id.title));
        assertEquals(body, text(about, R.id.about));
    }

    private static String raw(int id) {
        // The "\A" delimiter matches only at the start of input, so next() returns the whole raw
        // resource as one string.
        return new Scanner(Host.app().getResources().openRawResource(id), "UTF-8").useDelimiter("\\A").next();
    }

    /** Taps a shortcut's name, then the popup's row with that name. */
    private static void pick(SetActivity set, int shortcut, String name) throws Exception {
        set.findViewById(shortcut).performClick();
        // The popup's list is fetched before the wait and then searched by row text.
        ListView list = popupList();
        Host.pass(100);
        click(list, name);
        // A pick must close the popup.
        assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
    }

    /** Taps a shortcut's "打开" button, beside its name. */
    private static void open(SetActivity set, int shortcut) {
        ((ViewGroup) set.findViewById(shortcut).getParent()).getChildAt(1).performClick();
    }

    /** Taps the shown view with this text (or the list row / clickable parent holding it). */
    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs from the matched text toward the root until a clickable view is found, but a
        // ListView parent is handled as an item click instead.
        while (!view.isClickable()) {
            View parent = (View) view.getParent();
            if (parent instanceof ListView) {
                ListView list = (ListView) parent;
                // The row's position comes from the list itself, and performItemClick must report
                // that a listener handled it.
                int position = list.getPositionForView(view);
                assertTrue(list.performItemClick(view, position, list.getItemIdAtPosition(position)));
                return;
            }
            view = parent;
        }
        assertTrue(view.performClick());
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped entirely, so text in gone or invisible views never matches;
        // the first match in child order wins.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
