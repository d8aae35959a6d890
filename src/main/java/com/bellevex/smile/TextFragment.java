/*
 * Shows a pull-to-refresh list of short text posts scraped from one of four web sources, with
 * paging, favourites and an offline fallback. Every network fetch and HTML parse runs on a plain
 * worker thread. parseDocument turns a page into posts and sends them to messageHandler, which is
 * the one place that changes the item list and the views. A refresh goes through
 * checkPermissionsThenRefresh; on grant, onRefresh resets the paging state and calls loadPage.
 * Separately, the adapter's load-more callback builds the next page URL and calls loadMore. The
 * fields sourceType, baseUrl and page are shared by all these paths, and the ready flag gates the
 * floating button that cycles sources.
 */
package com.bellevex.smile;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevex.R;
import com.bellevex.adapter.BaseViewHolder;
import com.bellevex.adapter.HeaderFooterAdapter;
import com.bellevex.adapter.OnItemClickListener;
import com.bellevex.adapter.OnLoadMoreListener;
import com.bellevex.adapter.lazypage.LazyFragmentPagerAdapter;
import com.bellevex.model.Post;
import com.bellevex.pub.ArticleStore;
import com.bellevex.pub.Article;
import com.bellevex.pub.Config;
import com.bellevex.tool.AppInit;
import com.bellevex.tool.FileUtils;
import com.bellevex.tool.NetworkUtil;
import com.bellevex.tool.PrefsStore;
import com.bellevex.tool.StringUtil;
import com.bellevex.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.BasePermissionFragment;
import pub.devrel.easypermissions.PermissionCallbacks;
import pub.devrel.easypermissions.easyPermission.EasyPermission;

