/*
 * Shows the user's saved articles from ArticleStore in a paged RecyclerView, with pull-to-refresh,
 * a banner ad, and an empty view for failures or no data. Nothing is loaded until storage
 * permission is granted: the permission callbacks call onRefresh, which resets the paging counters
 * and reloads page 1 through loadData. loadData and the load-more listener both fill the shared
 * items list, then post a code to the handler, which updates the adapter, spinner and footer. A
 * broadcast receiver and each row's delete button reload the list in place without resetting the
 * page number.
 */
package com.bellevex.smile;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnenor.listener.MMUListener;
import com.telnenor.mobile.sdk.MMUSDK;
import com.telnenor.mobile.sdk.config.BannerController;
import com.telnenor.mobile.sdk.config.BannerProperties;
import com.telnenor.mobile.sdk.config.MMUSDKFactory;
import com.telnenor.mobile.sdk.config.MmuProperties;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.bellevex.R;
import com.bellevex.model.Post;
import com.bellevex.adapter.BaseViewHolder;
import com.bellevex.adapter.HeaderFooterAdapter;
import com.bellevex.adapter.OnItemClickListener;
import com.bellevex.adapter.OnLoadMoreListener;
import com.bellevex.pub.ArticleStore;
import com.bellevex.pub.Config;
import com.bellevex.tool.AppInit;
import com.bellevex.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.BasePermissionActivity;
import pub.devrel.easypermissions.PermissionCallbacks;
import pub.devrel.easypermissions.easyPermission.EasyPermission;

