/*
 * Shows a two-column staggered grid of captioned pictures scraped from one of three web listing
 * pages, with pull-to-refresh, paged loading at the list's end, a floating category button and a
 * per-picture collect toggle kept through PictureDao. Worker threads fetch HTML, parse it with
 * Jsoup into Article rows, measure each picture over the network, and post the rows with a message
 * code to the handler, which alone changes items and notifies the adapter. The first load, retries
 * and category switches go through requestPermissions, whose grant runs onRefresh to reset paging
 * and load page 1; reaching the list's end runs onLoadMore, which advances pageNumber and calls
 * loadUrl. The last fetched page and its type are kept in PrefsStore, so a load without a
 * connection re-parses that page instead. canRefresh locks category switching from the moment a
 * switch starts until the handler reports a result.
 */
package com.bellevex.smile;

import org.jsoup.nodes.Document;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevex.R;
import com.bellevex.adapter.BaseViewHolder;
import com.bellevex.adapter.HeaderFooterAdapter;
import com.bellevex.adapter.OnItemClickListener;
import com.bellevex.adapter.OnLoadMoreListener;
import com.bellevex.adapter.lazypage.LazyFragmentPagerAdapter;
import com.bellevex.model.Article;
import com.bellevex.pub.Config;
import com.bellevex.pub.Picture;
import com.bellevex.pub.PictureDao;
import com.bellevex.tool.AppInit;
import com.bellevex.tool.FileUtils;
import com.bellevex.tool.HashUtil;
import com.bellevex.tool.ImageOptionsFactory;
import com.bellevex.tool.NetworkUtil;
import com.bellevex.tool.PrefsStore;
import com.bellevex.tool.StorageUtil;
import com.bellevex.tool.StringUtil;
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
import java.util.List;

import pub.devrel.easypermissions.BasePermissionFragment;
import pub.devrel.easypermissions.easyPermission.EasyPermission;

public class PicFragment extends BasePermissionFragment implements SwipeRefreshLayout.OnRefreshListener, LazyFragmentPagerAdapter.LazyMarker {
    /**
     * Text of the last fetched or cached page, written by the loader threads; loadPage stores it
     * in prefs only when it is not empty.
     */
    String pageHtml;
    /**
     * Base address of the current category, set in onCreate, switchCategory and the offline branch
     * of loadPage. For types 0 and 2 onLoadMore appends "/page/N" to it; for type 1 the page
     * number is already part of the address.
     */
    private String url;
    private View rootView;
    private boolean loadingMore;//是否更过标志
    private View noNetworkView;
    private Button retryButton;

    /**
     * Checked only in onActivityResult; requestPermissions asks for Config.requiredPermissions
     * instead.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Chooses both the parser in parseDocument and the paging address in onLoadMore;
     * switchCategory cycles it 0, 1, 2, then back to 0.
     */
    private int picType=0;//设定内容类型,分别为0 段子，1 糗图 2 热图
    /**
     * Cleared by switchCategory and set again by handler codes 1, 3 and 4, so a second tap during
     * a load is ignored.
     */
    private boolean canRefresh = true;//设定按钮能否刷新
    /**
     * False once code 6 has slid the button partly off screen; a tap then slides it back instead
     * of switching category.
     */
    private boolean buttonShown = true;//按钮是否处于显示状态

    private int pageNumber = 1;//记录查询的页面序号
    /**
     * Handler code 3 copies this back into pageNumber, so a failed page is requested again on the
     * next attempt.
     */
    private int lastPageNumber = 1;//如果刷新加载失败，则退回原先的页面号码
    /**
     * onLoadMore starts a paged load only when the two marks differ or the adapter asks for a
     * reload. Example: after onRefresh they are 1 and 2; the first load-more sets lastLoadMark to
     * 2 and blocks further calls until handler code 5 raises currentLoadMark to 3.
     */
    private int lastLoadMark = 1;//设置加载更过的判断标志
    private int currentLoadMark = 2;
    /**
     * List size after the last delivered page; handler code 5 compares the new size to it to
     * decide whether the list has ended.
     */
    private int itemCount = 0;//记录数量

