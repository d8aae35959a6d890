/*
 * Shows a pull-to-refresh, page-by-page list of joke posts for one category, loaded either by
 * scraping HTML listing pages with Jsoup or by fetching numbered JSON pages, and lets the user
 * switch category from a popup menu, bookmark posts and open one for reading. onCreate wires the
 * views and then either reuses a category list cached on the application object or downloads it
 * first. Both paths build the menu and call refreshData, which asks for permissions before
 * onRefresh starts the first load. Worker threads fetch and parse, then post a message whose what
 * code selects how the main-thread handler updates items, the paging counters and the adapter. The
 * counters currentPage, previousPage, remainingPages, nextPageNumber, lastRequestedPage and
 * previousItemCount are shared by loadPage, onRefresh and the handler, and must move together.
 */
package com.bellevex.smile;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.jsoup.nodes.Document;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.bellevex.adapter.BaseViewHolder;
import com.bellevex.adapter.HeaderFooterAdapter;
import com.bellevex.adapter.OnItemClickListener;
import com.bellevex.adapter.OnLoadMoreListener;
import com.bellevex.model.LanmuItem;
import com.bellevex.model.Post;
import com.bellevex.pub.Article;
import com.bellevex.pub.ArticleStore;
import com.bellevex.pub.Config;
import com.bellevex.tool.AppInit;
import com.bellevex.tool.FileUtils;
import com.bellevex.tool.HttpUtils;
import com.bellevex.tool.NetworkUtil;
import com.bellevex.tool.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.BasePermissionActivity;
import pub.devrel.easypermissions.PermissionCallbacks;
import pub.devrel.easypermissions.easyPermission.EasyPermission;