public class TextCollectActivity extends BasePermissionActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String types;
    private TextView titleView;
    private Button backButton;
    private Button listButton;
    private Button refreshButton;
    private View noNetLayout;
    private RelativeLayout adLayout;
    public RecyclerView recyclerView;
    private ArticleAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BannerController<?> bannerController;
    private BannerProperties bannerProperties;
    private MMUSDK mmuSdk;
    private TextView tipLine1;
    private TextView tipLine2;
    /**
     * Checked by empty_refresh and onActivityResult; requestStoragePermission asks for
     * Config.requiredPermissions instead.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * 页数
     */
    private int page = 1;
    private boolean loadingMore;
    /**
     * lastRequestedPage and nextPage gate onLoadMore: a load runs only while they differ or on a
     * reload. onRefresh sets them to 1 and 2, so the first scroll to the end passes the gate.
     */
    private int lastRequestedPage = 1;
    private int nextPage = 2;
    /**
     * List size after the last reload or load-more, compared in case 5 to detect a page that added
     * nothing.
     */
    private int lastItemCount = 0;

    /**
     * The same list instance is handed to the adapter in onCreate, so every load mutates it and
     * then asks the handler to notify the adapter.
     */
    private ArrayList<Post> items = new ArrayList<>();
    String showAdKey = "showad";

    /**
     * Built during activity construction, so it uses the main thread's Looper. Codes: 2 after an
     * in-place reload, 3 after a failure, 4 after pull-to-refresh, 5 after load-more.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    Log.d("mList", items.size() + "");
                    adapter.notifyDataSetChanged();
                    // An empty result after a reload replaces the list with the empty view.
                    if (items.size() == 0) showEmptyView(true);
                    break;
                case 3:
                    swipeRefreshLayout.setRefreshing(false);
                    if (items.size() == 0) showEmptyView(true);
                    break;
                case 4:
                    swipeRefreshLayout.setRefreshing(false);
                    // A refresh puts the loading layout back, since case 5 may have switched the
                    // adapter to the end layout.
                    adapter.setHeaderLayout(R.layout.load_loading_layout);
                    // Baseline for case 5: the next page must grow the list past the count of
                    // this reload.
                    lastItemCount = items.size();
                    adapter.notifyDataSetChanged();
                    if (items.size() == 0) showEmptyView(true);
                    break;
                case 5:
                    // After a non-empty batch nextPage goes up, so the next onLoadMore call
                    // passes its guard again.
                    if (items.size() != 0) {
                        adapter.notifyDataSetChanged();
                        //每成功加载一次数据便提升一次下次加载的页码
                        nextPage++;
                    }
                    //如果已经到了最后一页
                    if (items.size() == lastItemCount) {
                        adapter.setLoadingLayout(R.layout.load_end_layout);
                    }
                    lastItemCount = items.size();
                    break;
            }
        }
    };


    /**
     * Callbacks only log the ad lifecycle; onCloseAd returns false.
     */
    MMUListener adListener = new MMUListener() {


        @Override
        public void onInitFinish() {
            // 横幅广告初始化完成
            MMLog.i("横幅广告初始化完成");
        }

        @Override
        public void onRequestAd() {
            // 横幅广告开始请求
            MMLog.i("横幅广告开始请求");
        }

        @Override
        public void onReceiveAd(ViewGroup adContainer) {
            // 横幅广告请求成功
            MMLog.i("横幅广告请求成功");
        }

        @Override
        public void onFailedReceiveAd() {
            // 横幅广告请求失败
            MMLog.i("横幅广告请求失败");
        }

        @Override
        public void onClickAd() {
            //横幅广告被点击，只记录一次
            MMLog.i("横幅广告被点击，只记录一次");
        }

        @Override
        public boolean onCloseAd() {
            //横幅广告关闭事件
            return false;
        }
    };

    /**
     * 加载Banner广告
     */
    private void loadAd(ViewGroup layout, String appId) {

        // The SDK is initialised with the Application before the banner properties are attached to
        // it.
        mmuSdk = MMUSDKFactory.getMMUSDK();
        mmuSdk.init(this.getApplication());

        bannerProperties = new BannerProperties(this, appId, layout);

        // 是否可以拉伸广告
        bannerProperties.setStretch(true);
        // 是否支持手动刷新
        bannerProperties.setManualRefresh(false);

        bannerProperties.setMMUListener(adListener);

        //自定义统计
        bannerProperties.setAcct(MmuProperties.ACCT.VIEW);

        // The controller obtained after attaching is kept so onDestroy can call it.
        mmuSdk.attach(bannerProperties);
        bannerController = bannerProperties.getController();

    }

    /**
     * 点击按钮初始化绑定方法
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData(int msgWhat, boolean update) {
        // An update keeps the current page number. Every other call starts again from
        // page 1.
        if(!update)page=1;//重置页码
        try {
            // The list is emptied before refilling, so a failure part way through leaves only the
            // rows added before the exception.
            items.clear();

            // Only a pull-to-refresh tells the adapter right away that the list is empty, before
            // the new rows arrive.
            if (adapter != null && msgWhat == 4) adapter.notifyDataSetChanged();
            List<Map<String, String>> newsList;
            // An update re-reads with getArticles at the current page; any other call reads page 1
            // through getArticlePage.
            if (update) {
                newsList = ArticleStore.getInstance(this).getArticles(page);
            } else {
                //第一次加载
                newsList = ArticleStore.getInstance(this).getArticlePage(page);
            }
            for (int i = 0; i < newsList.size(); i++) {
                Post post = new Post();
                // Each row map is copied into a Post: "url" becomes the id and "content" becomes
                // the author/abstract field.
                post.setId(newsList.get(i).get("url"));
                post.setTitle(newsList.get(i).get("title"));
                post.setAuthor(newsList.get(i).get("content"));
                post.setDate(newsList.get(i).get("date"));
                items.add(post);
            }
            // The adapter is notified by the handler on a later loop pass, not here.
            Message message = new Message();
            message.what = msgWhat;
            handler.sendMessage(message);
        } catch (Exception e) {
            // Any exception in the read becomes code 3: the spinner stops, and the empty view
            // appears if nothing was loaded.
            Message message = new Message();
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    /**
     * 显示空布局
     */
    public void showEmptyView(boolean isempty) {
        // The no-data layout and the list are always shown one at a time.
        if (isempty) {
            noNetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noNetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        // Only the first ACTION_DOWN of the back key finishes the activity and consumes the event.
        // Repeats and all other keys go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            Log.d("back", "back");
            finish();
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public void onRefresh() {
        // Resets the paging state so the next load-more requests page 2 again, then reloads page 1
        // with code 4.
        loadingMore = false;
        lastRequestedPage = 1;
        nextPage = 2;
        lastItemCount = 0;
        loadData(4, false);
    }


    /**
     * 刷新空布局
     *
     * @param view
     */
    public void empty_refresh(View view) {
        // Hides the empty view and starts the spinner. It reloads at once if the permissions array
        // is already granted; otherwise it asks for it with request code 200.
        showEmptyView(false);
        swipeRefreshLayout.setRefreshing(true);
        if (EasyPermission.hasPermissions(this, permissions)) {
            tipLine1.setVisibility(View.GONE);
            tipLine2.setVisibility(View.GONE);
            onRefresh();
        }else {
            EasyPermission.requestPermissions(this, "亲，请在接下来的选项中点击允许获取权限",
                    200, permissions);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //返回后重新检查权限
        if (requestCode == 16061) {
            // Rechecks the permissions after the user comes back. On success the tips are hidden,
            // the list reloads and the banner is loaded again.
            if (EasyPermission.hasPermissions(this, permissions)) {
                tipLine1.setVisibility(View.GONE);
                tipLine2.setVisibility(View.GONE);
                onRefresh();
                loadBanner();
            } else {
                // On denial the spinner stops, a toast explains, and the empty view returns.
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(this, getResources().getString(R.string.tip_permission_denied));
                showEmptyView(true);
            }
        }
    }

    public void requestStoragePermission() {
        // Uses request code 122. The list loads only from the granted callback, and the empty view
        // shows on denial.
        requestPermission(122, Config.requiredPermissions, getString(R.string.tip_permission_must), new PermissionCallbacks() {
            @Override
            public void onGranted(int requestCode, String... perms) {
                tipLine1.setVisibility(View.GONE);
                tipLine2.setVisibility(View.GONE);
                // AppInit.init runs before onRefresh, so app setup finishes before the first data
                // read.
                AppInit.init();
                onRefresh();
            }

            @Override
            public void onDenied(int requestCode, String... perms) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(TextCollectActivity.this, getResources().getString(R.string.tip_permission_denied));
                showEmptyView(true);
                Log.i("bellevex", "获取失败的权限" + perms);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_text);

        // adLayout must be found before loadBanner, which attaches the banner to it.
        adLayout = (RelativeLayout) findViewById(R.id.adLayout);

        loadBanner();

        noNetLayout = findViewById(R.id.rl_nonet);
        tipLine1 = (TextView) noNetLayout.findViewById(R.id.tip1);
        tipLine2 = (TextView) noNetLayout.findViewById(R.id.tip2);

        types = getIntent().getStringExtra("types");

        titleView = (TextView) findViewById(R.id.title);

        backButton = (Button) findViewById(R.id.btnback);
        listButton = (Button) findViewById(R.id.btnlist);

        recyclerView = (RecyclerView) findViewById(R.id.main_pull_refresh_view);

        refreshButton = (Button) noNetLayout.findViewById(R.id.webrefresh);
        // The empty view's refresh button goes back through the permission request rather than
        // straight to onRefresh.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyView(false);
                swipeRefreshLayout.setRefreshing(true);
                requestStoragePermission();
            }
        });

        ImageView nodata = (ImageView) noNetLayout.findViewById(R.id.nodata);
        nodata.setImageResource(R.drawable.nofavorite);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.text_swipfreshlayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The third argument turns on load-more; the adapter holds the items list, not a copy of
        // its contents.
        adapter = new ArticleAdapter(this, items, true);
        adapter.setHeaderLayout(R.layout.load_loading_layout);
        adapter.setOnItemClickListener(new OnItemClickListener<Post>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Post post, int position) {

                // The reader screen gets the article id as "url", plus its title, abstract and
                // date.
                Intent intent = new Intent(getApplicationContext(), TextReadActivity.class);
                intent.putExtra("url", post.getId());
                intent.putExtra("name", "网文收藏");
                intent.putExtra("aname", post.getTitle());
                intent.putExtra("mabstacts", post.getAuthor());
                intent.putExtra("mdates", post.getDate());
                startActivity(intent);
            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // Example: after a refresh, lastRequestedPage is 1 and nextPage is 2, so this runs
                // and sets lastRequestedPage to 2. Further calls are skipped until case 5 raises
                // nextPage to 3, unless isReload is true.
                if (lastRequestedPage != nextPage || isReload) {//防止同一页数据重复加载
                    loadingMore = true;
                    lastRequestedPage = nextPage;
                    // page counts the pages read since the last refresh, so the next
                    // getArticlePage call asks for the page after the last one read.
                    page++;
                    try {
                        List<Map<String, String>> newsList;
                        // Unlike loadData, rows are appended without clearing the list.
                        newsList = ArticleStore.getInstance(TextCollectActivity.this).getArticlePage(page);

                        for (int i = 0; i < newsList.size(); i++) {
                            Post post = new Post();
                            post.setId(newsList.get(i).get("url"));
                            post.setTitle(newsList.get(i).get("title"));
                            post.setAuthor(newsList.get(i).get("content"));
                            post.setDate(newsList.get(i).get("date"));
                            items.add(post);
                        }
                        Message message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        titleView.setText("网文收藏");

        //绑定按钮点击事件
        bindClickListeners();
        //注册广播动态接收更改提醒
        receiver = new updateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TextReadActivity.ACTION_UPDATE");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(receiver, filter);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setDistanceToTriggerSync(100);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeRefreshLayout.setProgressViewEndTarget(false, 200);
        // The spinner starts at 24dp, converted to pixels for the current screen density.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // The spinner stays on until a permission callback loads data or shows the empty view.
        swipeRefreshLayout.setRefreshing(true);
        requestStoragePermission();
    }

    private void loadBanner() {
        loadAd(adLayout, "YOUR_MMU_SLOT_ID");
    }

    public updateReceiver receiver;

    /**
     * Reloads in place, keeping the page number, only when the broadcast's "action" extra is "R".
     */
    public class updateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getString("action").equals("R")) {
                loadData(2, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("TextCollectActivity.onDestroy()");
        unregisterReceiver(receiver);
        if (bannerController != null) {
            // Passes the back event to the banner controller if a banner was created.
            bannerController.onBackPressed();
        }
        super.onDestroy();
    }

    private class ArticleAdapter extends HeaderFooterAdapter<Post> {

        public ArticleAdapter(Context context, List<Post> list, boolean loadMore) {
            super(context, list, loadMore);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.item_textcollect;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, Post post) {
            TextView tvArticle = (TextView) holder.findView(R.id.tvarticle);
            TextView tvAbstract = (TextView) holder.findView(R.id.tvabstract);
            TextView tvDate = (TextView) holder.findView(R.id.tvdate);
            Button btnCollect = (Button) holder.findView(R.id.btncollect);
            try {
                tvArticle.setText(post.getTitle());
                // Abstracts longer than 50 characters are cut to 49 plus an ellipsis. Example: a
                // 60-character abstract shows 49 characters and "…", while exactly 50 shows whole.
                tvAbstract.setText(post.getAuthor().length() > 50 ? post.getAuthor().substring(0, 49) + "…" : post.getAuthor());
                tvDate.setText(post.getDate());
                btnCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes the article by its url id, broadcasts "RT" so SmileActivity can
                        // update, then reloads this list in place with code 2.
                        ArticleStore.getInstance(TextCollectActivity.this).deleteArticle(post.getId());
                        Intent intent = new Intent("SmileActivity.ACTION_UPDATE");
                        intent.putExtra("action", "RT");//传递的意图
                        sendBroadcast(intent);
                        loadData(2, true);
                    }
                });

            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }


}
