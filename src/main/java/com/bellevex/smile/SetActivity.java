/*
 * Settings screen that lets the user bind four launch shortcuts, two to text categories and two to
 * picture categories, show and clear an on-disk picture cache, and see a banner ad. onCreate
 * either reuses category arrays already held by MyApplicationLike or downloads two JSON lists on a
 * worker thread and passes them to the main-thread handler. Both paths then run loadPreferences,
 * refreshShortcuts, bindListeners and requestPermissions in that order. A granted permission
 * request posts message 1, which fills in the cache size label. Picking a row in the popup list
 * writes name, url and pagenum for the active slot into the "count" preferences and rereads them,
 * so the onClick_gshortcut methods launch with the latest choice.
 */
package com.bellevex.smile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.bellevex.MyApplicationLike;
import com.bellevex.R;
import com.bellevex.model.LanmuItem;
import com.bellevex.pub.Config;
import com.bellevex.tool.AppInit;
import com.bellevex.tool.HttpUtils;
import com.bellevex.tool.StorageUtil;
import com.bellevex.tool.ToastUtil;
import com.bellevex.view.CustomDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.BasePermissionActivity;
import pub.devrel.easypermissions.PermissionCallbacks;
import pub.devrel.easypermissions.easyPermission.EasyPermission;

/**
 * Extends BasePermissionActivity to get requestPermission and its callbacks. Worker threads here
 * never touch views: they only set fields or post to handler or cacheHandler, which run on the
 * main thread.
 */
public class SetActivity extends BasePermissionActivity {

    /**
     * Shared by the first download and by cache clearing. It is shown before each worker thread
     * starts and closed by handler message 0 or cacheHandler message 1.
     */
    private ProgressDialog progressDialog;
    private PopupWindow popupWindow;
    private RelativeLayout adLayout;
    TextView titleView;
    TextView clearCacheView;
    TextView shortcut1View;
    TextView shortcut2View;
    TextView shortcut3View;
    TextView shortcut4View;
    /**
     * Reassigned on every read or write, always to the same "count" preferences file.
     */
    SharedPreferences prefs;
    SimpleAdapter adapter;
    private String picName1;
    private String picUrl1;
    private String picName2;
    private String picUrl2;
    private String txtName1;
    private String txtUrl1;
    private String txtName2;
    private String txtUrl2;
    private String txtPageNum1;
    private String txtPageNum2;
    private String picPageNum1;
    private String picPageNum2;
    private Button backButton;
    /**
     * Read only in onActivityResult; requestPermissions asks for Config.requiredPermissions
     * instead.
     */
    String[] permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * Filled by the download thread in onCreate and read by handler message 0. A null or empty
     * value makes the screen fall back to the built-in menu.
     */
    private String picJson = "";
    private String txtJson = "";
    /**
     * Chooses between the downloaded category arrays and the built-in Config.menuData list, and
     * between the two sets of defaults in loadPreferences. It is also forwarded to the launched
     * activities.
     */
    private boolean useJson = false;
    /**
     * Slot (1 to 4) that the open popup is choosing for. It is set by onClick_shortcut1..4 and
     * read by the row click listener; slots 1 and 2 write txt* keys, and slots 3 and 4 write pic*
     * keys.
     */
    int shortcutIndex = 1;
    /**
     * Points at textList or picList, whichever the open popup shows. The clicked position is an
     * index into this list, so it must be the same list that was given to the adapter.
     */
    private List<Map<String, String>> currentList;
    /**
     * Rebuilt on every refreshShortcuts call, together with picList.
     */
    private List<Map<String, String>> textList;
    private List<Map<String, String>> picList;
    /**
     * Assigned only in the non-JSON branch of refreshShortcuts, so in JSON mode it stays null, and
     * the shortcut launchers pass that null on as "types".
     */
    private String types;
    private ListView listView;
    // 横幅广告
    private MMUSDK mmuSdk;
    private BannerProperties bannerProperties;
    /**
     * Obtained after attach and used only in onDestroy.
     */
    private BannerController<?> bannerController;