public class TextActivity extends BasePermissionActivity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Registered in onCreate for the TextReadActivity update action and unregistered in onDestroy,
     * so it must stay set between the two.
     */
    public TextActivity.updateReceiver receiver;
    /**
     * True when the HTML source should load the bare listing URL (listUrl) rather than a category
     * page; onRefresh passes it to loadPageData as useIndex.
     */
    private boolean isIndexPage = false; //列表页是否是首页
    /**
     * Selects the data source for every load and for the handler cases. It is set from the intent,
     * forced true when a cached category list exists, and set by handler case 0 according to
     * whether the category JSON parsed.
     */
    private boolean useJson = false; //是否使用json接口

    private ProgressDialog progressDialog;

    private Button backButton, listButton,refreshButton;
    private TextView titleView;

    private TextAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Checked in onActivityResult; refreshData requests Config.requiredPermissions instead, so the
     * two lists are separate.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private View noNetView;
    private SwipeRefreshLayout swipeRefresh;

    private BannerProperties bannerProperties;//声明封装广告配置类
    private MMUSDK mmuSdk;
    private BannerController<?> bannerController;//声明广告容器类
    private RelativeLayout adLayout;


    /**
     * Prefix joined to each scraped link's href to form the post id, which is both the key in
     * ArticleStore and the url extra handed to TextReadActivity.
     */
    private String siteUrl = "http://www.laifudao.com";

    /**
     * JSON category key; every JSON page URL is built as categoryId + "_" + remainingPages +
     * ".json".
     */
    private String categoryId = "0";
    /**
     * currentPage counts the pages loaded into the list since the last refresh (1 right after
     * one). previousPage keeps the value from before the latest loadPage, so case 4 can restore
     * it.
     */
    private int currentPage = 1;
    private int previousPage = 1;
    /**
     * The JSON feed is read backwards: the first page has the highest number and each loadPage
     * decrements it. With pagenum 10, a refresh reads _10.json and the next load _9.json.
     * onRefresh adds back currentPage - 1 to return to 10.
     */
    private int remainingPages = 1;  //json接口的页码
    /**
     * Item count after the last refresh or page. Handler case 5 compares the new count with it to
     * spot a page that added nothing.
     */
    private int previousItemCount = 0;
    /**
     * lastRequestedPage and nextPageNumber guard load-more: a request is sent only when they
     * differ, or when forced. nextPageNumber only advances in case 5, so repeated scroll triggers
     * for the same page send nothing until that page's items arrive.
     */
    private int lastRequestedPage = 1;
    private int nextPageNumber = 2;


    /**
     * The list shown by the adapter. It is only cleared or extended inside the handler on the main
     * thread, never by the worker threads.
     */
    private ArrayList<Post> items = new ArrayList<Post>();
    /**
     * Raw responses are written by worker threads and read by the handler once the message they
     * post arrives. categoryJson is the category list and pageJson the latest JSON page.
     */
    private String categoryJson = "";
    private String pageJson = ""; //json接口返回的数据

    /**
     * One map per menu entry, with keys name, url and, for JSON only, pagenum. initTypeMenu fills
     * it and the menu click listener reads it by position.
     */
    private List<Map<String, String>> typeList;
    private PopupWindow popupWindow;
    private ListView listView;

    private String listUrl;
    /**
     * HTML category page stem: either "index", or the part of a category URL from its last '/' up
     * to its last '.', slash included.
     */
    private String listSuffix;
    /**
     * Menu definition from the intent; initTypeMenu falls back to Config.menuData when it is null
     * or empty.
     */
    private String typesData;
    /**
     * Category name used as the title and passed to TextReadActivity; case 1 checks it to decide
     * whether to send the unread broadcast.
     */
    private String typeName;


    private boolean loadingMore;

    String adKey = "showad";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_text);

        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        showDefaultBanner();

        titleView = (TextView) findViewById(R.id.title);
        backButton = (Button) findViewById(R.id.btnback);
        listButton = (Button) findViewById(R.id.btnlist);

        noNetView = findViewById(R.id.rl_nonet);
        // Retry from the empty view goes through refreshData, so permissions are requested again
        // before loading.
        refreshButton = (Button) noNetView.findViewById(R.id.webrefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the empty view first so the list and spinner are visible during the load;
                // handler cases 1 and 3 show it again if nothing loads.
                setEmptyState(false);
                swipeRefresh.setRefreshing(true);
                refreshData();
            }
        });


        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.text_swipfreshlayout);
        recyclerView = (RecyclerView) findViewById(R.id.main_pull_refresh_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);


        adapter = new TextAdapter(this, items, true);
        adapter.setHeaderLayout(R.layout.load_loading_layout);
        adapter.setOnItemClickListener(new OnItemClickListener<Post>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Post item, int position) {
                // Hands the post's id (its full URL for scraped posts), title, content and date,
                // plus the current category name, to the reader screen.
                Intent intent = new Intent(getApplicationContext(), TextReadActivity.class);
                intent.putExtra("url", item.getId());
                intent.putExtra("name", typeName);
                intent.putExtra("aname", item.getTitle());
                intent.putExtra("mabstacts", item.getContent());
                intent.putExtra("mdates", item.getDate());
                startActivity(intent);
            }
        });

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean force) {
                // Skips the call when the page in nextPageNumber was already requested and has not
                // arrived. Case 4 leaves nextPageNumber alone, so after a failed page only a
                // forced call requests it again.
                if (lastRequestedPage != nextPageNumber || force) {
                    loadingMore = true;
                    lastRequestedPage = nextPageNumber;
                    // Code 5 tells the handler to append the page to items.
                    loadPage(5);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        Intent intent = getIntent();

        useJson = intent.getBooleanExtra("usejson", false);

        // In JSON mode txturl is the category key and pagenum the highest page number, which
        // defaults to 10 when absent.
        if (useJson) {    //加载json数据
            categoryId = (intent.getStringExtra("txturl") == null ? "0" : intent.getStringExtra("txturl"));
            remainingPages = (intent.getStringExtra("pagenum") == null ? 10 : Integer.valueOf(intent.getStringExtra("pagenum")));
        } else {  //加载来份岛数据源
            listSuffix = intent.getStringExtra("txturl");
            // Category URLs longer than 10 characters are reduced to their stem, so
            // ".../wangwen/abc.htm" becomes "/abc". Shorter values select the index listing.
            if (listSuffix.length() > 10) {
                isIndexPage = false;
                listSuffix = listSuffix.substring(listSuffix.lastIndexOf('/'), listSuffix.lastIndexOf('.'));
            } else {
                listSuffix = "index";
                isIndexPage = true;
            }
        }
        typesData = intent.getStringExtra("types");
        typeName = intent.getStringExtra("txtname");
        titleView.setText(typeName);
        // Base for every HTML request: loadPageData appends the stem and ".htm", and loadPage also
        // adds "_" and the page number.
        listUrl = "http://www.laifudao.com/wangwen/";

        // Lets TextReadActivity ask this list to redraw, for example after a bookmark changed
        // there; see updateReceiver.
        receiver = new TextActivity.updateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TextReadActivity.ACTION_UPDATE");
        registerReceiver(receiver, filter);  //接收TextReadActivity的更新广播

        //SwipeRefreshLayout refresh
        swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);
        swipeRefresh.setOnRefreshListener(this);
        // A pull of 100 triggers a refresh, and the spinner rests 24dp below the top, which is 48
        // px at density 2.
        swipeRefresh.setDistanceToTriggerSync(100);
        swipeRefresh.setProgressViewEndTarget(false, 200);
        swipeRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24, getResources().getDisplayMetrics()));

        //开始加载数据
        if (MyApplicationLike.getInstance().textlanmu != null) {
            // A cached category list forces JSON mode, whatever the intent asked for.
            useJson = true;
            initTypeMenu();
            bindListeners();
            swipeRefresh.setRefreshing(true); //显示进度条
            refreshData();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在加载数据...");
            progressDialog.show();
            //加载数据
            new Thread() {
                public void run() {
                    // Runs off the main thread; case 0 handles a null or empty result.
                    categoryJson = HttpUtils.get("http://feed.example/jokes/lanmu.json", null);
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Each call gets the SDK, initialises it and attaches a new banner to the layout.
     * bannerController is replaced by the newest controller, which onDestroy uses.
     */
    private void showBanner(ViewGroup layout, String slot) {
        mmuSdk = MMUSDKFactory.getMMUSDK();
        mmuSdk.init(getApplication());
        bannerProperties = new BannerProperties(this, slot, layout);
        bannerProperties.setStretch(true);
        bannerProperties.setManualRefresh(false);
        bannerProperties.setMMUListener(adListener);
        bannerProperties.setAcct(MmuProperties.ACCT.VIEW);
        mmuSdk.attach(bannerProperties);
        bannerController = bannerProperties.getController();
    }


    private void showDefaultBanner() {
        // Called from onCreate, and again from onActivityResult once the permissions are granted.
        showBanner(adLayout, "YOUR_MMU_SLOT_ID");

    }

    /**
     * Only logs the banner events; onCloseAd returns false.
     */
    MMUListener adListener = new MMUListener() {

        @Override
        public void onClickAd() {
            MMLog.i("横幅广告被点击，只记录一次");

        }

        @Override
        public boolean onCloseAd() {
            return false;
        }

        @Override
        public void onFailedReceiveAd() {
            MMLog.i("横幅广告请求失败");

        }


        @Override
        public void onInitFinish() {
            MMLog.i("横幅广告初始化完成");
        }

        @Override
        public void onReceiveAd(ViewGroup group) {
            MMLog.i("横幅广告请求成功");

        }

        @Override
        public void onRequestAd() {
            MMLog.i("横幅广告开始请求");

        }

    };


    /**
     * Binds Post rows for the RecyclerView and keeps each row's bookmark button in step with
     * ArticleStore.
     */
    private class TextAdapter extends HeaderFooterAdapter<Post> {
        public TextAdapter(Context context, List<Post> data, boolean showLoading) {
            super(context, data, showLoading);
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.item_text;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change whenever items is cleared or reordered.
            return position;
        }

        @Override
        protected void bindItem(final BaseViewHolder holder, final Post item) {
            final TextView txtTitle = (TextView) holder.findView(R.id.tvarticle);
            final TextView txtDetail = (TextView) holder.findView(R.id.tvabstract);
            final TextView txtDates = (TextView) holder.findView(R.id.tvdate);
            final Button btnCollect = (Button) holder.findView(R.id.btncollect);
            try {
                txtTitle.setText(item.getTitle());
                // Content longer than 50 characters is cut to its first 49 plus an ellipsis, so a
                // 60-character text shows 49 characters and "…".
                txtDetail.setText(item.getContent().length() > 50 ? item.getContent().substring(0, 49) + "…" : item.getContent());
                txtDates.setText(item.getDate());
                // The bookmark state is read from ArticleStore by post id on every bind. The
                // holder's selected flag mirrors it, so the click handler knows which way to
                // toggle.
                Article ac = ArticleStore.getInstance(TextActivity.this).getArticle(item.getId());
                if (ac == null) {
                    holder.setSelected(false);
                    btnCollect.setBackgroundResource(R.drawable.main_page_uncollect);
                } else {
                    holder.setSelected(true);
                    btnCollect.setBackgroundResource(R.drawable.main_page_collect);
                }
                btnCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes or saves the article according to the flag, updates the button
                        // and the flag, then posts message 2 so the whole list is redrawn.
                        if (holder.getSelected()) {
                            ArticleStore.getInstance(TextActivity.this).deleteArticle(item.getId());
                            v.setBackgroundResource(R.drawable.main_page_uncollect);
                            holder.setSelected(false);
                        } else {
                            Article ac = new Article(1, item.getDate(), item.getId(), item.getTitle(), item.getContent());
                            ArticleStore.getInstance(TextActivity.this).saveArticle(ac);
                            v.setBackgroundResource(R.drawable.main_page_collect);
                            holder.setSelected(true);
                        }
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds typeList and the popup category menu; it must run before bindListeners.
     */
    private void initTypeMenu() {
        if (useJson) {
            // remainingPages is still 1 when the intent gave no JSON page count, and then the
            // first category's count is used.
            if (remainingPages == 1) {
                remainingPages = Integer.valueOf(MyApplicationLike.getInstance().textlanmu[0].getPageNum());
            }
            typeList = new ArrayList<Map<String, String>>();
            for (int i = 0; i < MyApplicationLike.getInstance().textlanmu.length; i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", MyApplicationLike.getInstance().textlanmu[i].getName());
                map.put("url", MyApplicationLike.getInstance().textlanmu[i].getUrl());
                map.put("pagenum", MyApplicationLike.getInstance().textlanmu[i].getPageNum());
                typeList.add(map);
            }
        } else {
            typeList = new ArrayList<Map<String, String>>();
            if (typesData == null || typesData.equals("")) {
                typesData = Config.menuData;
            }
            // typesData holds names before the first '<' and hrefs after it; each part is split on
            // ']' and the two are paired by index. An entry is kept only if characters 1-2 of its
            // href are "wa" and its name is non-empty. For names "A]B" and hrefs
            // "/wangwen/a.htm]/other/b.htm", only A is kept.
            String[] datas = typesData.split("<");
            String[] typeNames = datas[0].split("]");
            String[] typeHrefs = datas[1].split("]");
            for (int i = 0; i < typeHrefs.length; i++) {
                if (typeHrefs[i].substring(1, 3).equals("wa")) {
                    Map<String, String> map = new HashMap<String, String>();
                    if (!typeNames[i].equals("")) {
                        map.put("name", typeNames[i]);
                        map.put("url", typeHrefs[i]);
                        typeList.add(map);
                    }
                }
            }
        }
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.popupwindow, null);
        this.listView = (ListView) view.findViewById(R.id.listView);
        WindowManager manager = this.getWindowManager();
        // The popup takes the display width/2.4 by height/2.6, so 450×738 px on a 1080×1920
        // screen. It is focusable, so it receives key events while shown.
        popupWindow = new PopupWindow(view, (int) (manager.getDefaultDisplay().getWidth() / 2.4), (int) (manager.getDefaultDisplay().getHeight() / 2.6), true);
        // PopupWindow needs a background on older platform versions to close on an outside touch.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // In HTML mode the maps have no pagenum, and SimpleAdapter leaves that text view blank.
        SimpleAdapter adapter = new SimpleAdapter(TextActivity.this, typeList, R.layout.type_item, new String[]{"name", "url", "pagenum"}, new int[]{R.id.homePage_itemTitleTextView, R.id.homePage_itemHrefTextView, R.id.homePage_itemPageNumTextView});
        listView.setAdapter(adapter);

    }

    /**
     * listView and popupWindow must already exist from initTypeMenu.
     */
    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!useJson) {
                    // Same rule as in onCreate: URLs over 10 characters give a category stem, and
                    // shorter ones give the index listing.
                    if (typeList.get(position).get("url").length() > 10) {
                        isIndexPage = false;
                        listSuffix = typeList.get(position).get("url").substring(typeList.get(position).get("url").lastIndexOf('/'), typeList.get(position).get("url").lastIndexOf('.'));
                        // currentPage is reset before refreshData, so onRefresh adds zero pages
                        // back to remainingPages.
                        currentPage = 1;
                        popupWindow.dismiss();
                        swipeRefresh.setRefreshing(true);
                        refreshData();
                    } else {
                        isIndexPage = true;
                        listSuffix = "index";
                        currentPage = 1;
                        popupWindow.dismiss();
                        swipeRefresh.setRefreshing(true);
                        refreshData();
                    }
                } else {   //json接口
                    categoryId = typeList.get(position).get("url");
                    remainingPages = Integer.valueOf(typeList.get(position).get("pagenum"));
                    // Because of this reset, the new category starts from its own highest page
                    // number, instead of having the old category's page offset added to it.
                    currentPage = 1;
                    popupWindow.dismiss();
                    swipeRefresh.setRefreshing(true);
                    refreshData();
                }
                // Title and typeName change as soon as the load starts, whatever its outcome.
                titleView.setText(typeList.get(position).get("name"));
                typeName = typeList.get(position).get("name");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the menu 5 px to the right of and below the list button.
                popupWindow.showAsDropDown(v, 5, 5);
            }
        });
    }

    //刷新
    public void refreshData() {
        // onGranted initializes the app and refreshes. onDenied stops the spinner, shows the
        // denied tip and switches to the empty view.
        requestPermission(122, Config.requiredPermissions, getString(R.string.tip_permission_must), new PermissionCallbacks() {
            @Override
            public void onGranted(int requestCode, String... perms) {
                AppInit.init();
                onRefresh();
            }

            @Override
            public void onDenied(int requestCode, String... perms) {
                swipeRefresh.setRefreshing(false);
                ToastUtil.show(TextActivity.this, getResources().getString(R.string.tip_permission_denied));
                setEmptyState(true);
                Log.i("bellevex","获取失败的权限"+ Arrays.toString(perms));
            }
        });
    }

    //加载指定的分页内容
    public void loadPage(final int action) {
        // Counters move before the request is sent. On failure, case 4 puts both back.
        previousPage = currentPage;
        currentPage++;
        remainingPages--;
        if (!useJson) {   //加载来份岛数据
            // Page URLs are the stem plus "_N.htm"; stem "/abc" on page 2 gives listUrl +
            // "/abc_2.htm".
            final String fileName = listUrl + listSuffix + "_" + currentPage + ".htm";
            new Thread() {
                public void run() {
                    try {
                        // Being offline is reported as a failed page (4), so case 4 restores the
                        // counters.
                        if (NetworkUtil.isConnected(TextActivity.this)) {
                            String result = FileUtils.getHtml(TextActivity.this, fileName);
                            Document doc = Jsoup.parse(result);
                            Elements titles = doc.select(".post-header h1 a");
                            Elements abstracts = doc.select(".article-content p");
                            Elements dates = doc.select(".post-header time");
                            // Titles, abstracts and dates are paired by index. If either of the
                            // other lists is shorter, an exception is thrown, caught, and reported
                            // as a failed page load (4). The handler adds the rows to the list.
                            List<Post> found = new ArrayList<Post>();
                            for (int i = 0; i < titles.size(); i++) {
                                Post item = new Post();
                                String mtitle = titles.get(i).text();
                                String mhref = titles.get(i).attr("href");
                                String mabstact = abstracts.get(i).text();
                                String mdate = dates.get(i).text();
                                item.setTitle(mtitle);
                                item.setId(siteUrl + mhref);
                                item.setContent(mabstact);
                                item.setDate(mdate);
                                found.add(item);
                            }
                            // action is 5 for load-more or 6 for the top-up after a short first
                            // page.
                            Message msg = new Message();
                            msg.what = action;
                            msg.obj = found;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) { //网络错误
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } else {   //请求json接口
            // The JSON branch does not check connectivity first, and any exception from the
            // request is reported as 4. The URL uses remainingPages after the decrement above.
            Log.d("nextPage——url", "http://feed.example/jokes/" + categoryId + "_" + remainingPages + ".json");
            new Thread() {
                public void run() {
                    try {

                        // Overwrites pageJson; the handler parses it when this message arrives.
                        pageJson = HttpUtils.get("http://feed.example/jokes/" + categoryId + "_" + remainingPages + ".json", null);
                        Message msg = new Message();
                        msg.what = action;
                        handler.sendMessage(msg);
                    } catch (Exception e) { //网络错误
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    //刷新加载数据
    public void loadPageData(final int action, final boolean useIndex) {
        // Runs the first-page load for a refresh off the main thread; onRefresh is its only caller
        // and passes 1.
        new Thread() {
            public void run() {
                try {
                    List<Post> found = new ArrayList<Post>();
                    if (NetworkUtil.isConnected(TextActivity.this)) {
                        if (!useJson) {  //加载来份岛数据
                            Document doc;
                            // useIndex selects the bare listing URL; otherwise the category stem
                            // page is loaded.
                            if (!useIndex) {
                                String filename = listUrl + listSuffix + ".htm";
                                String result = FileUtils.getHtml(TextActivity.this, filename);
                                doc = Jsoup.parse(result);
                            } else {
                                String result = FileUtils.getHtml(TextActivity.this, listUrl);
                                doc = Jsoup.parse(result);
                            }
                            // The handler replaces the list with these rows only after the page
                            // was fetched and parsed, so a failed refresh keeps the previous items.
                            Elements titles = doc.select(".post-header h1 a");
                            Elements abstracts = doc.select(".article-content p");
                            Elements dates = doc.select(".post-header time");
                            for (int i = 0; i < titles.size(); i++) {
                                Post item = new Post();
                                String mtitle = titles.get(i).text();
                                String mhref = titles.get(i).attr("href");
                                String mabstact = abstracts.get(i).text();
                                String mdate = dates.get(i).text();
                                item.setTitle(mtitle);
                                item.setId(siteUrl + mhref);
                                item.setContent(mabstact);
                                item.setDate(mdate);
                                found.add(item);
                            }

                        } else {  //请求json接口
                            // For JSON, found stays empty and the handler parses pageJson instead
                            // of msg.obj.
                            pageJson = HttpUtils.get("http://feed.example/jokes/" + categoryId + "_" + remainingPages + ".json", null);
                            Log.d("nextPage——url", "http://feed.example/jokes/" + categoryId + "_" + remainingPages + ".json");
                        }

                        Message msg = new Message();
                        msg.what = action;
                        msg.obj = found;
                        handler.sendMessage(msg);

                    } else {
                        // Offline and any exception both yield 3, which keeps the existing items
                        // and shows the empty view only when the list is empty.
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created with the default constructor during activity construction on the main thread, so
     * every message runs on the main looper. Codes: 0 category list, 1 refresh result, 2 redraw, 3
     * refresh failed, 4 page failed, 5 page appended, 6 first-page top-up.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A missing, empty or unparsable category list falls back to HTML mode.
                    if (categoryJson != null && !categoryJson.equals("")) {
                        try {
                            Gson gson = new Gson();
                            MyApplicationLike.getInstance().textlanmu = gson.fromJson(categoryJson, LanmuItem[].class);
                            useJson = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            useJson = false;
                        }
                    } else {
                        useJson = false;
                    }
                    initTypeMenu();
                    bindListeners();
                    // progressDialog exists here because only the no-cache path in onCreate sends
                    // message 0.
                    progressDialog.cancel();
                    swipeRefresh.setRefreshing(true); //显示进度条
                    refreshData();
                    break;

                case 1:     //刷新
                    swipeRefresh.setRefreshing(false);
                    adapter.setHeaderLayout(R.layout.load_loading_layout);
                    if (useJson) {
                        // In JSON mode the list is cleared before parsing, so a bad response
                        // leaves it empty and the empty view is shown below.
                        items.clear();
                        try {
                            Gson gson = new Gson();
                            Post[] posts = gson.fromJson(pageJson, Post[].class);
                            // Posts are added last to first, and each post's HTML content is
                            // reduced to plain text.
                            for (int i = posts.length - 1; i >= 0; i--) {
                                posts[i].setContent(Html.fromHtml(posts[i].getContent()).toString());
                                items.add(posts[i]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TextActivity.this, "加载数据错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        items.clear();
                        items.addAll((List<Post>) msg.obj);
                    }
                    if (items.size() != 0) {
                        previousItemCount = items.size();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(TextActivity.this, "加载成功", Toast.LENGTH_SHORT).show();
                        // 判断当前主页面是否网文笑话
                        if (typeName != null && (typeName.equals("网文笑话") || typeName.equals("全部"))) {
                            Intent updateIntent = new Intent("SmileActivity.ACTION_UPDATE");
                            updateIntent.putExtra("action", "txtunRed");
                            sendBroadcast(updateIntent);
                        }
                        if (useJson) {
                            // A first JSON page with fewer than 10 posts triggers the next page at
                            // once through case 6, which appends without moving nextPageNumber.
                            if ((currentPage == 1) && (items.size() < 10)) {
                                loadPage(6);
                            }
                        }
                    } else {
                        setEmptyState(true);
                    }
                    break;

                case 2: //刷新列表显示
                    adapter.notifyDataSetChanged();
                    break;

                case 3: //网络错误
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(TextActivity.this, "网络状况不佳，请重试~", Toast.LENGTH_SHORT).show();

                    if (items.size() == 0) {
                        setEmptyState(true);
                    }
                    break;

                // Both counters are restored; the failed footer lets the user retry.
                case 4: //分页加载网络错误时重置标识
                    // Undoes loadPage's counter moves. If loadPage took currentPage 2→3 and
                    // remainingPages 9→8, this restores 2 and 9, so the next attempt asks for the
                    // same page.
                    currentPage = previousPage;
                    remainingPages++;
                    adapter.setFooterLayout(R.layout.load_failed_layout);
                    break;

                case 5: //分页加载
                    if (useJson) {
                        try {
                            Gson gson = new Gson();
                            Post[] posts = gson.fromJson(pageJson, Post[].class);
                            for (int i = posts.length - 1; i >= 0; i--) {
                                posts[i].setContent(Html.fromHtml(posts[i].getContent()).toString());
                                items.add(posts[i]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TextActivity.this, "加载数据错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        items.addAll((List<Post>) msg.obj);
                    }
                    // nextPageNumber advances whenever the list is non-empty, which releases the
                    // load-more guard for the following page.
                    if (items.size() != 0) {
                        adapter.notifyDataSetChanged();
                        nextPageNumber++;
                    }
                    // An unchanged count means the page added nothing, for example 20 items before
                    // and 20 after, so the end layout replaces the loading one.
                    if (items.size() == previousItemCount) {
                        adapter.setLoadingLayout(R.layout.load_end_layout);
                    }
                    previousItemCount = items.size();
                    break;

                case 6:   //首页数据不足时补充加载下一页
                    if (useJson) {
                        try {
                            Gson gson = new Gson();
                            Post[] posts = gson.fromJson(pageJson, Post[].class);
                            for (int i = posts.length - 1; i >= 0; i--) {
                                posts[i].setContent(Html.fromHtml(posts[i].getContent()).toString());
                                items.add(posts[i]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TextActivity.this, "加载数据错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Resets the baseline, so the next load-more compares against the topped-up
                    // count.
                    previousItemCount = items.size();
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    public class updateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only action "R" triggers a redraw; other actions are ignored.
            if (intent.getExtras().getString("action").equals("R")) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts only to the first press of Back: an open menu is closed first, and otherwise the
        // activity finishes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    //列表为空时的处理（网络不通畅，分类下页面暂无数据）
    public void setEmptyState(boolean empty) {
        // setEmptyState shows exactly one of the empty view and the list.
        if (empty) {
            noNetView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noNetView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void empty_refresh(View v) {
        // Unlike the retry button, this calls onRefresh directly, without asking for permissions
        // first.
        setEmptyState(false);
        swipeRefresh.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks this class's own permission list. On success it refreshes and attaches the banner
        // again; otherwise it follows the same denied path as refreshData.
        if (requestCode == 16061) {
            if (EasyPermission.hasPermissions(this, permissions)) {
                onRefresh();
                showDefaultBanner();
            } else {
                swipeRefresh.setRefreshing(false);
                ToastUtil.show(this, getResources().getString(R.string.tip_permission_denied));
                setEmptyState(true);
            }
        }
    }

    //刷新
    public void onRefresh() {
        // Resets the paging guards and the end-detection baseline, and starts again at the first
        // page: the JSON countdown goes back by the pages loaded since.
        remainingPages += currentPage - 1;
        currentPage = 1;
        loadingMore = false;
        lastRequestedPage = 1;
        nextPageNumber = 2;
        previousItemCount = 0;
        // isIndexPage picks the listing root in HTML mode; JSON mode ignores it.
        loadPageData(1, isIndexPage);
    }




    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        System.out.println("TextActivity.onDestroy()");
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        if (bannerController != null) {
            bannerController.onBackPressed();
        }
        super.onDestroy();
    }


}
