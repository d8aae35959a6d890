/*
 * Shows the user's saved pictures, read page by page from PictureDao, in a two-column staggered
 * grid with pull-to-refresh, paging on scroll, per-item removal and a banner ad. onCreate wires
 * the views and adapter, then asks for storage permissions; once they are granted, onRefresh
 * resets the paging counters and loadImages refills the shared images list. Every load ends by
 * posting a code to messageHandler, which updates the adapter, the refresh spinner, the footer and
 * the empty view. Paging appends to the same list through the adapter's load-more callback, and a
 * broadcast or a removal reloads it.
 */
package com.bellevex.smile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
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
import com.bellevex.model.Article;
import com.bellevex.adapter.HeaderFooterAdapter;
import com.bellevex.adapter.OnItemClickListener;
import com.bellevex.adapter.OnLoadMoreListener;
import com.bellevex.adapter.BaseViewHolder;
import com.bellevex.pub.Config;
import com.bellevex.pub.PictureDao;
import com.bellevex.tool.AppInit;
import com.bellevex.tool.ImageOptionsFactory;
import com.bellevex.tool.ToastUtil;
import com.bellevex.view.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.BasePermissionActivity;
import pub.devrel.easypermissions.easyPermission.EasyPermission;

/**
 * Implements the refresh listener itself, so a pull on swipeRefresh and the reloads started from
 * the permission callbacks all go through the same onRefresh.
 */
