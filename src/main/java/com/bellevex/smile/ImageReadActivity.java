/*
 * Shows one picture, either a still image or an animated GIF, named by intent extras, under a
 * banner ad, with actions to collect, share, save and zoom it. onCreate wires the views, builds
 * the shared static image loader and the popup menu, and asks for permissions last; granting them
 * runs loadContent. loadContent shows the file already in the smile/cache folder, or downloads it
 * first through ImageDownloadTask and downloadImage. Loader callbacks, copy threads and the
 * download report to messageHandler by message code: 1 turns on the collect button, 2 ends loading
 * with an optional toast, and 4 shares a copy. The collect state is kept through PictureDao and
 * announced by two broadcasts.
 */
package com.bellevex.smile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenor.listener.MMUListener;
import com.telnenor.mobile.sdk.MMUSDK;
import com.telnenor.mobile.sdk.config.BannerController;
import com.telnenor.mobile.sdk.config.BannerProperties;
import com.telnenor.mobile.sdk.config.MMUSDKFactory;
import com.telnenor.mobile.sdk.config.MmuProperties;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.bellevex.R;
import com.bellevex.pub.Config;
import com.bellevex.pub.Picture;
import com.bellevex.pub.PictureDao;
import com.bellevex.tool.AppInit;
import com.bellevex.tool.StorageUtil;
import com.bellevex.tool.ToastUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import pub.devrel.easypermissions.BasePermissionActivity;
import pub.devrel.easypermissions.PermissionCallbacks;
import pub.devrel.easypermissions.easyPermission.EasyPermission;

/**
 * Viewer screen for one picture. The permission flow of the base class decides when loadContent
 * may run.
 */
public class ImageReadActivity extends BasePermissionActivity {
    /**
     * Container that the banner ad is placed into; it is looked up in onCreate before loadAd runs.
     */
    private RelativeLayout adLayout;
    private BannerProperties bannerProperties;
    /**
     * Obtained from bannerProperties after it is attached in initBanner; onDestroy forwards the
     * back-press to it.
     */
    private BannerController<?> bannerController;
    private MMUSDK mmuSdk;

    // 权限相关设置
    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    // 声明控件
    private Button backButton;// 后退按钮
    private Button collectButton;// 收藏按钮
    private Button shareButton;// 分享按钮
    private Button listButton;// 缩放查看/保存本地
    private TextView nameView; // 顶部分栏所属分类
    private GifImageView imageView; // 美图显示控件
    private TextView articleTitleView; // 美图标题的显示控件
    /**
     * Set from the database in loadContent and flipped by the collect listener, so it decides
     * whether the next tap deletes or saves the entry.
     */
    private boolean collected; // 记录点击收藏后的变化状态
    private MediaController mediaController = null;// GIF播放的控制器

    private String articleName; // 笑话标题
    private String articleUrl; // 笑话链接
    /**
     * The text after the last '/' is used as the cache file name, and the text after the last '_'
     * is taken as the format, e.g. ".../smile/cache/abc_gif" gives the name "abc_gif" and the
     * format "gif".
     */
    private String localPath; // 本地路径
    private ProgressDialog loadingDialog; // 加载对话框
    /**
     * Created if missing in loadContent before the download task can run.
     */
    private File cacheDir; // 存储下载图片的目录
    /**
     * Kept only so that the out-of-memory handlers and onDestroy can recycle it.
     */
    private Bitmap loadedBitmap;// 加载完成的图片的Bitmap对象
    /**
     * Set only on the GIF paths; onDestroy recycles it.
     */
    private GifDrawable gifDrawable;

    // 定义popupWindow组件以及按钮点击事件监听器
    private ListView popupListView;
    private PopupWindow popupWindow;
    SimpleAdapter menuAdapter; // 一级菜单List的适配器
    /**
     * Filled in initPopupMenu; the entry order (zoom, then save) must match case 0 and case 1 in
     * the item click listener.
     */
    ArrayList<Map<String, String>> menuItems = new ArrayList<Map<String, String>>(); // 一级菜单List的数据源


    /*使用universal-imageloader加载高清晰度大图时，会在disk与memorycache中建立缓存，
	 * 故需要定义其成员变量方便取得和释放
	 */
    public static ImageLoader imageLoader = null; // 图片加载对象
    /**
     * Static like imageLoader: the first onCreate builds it and later instances reuse it, so a
     * change here only takes effect in a fresh process.
     */
    public static DisplayImageOptions displayOptions;// 图片显示的配置对象

