/*
 * Exercises the picture list, the single-picture viewer, the zoom pager and the favourites grid
 * under Robolectric, with native graphics on a fixed 360 x 640 dp xhdpi screen. Screens are
 * launched with the same extras their callers send (launchList, launchViewer) and driven by
 * flings, clicks and synthetic taps. Loading runs in the background, so results are checked by
 * polling list titles and drawables instead of asserting at once. Picture bytes come from a local
 * site directory and are copied to the path cachePath names. Favourites are written and read
 * through PictureDao, so every save and delete can be checked directly against the stored rows.
 */
package com.bellevex.smile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellevex.AppTest;
import com.bellevex.Host;
import com.bellevex.R;
import com.bellevex.pub.Picture;
import com.bellevex.pub.PictureDao;
import com.bellevex.tool.HashUtil;
import com.bellevex.tool.StorageUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The picture list (ImageActivity), the viewer (ImageReadActivity), the zoom viewer
 * (ImagePagerActivity + ImageDetailFragment) and the picture favourites (ImageCollectActivity).
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScreensTest extends AppTest {

    /**
     * Base of the picture URLs. The file names appended to it match files in the directory site()
     * reads, so downloaded bytes can be compared with the source.
     */
    private static final String IMG = "http://jokes-api.example/img/";

    /** Categories from pictures/lanmu.json, first page (+ one page as it is short), load more, end row, switch. */
    @Test
    public void pictureListPagesAndSwitchesCategory() throws Exception {
        // The list is opened exactly as the home screen's picture tab opens it.
        final ImageActivity screen = launchList();
        // JSON mode, read downward from the first category's page count: 0_3, then 0_2
        waitForTitles(screen.recyclerView, "看书的狗", "拍手的海狮", "睡懒觉的猫", "晒肚皮的水獭", "吃竹子的熊猫");
        assertEquals("图片笑话", text(screen, R.id.title));

        // A fling to the end loads the next page, and its two titles are appended after the first
        // five.
        fling(screen.recyclerView);
        waitForTitles(screen.recyclerView, "看书的狗", "拍手的海狮", "睡懒觉的猫", "晒肚皮的水獭", "吃竹子的熊猫",
                "戴帽子的兔子", "发呆的树懒");
        // there is no page 0: nothing is added, the end row replaces the loading row and asks for nothing more
        fling(screen.recyclerView);
        await("the end row", shows(screen, "没有更多了"));
        // The toast count is taken before another fling, to show that a fling past the end row
        // starts no new request and shows no new toast.
        int toasts = ShadowToast.shownToastCount();
        fling(screen.recyclerView);
        Host.pass(500);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Eight items: the seven titles plus the end row.
        assertEquals(8, screen.recyclerView.getAdapter().getItemCount());

        // a pull to refresh starts again at the first page
        screen.onRefresh();
        // The refresh drops the appended page, leaving only the first page's five titles.
        waitForTitles(screen.recyclerView, "看书的狗", "拍手的海狮", "睡懒觉的猫", "晒肚皮的水獭", "吃竹子的熊猫");

        ListView categories = openPopup(screen);
        // The popup lists the two categories from lanmu.json. Picking the second reloads the list
        // with its four titles and changes the screen title to match.
        assertEquals(Arrays.asList("全部", "动物"), column(categories.getAdapter(), "name"));
        clickItem(categories, 1);
        waitForTitles(screen.recyclerView, "挖洞的仓鼠", "游泳的小鸭", "照镜子的猫", "打呼噜的猪");
        assertEquals("动物", text(screen, R.id.title));
    }

    /**
     * Without pictures/lanmu.json, the menu is built from "types" (only the named "/tu…" paths) and
     * the HTML pages are listed, each tile shaped by its probed image; load more appends index_2.htm.
     */
    @Test
    public void pictureListWithoutLanmuJsonUsesHtmlMenuAndPages() throws Exception {
        ImageActivity screen = openWhileWebDownThenRetry(new Callable<ImageActivity>() {
            @Override
            public ImageActivity call() {
                return launchList();
            }
        });
        // The first HTML page gives three entries.
        waitForTitles(screen.recyclerView, "午后的小猫", "转圈的小狗", "排队的鸭子");
        // t1.png is 40 x 30, t3.png 30 x 40
        assertShape(onScreen(screen.recyclerView, 0), 40, 30);
        assertShape(onScreen(screen.recyclerView, 2), 30, 40);

        // The same popup is kept and used later to switch category.
        ListView categories = openPopup(screen);
        // Config.menuData: names and paths paired by position, only the "/tu…" paths
        assertEquals(Arrays.asList("图片", "奇闻怪事", "动物图片", "儿童图片", "搞笑交通", "军事体育", "搞笑漫画",
                "暴走漫画", "搞笑GIF", "头像表情"), column(categories.getAdapter(), "name"));
        assertEquals(Arrays.asList("/tupian/", "/tupian/qiwenguaishi.htm", "/tupian/dongwutupian.htm",
                "/tupian/ertongtupian.htm", "/tupian/gaoxiaojiaotong.htm", "/tupian/junshi_tiyu.htm",
                "/tupian/gaoxiaomanhua.htm", "/tupian/baozoumanhua.htm", "/tupian/gaoxiaogif.htm",
                "/tupian/touxiangbiaoqing.htm"), column(categories.getAdapter(), "url"));

        fling(screen.recyclerView);
        // Load more appends the two entries from index_2.htm after the first three.
        waitForTitles(screen.recyclerView, "午后的小猫", "转圈的小狗", "排队的鸭子", "堆雪人", "晒太阳的乌龟");

        // a column page whose first picture cannot be had still lists both entries
        clickItem(categories, 1);
        // Picking the second category lists both of its entries, even though the first picture
        // cannot be fetched.
        waitForTitles(screen.recyclerView, "走丢的图", "奇怪的云");
    }

    /** A tile's button saves and removes the favourite; a tile opens the viewer with its extras. */
    @Test
    public void pictureTileCollectsAndOpensViewer() throws Exception {
        ImageActivity screen = launchList();
        waitForTitles(screen.recyclerView, "看书的狗", "拍手的海狮", "睡懒觉的猫", "晒肚皮的水獭", "吃竹子的熊猫");
        // The first tile, "看书的狗", comes from j3.png.
        String url = IMG + "j3.png";
        // For a .png URL this is the md5 of the URL plus "_png" under smile/cache.
        String cached = cachePath(url, "png");

        // The first tap saves the URL with its title, cached path and size 30 by 40. Host.pass
        // lets the click settle before the second tap removes the row.
        onScreen(screen.recyclerView, 0).findViewById(R.id.btncollect).performClick();
        assertSaved(url, "看书的狗", cached, "30", "40");
        Host.pass(100);
        onScreen(screen.recyclerView, 0).findViewById(R.id.btncollect).performClick();
        assertNull(PictureDao.getInstance(Host.app()).getPicture(url));

        // Opening the tile must pass the list title, the item title, the cached path and the URL.
        onScreen(screen.recyclerView, 0).performClick();
        assertViewerOpened("图片笑话", "看书的狗", cached, url);
    }

    /** A picture not in the cache yet is downloaded to aticle_src; a GIF is shown through GifDrawable. */
    @Test
    public void viewerDownloadsGifAndShowsIt() throws Exception {
        String url = IMG + "j2.gif";
        // The GIF is not copied into the cache beforehand, so the viewer has to download it to
        // this path. Its bytes are then compared with the source file.
        String cached = cachePath(url, "gif");
        ImageReadActivity screen = launchViewer(url, cached, "拍手的海狮");
        assertTrue(shown((ImageView) screen.findViewById(R.id.poweriv)) instanceof GifDrawable);
        assertArrayEquals(Files.readAllBytes(site("j2.gif").toPath()), Files.readAllBytes(new File(cached).toPath()));
        assertEquals("拍手的海狮", text(screen, R.id.tv_title));

        // a GIF is not zoomed
        clickItem(openPopup(screen), 0);
        assertEquals("此图不支持缩放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /**
     * With the picture already cached, collect saves its local path and size, a
     * second tap removes it; share sends the file; "存到本地" copies it under smile/; "缩放查看" opens the zoom.
     */
    @Test
    public void viewerCollectsSharesSavesAndZoomsCachedPicture() throws Exception {
        String url = IMG + "j1.png";
        String cached = cachePath(url, "png");
        // Copying the file first means the viewer finds it already cached and downloads nothing.
        copy(site("j1.png"), new File(cached));
        ImageReadActivity screen = launchViewer(url, cached, "睡懒觉的猫");
        // Waits until the picture is shown; the drawable itself is not used.
        shown((ImageView) screen.findViewById(R.id.poweriv));
        Host.pass(100);

        screen.findViewById(R.id.btncollect).performClick();
        assertSaved(url, "睡懒觉的猫", cached, "40", "30");
        screen.findViewById(R.id.btncollect).performClick();
        assertNull(PictureDao.getInstance(Host.app()).getPicture(url));

        screen.findViewById(R.id.btnshare).performClick();
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("睡懒觉的猫", send.getStringExtra(Intent.EXTRA_TEXT));
        // The shared copy is named with a dot and an extension (md5 + ".png"), not the "_png" form
        // of the cached file, and must be as long as the source file.
        File shared = new File(StorageUtil.getStoragePath() + "/smile/cache/" + HashUtil.md5(url) + ".png");
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(site("j1.png").length(), shared.length());

        clickItem(openPopup(screen), 1);
        await("the saved toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "成功保存到SDcard/smile/".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // "Save to local" writes the file straight under smile/ with the same md5 + ".png" name,
        // byte for byte equal to the source.
        File kept = new File(StorageUtil.getStoragePath() + "/smile/" + HashUtil.md5(url) + ".png");
        assertArrayEquals(Files.readAllBytes(site("j1.png").toPath()), Files.readAllBytes(kept.toPath()));

        clickItem(openPopup(screen), 0);
        Intent zoom = shadowOf(Host.app()).getNextStartedActivity();
        assertIntent(zoom, ImagePagerActivity.class);
        // The zoom screen gets a single-element array holding the cached path, with index 0.
        assertArrayEquals(new String[] { cached }, zoom.getStringArrayExtra("image_urls"));
        assertEquals(0, zoom.getIntExtra("image_index", -1));
    }

    /** The zoom viewer shows the first file with "1/N"; a tap on the picture closes it. */
    @Test
    public void zoomViewerShowsFileAndClosesOnTap() throws Exception {
        // Plain file names without an extension; the zoom screen is given local paths, not URLs.
        String first = StorageUtil.getStoragePath() + "/smile/cache/a_png";
        String second = StorageUtil.getStoragePath() + "/smile/cache/b_png";
        copy(site("j1.png"), new File(first));
        copy(site("j3.png"), new File(second));
        Intent intent = new Intent(Host.app(), ImagePagerActivity.class);
        intent.putExtra("image_urls", new String[] { first, second });
        intent.putExtra("image_index", 0);
        final FragmentActivity screen = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // Index 0 of two paths is shown as "1/2".
        assertEquals("1/2", text(screen, R.id.indicator));

        // The first fragment the manager holds is taken as the visible page.
        Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
        ImageView image = (ImageView) page.getView().findViewById(R.id.image);
        // j1.png is 40 x 30
        assertEquals(40, shown(image).getIntrinsicWidth());
        assertEquals(30, shown(image).getIntrinsicHeight());

        // The tap is confirmed only after the double-tap wait, so the test polls for the activity
        // finishing rather than checking at once.
        tap(image);
        await("the zoom viewer to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /**
     * Saved pictures newest first; a tile opens the viewer with the saved path; its button deletes,
     * also on a row saved without a size (an older version's) that takes the place of the deleted one.
     */
    @Test
    public void favouritesGridOpensViewerAndDeletes() throws Exception {
        String first = cachePath(IMG + "j1.png", "png");
        String second = cachePath(IMG + "j3.png", "png");
        copy(site("j1.png"), new File(first));
        copy(site("j3.png"), new File(second));
        // The first row is saved with null sizes, the second later with 30 by 40. Newest first
        // puts "看书的狗" at the top.
        save(IMG + "j1.png", "睡懒觉的猫", first, null, null);
        save(IMG + "j3.png", "看书的狗", second, "30", "40");

        ImageCollectActivity screen = Robolectric.buildActivity(ImageCollectActivity.class).setup().get();
        waitForTitles(screen.recyclerView, "看书的狗", "睡懒觉的猫");
        assertEquals("图片收藏", text(screen, R.id.title));

        onScreen(screen.recyclerView, 0).performClick();
        // The grid passes the saved path as aticle_src and its own title as name.
        assertViewerOpened("图片收藏", "看书的狗", second, IMG + "j3.png");

        // Deleting the top row removes it from PictureDao and the grid. The size-less row moves to
        // position 0, and its delete button must work too.
        onScreen(screen.recyclerView, 0).findViewById(R.id.btncollect).performClick();
        assertNull(PictureDao.getInstance(Host.app()).getPicture(IMG + "j3.png"));
        waitForTitles(screen.recyclerView, "睡懒觉的猫");
        onScreen(screen.recyclerView, 0).findViewById(R.id.btncollect).performClick();
        assertNull(PictureDao.getInstance(Host.app()).getPicture(IMG + "j1.png"));
    }

    // ---- driving the screens

    /** Launches the picture list with the extras DefaultActivity's picture tab sends. */
    private static ImageActivity launchList() {
        Intent intent = new Intent(Host.app(), ImageActivity.class);
        intent.putExtra("picname", "图片笑话");
        intent.putExtra("picurl", "/tupian/");
        intent.putExtra("types", com.bellevex.pub.Config.menuData);
        intent.putExtra("usejson", false);
        // The screen instance is returned after setup, so tests can reach its recyclerView and
        // onRefresh.
        return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    }

    /** Launches the viewer with the extras ImageActivity sends for a tile. */
    private static ImageReadActivity launchViewer(String url, String cached, String name) {
        Intent intent = new Intent(Host.app(), ImageReadActivity.class);
        intent.putExtra("name", "图片笑话");
        intent.putExtra("aticle_name", name);
        intent.putExtra("aticle_src", cached);
        intent.putExtra("aticle_url", url);
        return Robolectric.buildActivity(ImageReadActivity.class, intent).setup().get();
    }

    private static void assertViewerOpened(String name, String title, String path, String url) {
        assertIntent(shadowOf(Host.app()).getNextStartedActivity(), ImageReadActivity.class,
                "name", name, "aticle_name", title, "aticle_src", path, "aticle_url", url);
    }

    private static void assertSaved(String url, String title, String path, String width, String height) {
        Picture saved = PictureDao.getInstance(Host.app()).getPicture(url);
        assertEquals(title, saved.getTitle());
        assertEquals(path, saved.getLocalPath());
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
    }

    /** The cache file ImageActivity names for a picture URL: md5 of the URL, "_", its extension. */
    private static String cachePath(String url, String ext) {
        // Example: a URL ending in j3.png with ext "png" gives smile/cache/<md5 of URL>_png under
        // the storage path.
        return StorageUtil.getStoragePath() + "/smile/cache/" + HashUtil.md5(url) + "_" + ext;
    }

    private static File site(String name) {
        // A relative path, resolved against the working directory of the test run.
        return new File("stubs/web/sites/jokes-api.example/img/" + name);
    }

    private static void save(String url, String title, String path, String width, String height) {
        Picture picture = new Picture(1, url, title, path);
        picture.setWidth(width);
        picture.setHeight(height);
        assertTrue(PictureDao.getInstance(Host.app()).savePicture(picture));
    }

    private static void copy(File from, File to) throws Exception {
        // The cache and smile directories may not exist yet in a fresh sandbox.
        to.getParentFile().mkdirs();
        Files.write(to.toPath(), Files.readAllBytes(from.toPath()));
    }

    /** A fling to the end of the list: the scroll settles and goes idle there. */
    private static void fling(RecyclerView list) throws Exception {
        // 20000 px is far beyond any page's content, so the list always reaches its end. The 300
        // ms pass lets the scroll settle and go idle, which is when more is requested.
        list.smoothScrollBy(0, 20000);
        Host.pass(300);
    }

    /** A single tap (down, up) on the view's centre; the tap is confirmed after the double-tap wait. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events hit the view's centre, with the up event 50 ms after the down, short enough
        // to count as a single tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Waits until the view shows a picture and returns it. */
    private static Drawable shown(final ImageView image) throws Exception {
        await("a picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        return image.getDrawable();
    }

    /** Waits until the list's rows show exactly these titles, in order. */
    private static void waitForTitles(final RecyclerView list, String... expected) throws Exception {
        final List<String> want = Arrays.asList(expected);
        Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The item count is one more than the titles because of the bottom loading or end
                // row; five titles need six items.
                return list.getAdapter().getItemCount() - 1 == want.size() && want.equals(titles(list));
            }
        }, 15000);
        assertEquals(want, titles(list));
    }

    /** The titles of the list's rows, each row bound as the list binds it (the last row is the bottom row). */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        // Stops before the last index so the bottom row is never read as a title.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            titles.add(text(list, i, R.id.text));
        }
        return titles;
    }
}