    /**
     * Initialises the SDK with the application, attaches banner properties bound to the given
     * container, and keeps the controller; getController is read only after attach. Called from
     * onCreate and again from onActivityResult when permissions are granted.
     */
    private void initBanner(ViewGroup bannerContainer, String hostApp) {
        mmuSdk = MMUSDKFactory.getMMUSDK();
        mmuSdk.init(getApplication());
        // 通过参数构造函数
        bannerProperties = new BannerProperties(this, hostApp, bannerContainer);
        // 横幅开启APP的拉伸模式
        bannerProperties.setStretch(true);
        // 开启自动刷新
        bannerProperties.setManualRefresh(false);

        // 横幅状态的回调监听
        bannerProperties.setMMUListener(mmuListener);

        bannerProperties.setAcct(MmuProperties.ACCT.VIEW);
        mmuSdk.attach(bannerProperties);

        bannerController = bannerProperties.getController();
    }

    /**
     * Every callback except onCloseAd only writes a log line; none of them touch the activity's
     * views.
     */
    MMUListener mmuListener = new MMUListener() {

        @Override
        public boolean onCloseAd() {
            return false;
        }

        @Override
        public void onClickAd() {
            MMLog.i("横幅广告被点击，只记录一次");
        }

        @Override
        public void onRequestAd() {
            MMLog.i("横幅广告开始请求");
        }

        @Override
        public void onReceiveAd(ViewGroup bannerContainer) {
            MMLog.i("横幅广告请求成功");
        }

        @Override
        public void onFailedReceiveAd() {
            MMLog.i("横幅广告请求失败");
        }

        @Override
        public void onInitFinish() {
            MMLog.i("横幅广告初始化完成");
        }
    };


    /**
     * Main-thread handler. Message 0 comes from the download thread in onCreate, and message 1
     * comes from sendLoadedMessage after permissions are granted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Both lists must be present. If either download came back empty, the screen
                    // uses the built-in menu rather than mixing one downloaded list with the
                    // fallback.
                    if (txtJson != null && !txtJson.equals("") && picJson != null && !picJson.equals("")) {
                        try {
                            Gson gson = new Gson();
                            // Parsed arrays are kept on the application singleton, so the next
                            // visit to this screen skips the download (see onCreate). A parse
                            // failure in either list sets useJson to false.
                            MyApplicationLike.getInstance().textlanmu = gson.fromJson(txtJson, LanmuItem[].class);
                            MyApplicationLike.getInstance().piclanmu = gson.fromJson(picJson, LanmuItem[].class);
                            useJson = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            useJson = false;
                        }
                    } else {
                        useJson = false;
                    }
                    // Order matters: loadPreferences fills the name fields that refreshShortcuts
                    // prints, and refreshShortcuts creates listView, which bindListeners needs.
                    loadPreferences();
                    refreshShortcuts();
                    bindListeners();
                    progressDialog.cancel();
                    requestPermissions();
                    break;
                case 1:
                    // Two decimals and at least one integer digit, so a size of 3.14159 prints as
                    // "3.14" and 0.5 prints as "0.50".
                    DecimalFormat df = new DecimalFormat("##0.00");
                    try {
                        clearCacheView.setText("清除图片缓存    " + df.format(StorageUtil.getFolderSize(new File(StorageUtil.getStoragePath() + "/smile/cache"))) + "M");
                        // Same confirmation and deletion flow as onClick_clearcache, installed
                        // only once the size label has been filled in.
                        clearCacheView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final CustomDialog dialog = new CustomDialog(SetActivity.this);
                                dialog.setTitle("提示");
                                dialog.setMessage("确定删除应用缓存？");
                                dialog.setPositiveButton(true, "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        progressDialog.show();
                                        new Thread() {
                                            public void run() {
                                                File cFile = new File(StorageUtil.getStoragePath() + "/smile/cache");
                                                // The folder is created when absent, so
                                                // deleteRecursive walks an existing directory
                                                // instead of posting message 0.
                                                if (!cFile.exists()) {
                                                    cFile.mkdirs();
                                                }
                                                deleteRecursive(cFile);//delete all cache in external storage
                                                // Posted after the walk finishes, whatever was
                                                // deleted. cacheHandler then closes the progress
                                                // dialog and resets the label.
                                                cacheHandler.sendEmptyMessage(1);
                                            }
                                        }.start();
                                    }
                                });
                                dialog.setNegativeButton(true, "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Receives results from the cache-clearing threads on the main thread, where Toasts and the
     * label can be touched.
     */
    Handler cacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Posted by deleteRecursive for a path that does not exist.
                    Toast.makeText(getApplicationContext(), "文件或文件夹不存在", Toast.LENGTH_LONG).show();

