/*
 * Shows a two-column, pull-to-refresh grid of picture entries, loaded page by page either by
 * parsing HTML pages with jsoup or by fetching JSON arrays parsed with Gson, and lets the user
 * switch column, open an entry and mark it collected. Worker threads do every fetch and report by
 * message code to one main-thread Handler, which alone edits the shared items list that the
 * adapter displays; the HTML path hands its rows over in the message, the JSON path through the
 * picJson field. Startup runs onCreate, then message 0 if no cached column list exists, then the
 * column popup and its listeners, then a permission request whose grant calls onRefresh. The page
 * counters page, lastPage, jsonPage, nextPage and loadedMark are shared by onRefresh,
 * loadNextPage, the load-more listener and handler cases 3 and 5.
 */
package com.bellevex.smile;

import org.jsoup.nodes.Document;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.bellevex.model.Article;
import com.bellevex.model.LanmuItem;
import com.bellevex.pub.Config;
import com.bellevex.pub.Picture;
import com.bellevex.pub.PictureDao;
import com.bellevex.tool.AppInit;
import com.bellevex.tool.FileUtils;
import com.bellevex.tool.HashUtil;
import com.bellevex.tool.HttpUtils;
import com.bellevex.tool.ImageOptionsFactory;
import com.bellevex.tool.NetworkUtil;
import com.bellevex.tool.StorageUtil;
import com.bellevex.tool.ToastUtil;
import com.bellevex.view.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.BasePermissionActivity;
import pub.devrel.easypermissions.PermissionCallbacks;
import pub.devrel.easypermissions.easyPermission.EasyPermission;

