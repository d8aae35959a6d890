/*
 * Shows one joke passed in through intent extras, lets the user keep it in or drop it from the
 * local ArticleStore, and can fetch its full text from its web page. onCreate reads the extras,
 * builds the views and popup menu, attaches a banner ad, then asks for permissions; setupViews
 * wires the buttons and picks the text to show only once permission is granted, either in the
 * callback or in onActivityResult. A footer pull runs a jsoup fetch on a worker thread that writes
 * the shared content field and posts a message to messageHandler, which updates the screen and,
 * for kept items, the stored copy. The shown text is the abstract extra or the stored article's
 * content, and copy and share always use the abstract.
 */
package com.bellevex.smile;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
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
import com.bellevex.R;
import com.bellevex.pub.ArticleStore;
import com.bellevex.pub.Article;
import com.bellevex.pub.Config;
import com.bellevex.tool.AppInit;
import com.bellevex.tool.ToastUtil;
import com.bellevex.view.PullToRefreshView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.BasePermissionActivity;
import pub.devrel.easypermissions.PermissionCallbacks;
import pub.devrel.easypermissions.easyPermission.EasyPermission;

public class TextReadActivity extends BasePermissionActivity implements
        PullToRefreshView.OnFooterRefreshListener
{
    private Button backButton;
    private Button collectButton;
    private Button shareButton;
    private Button listButton;
    private TextView titleView;
    private TextView titleTextView;
    private TextView sourceView;
    private TextView contentView;
    private String url;
    private String articleName;
    private String author;
    private String abstracts;
    private String dates;
    private String content;
    private boolean isCollected;
    PullToRefreshView pullRefreshView;
    private ListView listView;
    private PopupWindow popupWindow;
    private Article collectedItem;
    SimpleAdapter adapter;
    private RelativeLayout adLayout;
    private BannerProperties bannerProperties;
    private BannerController<?> bannerController;
    private MMUSDK mmuSdk;
    /**
     * Checked only in onActivityResult for request code 16061; requestStoragePermission asks for
     * Config.requiredPermissions, a separate list.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Rows of the popup menu; initPopupMenu appends them in order, so position 0 is copy and 1 is
     * share, matching the switch in onItemClick.
     */
    ArrayList<Map<String, String>> lists = new ArrayList<>();
    String showAdKey = "showad";

    /**
     * Static, so both the share button and the popup's share row use it; the app tag suffix is
     * appended to whatever text is passed, and the chooser wrapper makes the picker appear instead
     * of a remembered default app.
     */
    public static void shareText(Context context, String textToshare)
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToshare + "(分享自APP：#笑得肚子疼#)");
        // 设置分享列表的标题，并且每次都显示分享列表
        context.startActivity(Intent.createChooser(shareIntent, "分享笑话"));
    }

    /**
     * Built with the no-argument constructor on the thread creating the activity, so it runs on
     * the main looper; the fetch thread in onFooterRefresh posts 0 for success and 1 for failure
     * here so views are only touched on the UI thread.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // content holds the text of the last ".article-content" element found by the
                    // fetch and replaces whatever setupViews showed.
                    sourceView.setText(content);
                    if (isCollected)
                    {
                        Log.d("coolect", "collected");
                        // Only a kept item is updated, keyed by url, so a later visit reads the
                        // full text from the store instead of the abstract.
                        if (!ArticleStore.getInstance(TextReadActivity.this).updateContent(url, content))
                        {
                            Toast.makeText(getApplicationContext(), "本地收藏数据更新失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Loading is switched off after success so further pulls don't fetch again; on
                    // failure it stays as it was so the user can pull to retry.
                    pullRefreshView.canLoadMore = false;
                    pullRefreshView.onFooterRefreshComplete();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "无法连接到网络，请重试~", Toast.LENGTH_SHORT).show();
                    pullRefreshView.onFooterRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Chooses the text source: the stored article if url is in ArticleStore, otherwise the
     * abstract extra. Example: an abstract ending with the marker phrase is shown with the pull
     * hint appended and canLoadMore true. Runs after initPopupMenu because the list button opens
     * popupWindow.
     */
    private void setupViews()
    {
        collectedItem = ArticleStore.getInstance(this).getArticle(url);

        if (collectedItem == null)
        {
            isCollected = false;
            collectButton.setBackgroundResource(R.drawable.main_page_uncollect);

            // The marker phrase signals truncated text, so the pull hint is added and footer
            // loading is enabled.
            if (abstracts.contains("查看全部内容"))
            {
                sourceView.setText(abstracts + "请向上拉");
                pullRefreshView.canLoadMore = true;
            } else
            {
                sourceView.setText(abstracts);
                pullRefreshView.canLoadMore = false;
            }
        } else
        {
            isCollected = true;
            collectButton.setBackgroundResource(R.drawable.main_page_collect);

            // A kept item whose full text was already saved by messageHandler no longer has the
            // marker, so it shows without the hint and loading stays off.
            if (collectedItem.getContent().contains("查看全部内容"))
            {
                sourceView.setText(collectedItem.getContent() + "请向上拉");
                pullRefreshView.canLoadMore = true;
            } else
            {
                sourceView.setText(collectedItem.getContent());
                pullRefreshView.canLoadMore = false;
            }
        }

        pullRefreshView.setOnFooterRefreshListener(this);

        collectButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Toggles membership by url; both branches send the same two broadcasts ("R" and
                // "RT") so receivers of those actions can refresh their lists.
                if (isCollected)
                {
                    ArticleStore.getInstance(TextReadActivity.this).deleteArticle(url);
                    collectButton.setBackgroundResource(R.drawable.main_page_uncollect);
                    isCollected = false;

                    Intent intent = new Intent("TextReadActivity.ACTION_UPDATE");
                    intent.putExtra("action", "R");
                    sendBroadcast(intent);
                    Intent stintent = new Intent("SmileActivity.ACTION_UPDATE");
                    stintent.putExtra("action", "RT");
                    sendBroadcast(stintent);

                } else
                {
                    // The new record takes its fields from the intent extras with the abstract as
                    // content; the full text is only written later by updateContent after a
                    // successful fetch.
                    Article item = new Article(1, dates, url, author, abstracts);
                    ArticleStore.getInstance(TextReadActivity.this).saveArticle(item);
                    collectButton.setBackgroundResource(R.drawable.main_page_collect);
                    isCollected = true;
                    Intent intent = new Intent("TextReadActivity.ACTION_UPDATE");
                    intent.putExtra("action", "R");
                    sendBroadcast(intent);
                    Intent stintent = new Intent("SmileActivity.ACTION_UPDATE");
                    stintent.putExtra("action", "RT");
                    sendBroadcast(stintent);
                }
            }

        });

        listButton.setOnClickListener((new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Opens the menu just below the list button, offset 5 px right and down.
                popupWindow.showAsDropDown(v, 5, 5);
            }
        }));

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                shareText(TextReadActivity.this, abstracts);
            }
        });

    }

    /**
     * Sizes the popup from the screen: width / 2.4 by height / 5.4, e.g. 1080 x 1920 gives 450 x
     * 355 px. It is focusable, and the background drawable is what lets PopupWindow close on an
     * outside touch.
     */
    private void initPopupMenu()
    {
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow, null);
        listView = (ListView) contentView.findViewById(R.id.listView);

        Map<String, String> mp = new HashMap<String, String>();
        mp.put("name", "复制文字");
        Map<String, String> mp1 = new HashMap<String, String>();
        mp1.put("name", "分享笑话");
        lists.add(mp);
        lists.add(mp1);

        adapter = new SimpleAdapter(this, lists, R.layout.type_item,
                new String[]{"name"}, new int[]{R.id.homePage_itemTitleTextView});
        listView.setAdapter(adapter);
        WindowManager manager = getWindowManager();
        popupWindow = new PopupWindow(contentView, (int) (manager.getDefaultDisplay().getWidth() / 2.4),
                (int) (manager.getDefaultDisplay().getHeight() / 5.4), true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                        popupWindow.dismiss();
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the trimmed abstract, not any fetched full text.
                        cmb.setText(abstracts.trim());
                        Toast.makeText(getApplicationContext(), "成功复制文字到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        popupWindow.dismiss();
                        shareText(TextReadActivity.this, abstracts);
                        break;
                }

            }
        });
    }

    /**
     * Gets the SDK, initialises it with the application, configures a stretched, automatically
     * refreshing banner bound to the container and slot, then attaches it; the controller is kept
     * so onDestroy can forward back handling.
     */
    private void showBanner(ViewGroup adViewContainer, String placementid)
    {
        mmuSdk = MMUSDKFactory.getMMUSDK();
        mmuSdk.init(this.getApplication());
        bannerProperties = new BannerProperties(this, placementid, adViewContainer);
        bannerProperties.setStretch(true);
        bannerProperties.setManualRefresh(false);
        bannerProperties.setMMUListener(adListener);
        bannerProperties.setAcct(MmuProperties.ACCT.VIEW);
        mmuSdk.attach(bannerProperties);
        bannerController = bannerProperties.getController();
    }

    private void setupBannerAd()
    {
        showBanner(adLayout, "YOUR_MMU_SLOT_ID");
    }

    /**
     * Every callback only logs; clicks, failures and loads change no state here.
     */
    MMUListener adListener = new MMUListener()
    {
        @Override
        public void onClickAd()
        {
            MMLog.i("横幅广告被点击，只记录一次");
        }

        @Override
        public boolean onCloseAd()
        {
            return false;
        }

        @Override
        public void onFailedReceiveAd()
        {
            MMLog.i("横幅广告请求失败");
        }

        @Override
        public void onInitFinish()
        {
            MMLog.i("横幅广告初始化完成");
        }

        @Override
        public void onReceiveAd(ViewGroup viewGroup)
        {
            MMLog.i("横幅广告请求成功");
        }

        @Override
        public void onRequestAd()
        {
            MMLog.i("横幅广告开始请求");
        }
    };

    /**
     * Uses request code 122 with the must-have rationale; on grant it runs AppInit.init and
     * setupViews, so until then the collect, list and share buttons have no listeners. On denial
     * only a toast is shown.
     */
    public void requestStoragePermission()
    {
        String[] perms = Config.requiredPermissions;
        requestPermission(122, perms, getString(R.string.tip_permission_must), new PermissionCallbacks()
        {
            @Override
            public void onGranted(int requestCode, String... perms)
            {
                AppInit.init();
                setupViews();
            }

            @Override
            public void onDenied(int requestCode, String... perms)
            {
                ToastUtil.show(TextReadActivity.this, getResources().getString(R.string.tip_permission_denied));
                Log.i("laughapp", "获取失败的权限" + perms);
            }
        });
    }

    /**
     * Order matters: the extras must be read before requestStoragePermission can lead to
     * setupViews, and initPopupMenu must run before it too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_text_read);
        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        setupBannerAd();
        pullRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        pullRefreshView.sort = false;

        Intent in = getIntent();
        url = in.getStringExtra("url");
        articleName = in.getStringExtra("name");
        author = in.getStringExtra("aname");
        abstracts = in.getStringExtra("mabstacts");
        dates = in.getStringExtra("mdates");
        backButton = (Button) findViewById(R.id.btnback);
        collectButton = (Button) findViewById(R.id.btncollect);
        shareButton = (Button) findViewById(R.id.btnshare);
        listButton = (Button) findViewById(R.id.btnlist);
        titleView = (TextView) findViewById(R.id.title);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        sourceView = (TextView) findViewById(R.id.tv_resource);
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView.setText(articleName);
        // Titles over 40 characters are cut to the first 39 plus an ellipsis, e.g. 45 characters
        // become 40 shown; exactly 40 stays whole.
        if (author.length() > 40)
        {
            titleTextView.setText(author.substring(0, 39) + "…");
        } else
        {
            titleTextView.setText(author);
        }

        contentView.setText(dates);
        initPopupMenu();

        // AppInit.init runs here and again in the permission grant callback.
        AppInit.init();
        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                TextReadActivity.this.finish();
            }

        });
        requestStoragePermission();
    }

    /**
     * Each pull starts a new thread that parses the page at url with a 3000 ms timeout. The loop
     * overwrites content, so only the last matching element's text survives, prefixed with a
     * space; with no match content keeps its old value and message 0 is still sent. Any exception,
     * such as a bad URL or timeout, posts 1.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    URL u = new URL(url);
                    int timeout = 3000;
                    Elements article = Jsoup.parse(u, timeout).select(".article-content");
                    for (int i = 0; i < article.size(); i++)
                    {
                        content = " " + article.get(i).text();
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    // 发送消息
                    messageHandler.sendMessage(msg);
                } catch (Exception e)
                {
                    Message msg = new Message();
                    msg.what = 1;
                    // 发送消息
                    messageHandler.sendMessage(msg);
                }
            }

        }.start();
    }

    @Override
    protected void onDestroy()
    {
        // bannerController is only set once showBanner has attached a banner, so the null check
        // covers the case where that never happened.
        if (bannerController != null)
        {
            bannerController.onBackPressed();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only 16061 is handled: it re-checks the permissions field and either builds the views or
        // shows the denied toast; other request codes are ignored.
        switch (requestCode)
        {
            case 16061:
                if (EasyPermission.hasPermissions(this, permissions))
                {
                    setupViews();
                } else
                {
                    ToastUtil.show(this, getResources().getString(R.string.tip_permission_denied));
                }
        }
    }

}