    /**
     * Passed to the adapter in onCreate, so the adapter reads this same list; only the handler
     * adds or clears rows.
     */
    private ArrayList<Article> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private boolean pendingFlag = false;
    private SwipeRefreshLayout swipeRefresh;
    public PicAdapter adapter;
    private ImageButton imgRefreshButton;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions imageOptions = ImageOptionsFactory.getDefaultOptions();

    /**
     * This runs on the thread that created the fragment. Worker threads only post codes here, the
     * rows parsed for 1 and 5 in msg.obj: they enter the list only here, so it never changes under
     * the RecyclerView between two notifications.
     * 1 means a first load finished, 2 a collect toggle, 3 a paged load failed, 4 a first load
     * failed, 5 a paged load finished, and 6 hides the refresh button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //初次加载页面数据完成后的处理
                case 1:
                    // A first load replaces the whole list, so a refresh or category switch drops
                    // every earlier page.
                    items.clear();
                    items.addAll((List<Article>) msg.obj);
                    swipeRefresh.setRefreshing(false);
                    adapter.setHeaderLayout(R.layout.load_loading_layout);
                    //非空处理
                    if (items.size() != 0) {
                        adapter.notifyDataSetChanged();
                        //toast 显示加载成功
                        if (NetworkUtil.isConnected(getActivity())) {
                            itemCount=items.size();
                            Toast.makeText(getActivity(), "加载成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.nonetwork, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An empty result shows the no-network panel rather than an empty grid.
                        setNoNetworkVisible(true);
                    }
                    // Unlocks the category button that switchCategory locked.
                    canRefresh = true;
                    break;
                //收藏状态改变后的数据刷新
                case 2:
                    //非空处理
                    if (items.size()!= 0) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                //加载更多失败时的处理
                case 3:
                    // Example: a failed request for page 3 sets pageNumber back to 2, so the next
                    // onLoadMore increments it to 3 and asks for the same page. The offline tap on
                    // the refresh button also posts this code.
                    pageNumber = lastPageNumber;
                    adapter.setFooterLayout(R.layout.load_failed_layout);
                    Toast.makeText(getActivity(), "网络状况不佳，请重试~", Toast.LENGTH_SHORT).show();
                    if (items.size()== 0) {
                        setNoNetworkVisible(true);
                    }
                    canRefresh = true;
                    break;
                //初次加载失败时的处理
               case 4:
                   // The rows already shown stay; the panel appears only when there are none.
                   swipeRefresh.setRefreshing(false);
                    //布置无网络图
                    if (items.size()== 0) {
                        setNoNetworkVisible(true);
                    }
                    Toast.makeText(getActivity(), "网络状况不佳，请重试~", Toast.LENGTH_SHORT).show();
                   canRefresh = true;
                    break;
                //加载更过时的处理，已经是最后一页时，会加载底部已到底的提示
                case 5:
                    items.addAll((List<Article>) msg.obj);
                    //非空处理
                    if (items.size() != 0) {
                        adapter.notifyDataSetChanged();
                        // Raising currentLoadMark past lastLoadMark is what lets onLoadMore start
                        // the next page.
                        currentLoadMark++;
                    }
                    // An unchanged size means the page added no rows. Example: itemCount 20 and a
                    // page that parsed 0 rows leaves size 20, so the end-of-list footer replaces
                    // the loading one.
                    if (items.size()== itemCount) {
                        adapter.setLoadingLayout(R.layout.load_end_layout);
                    }
                    itemCount=items.size();
                    break;
                //隐藏按钮
                case 6:
                    float translationX1 = imgRefreshButton.getTranslationX();
                    // Slides the button right by 60% of its width from its current position,
                    // leaving part of it on screen to be tapped.
                    ObjectAnimator mObjectAnimator1 = ObjectAnimator.ofFloat(imgRefreshButton, "translationX", translationX1, imgRefreshButton.getWidth()*0.6f);
                    mObjectAnimator1.setDuration(500);
                    mObjectAnimator1.start();
                    buttonShown = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds each Article into the item2 layout: caption, picture scaled to its measured size, GIF
     * marker and collect button.
     */
    class PicAdapter extends HeaderFooterAdapter<Article> {
        public PicAdapter(Context context, List<Article> articles, boolean loadMore) {
            super(context, articles, loadMore);
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.item2;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, final Article article) {
            TextView text = (TextView) holder.findView(R.id.text);
            ScaleImageView image =(ScaleImageView) holder.findView(R.id.image);
            Button btnCollect =(Button) holder.findView(R.id.btncollect);
            ImageView ivGif =(ImageView) holder.findView(R.id.iv_gif);

            try{
                text.setText(article.getTitle());
                // The sizes are stored as strings; a failed measurement gives -1 by -1, and a
                // value that is not a number throws into the outer catch, so the rest of that row
                // is left unbound.
                image.setImageSize(Integer.valueOf(article.getWidth()), Integer.valueOf(article.getHeight()));
                // The tag holds the address last requested for this view, so a recycled view that
                // already shows the same picture is not reloaded.
                if (!article.getImageUrl1().equals(image.getTag())) {
                    try {
                        //这里有加载图片超过内存的错误 请求内存空间
                        imageLoader.displayImage(article.getImageUrl1(), image, imageOptions,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        String message;
                                        switch (failReason.getType()) {
                                            case IO_ERROR:
                                                message = "图片无法显示";
                                                break;
                                            case DECODING_ERROR:
                                                message = "图片解码失败";
                                                break;
                                            case NETWORK_DENIED:
                                                message = "网络有问题，无法下载";
                                                break;
                                            case OUT_OF_MEMORY:
                                                message = "内存不足无法加载";
                                                //清空缓存
                                                imageLoader.clearMemoryCache();
                                                imageLoader.clearDiscCache();
                                                System.gc();
                                                break;
                                            case UNKNOWN:
                                                message = "未知的错误";
                                                break;
                                            default:
                                                message = "未知的错误";
                                                break;
                                        }
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                        // The tag is set once the load is requested, not when it completes.
                        image.setTag(article.getImageUrl1());
                    } catch (OutOfMemoryError error) {
                        //清空缓存
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiscCache();
                        System.gc();
                        error.printStackTrace();
                    }
                }
                // The collected state is looked up by article id on every bind; the holder's
                // selected flag mirrors it so the click listener can toggle without another
                // lookup.
                if (PictureDao.getInstance(getActivity()).getPicture(article.getId()) == null) {
                    holder.setSelected(false);
                    btnCollect.setBackgroundResource(R.drawable.main_page_uncollect);
                } else {
                    holder.setSelected(true);
                    btnCollect.setBackgroundResource(R.drawable.main_page_collect);
                }
                //判定显示gif图片
                if(article.getImageUrl2().contains("gif")){
                    ivGif.setVisibility(View.VISIBLE);
                }else {
                    ivGif.setVisibility(View.GONE);
                }

                //设置收藏按钮的点击事件
                btnCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Un-collecting deletes the record by id; collecting saves a Picture whose
                        // path is built as described below.
                        if (holder.getSelected()) {
                            PictureDao.getInstance(getActivity()).deletePicture(article.getId());
                            v.setBackgroundResource(R.drawable.main_page_uncollect);
                            holder.setSelected(false);
                        } else {
                            String urlAddress=article.getImageUrl2();
                            // The file name is the md5 of the URL, then "_", then the text after
                            // the last dot. For example, ".../x.jpg" gives "<md5>_jpg". A URL with
                            // no dot uses the whole URL, because lastIndexOf returns -1.
                            // onItemClick builds the same path from the same URL.
                            Picture picture = new Picture(1,article.getId(),article.getAuthor(),
                                    StorageUtil.getStoragePath()+"/smile/cache/"+ HashUtil.md5(urlAddress)+ "_" +urlAddress.substring(urlAddress.lastIndexOf(".")+1));
                            picture.setWidth(String.valueOf(article.getWidth()));
                            picture.setHeight(String.valueOf(article.getHeight()));
                            PictureDao.getInstance(getActivity()).savePicture(picture);
                            v.setBackgroundResource(R.drawable.main_page_collect);
                            holder.setSelected(true);
                        }
                        // Code 2 makes the handler redraw the rows so the other icons match the
                        // stored state.
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever rows before an item change.
            return position;
        }

    }

    /**
     * Turns a fetched page into Article rows and posts them with code what: 1 from loadPage, 5
     * from loadUrl. It runs on a loader thread and calls fetchImageSize once per row, so each row
     * costs a network round trip before anything is posted.
     */
    private void parseDocument(Document doc, int what) {
        List<Article> found = new ArrayList<>();
        Elements contents;
        Elements thumbs;
        //首先根据按钮的获取不同的html文件进行相应的解析
        switch (picType) {
            //当取得的是类型0或2时，均采用相同的解析
            case 2:
            // Types 0 and 2 pair the i-th ".content" element with the i-th ".thumb" by index; if
            // there are fewer thumbs, get(i) throws and the calling thread posts code 4 or 3
            // instead.
            case 0: {
                contents=doc.select(".content");
                thumbs = doc.select(".thumb");
                //得到查询内容的数目
                for (int i = 0; i < contents.size(); i++) {
                    Article article = new Article();

                    String imgurl = "http:"+thumbs.get(i).select("img").attr("src");
                    String title = contents.get(i).text();
                    int[] wAndh =fetchImageSize(imgurl);
                    //如果作者姓名过长，则截取前16位，后面用...代替
                    article.setAuthor(title);
                    if (title.length() > 16) {
                        title = title.subSequence(0, 16).toString()+"…";
                    }
                    article.setTitle(title);
                    article.setImageUrl1(imgurl);
                    // For these types the id, the grid picture and the full picture all use the
                    // same thumbnail address.
                    article.setId(imgurl);
                    article.setImageUrl2(imgurl);
                    article.setWidth(String.valueOf(wAndh[0]));
                    article.setHeight(String.valueOf(wAndh[1]));
                    found.add(article);

                }
                break;
            }
            // Type 1 reads titles from "h1.f18" and pictures from ".con-img", again paired by
            // index.
            case 1: {
                contents=doc.select("h1.f18");
                thumbs = doc.select(".con-img");
                //得到查询内容的数目
                for (int i = 0; i < contents.size(); i++) {
                    Article article = new Article();

                    //判定平取url是gifurl还是jpgurl
                    String imgurl2;
                    // The full picture prefers gifsrc, then jpgsrc, then plain src; the grid
                    // picture always uses src. Every address has "https:" replaced by "http:".
                    if(!thumbs.get(i).select("img").attr("gifsrc").equals("")){
                        imgurl2 = thumbs.get(i).select("img").attr("gifsrc");
                    }else if(!thumbs.get(i).select("img").attr("jpgsrc").equals("")){
                        imgurl2 = thumbs.get(i).select("img").attr("jpgsrc");
                    }else {
                        imgurl2 = thumbs.get(i).select("img").attr("src");
                    }
                    String title = contents.get(i).text();
                    String imgurl = thumbs.get(i).select("img").attr("src").replace("https:","http:");
                    int[] wAndh =fetchImageSize(imgurl);
                    //如果作者姓名过长，则截取前16位，后面用...代替
                    article.setAuthor(title);
                    if (title.length() > 16) {
                        title = title.subSequence(0, 16).toString()+"…";
                    }
                    article.setTitle(title);
                    article.setImageUrl1(imgurl);
                    article.setWidth(String.valueOf(wAndh[0]));
                    article.setHeight(String.valueOf(wAndh[1]));
                    // The id is the full picture's address, so collected state and the viewer key
                    // on it rather than on the thumbnail.
                    article.setId(imgurl2.replace("https:","http:"));
                    article.setImageUrl2(imgurl2.replace("https:","http:"));
                    found.add(article);
                }
                break;
            }
        }
        // The rows are posted even when empty; the handler decides between showing them, the
        // no-network panel or the end footer.
        Message message = new Message();
        message.what = what;
        message.obj = found;
        handler.sendMessage(message);

    }

    //获取图片宽、高的函数
    private int[] fetchImageSize(String urlpath){
        // This returns -1 by -1, as for an image that does not decode, if opening or reading
        // throws, so the entry is kept at an unknown size. It blocks on the network, so it is
        // only called from the loader threads.
        int [] wAndh={-1,-1};
        try{
            URL url = new URL(urlpath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream inStream = conn.getInputStream();
            BitmapFactory.Options opts = new  BitmapFactory.Options();//设置解析选项
            opts.inJustDecodeBounds = true;//设置解析模式，此处为只取边框不加载整个图片
            BitmapFactory.decodeStream(inStream,null,opts);//开始解析图片文件
            int h = opts.outHeight;//获得图片高度
            int w = opts.outWidth;//获得图片宽度
            wAndh=new int[]{w,h};
            inStream.close();
            conn.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
        return wAndh;
    }

    @Override
    public void onRefresh() {
        loadingMore = false;
        lastLoadMark = 1;
        currentLoadMark = 2;
        itemCount = 0;
        pageNumber = 1;
        loadPage(1, false);
    }

    public void switchCategory() {
        // While a load started by a switch is running this does nothing.
        if (canRefresh) {
            pageNumber = 1;
            //根据按钮切换按钮标志位，如果大于等于2则将标志位置0
            if (picType>=2) {
                picType = 0;
                //首先进入 糗事百科多图页面 段子 url
                url="http://www.qiushibaike.com/pic";
            } else {
                picType++;
                switch (picType) {
                    case 0:
                        //首先进入 糗事百科多图页面 段子 url
                        url="http://www.qiushibaike.com/pic";
                        break;
                    case 1:
                        //首先进入 pengfu 多图页面 糗图 url
                        url="http://m.pengfu.com/qutu_"+pageNumber+".html";
                        break;
                    case 2:
                        //首先进入 糗事百科多图页面 京华 url
                        url="http://www.qiushibaike.com/imgrank";
                        break;
                    default:
                        //首先进入 糗事百科多图页面 段子 url
                        url="http://www.qiushibaike.com/pic";
                        break;
                }
            }
            // Locks switching until handler code 1, 3 or 4; the load itself starts when
            // requestPermissions is granted and runs onRefresh.
            canRefresh = false;
            // The list scrolls to the top before the new rows replace the old ones.
            recyclerView.scrollToPosition(0);
            swipeRefresh.setRefreshing(true);
            requestPermissions();
        }
    }

    /*加载页面信息，传进处理完成后发送的消息码和标志位，用于加载和刷新的调用*/
    public void loadPage(final int what, final boolean refresh) {
        // Both branches fetch the same url. Any exception posts 4 instead of the code in what.
        new Thread() {
            @Override
            public void run() {
                try {
                    // With a connection the fetched page and its type are saved so a later offline
                    // start can re-parse the same page.
                    if (NetworkUtil.isConnected(getActivity())) {
                        Document document = null;
                            if (!refresh) {
                                pageHtml = FileUtils.getHtml(getActivity(), url);
                                document = Jsoup.parse(pageHtml);
                            } else {
                                pageHtml = FileUtils.getHtml(getActivity(), url);
                                document = Jsoup.parse(pageHtml);
                            }
                            if (!StringUtil.isEmpty(pageHtml)) {
                                savePref("PicFragment", pageHtml);
                                savePref("PicType",String.valueOf(picType));
                            }
                            parseDocument(document, what);
                    } else {
                        //无网络时读取缓存的页面
                        pageHtml = readPref("PicFragment");
                        picType=Integer.parseInt(readPref("PicType"));
                        switch (picType) {
                            case 0:
                                //首先进入 糗事百科多图页面 段子 url
                                url="http://www.qiushibaike.com/pic";
                                break;
                            case 1:
                                //首先进入 pengfu 多图页面 糗图 url
                                url="http://m.pengfu.com/qutu_"+pageNumber+".html";
                                break;
                            case 2:
                                //首先进入 糗事百科多图页面 京华 url
                                url="http://www.qiushibaike.com/imgrank";
                                break;
                            default:
                                //首先进入 糗事百科多图页面 段子 url
                                url="http://www.qiushibaike.com/pic";
                                break;
                        }
                        Document document = Jsoup.parse(pageHtml);
                        parseDocument(document, what);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 4;
                    handler.sendMessage(message);
                }

            }
        }.
                start();
    }

    /**
     * Performs the same steps as the retry button's listener set in onCreate: hide the panel, show
     * the spinner, then request permissions, whose grant runs onRefresh.
     */
    public void onRetryClick(View v) {
        setNoNetworkVisible(false);
        swipeRefresh.setRefreshing(true);
        requestPermissions();
    }

    /**
     * The handler appends the rows (case 5) without clearing. A failure posts 3, which restores the
     * page number.
     */
    public void loadUrl(final String pageUrl) {
        // Each paged load runs on its own thread; onLoadMore's mark check keeps a second one from
        // starting before the first delivers rows.
        new Thread() {
            @Override
            public void run() {
                try {
                    Document document = Jsoup.parse(FileUtils.getHtml(getActivity(), pageUrl));
                    parseDocument(document, 5);
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * 存储内容
     *
     * @param key   键值
     * @param value 存储值
     */
    public void savePref(String key, String value) {
        // Empty values are not stored, so an empty fetch leaves the last good page and type in
        // place.
        if (!StringUtil.isEmpty(value)) {
            PrefsStore.getInstance(getActivity()).put(key, value);
        }
    }

    /**
     * Exactly one of the panel and the grid is visible after each call.
     */
    public void setNoNetworkVisible(boolean show) {
        if (show) {
            noNetworkView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 读取存储内容
     *
     * @param key 键名 类型
     * @return 字符串
     */
    public String readPref(String key) {
        return PrefsStore.getInstance(getActivity()).get(key);
    }

    //申请所需权限，获得后刷新数据
    public void requestPermissions() {
        // Request code 122; a grant initialises the app and runs onRefresh, a denial stops the
        // spinner, shows a toast and the no-network panel. Category switches and retries also load
        // only through this grant.
        requestPermission(122, Config.requiredPermissions, getString(R.string.tip_permission_must), new pub.devrel.easypermissions.PermissionCallbacks() {
            @Override
            public void onGranted(int requestCode, String... perms) {
                AppInit.init();
                onRefresh();
            }

            @Override
            public void onDenied(int requestCode, String... perms) {
                swipeRefresh.setRefreshing(false);
                ToastUtil.show(getActivity(), getResources().getString(R.string.tip_permission_denied));
                setNoNetworkVisible(true);
                Log.i("bellevex", "获取失败的权限" + perms);
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //权限管理页面返回
        if (requestCode == 16061) {
            if (EasyPermission.hasPermissions(getActivity(), permissions)) {
                onRefresh();
            } else {
                swipeRefresh.setRefreshing(false);
                ToastUtil.show(getActivity(), getResources().getString(R.string.tip_permission_denied));
                setNoNetworkVisible(true);
            }
        }
    }
    /**
     * The whole view is built here rather than in onCreateView, so rootView and its adapter, list
     * and paging state last as long as the fragment and are reused each time the view is
     * recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //实例化页面
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The pager is passed only so layout parameters are generated; attach is false, and
        // onCreateView adds the view.
        rootView = inflater.inflate(R.layout.picfragment, (ViewGroup)getActivity().findViewById(R.id.viewpager), false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pic_frag_swipfreshlayout);

        //首次实例化各控件
        recyclerView = (RecyclerView) rootView.findViewById(R.id.pic_pull_refresh_view);
        //设定控件大小固定
        recyclerView.setHasFixedSize(true);
        // Two vertical columns with gap handling off; recomputing span assignments on each scroll
        // state change rebalances items between the columns.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        //监听不规则的下拉列表当中item松手时，间距会出错
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
            }
        });
        adapter =new PicAdapter(getActivity(),items,true);
        adapter.setHeaderLayout(R.layout.load_loading_layout);

        //当item被点击的时候，跳转到图片浏览页面进行显示
        adapter.setOnItemClickListener(new OnItemClickListener<Article>() {
            @Override
            public void onItemClick(BaseViewHolder vh, Article data, int position) {
                Intent intent = new Intent(getActivity(), ImageReadActivity.class);
                intent.putExtra("name", "最新趣图");
                intent.putExtra("aticle_name", data.getAuthor());
                String imgurl2=data.getImageUrl2();
                // The same path formula as the collect button, so the viewer gets the file that
                // collecting records for this picture.
                intent.putExtra("aticle_src",  StorageUtil.getStoragePath()+"/smile/cache/"+ HashUtil.md5(imgurl2)+ "_" +imgurl2.substring(imgurl2.lastIndexOf(".")+1));
                intent.putExtra("aticle_url", data.getId());
                startActivity(intent);
            }
        });

        //重新设定底部状态改变条件
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // The check stops repeated end-of-list callbacks from requesting the same page
                // twice; isReload bypasses it.
                if (lastLoadMark != currentLoadMark || isReload) {
                    loadingMore = true;
                    lastLoadMark = currentLoadMark;
                    lastPageNumber = pageNumber;
                    pageNumber++;

                    //根据实际url情况重新定义加载时的url
                    String url0="http://www.qiushibaike.com/pic/page/"+pageNumber;
                    switch (picType) {
                        case 2:
                        case 0:
                            url0=url+"/page/"+pageNumber;
                            break;
                        case 1:
                            url0="http://m.pengfu.com/qutu_"+pageNumber+".html";
                            break;
                        default:
                            url0=url+"/page/"+pageNumber;
                            break;
                    }
                    loadUrl(url0);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        //下拉刷新的颜色
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);
        //监听下拉刷新用
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setDistanceToTriggerSync(100);
        swipeRefresh.setProgressViewEndTarget(false, 200);
        // The spinner starts at the top and ends 24 dp below it, converted to pixels with the
        // display metrics.
        swipeRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24, getResources().getDisplayMetrics()));

        noNetworkView = rootView.findViewById(R.id.rl_nonet);
        retryButton = (Button) noNetworkView.findViewById(R.id.webrefresh);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNoNetworkVisible(false);
                swipeRefresh.setRefreshing(true);
                requestPermissions();
            }
        });

        //首先进入 糗事百科多图页面 段子
        url="http://www.qiushibaike.com/pic";

        //刷新按钮的获取
        imgRefreshButton = (ImageButton) rootView.findViewById(R.id.imgrefresh);
        imgRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on a hidden button (case 6) only slides it back. A tap while a load
                // holds the lock does nothing.
                if (canRefresh&&buttonShown) {
                    //首先判定网络状态若是无网络，则提示无网络；若有网络，则实行加载页面
                    if (NetworkUtil.isConnected(getActivity())) {
                        switchCategory();
                    }
                    else {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                }else if(buttonShown == false){
                    float translationX2 = imgRefreshButton.getTranslationX();
                    ObjectAnimator mObjectAnimator2 =ObjectAnimator.ofFloat(imgRefreshButton, "translationX", translationX2,0);
                    mObjectAnimator2.setDuration(500);
                    mObjectAnimator2.start();
                    buttonShown = true;
                    //利用线程采用延时发送空消息，来再次隐藏按钮
                    new Thread() {
                        @Override
                        public void run() {
                            try{
                                Thread.sleep(3000);}
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(6);
                        }
                    }.start();
                }

            }
        });

        //利用线程采用延时发送空消息，来隐藏按钮
        new Thread() {
            @Override
            public void run() {
                try{
                    Thread.sleep(3000);}
                catch (Exception e){
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(6);
            }
        }.start();
        // Starts the first load: the spinner shows until the handler or a permission denial turns
        // it off.
        swipeRefresh.setRefreshing(true);
        requestPermissions();

        Log.v("com.bellevex", "Picfragment-->onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("huahua", "fragment2-->onCreateView()");
        // rootView is returned every time; if it is still attached to an old parent, all of that
        // parent's children are removed so it can be added again.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent != null) {
            parent.removeAllViewsInLayout();
            Log.v("huahua","fragment2-->移除已存在的View");
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("huahua","fragment2-->onDestroy()");
    }
}