public class ImageActivity extends BasePermissionActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Column name shown in the title; set from the intent and on each popup pick, passed to the
     * reader activity, and compared in message 1 against a fixed column name to decide whether to
     * broadcast.
     */
    private String picName;
    private View noNetLayout;
    private TextView titleView;
    private Button backButton,listButton,refreshButton;
    private PopupWindow typePopup;
    private ListView typeListView;
    private List<Map<String, String>> typeItems;
    private SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    public updateReceiver receiver;
    //是否为首页
    private boolean isIndex=false;
    private static int defaultWidth=240;
    private static int defaultHeight=320;
    /**
     * picPath is the HTML path part from the last '/' (kept) up to the last '.' of a column URL,
     * or "index"; picId is the JSON column id, "0" when none was given.
     */
    private String picPath,picId="0";
    /**
     * page counts pages loaded since the last refresh (1 is the first), lastPage holds its value
     * before a load-more so message 3 can roll back, jsonPage is the JSON file number that counts
     * down as pages are appended, and loadedMark with nextPage keeps load-more from requesting the
     * same page twice.
     */
    private int page=1,lastPage=1,jsonPage=1,loadedMark=1,nextPage=2;
    /**
     * Item count after the last completed load; message 5 compares against it to detect a page
     * that added nothing.
     */
    private int lastItemCount = 0;
    /**
     * useJson selects the data source for every fetch and for the handler branches.
     */
    private boolean useJson=false,loadingMore;
    /**
     * typesHtml is the column menu text from the intent, typesJson the column list fetched at
     * startup, picJson the latest JSON page body written by worker threads.
     */
    private String baseUrl,typesHtml,typesJson="",picJson="";
    private ImageAdapter adapter;
    /**
     * The same list instance is given to ImageAdapter, so edits followed by notifyDataSetChanged
     * are what the grid shows; it is changed only inside handleMessage, on the main thread.
     */
    private ArrayList<Article> items = new ArrayList();
    // 获取ImageLoader实例
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    // 显示图片的设置
    protected DisplayImageOptions displayOptions = ImageOptionsFactory.getDefaultOptions();
    // 广告部分
    private RelativeLayout adLayout;
    /**
     * Set by initBanner; the controller is released in onDestroy.
     */
    private BannerController<?> bannerController;
    private BannerProperties bannerProperties;
    private MMUSDK mmuSdk;
    String showAdTag="showad";


    /**
     * Created while the activity is constructed, without a Looper argument, so it runs on the main
     * thread. Codes: 0 column list arrived, 1 first page, 2 first page failed, 3 load-more failed,
     * 4 redraw, 5 page appended from scrolling, 6 extra page appended after a short first JSON
     * page.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 is sent only from the onCreate branch that created progressDialog.
                    // An empty column JSON, or one that fails to parse, clears useJson, so the
                    // HTML columns are shown.
                    if(typesJson!=null&&!typesJson.equals("")){
                        try {
                            Gson gson=new Gson();
                            // The parsed columns are kept on the application singleton, so a later
                            // onCreate finds them and skips this fetch.
                            MyApplicationLike.getInstance().piclanmu=gson.fromJson(typesJson, LanmuItem[].class);
                            useJson = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            useJson = false;
                        }
                    }else{
                        useJson=false;
                    }
                    // The popup and listeners are built only once the source is known, because
                    // buildTypePopup reads useJson.
                    buildTypePopup();
                    bindListeners();
                    progressDialog.cancel();
                    swipeRefresh.setRefreshing(true);
                    loadWithPermission();
                    break;
                case 1:
                    swipeRefresh.setRefreshing(false);
                    // Puts the loading layout back as the header after every refresh result.
                    adapter.setHeaderLayout(R.layout.load_loading_layout);
                    if(useJson){
                        // The HTML path's rows come in msg.obj. A JSON parse failure leaves the
                        // list empty.
                        items.clear();
                        try {
                            Gson gson=new Gson();
                            Article[] article=gson.fromJson(picJson,Article[].class);
                            // Entries are added from the last array element to the first, so the
                            // grid shows each JSON file in reverse order. id takes the image URL
                            // and author the title so the collected-state lookup by id and the
                            // reader's name work on JSON rows as they do on rows built by
                            // parseItems.
                            for(int i=article.length-1;i>=0;i--){
                                //article[i]取出实例
                                article[i].setId(article[i].getImageUrl1());
                                article[i].setAuthor(article[i].getTitle());
                                items.add(article[i]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ImageActivity.this, "加载数据错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        items.clear();
                        items.addAll((List<Article>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    // Count and toast only after a non-empty result; an empty page leaves
                    // lastItemCount unchanged.
                    if (items.size() != 0) {
                        lastItemCount = items.size();
                        Toast.makeText(ImageActivity.this, "加载成功", Toast.LENGTH_SHORT).show();
                        if(picName.equals("图片笑话")){
                            // Only for that one column, other screens listening for this action
                            // receive picunRed.
                            Intent intent = new Intent("SmileActivity.ACTION_UPDATE");
                            intent.putExtra("action", "picunRed");
                            sendBroadcast(intent);
                        }
                        // A first JSON page with fewer than ten entries is topped up with one more
                        // file through message 6. Example: 7 entries from file 10 call
                        // loadNextPage(6), which fetches file 9 and sets page to 2.
                        if(useJson&&page==1&&items.size()<10){
                            loadNextPage(6);
                        }
                    }
                    break;
                case 2:
                    //请求出错
                    swipeRefresh.setRefreshing(false);
                    // The no-network screen replaces the grid only when nothing is shown;
                    // otherwise the old items stay and only the toast appears.
                    if (items.size() == 0) {
                        setNoNetVisible(true);
                    }
                    Toast.makeText(ImageActivity.this, "网络状况不佳，请重试~", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    //加载更多失败
                    page=lastPage;
                    adapter.setFooterLayout(R.layout.load_failed_layout);
                    break;
                case 4:
                    // Redraw only: sent after a collect toggle or the reader's broadcast, so each
                    // row rereads its collected state in bindItem.
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    //拖动到底部加载更多图片
                    if(useJson){
                        try {
                            Gson gson=new Gson();
                            Article[] article=gson.fromJson(picJson,Article[].class);
                            for(int i=article.length-1;i>=0;i--){
                                //article[i]取出实例
                                article[i].setId(article[i].getImageUrl1());
                                article[i].setAuthor(article[i].getTitle());
                                items.add(article[i]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ImageActivity.this, "加载数据错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        items.addAll((List<Article>) msg.obj);
                    }
                    // nextPage advances only when the list is non-empty, which reopens the
                    // load-more gate in onLoadMore.
                    if (items.size() != 0) {
                        adapter.notifyDataSetChanged();
                        nextPage += 1;
                    }
                    // If the page added nothing, e.g. lastItemCount 20 and still 20 items, the end
                    // layout replaces the loading footer.
                    if (items.size() == lastItemCount) {
                        adapter.setLoadingLayout(R.layout.load_end_layout);
                    }
                    lastItemCount = items.size();
                    break;
                case 6:
                    // Only a JSON branch is needed, since message 6 is requested only from the
                    // JSON path of message 1; unlike message 5 it neither raises nextPage nor sets
                    // the end layout.
                    if(useJson){
                        try {
                            Gson gson=new Gson();
                            Article[] article=gson.fromJson(picJson,Article[].class);
                            for(int i=article.length-1;i>=0;i--){
                                //article[i]取出实例
                                article[i].setId(article[i].getImageUrl1());
                                article[i].setAuthor(article[i].getTitle());
                                items.add(article[i]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ImageActivity.this, "加载数据错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    lastItemCount = items.size();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Checked only in onActivityResult; the runtime request in loadWithPermission uses
     * Config.requiredPermissions.
     */
    String[] permissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};

    /**
     * Runs on a worker thread: builds one Article per .pic-content element from its img attributes
     * into a local list and never touches items itself.
     */
    private void parseItems(Document doc,int mark) {
        List<Article> found = new ArrayList<Article>();
        Elements html=doc.select(".pic-content");
        for (int i = 0; i < html.size(); i++) {
            Article article = new Article();
            String srcUrl = html.get(i).select("img").attr("src");
            String title = html.get(i).select("img").attr("alt");
            String id;
            if(html.get(i).select("img").attr("data-gif").equals("")){
                id=html.get(i).select("img").attr("src");//如果data-gif属性无值，则id为src链接
            }else{
                id=html.get(i).select("img").attr("data-gif");
            }
            // Opens one blocking connection per element to read the image header, so parsing time
            // grows with the number of images on the page.
            int[] size=getImageSize(srcUrl);//获取图片宽高
            if(!title.equals("Loading")){//跳过标题为Loading的项
                article.setAuthor(title);
                // The full alt text is kept as author; only the displayed title is cut, e.g. a
                // 20-character alt becomes its first 16 characters plus "...".
                if (title.length()>16){
                    title = title.subSequence(0, 16)+"...";
                }
                article.setTitle(title);
                article.setImageUrl1(srcUrl);
                article.setId(id);
                // imageUrl2 holds the gif URL when there is one; bindItem looks for "gif" in it,
                // and the cache path in onItemClick and the collect button is built from it.
                article.setImageUrl2(id);
                article.setWidth(String.valueOf(size[0]));
                article.setHeight(String.valueOf(size[1]));

                found.add(article);
            }
        }
        // Posted once after the whole page is parsed, with its rows for the handler to add; mark
        // chooses the handler branch (1 for a refresh, 5 or 6 for appended pages).
        Message message = new Message();
        message.what = mark;
        message.obj = found;
        handler.sendMessage(message);
    }

    /**
     * 初始化模板广告
     * */
    private void initBanner(ViewGroup adLayout,String appid){
        // Initialises the ad SDK with the application, attaches a stretched, automatically
        // refreshed banner into the given container, and keeps the controller for onDestroy.
        mmuSdk = MMUSDKFactory.getMMUSDK();
        // 模板广告初始化
        mmuSdk.init(getApplication());
        // 实例化模板广告对象，
        bannerProperties = new BannerProperties(this, appid, adLayout);
        // 是否需要广告自动拉伸
        bannerProperties.setStretch(true);
        // 设置是否需要手动刷新广告
        bannerProperties.setManualRefresh(false);
        // 设置广告回调
        bannerProperties.setMMUListener(adListener);
        bannerProperties.setAcct(MmuProperties.ACCT.VIEW);
        // 扔到广告容器里开始插入广告
        mmuSdk.attach(bannerProperties);
        // 获取广告控制器
        bannerController = bannerProperties.getController();
    }
    /**
     * 模板广告回调接口
     * */
    MMUListener adListener = new MMUListener() {

        @Override
        public void onInitFinish() {
            // 当广告模板初始化成功后调用改方法
            MMLog.i("横幅广告初始化完成");
        }

        @Override
        public void onReceiveAd(ViewGroup arg0) {
            // 当模版（包括大小规格和广告数据）都获取成功，广告组件显示之前调用
            MMLog.i("横幅广告请求成功");
        }

        @Override
        public void onRequestAd() {
            // 当模版获取开始
            MMLog.i("横幅广告开始请求");
        }

        @Override
        public void onFailedReceiveAd() {
            // 当模版获取失败，广告组件显示之前调用
            MMLog.i("横幅广告请求失败");
        }

        @Override
        public boolean onCloseAd() {
            // 当广告组件被关闭时调用
            return false;
        }

        @Override
        public void onClickAd() {
            // 当广告模板被点击时会调用
            MMLog.i("横幅广告被点击，只记录一次");
        }
    };
    /**
     * @Description 获取网络图片的尺寸
     * @param imgurl  网络图片的路径
     * */
    private int[] getImageSize(String imgurl){
        // Stays -1 by -1, as for an image that does not decode, when the URL or the connection
        // throws, so the entry is kept at an unknown size.
        int[] size ={-1,-1};
        try {
            URL url = new URL(imgurl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            InputStream is = conn.getInputStream();
            //不读取图片的情况下，直接获取到Bitmap的边界
            BitmapFactory.Options options= new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null,options);
            int height = options.outHeight;
            int width = options.outWidth;
            // Width comes first, matching parseItems, which reads size[0] as width and size[1] as
            // height.
            size= new int[]{width,height};
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @SuppressWarnings("deprecation")
    private void buildTypePopup(){
        if(useJson){
            // jsonPage is still 1 only when neither the intent nor an earlier pick gave a page
            // number, so the first column's page count becomes the starting file; any other value
            // is kept.
            if(jsonPage==1){
                //如果是第一次加载，则将最后一页的页数传给jsonPage
                jsonPage=Integer.valueOf(MyApplicationLike.getInstance().piclanmu[0].getPageNum());
            }
            typeItems = new ArrayList();
            for(int i=0;i<MyApplicationLike.getInstance().piclanmu.length;i++){//循环遍历从Json中取值
                Map<String, String> map = new HashMap();
                map.put("name", MyApplicationLike.getInstance().piclanmu[i].getName());
                map.put("url", MyApplicationLike.getInstance().piclanmu[i].getUrl());
                map.put("pagenum", MyApplicationLike.getInstance().piclanmu[i].getPageNum());
                typeItems.add(map);
            }
        }else{
            typeItems = new ArrayList();
            if(typesHtml==null||typesHtml.equals("")){
                typesHtml=Config.menuData;
            }
            // typesHtml holds two ]-separated lists joined by '<', names before it and hrefs after
            // it, paired by index. Example: "A]B</tupian/a.htm]/tupian/b.htm" gives names A and B
            // and two hrefs whose characters 1 to 2 are "tu", so both are kept.
            String[] type=typesHtml.split("<");
            String[] nameType=type[0].split("]");
            String[] hrefType=type[1].split("]");
            for(int i = 0; i < hrefType.length; i++) {
                String urlType=hrefType[i].substring(1, 3);
                if(urlType.equals("tu")){
                    Map<String, String> map = new HashMap();
                    // Entries with an empty name are dropped; the index i still pairs each name
                    // with the href at the same position.
                    if(!nameType[i].equals("")){
                        map.put("name", nameType[i]);
                        map.put("url", hrefType[i]);
                        typeItems.add(map);
                    }
                }
            }
        }
        LayoutInflater lay = getLayoutInflater();
        //获取popupwindow视图
        final View vPopupWindow = lay.inflate(R.layout.popupwindow, null);
        typeListView = (ListView)vPopupWindow.findViewById(R.id.listView);

        WindowManager wm = this.getWindowManager();
        // The popup is focusable and sized to the screen divided by 2.4, e.g. 1080 by 1920 pixels
        // gives 450 by 800.
        typePopup = new PopupWindow(vPopupWindow,(int)(wm.getDefaultDisplay().getWidth()/2.4),(int)(wm.getDefaultDisplay().getHeight()/2.4),true);
        // A background is set so a touch outside the popup or Back can close it.
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        // Maps built from HTML have no "pagenum" key, so that text view is left empty for them.
        SimpleAdapter typeAdapter=new SimpleAdapter(this,typeItems,
                R.layout.type_item,
                new String[]{"name","url","pagenum"},
                new int[]{R.id.homePage_itemTitleTextView,R.id.homePage_itemHrefTextView,R.id.homePage_itemPageNumTextView});
        typeListView.setAdapter(typeAdapter);
    }

    private void bindListeners(){//popupwindow子项点击监听
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                if(!useJson){
                    // A url of 10 characters or fewer means the site index, loaded from baseUrl
                    // alone because onRefresh passes isIndex as useBaseUrl; longer ones are cut to
                    // the same path form as in onCreate.
                    if(typeItems.get(arg2).get("url").length()>10){
                        isIndex=false;
                        picPath=typeItems.get(arg2).get("url").substring(typeItems.get(arg2).get("url").lastIndexOf('/'),typeItems.get(arg2).get("url").lastIndexOf('.'));
                        page=1;
                        typePopup.dismiss();
                        swipeRefresh.setRefreshing(true);
                        loadWithPermission();
                    }else{
                        isIndex=true;
                        picPath="index";
                        page=1;
                        typePopup.dismiss();
                        swipeRefresh.setRefreshing(true);
                        loadWithPermission();
                    }
                }else{
                    // In JSON mode the url field is the column id and pagenum the file the
                    // countdown starts from.
                    picId=typeItems.get(arg2).get("url");
                    jsonPage=Integer.valueOf(typeItems.get(arg2).get("pagenum"));
                    page=1;
                    typePopup.dismiss();
                    swipeRefresh.setRefreshing(true);
                    loadWithPermission();
                }
                titleView.setText(typeItems.get(arg2).get("name"));
                picName=typeItems.get(arg2).get("name");
            }

        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });
        listButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shows the column popup just below the list button, offset 5 pixels right and
                // down.
                typePopup.showAsDropDown(arg0, 5, 5);
            }

        });
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        initBanner(adLayout, "YOUR_MMU_SLOT_ID");
    }

    public void loadWithPermission(){
        // Request code 122; every grant runs AppInit.init and then onRefresh, so startup, retry
        // and column changes all reload through here.
        requestPermission(122, Config.requiredPermissions, getString(R.string.tip_permission_must),
                new PermissionCallbacks() {
                    @Override
                    public void onGranted(int requestCode, String... perms) {
                        AppInit.init();
                        onRefresh();
                    }

                    @Override
                    public void onDenied(int requestCode, String... perms) {
                        swipeRefresh.setRefreshing(false);
                        ToastUtil.show(ImageActivity.this, getResources().getString(R.string.tip_permission_denied));
                        // Denial shows the no-network screen, whose retry button calls this method
                        // again.
                        setNoNetVisible(true);
                        Log.i("bellevex", "获取失败的权限" + perms);
                    }
                });
    }

    /**
     * mark is the handler code posted on success (5 from scrolling, 6 for the JSON top-up); no
     * connection or any exception posts 3, which rolls page back.
     */
    public void loadNextPage(final int mark) {
        if (NetworkUtil.isConnected(this)) {
            if(!useJson){
                lastPage = page;
                page = page + 1;
                // Example: picPath "/abc" and page 2 append "/abc_2.htm" to baseUrl.
                final String url = baseUrl + picPath + "_" + page + ".htm";
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Document doc= Jsoup.parse(FileUtils.getHtml(ImageActivity.this,url));

                            parseItems(doc,mark);
                        } catch (Exception e) {
                            Message message = new Message();
                            message.what =3;
                            handler.sendMessage(message);
                        }
                    }
                }.start();
            }else{
                lastPage = page;
                page = page + 1;
                // JSON files are numbered downward, so each appended page is one file lower;
                // starting at file 10, page 2 loads file 9 and page 3 file 8.
                jsonPage=jsonPage-1;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The body goes to picJson instead of msg.obj; the handler parses
                            // whatever picJson holds when the message is handled.
                            picJson= HttpUtils.get("http://jokes-api.example/pictures/"+picId+"_"+jsonPage+".json",null);
                            Message message = new Message();
                            message.what = mark;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            Message message = new Message();
                            message.what =3;
                            handler.sendMessage(message);
                        }
                    }
                }.start();
            }
        } else {
            Message message = new Message();
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    /**
     * Loads the first page of the current column on a worker thread and posts what (1 from
     * onRefresh) on success, or 2 when there is no connection or anything throws. useBaseUrl true
     * loads baseUrl itself; false loads baseUrl plus picPath plus ".htm".
     */
    public void fetchPage(final int what,final boolean useBaseUrl) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (NetworkUtil.isConnected(ImageActivity.this)) {
                        if(!useJson){
                            Document doc;
                            if(!useBaseUrl){
                                doc= Jsoup.parse(FileUtils.getHtml(ImageActivity.this,baseUrl+picPath+".htm"));
                            }else{
                                doc= Jsoup.parse(FileUtils.getHtml(ImageActivity.this,baseUrl));
                            }
                            // The list is emptied (by the handler) only after the page was fetched
                            // and parsed, so a failed request keeps the old items on screen.
                            parseItems(doc,what);
                        }else{
                            // Uses the current jsonPage, which onRefresh has just moved back to
                            // the first file of the column.
                            picJson= HttpUtils.get("http://jokes-api.example/pictures/"+picId+"_"+jsonPage+".json",null);
                            Log.d("nextPage——url","http://jokes-api.example/pictures/"+picId+"_"+jsonPage+".json");
                            Message message = new Message();
                            message.what = what;
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        }.start();

    }

    /**
     * Swaps the no-network layout and the grid so that exactly one of them is visible.
     */
    public void setNoNetVisible(boolean visible) {
        if (visible) {
            noNetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noNetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the retry button, goes straight to onRefresh without requesting permissions first.
     */
    public void empty_refresh(View v) {
        setNoNetVisible(false);
        swipeRefresh.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 16061 is handled; it checks the permissions array, and when all are
        // held it reloads the list and starts the banner again.
        if (requestCode == 16061) {
            if (EasyPermission.hasPermissions(this, permissions)) {
                onRefresh();
                loadAd();
            } else {
                swipeRefresh.setRefreshing(false);
                ToastUtil.show(this, getResources().getString(R.string.tip_permission_denied));
                setNoNetVisible(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image);

        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        // The banner starts before any other view is bound and does not wait for the permission
        // result.
        loadAd();

        noNetLayout = findViewById(R.id.rl_nonet);
        titleView=(TextView) findViewById(R.id.title);
        backButton=(Button) findViewById(R.id.btnback);
        listButton=(Button) findViewById(R.id.btnlist);

        refreshButton = (Button) noNetLayout.findViewById(R.id.webrefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setNoNetVisible(false);
                swipeRefresh.setRefreshing(true);
                loadWithPermission();
            }
        });

        // 下拉上拉刷新部分
        swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.image_swipfreshlayout);
        recyclerView = (RecyclerView) this.findViewById(R.id.main_pull_refresh_view);
        recyclerView.setHasFixedSize(true);

        // Two vertical columns; GAP_HANDLING_NONE together with invalidateSpanAssignments on every
        // scroll-state change lets items of uneven height be reassigned between columns.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
            }
        });
        adapter = new ImageAdapter(this, items, true);
        adapter.setHeaderLayout(R.layout.load_loading_layout);
        adapter.setOnItemClickListener(new OnItemClickListener<Article>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Article data,int position) {
                Intent intent = new Intent(ImageActivity.this, ImageReadActivity.class);
                intent.putExtra("name",picName);
                intent.putExtra("aticle_name", data.getAuthor());
                String href=data.getImageUrl2();
                // The reader gets a cache path: storage path, "/smile/cache/", the MD5 of
                // imageUrl2, "_" and the text after its last '.', so a URL ending ".gif" gives a
                // name ending "_gif".
                intent.putExtra("aticle_src", StorageUtil.getStoragePath() +"/smile/cache/"+ HashUtil.md5(href) +"_"+ href.substring(href.lastIndexOf(".") + 1));
                intent.putExtra("aticle_url", data.getId());
                startActivity(intent);
            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean click) {
                // Asks for another page only when the one for the current nextPage has not been
                // requested yet, or the footer was tapped. Example: with nextPage 2 and
                // loadedMark 1 a request goes out and loadedMark becomes 2; later triggers are
                // ignored until message 5 raises nextPage to 3.
                if (loadedMark!=nextPage||click) {
                    loadingMore = true;
                    loadedMark = nextPage;
                    loadNextPage(5);
                }
            }

        });

        recyclerView.setAdapter(adapter);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent,
                R.color.colorPrimaryDark);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setDistanceToTriggerSync(100);
        swipeRefresh.setProgressViewEndTarget(false, 200);
        swipeRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        Intent intent = getIntent();
        // usejson and pagenum only set starting values; a cached column list below switches to
        // JSON mode anyway.
        useJson=intent.getBooleanExtra("usejson",false);//Activity之间传递boolean值
        if(useJson==true){
            picId=intent.getStringExtra("picurl")==null?"0":intent.getStringExtra("picurl");
            // Without pagenum the countdown starts at file 10.
            jsonPage= intent.getStringExtra("pagenum")==null?10:Integer.valueOf(intent.getStringExtra("pagenum"));
        }
        typesHtml = intent.getStringExtra("types");
        picName=intent.getStringExtra("picname");
        picPath=intent.getStringExtra("picurl");
        titleView.setText(picName);
        baseUrl="http://www.laifudao.com/tupian/";

        // Example: "/tupian/abc.htm", longer than 10 characters, gives picPath "/abc"; shorter
        // values select the index page.
        if(picPath.length()>10){
            picPath=picPath.substring(picPath.lastIndexOf('/'),picPath.lastIndexOf('.'));
            isIndex=false;
        }else{
            picPath="index";
            isIndex=true;
        }

        receiver = new updateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ImageReadActivity.ACTION_UPDATE");
        // Stays registered until onDestroy; it turns the reader's update broadcast into message 4.
        registerReceiver(receiver, intentFilter);

        // A column list kept on the application from an earlier visit skips the column fetch and
        // the progress dialog.
        if(MyApplicationLike.getInstance().piclanmu!=null){
            useJson = true;
            buildTypePopup();
            bindListeners();
            swipeRefresh.setRefreshing(true);
            loadWithPermission();
        }else{
            progressDialog = new ProgressDialog(ImageActivity.this);
            progressDialog.setMessage("正在加载数据...");
            progressDialog.show();
            new Thread(){
                @Override
                public void run(){
                    // Runs off the main thread; the result reaches message 0 only through the
                    // typesJson field.
                    typesJson = HttpUtils.get("http://jokes-api.example/pictures/lanmu.json", null);
                    Message m=new Message();
                    m.what = 0;
                    handler.sendMessage(m);
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("TextActivity.onDestroy()");
        super.onDestroy();
        unregisterReceiver(receiver);
        if(bannerController!=null){
            // Releases the banner through its controller when initBanner created one.
            bannerController.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        // Puts the load-more state back to its start so onLoadMore accepts page 2 again, and starts
        // again at the first page: the JSON countdown goes back by the pages loaded since. isIndex
        // is passed as useBaseUrl.
        jsonPage += page - 1;
        page = 1;
        loadingMore = false;
        loadedMark = 1;
        nextPage = 2;
        lastItemCount = 0;
        // Example: after two appended JSON pages from file 10, jsonPage 8 and page 3 become 10 and
        // 1, so this fetch reloads file 10.
        fetchPage(1,isIndex);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Only an action extra equal to "R" triggers a redraw; other broadcasts matching the filter
     * are ignored.
     */
    public class updateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getString("action").equals("R")) {
                Message message = new Message();
                message.what = 4;
                handler.sendMessage(message);
            }

        }

    }
    /**
     * Binds Article rows into R.layout.item2 cells on top of HeaderFooterAdapter, constructed in
     * onCreate with loadMore true and the shared items list.
     */
    private class ImageAdapter extends HeaderFooterAdapter<Article> {
        public ImageAdapter(Context context, List<Article> objects,boolean loadMore) {
            super(context, objects,loadMore);
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.item2;
        }

        @Override
        protected void bindItem(final BaseViewHolder holder, final Article data) {
            final TextView text = (TextView) holder.findView(R.id.text);
            final ScaleImageView image = (ScaleImageView) holder.findView(R.id.image);
            ImageView gif = (ImageView) holder.findView(R.id.iv_gif);
            Button collect = (Button) holder.findView(R.id.btncollect);
            try {
                text.setText(data.getTitle());
                // Gives ScaleImageView the stored width and height before the image is loaded;
                // values of -1 from an undecodable header are passed unchanged.
                image.setImageSize(Integer.valueOf(data.getWidth()), Integer.valueOf(data.getHeight()));

                // The view's tag remembers the URL it is showing, so rebinding the same row, as
                // after message 4, starts no new load, while a recycled view with another URL
                // does.
                if (!data.getImageUrl1().equals(image.getTag())) {
                    try {
                        imageLoader.displayImage(data.getImageUrl1(), image,displayOptions, new SimpleImageLoadingListener(){
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                //内存不足时清理缓存
                                switch (failReason.getType()) {
                                    // On an out-of-memory failure both caches are emptied and a
                                    // collection is requested; the same happens if displayImage
                                    // itself throws OutOfMemoryError.
                                    case OUT_OF_MEMORY:
                                        imageLoader.clearMemoryCache();
                                        imageLoader.clearDiscCache();
                                        System.gc();
                                        break;
                                }
                            }
                        });
                        image.setTag(data.getImageUrl1());
                    }catch (OutOfMemoryError error){
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        System.gc();
                        error.printStackTrace();
                    }
                }

                // Collected state is read from PictureDao by id on every bind, which is why
                // message 4 rebinds the whole list.
                if (PictureDao.getInstance(ImageActivity.this).getPicture(data.getId())==null) {
                    holder.setSelected(false);
                    collect.setBackgroundResource(R.drawable.main_page_uncollect);
                } else {
                    holder.setSelected(true);
                    collect.setBackgroundResource(R.drawable.main_page_collect);
                }

                if(data.getImageUrl2().contains("gif")){
                    gif.setVisibility(View.VISIBLE);
                }else{
                    gif.setVisibility(View.GONE);
                }

                collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's selected flag mirrors the stored state, so the click knows
                        // whether to delete or save.
                        if (holder.getSelected()) {
                            PictureDao.getInstance(ImageActivity.this).deletePicture(data.getId());
                            v.setBackgroundResource(R.drawable.main_page_uncollect);
                            holder.setSelected(false);
                        } else{
                            String href=data.getImageUrl2();
                            // Stores the cache path built from imageUrl2 as onItemClick builds it:
                            // hash, "_", then the extension after the last '.'.
                            Picture picture=new Picture(1, data.getId(),data.getAuthor(), StorageUtil.getStoragePath() +
                                    "/smile/cache/"+ HashUtil.md5(href) +"_"+ href.substring(href.lastIndexOf(".")+1));
                            picture.setWidth(String.valueOf(data.getWidth()));
                            picture.setHeight(String.valueOf(data.getHeight()));
                            PictureDao.getInstance(ImageActivity.this).savePicture(picture);
                            v.setBackgroundResource(R.drawable.main_page_collect);
                            holder.setSelected(true);
                        }
                        // Message 4 rebinds every row so all cells reflect the new stored state.
                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                });



            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public long getItemId(int position) {
            // The position serves as id, so ids are not stable when the list changes.
            return position;
        }

    }
}