public class TextFragment extends BasePermissionFragment implements
		SwipeRefreshLayout.OnRefreshListener, LazyFragmentPagerAdapter.LazyMarker {

	/**
	 * Raw HTML of the last first-page load, written from the worker thread, either freshly fetched
	 * or read back from the cache when offline.
	 */
	String pageHtml;
	private String baseUrl;// 源
	private View noNetView;
	private View rootView;
	private boolean loaded;
	/**
	 * Item count after the previous successful load; load-more compares against it to detect a
	 * page that added nothing.
	 */
	private int lastCount = 0;// 上次加载后的条目数
	RecyclerView recyclerView;
	private Button refreshButton;
	public TextItemAdapter adapter;
	private SwipeRefreshLayout swipeRefresh;
	private ImageButton floatRefreshButton;
	/**
	 * Checked again in onActivityResult after the user comes back from the settings screen.
	 */
	String[] permissions = new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE };

	/***
	 * 页码
	 */
	private int page = 1;
	/**
	 * Page number before the current load-more started, restored on failure so that a retry asks
	 * for the same page.
	 */
	private int prevPage = 1;
	/**
	 * Load-more is allowed only while loadMarker differs from nextLoadMarker. Example: starting at
	 * 1 and 2, the first trigger sets loadMarker to 2 and blocks further triggers until a
	 * successful load-more (code 5) raises nextLoadMarker to 3.
	 */
	private int loadMarker = 1;// 标识当前已经加载了几次
	private int nextLoadMarker = 2;// 标识如果需要加载下一页的话需要多少次

	/***
	 * 刷新按钮是否可用
	 */
	private boolean ready = false;

	/***
	 * 刷新按钮是否可见
	 */
	private boolean floatVisible = true;
	/***
	 * 是否正在加载更多
	 */
	private boolean loadingMore;

	private String homeUrl ="http://www.budejie.com/new-text";
	/**
	 * Values 0 to 3 select both the URL scheme and the CSS selectors parseDocument uses;
	 * switchSource cycles it and the cache stores it alongside the page.
	 */
	private int sourceType = 0;// 默认地址
	/**
	 * Shared with the adapter, so the list must only change on the UI thread together with an
	 * adapter notification.
	 */
	private ArrayList<Post> items = new ArrayList<>();

	/**
	 * Worker threads report here by message code because views may only be touched on the UI
	 * thread. The posts parsed for codes 1 and 5 come in msg.obj and enter the list only here, so
	 * the list never changes under the RecyclerView between two notifications. The handler is
	 * created with the fragment, so it runs there. Codes: 1 first load
	 * done, 2 favourite toggled, 3 first load failed, 4 load-more failed, 5 load-more done, 6 hide
	 * the floating button.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 首次加载结束
				items.clear();
				items.addAll((List<Post>) msg.obj);
				swipeRefresh.setRefreshing(false);
				adapter.setHeaderLayout(R.layout.load_loading_layout);
				// An empty first page, for example a cache with nothing parsable while offline,
				// swaps the list for the no-network view.
				if (items.size() != 0) {
					adapter.notifyDataSetChanged();
					if (NetworkUtil.isConnected(getActivity())) {
						// 记录当前条目数
						lastCount = items.size();
						Toast.makeText(getActivity(), "加载成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getActivity(), R.string.nonetwork,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					showNoNetwork(true);
				}
				// Setting ready re-enables the floating source button for codes 1, 3 and 4;
				// switchSource and code 6 clear it.
				ready = true;
				break;
			case 2:// 更新收藏
				if (items.size() != 0) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:// 首次加载发生异常
				swipeRefresh.setRefreshing(false);
				Toast.makeText(getActivity(), "网络状况不佳，请重试~",
						Toast.LENGTH_SHORT).show();
				if (items.size() == 0) {
					showNoNetwork(true);
				}
				ready = true;
				break;
			case 4:// 载入更多时出现异常
				// Rolling page back means the next load-more requests the same page again.
				// Example: loading page 3 fails, page returns to 2, and the retry increments it to
				// 3 again.
				page = prevPage;
				adapter.setFooterLayout(R.layout.load_failed_layout);
				if (items.size() == 0) {
					showNoNetwork(true);
				}
				ready = true;

				break;
			case 5:// 载入更多成功并更新数据后
				items.addAll((List<Post>) msg.obj);
				if (items.size() != 0) {
					adapter.notifyDataSetChanged();
					// Raising nextLoadMarker above loadMarker is what re-opens load-more after a
					// success; a failure leaves them equal, so only a reload request passes the
					// gate.
					nextLoadMarker++;
				}
				// If the new page added no posts, the count matches the previous one. Example:
				// lastCount is 20, load-more returns an empty list, size stays 20, so the
				// end-of-list footer is shown.
				if (items.size() == lastCount) {// 原来的list大小和load后的一样
					adapter.setLoadingLayout(R.layout.load_end_layout);
				}
				lastCount = items.size();
				break;
			case 6:// 3秒后自动收起刷新按钮
				// Slides the button right by 60% of its width, leaving part of it on screen; for a
				// width of 100px the target translationX is 60. Clearing ready and floatVisible
				// makes the next tap bring it back instead of switching source.
				float originX1 = floatRefreshButton.getTranslationX();
				ObjectAnimator animator1 = ObjectAnimator.ofFloat(
						floatRefreshButton, "translationX", new float[] {
								originX1, floatRefreshButton.getWidth() * 0.6f });
				animator1.setDuration(500);
				animator1.start();
				ready = false;
				floatVisible = false;
			}
		}
	};

	/***
	 * 一次完整的加载
	 * 
	 * @param document
	 *            页面源码
	 * @param what
	 *            标识首次加载还是加载更多
	 */
	private void parseDocument(Document document, int what) {
		// Posts are collected into a fresh list and handed to the handler, so this method can run
		// on the worker thread without touching items.
		List<Post> found = new ArrayList<>();

		if (sourceType == 1) {
			// Each branch reads several parallel selections and pairs them by index, so the i-th
			// match of each selector must belong to the same post. A shorter selection throws, and
			// the caller's catch turns that into failure code 3 or 4.
			Elements ec = document.select(".content");
			Elements ecc = document.select(".stats-comments");
			Elements eec = document.select(".stats-vote");

			for (int i = 0; i < ec.size(); i++) {
				String text = ec.get(i).text();
				String href = ecc.get(i).select("a").attr("href");
				String date = eec.get(i).text();
				Post p = new Post();
				p.setTitle(text);
				p.setContent(text);
				// The post id doubles as the link the reader opens and as the favourites key.
				p.setId("http://www.qiushibaike.com" + href);
				p.setDate(date);
				found.add(p);
			}

		} else if (sourceType == 2) {
			Elements ef = document.select(".f18");
			Elements ec = document.select(".con-img");
			Elements eti = document.select("span.dp-i-b");
			for (int i = 0; i < ef.size(); i++) {
				Post p = new Post();
				String title = ef.get(i).text();
				String id = ef.get(i).select("a").attr("href");
				String content = ec.get(i).text();
				String date = eti.get(i).text();
				if (content.equals("")) {
					if (ec.get(i).ownText().equals("")) {
						p.setContent(content);
					}
				} else {
					p.setContent(content);
				}
				p.setTitle(title);
				p.setId(id);
				p.setDate(date);
				found.add(p);
			}
		} else if (sourceType == 3) {
			Elements epp = document.select(".para_can");

			Elements epu = document.select(".user_info");
			for (int i = 0; i < epp.size(); i++) {
				Post p = new Post();
				String paragraph = epp.get(i).text();
				String paragraphuid = epu.get(i).select("p").text();
				p.setTitle(paragraph);
				p.setContent(paragraph);
				// Keeps the part of the element's id after its last underscore, so "x_123" gives
				// "123". With no underscore, lastIndexOf returns -1 and the whole id is kept.
				p.setId("http://www.qiushibaike.com"
						+ "/text"
						+ "/joke/"
						+ epp.get(i).attr("id")
								.substring(epp.get(i).attr("id").lastIndexOf("_") + 1));
				p.setDate(paragraphuid);
				found.add(p);
			}
		} else {
			Elements ef = document.select(".j-r-list-c-desc");

			Elements ec = document.select(".j-list-comment");

			Elements e = document.select(".u-txt");
			for (int i = 0; i < ef.size(); i++) {
				Post p = new Post();
				String text = ef.get(i).text();
				String href = ec.get(i).select("a").attr("href");
				String date = e.get(i).select("span").text();
				p.setTitle(text);
				p.setContent(text);
				// This source's links are joined to the current baseUrl.
				p.setId(baseUrl + href);
				p.setDate(date);
				found.add(p);
			}

		}
		// what is 1 for a first load or 5 for load-more, which decides whether the handler
		// replaces or appends the list.
		Message message = new Message();
		message.what = what;
		message.obj = found;
		messageHandler.sendMessage(message);

	}

	/**
	 * 载入页面
	 */
	public void loadPage(final int what,final boolean refresh) {
		// Runs off the UI thread because the fetch blocks; results and failures come back only
		// through messageHandler.
		new Thread() {

			@Override
			public void run() {
				Document document;
				try {
					boolean b = NetworkUtil.isConnected(TextFragment.this
							.getActivity());
					if (b) {
					    if(!refresh) {
                            pageHtml = FileUtils.getHtml(
                                    TextFragment.this.getActivity(), baseUrl
                            );
							document = Jsoup.parse(pageHtml);
                        }else {
                            pageHtml = FileUtils.getHtml(
                                    TextFragment.this.getActivity(), baseUrl
                            );
							document = Jsoup.parse(pageHtml);
                        }
						// The page and its source type are cached together, so a later offline
						// parse uses the selectors that match the cached HTML.
						if (!StringUtil.isEmpty(pageHtml)) {
							saveCache("TextFragment", pageHtml);
							saveCache("TextType", String.valueOf(sourceType));
						}
						parseDocument(document, what);
					} else {
						// Offline, the cached page is parsed instead. sourceType and baseUrl are
						// restored from the cache so that the list and later load-more URLs follow
						// the cached source; page is left unchanged.
						pageHtml = readCache("TextFragment");
						sourceType = Integer
								.parseInt(readCache("TextType"));
						switch (sourceType) {
						case 0:
							baseUrl = "http://www.budejie.com/new-text";
							break;
						case 1:
							baseUrl = "http://www.qiushibaike.com/text";
							break;
						case 2:
							baseUrl = "http://m.pengfu.com/xiaohua_" + page
									+ ".html";

							break;

						case 3:
							baseUrl = "http://lengxiaohua.com/new";
							break;
						default:
							baseUrl = "http://www.budejie.com/new-text";
							break;
						}
						document = Jsoup.parse(pageHtml);
						parseDocument(document, what);
					}
				} catch (Exception e1) {
					// Any exception, whether from the fetch, the parse or reading the cached type,
					// ends as code 3.
					Message message = new Message();
					message.what = 3;// 发生异常
					TextFragment.this.messageHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/***
	 * 点击无网络界面的重试按钮
	 */
	public void onRetryClick(View view) {
		// Hides the no-network view and shows the spinner before the permission check; its
		// callbacks stop the spinner again on denial or after loading.
		showNoNetwork(false);
		swipeRefresh.setRefreshing(true);
		checkPermissionsThenRefresh();
	}

	/***
	 * 加载更多
	 */
	public void loadMore(final String url) {
		// Fetches one more page on a worker thread. Success becomes code 5, which appends; any
		// exception becomes code 4, which rolls back page and shows the failed footer.
		new Thread() {

			@Override
			public void run() {
				try {
					Document document = Jsoup.parse(FileUtils.getHtml(
							TextFragment.this.getActivity(), url));
					parseDocument(document, 5);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 4;
					TextFragment.this.messageHandler.sendMessage(message);
				}
			}
		}.start();
	}

	public void saveCache(String key, String value) {
		// Empty values are not stored, so a failed fetch does not overwrite the last good cache.
		if (!StringUtil.isEmpty(value)) {
			PrefsStore.getInstance(getActivity()).put(key, value);
		}
	}

	public void showNoNetwork(boolean show) {
		if (show) {
			noNetView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			noNetView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 读取本地缓存数据
	 */
	public String readCache(String key) {
		return PrefsStore.getInstance(getActivity()).get(key);
	}

	@Override
	public void onRefresh() {
		// Resets the gate and counters to their starting values before page 1 loads, so load-more
		// starts again from page 2.
		loadingMore = false;
		loadMarker = 1;
		nextLoadMarker = 2;
		lastCount = 0;
		page = 1;
		loadPage(1, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("mimi", "fragment1-->onCreate()");
		// The view is inflated once here rather than in onCreateView and kept in rootView across
		// view recreations. The view pager is passed only for layout parameters, since
		// attachToRoot is false.
		rootView = getActivity()
				.getLayoutInflater()
				.inflate(
						R.layout.textfragment,
						(ViewGroup) getActivity().findViewById(R.id.viewpager),
						false);
		swipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.text_frag_swipfreshlayout);
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.new_pull_refresh_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new TextItemAdapter(getActivity(), items,
				true);
        // The header shows the loading layout until the first load result arrives.
        adapter.setHeaderLayout(R.layout.load_loading_layout);
		adapter.setOnItemClickListener(new OnItemClickListener<Post>() {
			@Override
			public void onItemClick(BaseViewHolder holder, Post data, int position) {
				Intent intent = new Intent(getActivity(), TextReadActivity.class);
				intent.putExtra("url", data.getId());
				intent.putExtra("name", "最新段子");
				String atitle = data.getTitle();
				// Long titles are cut for the reader's heading: a title over 15 characters becomes
				// its first 14 characters plus "…".
				intent.putExtra("aname", atitle.length() > 15 ? atitle.substring(0,
						14) + "…" : atitle);
				intent.putExtra("mabstacts", data.getContent());
				intent.putExtra("mdates", data.getDate());
				startActivity(intent);
			}
		});
		// 加载更多
		adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(boolean isReloading) {

				// Passes when no load-more has yet been started for the current step, or when the
				// adapter asks to reload after a failure.
				if ((loadMarker != nextLoadMarker || isReloading)) {
					loadingMore = true;
					loadMarker = nextLoadMarker;
					// page is saved before incrementing so that code 4 can roll it back.
					prevPage = page;
					page++;
					// Example for page 2: source 0 gives baseUrl + "/2", source 1 baseUrl +
					// "/page/2", source 2 a fixed prefix ending "_2.html", and source 3 baseUrl +
					// "?page_num=2".
					String nextUrl = baseUrl + "/" + page;
					switch (sourceType) {
					case 0:
						nextUrl = baseUrl + "/" + page;
						break;
					case 1:
						nextUrl = baseUrl + "/" + "page" + "/" + page;
						break;
					case 2:
						nextUrl = "http://m.pengfu.com/xiaohua_" + page
								+ ".html";
						break;
					case 3:
						nextUrl = baseUrl + "?" + "page_num" + "=" + page;
						break;
					default:
						nextUrl = baseUrl + "/" + page;
						break;
					}
					System.out.println(nextUrl);
					loadMore(nextUrl);
				}
			}
		});

		recyclerView.setAdapter(adapter);

		// ---------------init swipe_refresh_layout------------//
		swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
				R.color.colorAccent, R.color.colorPrimaryDark);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setDistanceToTriggerSync(100);// in dips
		swipeRefresh.setProgressViewEndTarget(false, 200);// 相对坐标 参考点是进度条完全隐藏的位置
		swipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));// 绝对坐标
		// The spinner shows from creation until the first load, or a permission denial, stops it.
		swipeRefresh.setRefreshing(true);

		noNetView = rootView.findViewById(R.id.rl_nonet);
		refreshButton = (Button) noNetView.findViewById(R.id.webrefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNoNetwork(false);
				swipeRefresh.setRefreshing(true);
				checkPermissionsThenRefresh();
			}
		});
		// Starts at source 0, matching the default of sourceType.
		baseUrl = "http://www.budejie.com/new-text";
		//点击刷新按钮
		floatRefreshButton = (ImageButton) rootView
				.findViewById(R.id.imgrefresh);
		floatRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a visible, ready button switches sources. Offline, it sends code 3, which
				// shows the network toast and sets ready again.
				if (ready && floatVisible) {
					if (NetworkUtil.isConnected(getActivity())) {
						switchSource();
					} else {
						Message message = new Message();
						message.what = 3;// 发生异常
						TextFragment.this.messageHandler.sendMessage(message);
					}
				} else {
					// A hidden button slides back to translationX 0 on tap and schedules code 6 to
					// hide it again 3 seconds later.
					if (!floatVisible) {// 如果不可见，它就会显示
						float originX1 = floatRefreshButton.getTranslationX();
						ObjectAnimator animator1 = ObjectAnimator.ofFloat(
								floatRefreshButton, "translationX",
								new float[] { originX1, 0 });
						animator1.setDuration(500);
						animator1.start();
						ready = true;
						floatVisible = true;

						new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (Exception e) {
									e.printStackTrace();
								}
								messageHandler.sendEmptyMessage(6);
							}
						}.start();
					}

				}
			}
		});

        // Hides the floating button 3 seconds after creation.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TextFragment.this.messageHandler.sendEmptyMessage(6);
            }
        }.start();
        // Starts the first load through the permission check.
        checkPermissionsThenRefresh();
	}//end onCreate

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("com.bellevex", "textfragment-->onCreateView()");

		// rootView outlives the fragment's view, so it may still sit in a parent from an earlier
		// onCreateView. Removing all views from that parent detaches it so it can be returned
		// again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
			Log.v("com.bellevex", "textfragment-->移除已存在的View");
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("mimi", "fragment1-->onDestroy()");
	}

	/**
	 * Binds each Post into item_text and keeps each holder's selected flag in step with whether
	 * the post is stored as a favourite.
	 */
	class TextItemAdapter extends HeaderFooterAdapter<Post> {

		public TextItemAdapter(Context context, List<Post> data,
				boolean hasLoadMore) {
			super(context, data, hasLoadMore);
		}

		@Override
		protected int getItemLayoutId() {
			return R.layout.item_text;
		}

		@Override
		protected void bindItem(final BaseViewHolder holder, final Post post) {
			TextView title = (TextView) holder.findView(R.id.tvarticle);
			TextView abstracts = (TextView) holder.findView(R.id.tvabstract);
			TextView dates = (TextView) holder.findView(R.id.tvdate);
			final Button btncollect = (Button) holder.findView(R.id.btncollect);

			try {
				// Example: a 25-character title shows as its first 19 characters plus "…"; content
				// over 50 characters keeps its first 49 plus "…".
				title.setText(post.getTitle().length() > 20 ? post.getTitle()
						.substring(0, 19) + "…" : post.getTitle());
				abstracts.setText(post.getContent().length() > 50 ? post
						.getContent().substring(0, 49) + "…" : post.getContent());
				dates.setText(post.getDate());
				// Looked up by post id on every bind, so the favourite state follows the store
				// rather than whatever the recycled holder last showed.
				Article saved = ArticleStore.getInstance(getActivity())
						.getArticle(post.getId());
				if (saved == null) {
					holder.setSelected(false);
					btncollect.setBackgroundResource(R.drawable.main_page_uncollect);
				} else {
					holder.setSelected(true);
					btncollect.setBackgroundResource(R.drawable.main_page_collect);
				}
				btncollect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// The holder's selected flag decides whether the tap removes or saves the
						// article; code 2 then makes the handler notify the adapter so the rows
						// rebind.
						if (holder.getSelected()) {
							ArticleStore.getInstance(getActivity())
							.deleteArticle(post.getId());
							view.setBackgroundResource(R.drawable.main_page_uncollect);
							holder.setSelected(false);
							
						} else {
							Article article = new Article(1, post.getDate(),
									post.getId(), post.getTitle(), post.getContent());
							ArticleStore.getInstance(getActivity())
							.saveArticle(article);
							view.setBackgroundResource(R.drawable.main_page_collect);
							holder.setSelected(true);
						}
						Message message = new Message();
						message.what = 2;
						messageHandler.sendMessage(message);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they identify rows rather than posts.
			return position;
		}

	}

	/***
	 * 切换新来源
	 */
	public void switchSource() {
		// Ignored until the last load has finished or failed; clearing ready blocks a second
		// switch until the new load reports back.
		if (ready) {
			page = 1;
			// Cycles 0→1→2→3→0, so sourceType 3 goes back to 0.
			if (sourceType >= 3) {
				sourceType = 0;
				baseUrl = "http://www.budejie.com/new-text";
			} else {
				sourceType++;
				switch (sourceType) {
				case 0:
					baseUrl = "http://www.budejie.com/new-text";
					break;
				case 1:
					baseUrl = "http://www.qiushibaike.com/text";
					break;
				case 2:
					// For source 2 the page number is part of baseUrl; page was just set to 1.
					baseUrl = "http://m.pengfu.com/xiaohua_" + page + ".html";

					break;
				case 3:
					baseUrl = "http://lengxiaohua.com/new";
					break;
				default:
					baseUrl = "http://www.budejie.com/new-text";
					break;
				}
			}
			ready = false;
			recyclerView.scrollToPosition(0);
			swipeRefresh.setRefreshing(true);
			checkPermissionsThenRefresh();
		}
	}

	public void checkPermissionsThenRefresh() {
		// Uses request code 122. On grant the app is initialised and onRefresh loads page 1; on
		// denial the spinner stops and the no-network view is shown.
		requestPermission(122, Config.requiredPermissions,
				getString(R.string.tip_permission_must),
				new PermissionCallbacks() {
					@Override
					public void onGranted(int requestCode, String... perms) {
						AppInit.init();
						onRefresh();
					}

					@Override
					public void onDenied(int requestCode, String... perms) {
						swipeRefresh.setRefreshing(false);
						ToastUtil.show(getActivity(), getResources()
								.getString(R.string.tip_permission_denied));
						showNoNetwork(true);
						Log.i("bellevex", "获取失败的权限" + perms);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16061) {
			// 从设置页返回后重新检查权限
			if (EasyPermission.hasPermissions(getContext(), permissions)) {
				// All three permissions in the permissions field must be held to refresh;
				// otherwise the same denied state as onDenied is shown.
				onRefresh();
			} else {
				swipeRefresh.setRefreshing(false);
				ToastUtil.show(getActivity(), getResources()
								.getString(R.string.tip_permission_denied));
				showNoNetwork(true);
			}
		}
	}

}