                    break;
                case 1:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_LONG).show();
                    // The label is reset to zero without measuring the folder again.
                    clearCacheView.setText("清除图片缓存    0M");
                    break;
            }
        }
    };

    /**
     * Message 1 fills in the cache size label and attaches its click handler.
     */
    private void sendLoadedMessage() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    private void loadBanner() {

        initBanner(adLayout, "YOUR_BANNER_SLOT_ID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_activity);
        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        // adLayout must be looked up first, because initBanner hands it to the banner as its
        // container.
        loadBanner();
        clearCacheView = (TextView) findViewById(R.id.clear);
        shortcut1View = (TextView) findViewById(R.id.shortcut1);
        shortcut2View = (TextView) findViewById(R.id.shortcut2);
        shortcut3View = (TextView) findViewById(R.id.shortcut3);
        shortcut4View = (TextView) findViewById(R.id.shortcut4);
        backButton = (Button) findViewById(R.id.btnback);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.action_settings);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍等...");
        try {
            // If an earlier download already cached both arrays on MyApplicationLike, the network
            // is skipped and useJson goes straight to true.
            if (MyApplicationLike.getInstance().piclanmu == null || MyApplicationLike.getInstance().textlanmu == null) {
                progressDialog.show();

                Thread thread = new Thread() {
                    public void run() {
                        //开始下载json,先下载text json
                        txtJson = HttpUtils.get("http://content.example/jokes/lanmu.json", null);
                        // Both HTTP calls run off the main thread, and the results return through
                        // handler message 0. That message runs the same setup steps as the else
                        // branch after parsing.
                        picJson = HttpUtils.get("http://content.example/pictures/lanmu.json", null);
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                };
                thread.start();
            } else {
                // Same sequence as handler message 0, except the progress dialog is not dismissed,
                // because it was never shown on this path.
                useJson = true;
                loadPreferences();
                refreshShortcuts();
                bindListeners();
                requestPermissions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the four slot names loaded by loadPreferences and builds textList and picList as maps
     * keyed name, url and pagenum. It then creates the popup window that holds listView. List
     * contents come from the cached arrays in JSON mode and from parsing the menu string
     * otherwise.
     */
    private void refreshShortcuts() {
        shortcut1View.setText("快捷1:" + txtName1);
        shortcut2View.setText("快捷2:" + txtName2);
        shortcut3View.setText("快捷3:" + picName1);
        shortcut4View.setText("快捷4:" + picName2);
        if (useJson) {
            textList = new ArrayList<>();
            picList = new ArrayList<>();
            // Array order is kept, so popup positions match array indices.
            for (int h = 0; h < MyApplicationLike.getInstance().textlanmu.length; h++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", MyApplicationLike.getInstance().textlanmu[h].getName());
                map.put("url", MyApplicationLike.getInstance().textlanmu[h].getUrl());
                map.put("pagenum", MyApplicationLike.getInstance().textlanmu[h].getPageNum());
                textList.add(map);
            }
            for (int h = 0; h < MyApplicationLike.getInstance().piclanmu.length; h++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", MyApplicationLike.getInstance().piclanmu[h].getName());
                map.put("url", MyApplicationLike.getInstance().piclanmu[h].getUrl());
                map.put("pagenum", MyApplicationLike.getInstance().piclanmu[h].getPageNum());
                picList.add(map);
            }
        } else {
            textList = new ArrayList<>();
            picList = new ArrayList<>();
            // types falls back to Config.menuData on the first call, and later calls reuse it.
            if (types == null || types.equals("")) {
                types = Config.menuData;
            }
            // Names sit before the first "<" and hrefs after it, each list separated by "]".
            // names[h] is paired with hrefs[h], so names needs at least as many entries as hrefs.
            String[] parts = types.split("<");
            String[] names = parts[0].split("]");
            String[] hrefs = parts[1].split("]");
            for (int h = 0; h < hrefs.length; h++) {
                // The two characters after the first one pick the list:
                // "/wangwen/youmoxiaohua.htm" gives "wa" (text) and "/tupian/ertongtupian.htm"
                // gives "tu" (pictures). Any other href, or an entry with an empty name, is
                // dropped. Entries built here carry no pagenum.
                if (hrefs[h].substring(1, 3).equals("wa")) {
                    Map<String, String> map = new HashMap<String, String>();
                    if (!names[h].equals("")) {
                        map.put("name", names[h]);
                        map.put("url", hrefs[h]);
                        textList.add(map);
                    }
                } else if (hrefs[h].substring(1, 3).equals("tu")) {
                    Map<String, String> map = new HashMap<String, String>();
                    if (!names[h].equals("")) {
                        map.put("name", names[h]);
                        map.put("url", hrefs[h]);
                        picList.add(map);
                    }
                }
            }
        }
        // The popup starts on the text list; onClick_shortcut1..4 set the list again before each
        // show.
        currentList = textList;
        View popupView = getLayoutInflater().inflate(R.layout.popmenuwindow, null);
        listView = (ListView) popupView.findViewById(R.id.listView);
        WindowManager windowManager = getWindowManager();
        // 创建PopupWindow实例，宽高为屏幕宽高的1/2.4
        int width = (int) (windowManager.getDefaultDisplay().getWidth() / 2.4);
        // On a 1080 x 1920 display this gives a 450 x 800 pixel popup; the int cast drops any
        // fraction.
        int height = (int) (windowManager.getDefaultDisplay().getHeight() / 2.4);
        // The true flag makes the popup focusable, so it takes key and touch input while it is
        // open.
        popupWindow = new PopupWindow(popupView,
                width, height, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Must run after refreshShortcuts, because listView only exists from then on. Each row click
     * saves the chosen entry for the active slot and closes the popup.
     */
    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // shortcutIndex picks which keys are written. Only the values 1 to 4 set by the
                // onClick_shortcut methods are handled; any other value does nothing.
                switch (shortcutIndex) {
                    case 1:
                        shortcut1View.setText("快捷1:" + currentList.get(position).get("name"));
                        // All four slots share the "count" preferences file that loadPreferences
                        // reads.
                        prefs = getSharedPreferences("count",
                                MODE_WORLD_READABLE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("txtname1", currentList.get(position).get("name"));
                        prefsEditor.putString("txturl1", currentList.get(position).get("url"));
                        // In non-JSON mode the entry has no pagenum, so null is stored here.
                        // SharedPreferences treats a null string as removing the key, and
                        // loadPreferences then falls back to its default of "10".
                        prefsEditor.putString("txtpagenum1", currentList.get(position).get("pagenum"));
                        // commit writes synchronously, so the loadPreferences call below already
                        // sees the new values.
                        prefsEditor.commit();
                        popupWindow.dismiss(); // 隐藏popupWindow
                        // Rereads every slot so the fields sent by the onClick_gshortcut methods
                        // match the saved choice.
                        loadPreferences();
                        break;
                    case 2:
                        shortcut2View.setText("快捷2:" + currentList.get(position).get("name"));
                        prefs = getSharedPreferences("count",
                                MODE_WORLD_READABLE);
                        SharedPreferences.Editor prefsEditor2 = prefs.edit();
                        prefsEditor2.putString("txtname2", currentList.get(position).get("name"));
                        prefsEditor2.putString("txturl2", currentList.get(position).get("url"));
                        prefsEditor2.putString("txtpagenum2", currentList.get(position).get("pagenum"));
                        prefsEditor2.commit();
                        popupWindow.dismiss(); // 隐藏popupWindow
                        loadPreferences();
                        break;
                    // Slots 3 and 4 write the pic* keys, which feed the picture shortcuts.
                    case 3:
                        shortcut3View.setText("快捷3:" + currentList.get(position).get("name"));
                        prefs = getSharedPreferences("count",
                                MODE_WORLD_READABLE);
                        SharedPreferences.Editor prefsEditor3 = prefs.edit();
                        prefsEditor3.putString("picname1", currentList.get(position).get("name"));
                        prefsEditor3.putString("picurl1", currentList.get(position).get("url"));
                        prefsEditor3.putString("picpagenum1", currentList.get(position).get("pagenum"));
                        prefsEditor3.commit();
                        popupWindow.dismiss(); // 隐藏popupWindow
                        loadPreferences();
                        break;
                    case 4:
                        shortcut4View.setText("快捷4:" + currentList.get(position).get("name"));
                        prefs = getSharedPreferences("count",
                                MODE_WORLD_READABLE);
                        SharedPreferences.Editor prefsEditor4 = prefs.edit();
                        prefsEditor4.putString("picname2", currentList.get(position).get("name"));
                        prefsEditor4.putString("picurl2", currentList.get(position).get("url"));
                        prefsEditor4.putString("picpagenum2", currentList.get(position).get("pagenum"));
                        prefsEditor4.commit();
                        popupWindow.dismiss(); // 隐藏popupWindow
                        loadPreferences();
                        break;
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Uses request code 122 for Config.requiredPermissions, with a rationale string. On grant it
     * runs AppInit.init and then posts message 1. On denial it only shows a toast and logs the
     * denied list, so the cache label keeps its layout text and gets no click handler.
     */
    public void requestPermissions() {
        requestPermission(122, Config.requiredPermissions, getString(R.string.tip_permission_must), new PermissionCallbacks() {
            @Override
            public void onGranted(int permissionCode, String... permissions) {
                AppInit.init();
                sendLoadedMessage();
            }

            @Override
            public void onDenied(int permissionCode, String... permissions) {
                ToastUtil.show(SetActivity.this, getResources().getString(R.string.tip_permission_denied));
                Log.i("humorapp", "获取失败的权限" + Arrays.toString(permissions));
            }
        });
    }

    /**
     * Walks depth first and deletes only regular files; directories, including the root, stay in
     * place once emptied. Each call on a path that does not exist posts message 0 to cacheHandler.
     * It runs on the cache-clearing worker thread.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            cacheHandler.sendEmptyMessage(0);
        } else {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                // null when the folder cannot be listed
                File[] children = fileOrDirectory.listFiles();
                if (children != null) {
                    for (File child : children)
                        deleteRecursive(child);
                }
            }

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of the back key is handled here. Key repeats from holding the
        // key, and the ACTION_UP, are passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            Log.d("back", "back");
            // The first press closes an open popup; a press with no popup showing leaves the
            // screen.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                finish();
            }
            // Returning true consumes the event, so the default back handling does not act on it
            // as well.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the twelve slot fields from the "count" preferences. Saved values always win; only
     * missing keys take the defaults, and which defaults apply depends on useJson.
     */
    public void loadPreferences() {
        prefs = getSharedPreferences("count", MODE_WORLD_READABLE);
        /*
        当不使用json文件时加载默认快捷方式，供没网络的用户启动时有捷径可走
        当为第一次打开应用时默认从json文件中取快捷方式
         */
        if (useJson) {
            txtName1 = prefs.getString("txtname1", "网文笑话");
            txtName2 = prefs.getString("txtname2", "网文笑话");
            picName1 = prefs.getString("picname1", "图片笑话");
            picName2 = prefs.getString("picname2", "图片笑话");
            // In JSON mode the defaults come from the first entry of each downloaded array. A null
            // first entry falls back to "10" for pagenum and "0" for url. Both arrays must be
            // non-null and non-empty here.
            txtPageNum1 = prefs.getString("txtpagenum1", MyApplicationLike.getInstance().textlanmu[0] == null ? "10" : MyApplicationLike.getInstance().textlanmu[0].getPageNum());
            txtPageNum2 = prefs.getString("txtpagenum2", MyApplicationLike.getInstance().textlanmu[0] == null ? "10" : MyApplicationLike.getInstance().textlanmu[0].getPageNum());
            picPageNum1 = prefs.getString("picpagenum1", MyApplicationLike.getInstance().piclanmu[0] == null ? "10" : MyApplicationLike.getInstance().piclanmu[0].getPageNum());
            picPageNum2 = prefs.getString("picpagenum2", MyApplicationLike.getInstance().piclanmu[0] == null ? "10" : MyApplicationLike.getInstance().piclanmu[0].getPageNum());
            txtUrl1 = prefs.getString("txturl1", MyApplicationLike.getInstance().textlanmu[0] == null ? "0" : MyApplicationLike.getInstance().textlanmu[0].getUrl());
            txtUrl2 = prefs.getString("txturl2", MyApplicationLike.getInstance().textlanmu[0] == null ? "0" : MyApplicationLike.getInstance().textlanmu[0].getUrl());
            picUrl1 = prefs.getString("picurl1", MyApplicationLike.getInstance().piclanmu[0] == null ? "0" : MyApplicationLike.getInstance().piclanmu[0].getUrl());
            picUrl2 = prefs.getString("picurl2", MyApplicationLike.getInstance().piclanmu[0] == null ? "0" : MyApplicationLike.getInstance().piclanmu[0].getUrl());
        } else {
            // Built-in defaults whose urls start with "/wangwen" and "/tupian", the same prefixes
            // refreshShortcuts uses to sort menu entries.
            txtName1 = prefs.getString("txtname1", "幽默笑话");
            txtName2 = prefs.getString("txtname2", "囧人糗事");
            picName1 = prefs.getString("picname1", "儿童图片");
            picName2 = prefs.getString("picname2", "动物图片");
            txtPageNum1 = prefs.getString("txtpagenum1", "10");
            txtPageNum2 = prefs.getString("txtpagenum2", "10");
            picPageNum1 = prefs.getString("picpagenum1", "10");
            picPageNum2 = prefs.getString("picpagenum2", "10");
            txtUrl1 = prefs.getString("txturl1", "/wangwen/youmoxiaohua.htm");
            txtUrl2 = prefs.getString("txturl2", "/wangwen/jiongrenqiushi.htm");
            picUrl1 = prefs.getString("picurl1", "/tupian/ertongtupian.htm");
            picUrl2 = prefs.getString("picurl2", "/tupian/dongwutupian.htm");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 16061 is checked against the activity's own permissions array (both
            // storage permissions and phone state), not Config.requiredPermissions.
            case 16061:
                if (EasyPermission.hasPermissions(this, permissions)) {
                    // On success it fills in the cache label and initialises the banner again.
                    sendLoadedMessage();
                    loadBanner();//存储权限获取成功后执行加载广告的相关工作
                } else {//权限获取失败的情况
                    ToastUtil.show(this, getResources().getString(R.string.tip_permission_denied));
                }
                break;
        }
    }

    /**
     * Same confirmation and background deletion as the listener installed by handler message 1.
     */
    public void onClick_clearcache(View v) {
        final CustomDialog dialog = new CustomDialog(SetActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("确定删除应用缓存？");
        dialog.setPositiveButton(true, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                progressDialog.show();
                new Thread() {
                    public void run() {
                        File cFile = new File(StorageUtil.getStoragePath() + "/smile/cache");
                        if (!cFile.exists()) {
                            cFile.mkdirs();
                        }
                        deleteRecursive(cFile);//delete all cache in external storage
                        cacheHandler.sendEmptyMessage(1);
                    }
                }.start();
            }
        });
        dialog.setNegativeButton(true, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens TextActivity with slot 1's saved name, url and pagenum. It also passes useJson, and
     * types, which is null in JSON mode.
     */
    public void onClick_gshortcut1(View v) {
        Intent intent = new Intent(getApplicationContext(), TextActivity.class);
        intent.putExtra("txtname", txtName1);
        intent.putExtra("txturl", txtUrl1);
        intent.putExtra("types", types);
        intent.putExtra("usejson", useJson);
        intent.putExtra("pagenum", txtPageNum1);
        startActivity(intent);
    }

    public void onClick_gshortcut2(View v) {
        Intent intent = new Intent(getApplicationContext(), TextActivity.class);
        intent.putExtra("txtname", txtName2);
        intent.putExtra("txturl", txtUrl2);
        intent.putExtra("types", types);
        intent.putExtra("usejson", useJson);
        intent.putExtra("pagenum", txtPageNum2);
        startActivity(intent);
    }

    /**
     * Slots 3 and 4 open ImageActivity and fill the extras from the pic* fields.
     */
    public void onClick_gshortcut3(View v) {
        Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
        intent.putExtra("picname", picName1);
        intent.putExtra("picurl", picUrl1);
        intent.putExtra("types", types);
        intent.putExtra("usejson", useJson);
        intent.putExtra("pagenum", picPageNum1);
        startActivity(intent);
    }

    public void onClick_gshortcut4(View v) {
        Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
        intent.putExtra("picname", picName2);
        intent.putExtra("picurl", picUrl2);
        intent.putExtra("types", types);
        intent.putExtra("usejson", useJson);
        intent.putExtra("pagenum", picPageNum2);
        startActivity(intent);
    }

    /**
     * Rebuilds the adapter each time, because currentList may have switched between the text and
     * picture lists. The keys name, url and pagenum map to the three text views of each row.
     * shortcutIndex is set here so the next row click saves into slot 1.
     */
    public void onClick_shortcut1(View v) {
        currentList = textList;
        adapter = new SimpleAdapter(SetActivity.this,
                currentList, R.layout.type_item,
                new String[]{"name", "url", "pagenum"},
                new int[]{R.id.homePage_itemTitleTextView, R.id.homePage_itemHrefTextView, R.id.homePage_itemPageNumTextView});
        listView.setAdapter(adapter);
        shortcutIndex = 1;
        popupWindow.showAtLocation((View) findViewById(R.id.rl_main), Gravity.CENTER, 0, 0);
    }

    /**
     * Same as slot 1, but a selection is saved into slot 2.
     */
    public void onClick_shortcut2(View v) {
        currentList = textList;
        adapter = new SimpleAdapter(SetActivity.this,
                currentList, R.layout.type_item,
                new String[]{"name", "url", "pagenum"},
                new int[]{R.id.homePage_itemTitleTextView, R.id.homePage_itemHrefTextView, R.id.homePage_itemPageNumTextView});
        listView.setAdapter(adapter);
        shortcutIndex = 2;
        popupWindow.showAtLocation((View) findViewById(R.id.rl_main), Gravity.CENTER, 0, 0);
    }

    /**
     * Slot 3 offers picList, and the selection is saved into the first picture slot.
     */
    public void onClick_shortcut3(View v) {
        currentList = picList;
        adapter = new SimpleAdapter(SetActivity.this,
                currentList, R.layout.type_item,
                new String[]{"name", "url", "pagenum"},
                new int[]{R.id.homePage_itemTitleTextView, R.id.homePage_itemHrefTextView, R.id.homePage_itemPageNumTextView});
        listView.setAdapter(adapter);
        shortcutIndex = 3;
        popupWindow.showAtLocation((View) findViewById(R.id.rl_main), Gravity.CENTER, 0, 0);
    }

    /**
     * Slot 4 also offers picList, and the selection is saved into the second picture slot.
     */
    public void onClick_shortcut4(View v) {
        currentList = picList;
        adapter = new SimpleAdapter(SetActivity.this,
                currentList, R.layout.type_item,
                new String[]{"name", "url", "pagenum"},
                new int[]{R.id.homePage_itemTitleTextView, R.id.homePage_itemHrefTextView, R.id.homePage_itemPageNumTextView});
        listView.setAdapter(adapter);
        shortcutIndex = 4;
        popupWindow.showAtLocation((View) findViewById(R.id.rl_main), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onDestroy() {
        System.out.println("setActivity.onDestroy()");
        // bannerController is null until a banner has been attached; once set, the controller is
        // notified before the activity goes away.
        if (bannerController != null) {
            bannerController.onBackPressed();
        }
        super.onDestroy();
    }

}