    String showAdTag = "showad";
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there;
     * background copy threads and load callbacks post codes here instead of touching views
     * themselves.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // A copy thread failed to write its file; a long storage-error toast is shown.
                case -1: {
                    Toast.makeText(ImageReadActivity.this, "数据存储错误！请检查您的设备是否有足够空间", Toast.LENGTH_LONG).show();
                    break;
                }
                // Only closes the loading dialog.
                case 0: {
                    loadingDialog.cancel();
                    break;
                }
                // Sent after an image is shown. The collect listener is attached only here, so
                // tapping collect before a load succeeds does nothing.
                case 1: {

                    collectButton.setOnClickListener(new OnClickListener() {

                        public void onClick(View arg0) {

                            // Removes the entry by its URL. Both branches send the same two
                            // broadcasts, so receivers have to reread the database to learn
                            // whether an item was added or removed.
                            if (collected) {
                                PictureDao.getInstance(ImageReadActivity.this).deletePicture(articleUrl);
                                collectButton.setBackgroundResource(R.drawable.main_page_uncollect);
                                collected = false;
                                // 发送删除收藏广播更新笑话列表
                                Intent intent = new Intent("ImageReadActivity.ACTION_UPDATE");
                                intent.putExtra("action", "R");
                                sendBroadcast(intent);
                                // A second broadcast with action "RP" for the list screen, in
                                // addition to the one above.
                                Intent secondintent = new Intent("SmileActivity.ACTION_UPDATE");
                                secondintent.putExtra("action", "RP");
                                sendBroadcast(secondintent);

                            } else {
                                // The cached file and its size, read from the image header only.
                                BitmapFactory.Options bounds = new BitmapFactory.Options();
                                bounds.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(localPath, bounds);
                                // Stores the cached file path with the entry. If the header cannot
                                // be decoded, BitmapFactory leaves outWidth and outHeight at -1,
                                // and "-1" is saved as the size.
                                Picture picture = new Picture(1, articleUrl, articleName, localPath);
                                picture.setWidth(String.valueOf(bounds.outWidth));
                                picture.setHeight(String.valueOf(bounds.outHeight));

                                PictureDao.getInstance(ImageReadActivity.this).savePicture(picture);
                                collectButton.setBackgroundResource(R.drawable.main_page_collect);
                                collected = true;
                                // 发送更新收藏广播更新笑话列表
                                Intent intent = new Intent("ImageReadActivity.ACTION_UPDATE");
                                intent.putExtra("action", "R");
                                sendBroadcast(intent);
                                Intent secondintent = new Intent("SmileActivity.ACTION_UPDATE");
                                secondintent.putExtra("action", "RP");
                                sendBroadcast(secondintent);

                            }

                        }
                    });

                    // Runs after the listener is in place, so the dialog closes only once
                    // collecting is possible.
                    loadingDialog.cancel();
                    break;
                }
                // Load failure: the dialog closes either way; a toast appears only when obj
                // carries a message, so failures sent without obj end silently.
                case 2: {
                    loadingDialog.cancel();
                    if (msg.obj != null) {
                        Toast.makeText(ImageReadActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                // Sent by the save thread in the popup menu after the copy into the smile folder
                // finishes.
                case 3: {
                    Toast.makeText(getApplicationContext(), "成功保存到SDcard/smile/", Toast.LENGTH_LONG).show();
                    break;
                }
                // obj is the path of the share copy. If that file is missing, uri stays null and
                // shareContent falls back to text only.
                case 4: {
                    File filepath = new File((String) msg.obj);
                    Uri uri = null;
                    if (filepath.exists()) {
                        uri = Uri.fromFile(filepath);
                        Log.d("local filepath", filepath.getPath());

                    }

                    shareContent(ImageReadActivity.this, articleName, uri);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Starts a chooser for ACTION_SEND. With a URI the file is attached as the stream, and the
     * text is sent both as EXTRA_TEXT and as an SMS body.
     */
    public static void shareContent(Context context, String text, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // A wildcard image type, so both GIF and still files match receivers that accept
            // images.
            intent.setType("image/*");
            intent.putExtra("sms_body", text);
        } else {
            // Without a file only the title text is shared.
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is always shown, even when only one app can receive the share.
        context.startActivity(Intent.createChooser(intent, "分享笑话"));
    }


    /**
     * The steps run in a fixed order: the SDK is initialized, the properties are built for the
     * given container and slot, they are attached to the SDK, and only then is the controller read
     * from them.
     */
    private void initBanner(ViewGroup adLayout, String pid) {
        mmuSdk = MMUSDKFactory.getMMUSDK();
        mmuSdk.init(getApplication());

        bannerProperties = new BannerProperties(ImageReadActivity.this, pid, adLayout);
        // Lets the banner stretch to the container width; refresh is left automatic on the next
        // line.
        bannerProperties.setStretch(true);
        //是否人工刷新
        bannerProperties.setManualRefresh(false);
        // 设置横幅广告监听器，不是必须
        bannerProperties.setMMUListener(adListener);
        // 设置横幅广告的计费接口类型
        bannerProperties.setAcct(MmuProperties.ACCT.VIEW);
        // BannerProperties设置完之后需要挂载到mmuSdk上
        mmuSdk.attach(bannerProperties);
        // 获取横幅广告控制接口
        bannerController = bannerProperties.getController();
    }

    /**
     * Callbacks that only log the ad lifecycle; nothing on this screen depends on them.
     */
    MMUListener adListener = new MMUListener() {

        @Override
        public void onRequestAd() {
            MMLog.i("横幅广告开始请求");
        }

        @Override
        public void onReceiveAd(ViewGroup adLayout) {
            MMLog.i("横幅广告请求成功");
        }

        @Override
        public void onInitFinish() {
            MMLog.i("横幅广告初始化完成");
        }

        @Override
        public void onFailedReceiveAd() {
            MMLog.i("横幅广告请求失败");
        }

        @Override
        public boolean onCloseAd() {

            // Returning false leaves closing the ad to the SDK's own handling.
            return false;
        }

        @Override
        public void onClickAd() {
            MMLog.i("横幅广告被点击，只记录一次");
        }
    };

    // 加载笑话图片
    @SuppressWarnings("deprecation")
    private void loadContent() {

        // 如果在数据库中查询到笑话已经收藏，则开始就让其显示已收藏图标
        if (PictureDao.getInstance(ImageReadActivity.this).getPicture(articleUrl) == null) {
            // No stored entry for this URL, so the button starts in the uncollected state.
            collected = false;
            collectButton.setBackgroundResource(R.drawable.main_page_uncollect);
        } else {
            collected = true;
            collectButton.setBackgroundResource(R.drawable.main_page_collect);
        }

        // 读取加载笑话图片

        loadingDialog = new ProgressDialog(this);
        // The dialog stays up until message code 0, 1 or 2 cancels it.
        loadingDialog.setMessage("正在加载数据...");
        loadingDialog.show();
        // Makes sure the cache folder exists, because downloadImage writes into it without
        // creating folders.
        cacheDir = new File(StorageUtil.getStoragePath() + "/smile/cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // 从本地存储读取数据
        File file = new File(StorageUtil.getStoragePath() + "/smile/cache", localPath.substring(localPath.lastIndexOf("/") + 1));

        // A cached copy with the same name as localPath is shown directly, with no network access.
        if (file.exists()) {

            // The format is the text after the last '_'; with no '_' in the path, lastIndexOf
            // gives -1 and the whole path becomes the "format".
            String imgformat = localPath.substring(localPath.lastIndexOf("_") + 1);

            // GIFs go through GifDrawable so that they animate; all other formats go through the
            // image loader.
            if (imgformat.equals("gif")) {

                try {
                    // Decodes the file at localPath, not the path of the file checked above.
                    gifDrawable = new GifDrawable(localPath);
                } catch (OutOfMemoryError error) {
                    // On out of memory the placeholder image is shown and the partly built
                    // drawable is released.
                    if (gifDrawable != null) {
                        gifDrawable.recycle();
                    }
                    gifDrawable = null;
                    System.gc();
                    imageView.setImageResource(R.drawable.main_pic_0);
                    // Code 2 without obj: the dialog closes and no toast appears.
                    Message message = new Message();
                    message.what = 2;
                    messageHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Replaces whatever the catch branches set, so the final drawable is gifDrawable.
                imageView.setImageDrawable(gifDrawable);
                imageView.invalidate();

                // 将mediacontroller与图片控件关联
                mediaController = new MediaController(this);
                // The GifDrawable acts as the controller's player, so play and pause act on the
                // animation.
                mediaController.setMediaPlayer(((GifDrawable) imageView.getDrawable()));
                mediaController.setAnchorView(imageView);
                // Enables collecting and closes the dialog.
                Message message = new Message();
                message.what = 1;
                messageHandler.sendMessage(message);

            } else {

                // 开始加载图片
                try {

                    imageLoader.displayImage("file://" + file.getPath(), imageView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Each failure type maps to a toast text; out of memory also clears
                            // the loader's memory cache.
                            String message = "未知的错误";
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "下载错误";
                                    break;
                                case DECODING_ERROR:
                                    message = "图片无法显示";
                                    break;
                                case NETWORK_DENIED:
                                    message = "网络有问题，无法下载";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "内存不足无法加载";
                                    // 内存不足时清除缓存
                                    imageLoader.clearMemoryCache();
                                    // 周知GC回收
                                    System.gc();
                                    break;
                                case UNKNOWN:
                                    message = "未知的错误";
                                    break;
                            }
                            // The placeholder image replaces the failed image before the dialog
                            // closes with the message.
                            imageView.setImageResource(R.drawable.main_pic_0);
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = message;
                            messageHandler.sendMessage(msg);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Kept for recycling; code 1 then enables collecting.
                            loadedBitmap = loadedImage;
                            Message message = new Message();
                            message.what = 1;
                            messageHandler.sendMessage(message);
                        }

                    });
                } catch (OutOfMemoryError error) {
                    // Catches an out-of-memory error thrown while the request is started, as
                    // distinct from the failure callback above. Both caches are cleared and the
                    // last bitmap is recycled.
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiscCache();
                    if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                        loadedBitmap.recycle();
                    }
                    System.gc();
                    error.printStackTrace();
                }

                // Tapping a still image opens it alone in the pager at index 0.
                imageView.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        Log.d("onclickimage", "true");
                        openImagePager(0, new String[]{localPath});
                    }
                });

            }
        } else {

            // 本地数据不存在，则开启异步任务下载数据
            new ImageDownloadTask(getApplicationContext(), imageView).execute(articleUrl);
        }