public class ImageCollectActivity extends BasePermissionActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private TextView titleView, tipOneView, tipTwoView;
    private Button backButton, listButton, refreshButton;
    private View noNetView;
    public RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * page is the page number last asked of PictureDao. lastLoadPage and loadMarker gate
     * load-more, which runs only while they differ. previousCount is the list size after the last
     * load, compared in case 5 to spot the last page. onRefresh resets all of these except page,
     * which loadImages resets.
     */
    private int page = 1, startPage = 1, lastLoadPage = 1, loadMarker = 2,
             previousCount = 0;  // 图标序号，用于比较加载是否最后一页，最近一次的最后一个图标序号
    private boolean loadingMore;
    /**
     * Backing list handed to imageAdapter; loadImages clears and refills it and load-more appends
     * to it, and each change is followed by a message so the handler can notify the adapter.
     */
    private ArrayList<Article> images = new ArrayList<Article>();
    private static int thumbWidth = 240;
    private static int thumbHeight = 320;
    /**
     * Checked in empty_refresh and onActivityResult; the first request in requestStoragePermission
     * uses Config.requiredPermissions instead.
     */
    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private ProgressDialog loadingDialog;
    public updateReceiver receiver;  // 数据更新通知
    private RelativeLayout adContainer;
    private MMUSDK mmuSdk;
    private BannerProperties bannerProperties;
    private BannerController<?> bannerController;
    String showad_tag = "showad";

    /**
     * Image loader singleton and default options that bindItem uses for the grid thumbnails.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions displayOptions = ImageOptionsFactory.getDefaultOptions();

    /*专属横幅广告*/
    private void showBanner(ViewGroup adContainer, String adblockId) {
        // Initializes the ad SDK with the application, attaches a stretched, auto-refreshing
        // banner inside adContainer with adListener for its events, and keeps the controller so
        // onDestroy can pass it the back event.
        mmuSdk = MMUSDKFactory.getMMUSDK();
        mmuSdk.init(this.getApplication());
        bannerProperties = new BannerProperties(this, adblockId, adContainer);
        bannerProperties.setStretch(true);
        /** 自动刷新 */
        bannerProperties.setManualRefresh(false);
        /** 设置广告事件监听器 */
        bannerProperties.setMMUListener(adListener);
        bannerProperties.setAcct(MmuProperties.ACCT.VIEW);

        mmuSdk.attach(bannerProperties);

        bannerController = bannerProperties.getController();
    }

    /**
     * Listener that only logs each banner event and returns false from onCloseAd.
     */
    MMUListener adListener = new MMUListener() {

        @Override
        public void onInitFinish() {
            MMLog.i("横幅广告初始化完成");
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
        public void onFailedReceiveAd() {
             MMLog.i("横幅广告请求失败");
        }

        @Override
        public void onReceiveAd(ViewGroup arg0) {
            MMLog.i("横幅广告请求成功");
        }

        @Override
        public boolean onCloseAd() {
            return false;
        }

    };

    //点击事件
    private void bindClickListeners() {
        // Back just finishes this activity.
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
     * Called from onCreate and again after a successful permission result, and each call builds
     * and attaches a new banner.
     */
    private void showAd() {
        showBanner(adContainer, "YOUR_BANNER_SLOT_ID");
    }

    /**
     * Asks for Config.requiredPermissions under request code 122 with the rationale string. On
     * grant it hides both tip lines and runs AppInit.init before onRefresh, so initialization
     * comes before the first query. On denial it stops the spinner the caller started, shows a
     * toast and switches to the empty view.
     */
    public void requestStoragePermission() {
        requestPermission(122, Config.requiredPermissions, getString(R.string.tip_permission_must), new pub.devrel.easypermissions.PermissionCallbacks() {
            @Override
            public void onGranted(int requestCode, String... permissions) {
                tipOneView.setVisibility(View.GONE);
                tipTwoView.setVisibility(View.GONE);
                AppInit.init();
                onRefresh();
            }
            @Override
            public void onDenied(int requestCode, String... permissions) {
                swipeRefresh.setRefreshing(false);
                ToastUtil.show(ImageCollectActivity.this, getResources().getString(R.string.tip_permission_denied));
                showEmptyView(true);
                Log.i("bellevex", "获取失败的权限" + permissions);
            }
        });
    }

    /**
     * Reacts only when the action extra equals "R"; any other value is ignored. It reloads with
     * update true, so the page counter is kept and code 2 just notifies the adapter and checks for
     * an empty list.
     */
    public class updateReceiver extends BroadcastReceiver{
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getExtras().getString("action");
            if(action.equals("R")){
                loadImages(2, true);
            }
        }
    }

    /**
     * Created during field initialization, so it runs on the thread that built the activity; each
     * load fills images before posting, so the list is complete when the message is handled.
     * Codes: 1 reattaches the adapter, 2 follows a reload, 3 follows a failed query, 4 follows a
     * fresh first page, 5 follows an appended page.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    swipeRefresh.setRefreshing(false);
                    recyclerView.setAdapter(imageAdapter);
                    break;
                case 2:
                    imageAdapter.notifyDataSetChanged();
                    // An empty list after a reload swaps the grid for the no-data view.
                    if(images.size() == 0){
                        showEmptyView(true);
                    }
                    break;
                case 3:
                    // After a failed load. A reload clears images before querying, so its failure
                    // can leave the list empty and bring up the no-data view; a failed load-more
                    // keeps the earlier rows.
                    swipeRefresh.setRefreshing(false);
                    if(images.size() == 0){
                        showEmptyView(true);
                    }
                    break;
                case 4:
                    swipeRefresh.setRefreshing(false);
                    // Restores the loading header and records the first page's size as
                    // previousCount, the baseline for finding the last page.
                    imageAdapter.setHeaderLayout(R.layout.load_loading_layout);
                    previousCount = images.size(); //最后一张图标
                    imageAdapter.notifyDataSetChanged();
                    if(images.size() == 0){
                        showEmptyView(true);
                    }
                    break;
                case 5:
                    // Bumping loadMarker makes it differ from lastLoadPage again, so the next
                    // scroll to the bottom may load another page; with an empty list both stay
                    // equal and load-more stays blocked.
                    if(images.size() != 0){
                        imageAdapter.notifyDataSetChanged();
                        loadMarker ++; //每次递增序数，如果序数相同不再加载
                    }
                    //最后一个不为加载更多
                    if(images.size() == previousCount){
                        // Size unchanged since the previous load means the page just asked for
                        // added nothing. Example: page 1 gives 20 rows, so previousCount is 20;
                        // page 2 returns none, the size stays 20 and the end footer shows.
                        imageAdapter.setLoadingLayout(R.layout.load_end_layout);
                    }
                    // Saved after the check, so the next append is compared against this load's
                    // size.
                    previousCount = images.size();
                    break;
            }
        }
    };

    //没有数据页面
    public void showEmptyView(boolean b) {
        // Shows either the no-data view or the grid, never both; true is passed for empty lists
        // and denied permissions.
        if (b) {
            noNetView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noNetView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    //点击刷新
    public void empty_refresh(View view) {
        // Hides the empty view and shows the spinner first. If every permission in permissions is
        // held, the list reloads at once; otherwise EasyPermission asks for them with request code
        // 200.
        showEmptyView(false);
        swipeRefresh.setRefreshing(true);
        if(EasyPermission.hasPermissions(this, permissions)) {
                tipOneView.setVisibility(View.GONE);
                tipTwoView.setVisibility(View.GONE);
            onRefresh();
        } else {
            EasyPermission.requestPermissions(this, "亲，请在接下来的选项中点击允许获取权限", 200, permissions);
        }
    }

    //下拉刷新
        //通过刷新执行加载图片
    @Override
    public void onRefresh() {
        // Start values make load-more possible again (lastLoadPage 1 differs from loadMarker 2)
        // and restart end detection from a size of zero; page 1 is then loaded with code 4.
        loadingMore = false;
        lastLoadPage = 1;
        loadMarker = 2;
        previousCount = 0;
        loadImages(4, false);
    }

    //加载首页图片 page 根据页数获取首页图片
    public void loadImages(final int what, boolean update){
        // A fresh load (update false) restarts at page 1 and reads through getPicturePage; an
        // update keeps the current page number and calls getPictures with it.
        if(!update) {page = 1;}
        try {
            // Clearing first makes a reload replace the list rather than extend it; if the query
            // throws, no rows from before this call remain.
            images.clear();
            List<Map<String, String>> imgUrls = null;

            if (update) {
                imgUrls = PictureDao.getInstance(ImageCollectActivity.this).getPictures(page);
            } else {
                imgUrls = PictureDao.getInstance(ImageCollectActivity.this).getPicturePage(page);
            }
            // Each map row becomes an Article: url is the id and the address the thumbnail is
            // loaded from, localpath is the path handed to the reader, width and height are kept
            // as strings, and the full title is stored as author.
            for(int i = 0; i < imgUrls.size(); i++){
                Article ar = new Article();
                String title = imgUrls.get(i).get("title");
                ar.setId(imgUrls.get(i).get("url"));
                ar.setImageUrl1(imgUrls.get(i).get("localpath"));
                ar.setWidth(imgUrls.get(i).get("width"));
                ar.setHeight(imgUrls.get(i).get("height"));
                ar.setAuthor(title);
                // Titles over 16 characters are cut for the grid: a 20-character title becomes its
                // first 16 characters plus an ellipsis, 17 in all, while author keeps the full
                // text.
                if(title.length() > 16){
                    title = title.subSequence(0, 16)+ "\u2026";
                }
                ar.setTitle(title);
                images.add(ar);
            }

            // The adapter is not touched here; messageHandler does the UI work for the caller's
            // code, 4 from onRefresh and 2 from the receiver or a removal.
            Message msg = new Message();
            msg.what = what;
            messageHandler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 3;
            messageHandler.sendMessage(msg);
        }
    }

    //处理onActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled. Permissions are rechecked: if held, the list reloads
        // and a new banner is attached, otherwise the spinner stops, a toast appears and the empty
        // view shows.
        if (requestCode == 16061) {
            if(EasyPermission.hasPermissions(this, permissions)) {
                tipOneView.setVisibility(View.GONE);
                tipTwoView.setVisibility(View.GONE);
                onRefresh();
                showAd();
            } else {
                swipeRefresh.setRefreshing(false);
                ToastUtil.show(this, getResources().getString(R.string.tip_permission_denied));
                showEmptyView(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image);
        adContainer = (RelativeLayout) findViewById(R.id.adLayout);
        showAd();/*显示广告*/
        noNetView = findViewById(R.id.rl_nonet);
        tipOneView = (TextView) noNetView.findViewById(R.id.tip1);
        tipTwoView = (TextView) noNetView.findViewById(R.id.tip2);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (Button) findViewById(R.id.btnback);
        listButton = (Button) findViewById(R.id.btnlist);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.image_swipfreshlayout);
        recyclerView = (RecyclerView) findViewById(R.id.main_pull_refresh_view);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Two vertical columns with gap handling turned off; span assignments are
                // invalidated on each scroll-state change so items are placed into columns again
                // rather than leaving gaps.
                layoutManager.invalidateSpanAssignments();
            }
        });
        refreshButton = (Button) noNetView.findViewById(R.id.webrefresh);
        // The retry button in the empty view runs the permission request again, whose callbacks
        // either reload or bring the empty view back.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmptyView(false);
                swipeRefresh.setRefreshing(true);
                requestStoragePermission();
            }
        });

        ImageView imageIv = (ImageView) noNetView.findViewById(R.id.nodata);
        imageIv.setImageResource(R.drawable.nofavorite);
        //设置适配器
        imageAdapter = new ImageAdapter(this, images, true);
        // The header starts as the loading layout; case 4 sets it again after each fresh load.
        imageAdapter.setHeaderLayout(R.layout.load_loading_layout);
        //给ItemView 设置监听事件
        imageAdapter.setOnItemClickListener(new OnItemClickListener<Article>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Article data, int position) {
                // Passes the untruncated title kept in author, the local path and the url as
                // extras to the reader.
                Intent intent = new Intent(ImageCollectActivity.this, ImageReadActivity.class);
                intent.putExtra("name", "图片收藏");
                intent.putExtra("aticle_name", data.getAuthor());
                intent.putExtra("aticle_src", data.getImageUrl1());
                intent.putExtra("aticle_url", data.getId());
                startActivity(intent);
            }
        });

        /* 上拉得到下一页 */
        imageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // Runs only while lastLoadPage differs from loadMarker or the adapter asks for a
                // reload; setting lastLoadPage to loadMarker blocks repeats until case 5 bumps
                // loadMarker. Example: after a refresh 1 differs from 2, so page 2 loads and
                // lastLoadPage becomes 2; case 5 raises loadMarker to 3, which lets page 3 load
                // next.
                if(lastLoadPage != loadMarker || isReload){
                loadingMore = true;
                lastLoadPage = loadMarker;  //加载不同数据
                page++;
                try {
                    List<Map<String, String>> imgUrls = null;
                    // Same row mapping and 16-character title cut as loadImages, but rows are
                    // appended instead of replacing the list.
                    imgUrls = PictureDao.getInstance(ImageCollectActivity.this).getPicturePage(page);
                    for(int i = 0; i < imgUrls.size(); i++){
                        Article ar = new Article();
                        String title = imgUrls.get(i).get("title");
                        ar.setId(imgUrls.get(i).get("url"));
                        ar.setImageUrl1(imgUrls.get(i).get("localpath"));
                        ar.setWidth(imgUrls.get(i).get("width"));
                        ar.setHeight(imgUrls.get(i).get("height"));
                        ar.setAuthor(title);
                        if(title.length() > 16){
                            title = title.subSequence(0, 16)+ "\u2026";
                        }
                        ar.setTitle(title);
                        images.add(ar);
                    }
                    Message msg = new Message();
                    msg.what = 5;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    // A failed page posts code 3; the earlier rows remain, so the empty view shows
                    // only if the list was already empty.
                    Message msg = new Message();
                    msg.what = 3;
                    messageHandler.sendMessage(msg);
                }
                }
            }
        });
        recyclerView.setAdapter(imageAdapter);

      // 顶部刷新的样式
      swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
              R.color.colorAccent,
              R.color.colorPrimaryDark);
      // This activity's onRefresh handles the pull gesture, the same method the permission
      // callbacks use.
      swipeRefresh.setOnRefreshListener(this);
      swipeRefresh.setDistanceToTriggerSync(100);// 设置手指在屏幕上下拉多少距离开始刷新
      // 设置下拉多少距离之后出现刷新的小圆圈
      swipeRefresh.setProgressViewEndTarget(false, 200);
      // 设置下拉多少距离之后出现刷新的小圆圈
      // setProgressViewOffset converts 24 dp to pixels; at density 2.0 this is 48 px.
      swipeRefresh.setProgressViewOffset(false, 0,
              (int) TypedValue.applyDimension(
                      TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                              .getDisplayMetrics()));

        titleView.setText("图片收藏");
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在加载数据...");

        bindClickListeners();
        /*数据更新监听*/
        receiver = new updateReceiver();
        // Registered here and unregistered in onDestroy, so update broadcasts reach this list for
        // as long as the activity exists, even while it is stopped.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ImageReadActivity.ACTION_UPDATE");
        //注册
        registerReceiver(receiver, intentFilter);

      // The spinner is shown before the permission request; both outcomes of
      // requestStoragePermission stop it, the grant path through the handler after loading.
      swipeRefresh.setRefreshing(true);
      requestStoragePermission();

    }

    //adapter：使用图片更新
    private class ImageAdapter extends HeaderFooterAdapter<Article> {

        public ImageAdapter(Context context, List<Article> list, boolean loadMore) {
            super(context, list, loadMore);
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.item2;
        }

        /*支持gif，加载图，解决oom*/
        @Override
        protected void bindItem(BaseViewHolder holder, final Article article) {
            // Binds one saved picture: title, image size, thumbnail, remove button and GIF badge.
            // Any exception is printed, so one bad row does not stop the others from binding.
            TextView title = (TextView) holder.findView(R.id.text);
            ScaleImageView image = (ScaleImageView)holder.findView(R.id.image);
            ImageView image_gif = (ImageView)holder.findView(R.id.iv_gif);
            Button btn_collect = (Button) holder.findView(R.id.btncollect);
            try {
                title.setText(article.getTitle());

                // A missing or non-numeric width or height (a row saved by an older version) leaves
                // the image at its own size; the rest of the row is bound all the same.
                try {
                    image.setImageSize(Integer.valueOf(article.getWidth()),
                            Integer.valueOf(article.getHeight()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The tag holds the url last loaded into this recycled view; when it already
                // matches, the load is skipped. The tag is set right after displayImage is called.
                if(!article.getId().equals(image.getTag())) {
                    try {
                        imageLoader.displayImage(article.getId(),image,displayOptions,new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason){
                                // Running out of memory during a load clears both the memory and
                                // disk caches and asks for garbage collection; other failure types
                                // are ignored here.
                                switch(failReason.getType()){
                                    case OUT_OF_MEMORY:
                                        imageLoader.clearMemoryCache();
                                        imageLoader.clearDiscCache();
                                        System.gc();
                                        break;
                                }
                            }
                        });
                        image.setTag(article.getId());
                    }catch(OutOfMemoryError e){ // 本地加载图片 内存溢出出现
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        System.gc();
                        e.printStackTrace();
                    }
                }

                btn_collect.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        // Removes the row from PictureDao, broadcasts SmileActivity.ACTION_UPDATE
                        // with action RP, then reloads this list at once with code 2.
                        PictureDao.getInstance(ImageCollectActivity.this).deletePicture(article.getId());
                        Intent intent = new Intent("SmileActivity.ACTION_UPDATE");
                        intent.putExtra("action","RP");
                        sendBroadcast(intent);
                        loadImages(2, true);
                    }
                });

                // Any url that contains gif anywhere shows the GIF badge; views are recycled, so
                // the badge is hidden explicitly in every other case.
                if(article.getId().contains("gif")){
                    image_gif.setVisibility(View.VISIBLE);
                } else {
                    image_gif.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list changes.
            return position;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        System.out.println("TextActivity.onDestroy()");
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; the banner controller receives the back event
        // only if showBanner created one.
        unregisterReceiver(receiver);
        if(bannerController != null){
            bannerController.onBackPressed();
        }
    }

}