        // POPUPWINDOW的点击事件监听
        listButton.setOnClickListener(new OnClickListener() {
            // The menu opens below the list button, shifted 5 pixels right and 5 pixels down.
            public void onClick(View view) {
                // 显示popupWindow弹出菜单
                popupWindow.showAsDropDown(view, 5, 5);
            }
        });
        // 分享图片
        shareButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The copy drops the '_' suffix in favour of a real extension, e.g. localPath
                // ".../abc_jpg" gives "<storage>/smile/cache/abc.jpg". The path needs a '_' after
                // its last '/', otherwise the substring call throws.
                String smilePath;

                // 定义图片的存储路径
                smilePath = StorageUtil.getStoragePath() + "/smile/cache" + localPath.substring(localPath.lastIndexOf("/"), localPath.lastIndexOf("_")) + "."
                        + localPath.substring(localPath.lastIndexOf("_") + 1);

                // Sharing needs the cached original; without it only the failure toast appears.
                final File imageFile = new File(localPath);
                if (imageFile.exists()) {

                    File pic = new File(smilePath);
                    // A copy made by an earlier share is reused, so the file is not copied twice.
                    if (pic.exists()) {

                        Message message = new Message();
                        message.what = 4;
                        message.obj = smilePath;
                        messageHandler.sendMessage(message);
                    } else {

                        // 存储图片
                        new Thread() {
                            @Override
                            public void run() {
                                try {

                                    // The copy runs off the main thread, and its result is posted
                                    // back as code 4 or -1.
                                    FileInputStream fis = new FileInputStream(imageFile);
                                    FileOutputStream fos = new FileOutputStream(smilePath);
                                    int readsize = 0;
                                    byte data[] = new byte[1024];
                                    // Copies in 1024-byte blocks until read returns -1 at the end
                                    // of the file.
                                    while ((readsize = fis.read(data)) >= 0) {
                                        fos.write(data, 0, readsize);
                                    }
                                    fos.close();
                                    fis.close();
                                    // Code 4 carries the new path so that the handler can build
                                    // the file URI.
                                    Message message = new Message();
                                    message.what = 4;
                                    message.obj = smilePath;
                                    messageHandler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure, including a missing storage folder, shows the
                                    // storage-error toast.
                                    Message message = new Message();
                                    message.what = -1;
                                    messageHandler.sendMessage(message);
                                }
                            }
                        }.start();
                    }
                } else {

                    Toast.makeText(ImageReadActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    // 初始化PopupMenu以及设置其点击事件
    private void initPopupMenu() {

        // 创建popupWindow的布局
        View popupLayout = getLayoutInflater().inflate(R.layout.popupwindow, null);
        // The list inside the inflated popup layout; it shows the two menu entries below.
        popupListView = (ListView) popupLayout.findViewById(R.id.listView);
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", "缩放查看");
        Map<String, String> secmap = new HashMap<String, String>();
        secmap.put("name", "存到本地");

        // Position 0 is zoom and position 1 is save, matching the switch in the click listener.
        menuItems.add(map);
        menuItems.add(secmap);

        // 设置数据源（一级菜单）
        menuAdapter = new SimpleAdapter(this, menuItems, R.layout.type_item, new String[]{"name"}, new int[]{R.id.homePage_itemTitleTextView});
        // 将选项与适配器关联
        popupListView.setAdapter(menuAdapter);
        // 设置popupWindow
        WindowManager manager = this.getWindowManager();
        // Sizes come from the screen, e.g. a 1080x1920 display gives 1080/2.4 = 450 by 1920/5.4 =
        // 355 pixels.
        int width = (int) (manager.getDefaultDisplay().getWidth() / 2.4);
        int height = (int) (manager.getDefaultDisplay().getHeight() / 5.4);
        // Created focusable, so the popup takes input while it is open.
        popupWindow = new PopupWindow(popupLayout, width, height, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置一级菜单监听
        popupListView.setOnItemClickListener(new OnItemClickListener() {

            // arg2 is the tapped row position in menuItems.
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 设置点击一级菜单的响应动作
                switch (arg2) {
                    // Zoom: the popup closes first, then the pager opens with localPath.
                    case 0: {
                        popupWindow.dismiss();

                        String imgformat = localPath.substring(localPath.lastIndexOf("_") + 1);
                        // GIFs are refused here, because the pager is given only the still-image
                        // path.
                        if (imgformat.equals("gif")) {
                            Toast.makeText(getApplicationContext(), "此图不支持缩放", Toast.LENGTH_SHORT).show();
                        } else {
                            openImagePager(0, new String[]{localPath});
                        }
                        break;
                    }
                    // Save: copies the cached file into the smile folder under a real extension.
                    case 1: {
                        popupWindow.dismiss();
                        // E.g. localPath ".../cache/abc_png" gives historyFile
                        // "<storage>/smile/abc.png". The thread below rebuilds the same path, so
                        // both expressions have to change together.
                        File historyFile, cacheFile;

                        // 定义图片的存储路径
                        historyFile = new File(StorageUtil.getStoragePath() + "/smile" + localPath.substring(localPath.lastIndexOf("/"), localPath.lastIndexOf("_")) + "."
                                + localPath.substring(localPath.lastIndexOf("_") + 1));

                        cacheFile = new File(localPath);

                        if (cacheFile.exists()) {

                            // An existing copy is not overwritten; the user is told where it
                            // already is.
                            if (historyFile.exists()) {
                                Toast.makeText(ImageReadActivity.this, "原图已保存到" + StorageUtil.getStoragePath() + "/smile", Toast.LENGTH_LONG).show();
                            } else {

                                // 存储图片
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The copy runs on a worker thread; its outcome is
                                            // reported as code 3 (saved) or -1 (storage error).
                                            FileInputStream fis = new FileInputStream(cacheFile);
                                            FileOutputStream fos = new FileOutputStream(StorageUtil.getStoragePath() + "/smile" + localPath.substring(localPath.lastIndexOf("/"), localPath.lastIndexOf("_")) + "."
                                                    + localPath.substring(localPath.lastIndexOf("_") + 1));
                                            int readsize = 0;
                                            byte data[] = new byte[1024];
                                            while ((readsize = fis.read(data)) >= 0) {
                                                fos.write(data, 0, readsize);
                                            }

                                            fos.close();
                                            fis.close();

                                            Message message = new Message();
                                            message.what = 3;

                                            messageHandler.sendMessage(message);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Message message = new Message();
                                            message.what = -1;
                                            messageHandler.sendMessage(message);
                                        }

                                    }
                                }.start();
                            }
                        } else {
                            // The cached original is gone, so there is nothing to save.
                            Toast.makeText(ImageReadActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    default:
                        break;
                }

            }
        });

    }

    // 查看大图操作
    private void openImagePager(int index, String[] path) {
        // The pager receives the paths as "image_urls" and the starting position as "image_index";
        // every caller here passes one path and index 0.
        Intent intent = new Intent(ImageReadActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", path);
        intent.putExtra("image_index", index);
        startActivity(intent);
    }

    private void loadAd() {
        // Delegates to initBanner with adLayout, which onCreate has to look up before this call.
        initBanner(adLayout, "YOUR_MMU_SLOT_ID");
    }

    //下载图片
    private class ImageDownloadTask extends AsyncTask {
        /**
         * The view to fill; it is passed in by loadContent and is the same view as the activity
         * field.
         */
        private GifImageView imageView = null;

        public ImageDownloadTask(Context context, GifImageView iv) {

            imageView = iv;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Stays null if downloadImage throws, which onPostExecute treats like a failed
            // download.
            String result = null;
            try {
                String articleUrl = (String) params[0];
                Log.d("path", articleUrl);

                // Writes into the smile/cache folder under the name taken from localPath, which is
                // the file that onPostExecute then reads.
                result = downloadImage(articleUrl, cacheDir);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Either the status string from downloadImage or null.
            String status = (String) result;
            Log.d("result", String.valueOf(status));
            // Only the exact string "success" counts; "failture" and null both take the
            // placeholder path below.
            if ("success".equals(status)) {

                // Same format rule as in loadContent: the text after the last '_' in localPath.
                String imgformat = localPath.substring(localPath.lastIndexOf("_") + 1);

                if (imgformat.equals("gif")) {
                    try {
                        gifDrawable = new GifDrawable(localPath);
                    } catch (OutOfMemoryError error) {
                        if (gifDrawable != null) {
                            gifDrawable.recycle();
                        }
                        gifDrawable = null;
                        System.gc();
                        imageView.setImageResource(R.drawable.main_pic_0);
                        // Unlike loadContent, this out-of-memory case sends a message, so a toast
                        // appears.
                        Message message = new Message();
                        message.obj = "内存不足";
                        message.what = 2;
                        messageHandler.sendMessage(message);

                    } catch (IOException e) {
                        // A GIF that cannot be read closes the dialog without a toast.
                        Message msg = new Message();
                        msg.what = 2;
                        messageHandler.sendMessage(msg);
                        e.printStackTrace();
                    }

                    // Whatever the catch branches set, the view ends with gifDrawable.
                    imageView.setImageDrawable(gifDrawable);
                    imageView.invalidate();

                    // 将mediacontroller与图片控件关联
                    mediaController = new MediaController(ImageReadActivity.this);
                    mediaController.setMediaPlayer(((GifDrawable) imageView.getDrawable()));
                    mediaController.setAnchorView(imageView);

                    // Sent after the controller is set, enabling collecting.
                    Message m = new Message();
                    m.what = 1;
                    messageHandler.sendMessage(m);
                } else {

                    try {
                        // Now that the file exists, this is the same loader call as in
                        // loadContent.
                        imageLoader.displayImage("file://" + localPath, imageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Kept so that onDestroy can recycle it.
                                loadedBitmap = loadedImage;
                                Message message = new Message();
                                message.what = 1;
                                messageHandler.sendMessage(message);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                String message = "未知的错误";
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        message = "下载错误";
                                        break;
                                    case DECODING_ERROR:
                                        message = "图片无法显示";
                                        break;
                                    case NETWORK_DENIED:
                                        message = "网络有问题，无法下载";
                                        break;
                                    case OUT_OF_MEMORY:
                                        message = "内存不足无法加载";
                                        // 内存不足时清除缓存
                                        imageLoader.clearMemoryCache();
                                        // Here out of memory also clears the disc cache, which
                                        // loadContent's handler does not.
                                        imageLoader.clearDiscCache();
                                        // 周知GC回收
                                        System.gc();
                                        break;
                                    case UNKNOWN:
                                        message = "未知的错误";
                                        break;
                                }

                                // Placeholder first, then code 2 with the mapped message closes
                                // the dialog.
                                imageView.setImageResource(R.drawable.main_pic_0);
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = message;
                                messageHandler.sendMessage(msg);
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                        });
                    } catch (OutOfMemoryError error) {
                        // Out of memory while starting the request: the caches are freed and the
                        // bitmap is recycled, then the toast reads "out of memory".
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                            loadedBitmap.recycle();
                        }
                        System.gc();
                        imageView.setImageResource(R.drawable.main_pic_0);
                        Message m = new Message();
                        m.what = 2;
                        m.obj = "内存不足";
                        messageHandler.sendMessage(m);
                        error.printStackTrace();
                    }

                    // Like the cached path, tapping the still image opens it alone in the pager.
                    imageView.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            Log.d("onclickimage", "true");
                            openImagePager(0, new String[]{localPath});
                        }
                    });

                }
            } else {

                // Download failed: the placeholder is shown and the dialog closes with no toast,
                // since no obj is set.
                imageView.setImageResource(R.drawable.main_pic_0);
                Message message = new Message();
                message.what = 2;
                messageHandler.sendMessage(message);

            }
            super.onPostExecute(result);
        }

    }

    // 下载图片
    public String downloadImage(String strUrl, File cacheDir) {
        // Starts as failure, so every early exit and exception returns it unless the copy fully
        // completes.
        String status = "failture";
        File file = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // A malformed URL throws here and is caught below as a failure.
            URL url = new URL(strUrl);
            HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
            // Connecting and each read are bounded, at 5000 ms.
            httpcon.setConnectTimeout(5000);
            httpcon.setReadTimeout(5000);
            httpcon.setRequestMethod("GET");
            httpcon.setDoInput(true);
            // Reading the response code sends the request, so the connect timeout applies at this
            // point.
            int code = httpcon.getResponseCode();

            // Only 200 counts as success; any other status writes no file.
            if (code == HttpURLConnection.HTTP_OK) {

                Log.d("connect", "success");
                is = httpcon.getInputStream();
                // 下载图片到SDcard

                file = new File(StorageUtil.getStoragePath() + "/smile/cache", localPath.substring(localPath.lastIndexOf("/") + 1));

                // 存储数据
                fos = new FileOutputStream(file);
                // The body streams to disk in 1024-byte blocks, so memory use does not grow with
                // the image size.
                int readSize = 0;
                byte data[] = new byte[1024];
                // Stops at -1, the end of the stream; a read timeout throws instead and is caught
                // below.
                while ((readSize = is.read(data)) != -1) {

                    fos.write(data, 0, readSize);
                }
                is.close();
                fos.close();

                // Set only after both streams close, so a failed close also counts as failure.
                status = "success";

                Log.d("netpath", file.getPath());
            } else {
                Log.d("connect", "failture");
                // Redundant with the initial value, but it keeps the non-200 path explicit.
                status = "failture";
            }
        } catch (Exception ex) {
            // Any exception, including a timeout, ends in failure and the cleanup below.
            ex.printStackTrace();
            status = "failture";
            Log.d("exception", String.valueOf(ex.getMessage()));
            // A download broken off leaves no partial file, so the next open downloads it again.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file != null) {
                file.delete();
            }
        }
        // "success" or "failture"; onPostExecute compares against "success" only.
        return status;
    }

    /**
     * Asks for Config.requiredPermissions with request code 122. Loading starts only in onGranted,
     * so a denial leaves the screen empty with a toast.
     */
    public void requestPermissions() {
        requestPermission(122, Config.requiredPermissions,
                getString(R.string.tip_permission_must),
                new PermissionCallbacks() {
                    @Override
                    public void onGranted(int requestCode, String... perms) {
                        // Runs before loadContent, which needs storage access.
                        AppInit.init();
                        // 加载图片
                        loadContent();
                    }

                    @Override
                    public void onDenied(int requestCode, String... perms) {
                        // On denial only a toast is shown; loadContent is not called.
                        ToastUtil.show(ImageReadActivity.this, getResources().getString(R.string.tip_permission_denied));
                        Log.i("smileapp", "获取失败的权限" + perms);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 16061 and ignores every other result.
        if (requestCode == 16061) {
            // Checks the permissions field (storage read/write and phone state), not
            // Config.requiredPermissions; if all are held, loading starts.
            if (EasyPermission.hasPermissions(this, permissions)) {

                // 加载图片
                loadContent();
            } else {
                ToastUtil.show(this, getResources().getString(R.string.tip_permission_denied));
            }
        }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // Views exist only after setContentView, so everything below depends on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image_read);

        // adLayout is looked up before loadAd, which places the banner into it.
        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        loadAd();

        // 初始化控件与变量
        backButton = (Button) findViewById(R.id.btnback);
        collectButton = (Button) findViewById(R.id.btncollect);
        shareButton = (Button) findViewById(R.id.btnshare);
        listButton = (Button) findViewById(R.id.btnlist);
        nameView = (TextView) findViewById(R.id.title);
        imageView = (GifImageView) findViewById(R.id.poweriv);

        // 设置显示的长宽
        WindowManager windowManager = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        // The image view spans the screen width and two thirds of its height, e.g. 1080x1920 gives
        // 1080 by 1920/1.5 = 1280.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = windowManager.getDefaultDisplay().getWidth();
        params.height = (int) (windowManager.getDefaultDisplay().getHeight() / 1.5);

        imageView.setLayoutParams(params);
        articleTitleView = (TextView) findViewById(R.id.tv_title);

        // 初始化显示图片控件的配置
        if (displayOptions == null) {
            // RGB_565 uses 2 bytes per pixel and IN_SAMPLE_INT scales down by powers of two.
            // Memory caching is off and disc caching is on, with a 100 ms fade-in.
            displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100))
                    .cacheInMemory(false).cacheOnDisc(true).build();
        }

        // 初始化图片异步加载
        if (imageLoader == null) {
            // The loader keeps a weak 2 MB memory cache sized for 480x800, runs 3 threads at
            // priority NORM_PRIORITY - 2 in LIFO order, and keeps an 80 MB disc cache capped at
            // 100 files named by MD5.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCacheExtraOptions(480, 800)
                    .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)
                    .discCacheSize(80 * 1024 * 1024) // 缓存到文件的最大数据80M
                    .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(100)
                    .defaultDisplayImageOptions(displayOptions).imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                    .writeDebugLogs().build();

            // The loader is a process-wide singleton, and init runs once because the static field
            // is checked above.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        // 显示当前所选内容的分类名称
        Intent intent = getIntent();
        // Category name shown in the top bar.
        nameView.setText(intent.getStringExtra("name"));

        // 显示当前所选美图的名称
        articleName = intent.getStringExtra("aticle_name");
        articleTitleView.setText(articleName);

        // 获取图片链接和本地存储路径
        articleUrl = intent.getStringExtra("aticle_url");
        // The download URL; it is also the key for PictureDao lookups and deletes.
        Log.e("img_url", articleUrl);
        // Must contain a '/' and, after it, a '_' before the format, for the path arithmetic used
        // throughout.
        localPath = intent.getStringExtra("aticle_src");
        Log.e("localpath", localPath);

        // 加载Popupviewwindow
        initPopupMenu();

        // 点击返回按钮
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ImageReadActivity.this.finish();
            }
        });

        // Runs last because onGranted calls loadContent, which uses the views, the loader, the
        // extras and the popup set up above.
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        System.out.println("ImageReadActivity.onDestroy()");
        super.onDestroy();
        try {
            // Clears both caches of the shared static loader, which affects any other screen that
            // uses it.
            imageLoader.clearMemoryCache();
            imageLoader.clearDiscCache();
            // 周知GC回收
            if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                // Releases the last still image that was shown, unless it was already recycled.
                loadedBitmap.recycle();
            }

            System.gc();


            // 手动回收gif的资源
            if (gifDrawable != null) {
                // The GIF's frames are released by hand.
                gifDrawable.recycle();
                System.gc();
            }
            if (bannerController != null) {
                // Passes the close on to the banner, so that the SDK can stop its work.
                bannerController.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Only the default behaviour runs; nothing is paused here.
        super.onStop();
    }

}
