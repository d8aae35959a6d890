/*
 * Runs the main screen: a two-page pager of text and picture fragments kept in step with a segment
 * control, a bottom tab bar that opens other activities, and an exit panel built into the layout.
 * At creation it restores badge flags from the CHECKUPDATE preferences and calls fetchRemote,
 * whose background threads scrape the newest text and picture titles and query the update server.
 * Those threads report only through messageHandler codes, and the handler sets badges, opens the
 * update dialog or starts the download service. The updating flag is shared by the interstitial ad
 * flow and the update dialog: the dialog opens only while it is false, and saveUpdateUrls sets it
 * before loading an ad. updateReceiver clears badges and stores the latest titles when a list
 * broadcasts that it was viewed.
 */
package com.bellevex.smile;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bellevex.MyApplicationLike;
import com.bellevex.R;
import com.bellevex.adapter.lazypage.LazyFragmentPagerAdapter;
import com.bellevex.model.LanmuItem;
import com.bellevex.pub.AppUtils;
import com.bellevex.pub.Config;
import com.bellevex.service.DownloadServices;
import com.bellevex.view.CustomDialog;
import com.bellevex.view.SegmentControl;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class DefaultActivity extends FragmentActivity implements SegmentControl.SegmentClickListener {

	protected RadioGroup tabGroup;
	protected RadioButton homeTab;
	protected RadioButton textTab;

	protected RadioButton pictureTab;

	protected RadioButton settingTab;

	protected RadioButton moreTab;
	private String types;
	/**
	 * Read from the "hasnet" extra; it gates both the stored update dialog at startup and
	 * saveUpdateUrls.
	 */
	private boolean hasNet;
	/**
	 * Badge flags restored from CHECKUPDATE in onCreate; they persist across restarts until an
	 * unRed broadcast clears them.
	 */
	private boolean checkWord;
	private boolean checkPic;
	private boolean checkPro;
	String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};
	public updateReceiver receiver;
	private LinearLayout exitDialog;
	private Button exitConfirmButton, exitCancelButton;
	/**
	 * Stays null until the text fetch thread finds a title; the txtunRed broadcast stores it as
	 * CONWORD.
	 */
	private String latestWord = null;
	private String latestPic = null;
	private Context context = DefaultActivity.this;
	/**
	 * Replaced by the intent extras in onCreate; an empty updateUrl makes checkNewVersion return
	 * false without a request, and an empty downloadUrl makes showUpdateDialog build nothing.
	 */
	String updateUrl = "";
	String downloadUrl = "";
	/**
	 * Filled either by checkNewVersion or, for name, detail and force, from CHECKUPDATE when a
	 * badge was already stored; verCode is never written to preferences.
	 */
	long newVerCode;
	String newVerName;
	private String lanmuJson = "";
	private String pendingText = "";
	String newVerDetail;
	String forceUpdate;
	/**
	 * True while an interstitial load or an update dialog holds the screen; messageHandler code 2
	 * opens a dialog only while it is false.
	 */
	boolean updating = false;
	String apkFileName;
	Handler handler;
	ProgressDialog progressDialog;

	private ViewPager viewPager;
	private SegmentControl segmentControl;
	private ArrayList<Fragment> fragments;

	private TextFragment textFragment;
	private PicFragment picFragment;
	String showAdKey = "showad";
	/**
	 * Set by saveUpdateUrls; onKeyDown reloads the interstitial only when it is true.
	 */
	boolean adReady = false;
	private InterstitialAD interstitialAd;
	private String interstitialAdName = "GDT instial ad";
	/**
	 * Created lazily on first use and reused afterwards; loadInterstitialAd calls this before
	 * loadAD, so the listener's interstitialAd field is set by the time it fires.
	 */
	private InterstitialAD getInterstitialAd() {
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAD(this, "YOUR_GDT_APP_ID",
					"YOUR_GDT_POS_ID");
		}
		return interstitialAd;
	}
	private void loadInterstitialAd()
	{
		getInterstitialAd().setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onADReceive() {
				// The ad is shown as soon as it arrives, so each load ends either in a shown ad or
				// in onNoAD.
				interstitialAd.show();
			}

			@Override
			public void onNoAD(int errorCode) {
				String msg = "LoadInterstitialAd Fail:" + errorCode;				
				Log.i("AD_DEMO", msg);
				// No ad takes the screen, so an update found later may show its dialog.
				updating = false;
			}
		});
			getInterstitialAd().loadAD();
	}
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and the fetch threads reach the views only through it. Codes: -1
	 * logs a failure, 0 and 1 turn on the text and picture badges, 2 reports an update, 3 clears
	 * the more badge, 4 starts the download, -3 parses lanmuJson.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -1) {
				Log.d("program exception:", "系统捕捉到异常信息");
			} else if (msg.what == 0) {
				textTab.setButtonDrawable(R.drawable.main_page_redstress_selector);
			} else if (msg.what == 1) {
				pictureTab.setButtonDrawable(R.drawable.main_page_redskill_selector);
			} else if (msg.what == 2) {
				try {
					// While an ad or another dialog holds updating, no dialog opens, but the more
					// badge below is still set.
					if(!updating) {
						updating = true;
						showUpdateDialog();
					}
				} catch (Exception e) {					
						Toast.makeText(DefaultActivity.this, "读取数据错误！请检查您的网络" + e.getMessage(), Toast.LENGTH_LONG)
						.show();
					e.printStackTrace();				
				}

				moreTab.setButtonDrawable(R.drawable.main_page_redmore_selector);
			} else if (msg.what == 3) {
				moreTab.setButtonDrawable(R.drawable.main_page_more_selector);

			}else if (msg.what == 4) {
				Toast.makeText(DefaultActivity.this,"正在下载更新，请在状态栏查看进度",Toast.LENGTH_LONG).show();
				// Notification id 0 is passed to DownloadServices; clearing CHECKPRO stops the
				// stored dialog from reopening at the next start.
				startDownload(0,downloadUrl);
				SharedPreferences.Editor editor = getSharedPreferences(
						"CHECKUPDATE", MODE_PRIVATE).edit();
				editor.putBoolean("CHECKPRO", false);
				editor.commit();
				moreTab.setButtonDrawable(R.drawable.main_page_more_selector);

			}else if (msg.what == -3) {
				// An empty lanmuJson leaves textlanmu untouched; otherwise the JSON array is
				// parsed into LanmuItem objects on the shared application instance.
				if(!lanmuJson.equals("")){
					Gson g = new Gson();
					MyApplicationLike.getInstance().textlanmu = g.fromJson(lanmuJson,
							LanmuItem[].class);
				}

			}
		}
	};

	/**
	 * Marks the ad as ready, starts an interstitial only if no update dialog holds updating, and
	 * stores the fixed update check and package URLs in PREFS_UPDATE.
	 */
	private void saveUpdateUrls(){
		adReady = true;
		if(!updating) {			
			updating = true;
			loadInterstitialAd();
		}
		SharedPreferences.Editor editor = getSharedPreferences("PREFS_UPDATE",
				MODE_PRIVATE).edit();
		editor.putString("PREFS_UPDATECHECK", "http://update.example/servlet/SmileUpdate");
		editor.putString("PREFS_UPDATEURL", "http://update.example/update_pakage/smile.apk");
		editor.commit();
	}
	/*
	 * 初始化进度条
	 */
	private void initDialogs() {
		handler = new Handler();
		progressDialog = new ProgressDialog(DefaultActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		apkFileName = "smile.apk";
	}




	/*
	 * 检查Android更新
	 */
	private Boolean checkNewVersion() {
		// An empty URL returns before any network work.
		if(updateUrl.equals("")){
			return false;
		}
		StringBuilder result = new StringBuilder();
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "checkNewestVersion"));
			// The reply must be a JSON array whose first object has id 1 to mean an update exists.
			// Example: [{"id":1,"verName":"2.0","verCode":20,"verdetail":"...","force":"true"}]
			// sets all four fields, stores name, detail and force, and returns true; an empty
			// array or id 0 returns false.
			result = AppUtils.postForm(params, updateUrl);
			
			JSONArray jbs = new JSONArray(result.toString());
			if (jbs.length() > 0) {
				if (jbs.getJSONObject(0).getInt("id") == 1) {
					newVerName = jbs.getJSONObject(0).getString("verName");
					newVerCode = jbs.getJSONObject(0).getLong("verCode");
					newVerDetail = jbs.getJSONObject(0).getString("verdetail");
					forceUpdate = jbs.getJSONObject(0).getString("force");
					SharedPreferences.Editor editor = getSharedPreferences(
							"CHECKUPDATE", MODE_PRIVATE).edit();
					editor.putString("NEWVER_NAME", newVerName);
					editor.putString("NEWVER_DETAIL", newVerDetail);
					editor.putString("NEWVER_FORCE", forceUpdate);
					editor.commit();
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			// Any failure, whether network, parse or a missing key, returns false and sets
			// newVerCode to -1, which is below any installed versionCode.
			newVerName = "";
			newVerCode = -1;
			return false;
		}
	}

	/*
	 * 软件更新提示
	 */
	private void showUpdateDialog() {

		// 获取当前软件版本
		@SuppressWarnings("unused")
		int versionCode = AppUtils.getVersionCode(getApplicationContext());

		// 获取当前软件版本的版本号
		@SuppressWarnings("unused")
		String versionName = AppUtils.getVersionName(getApplicationContext());

		// With no download URL there is nothing to fetch, so no dialog is built.
		if(!downloadUrl.equals(""))
		{
			String str = "发现新版本：" + newVerName + "\n" + "更新内容:"
					+ newVerDetail + "\n" + "是否更新？";

			final CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle("软件更新");
			dialog.setMessage(str);

			// Every button releases updating before acting, so a later code 2 message may open the
			// dialog again; "更新" posts code 4 so the download starts from the handler.
			dialog.setPositiveButton(true, "更新",
					new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						updating = false;
						Message msg = new Message();
						msg.what = 4;
						messageHandler.sendMessage(msg);					
					}
			});

			// Only the exact string "true" forces the update: outside touches are ignored and the
			// only other button ends the process. Any other value, including the "false" default
			// read from preferences, offers a plain dismiss.
			if(forceUpdate.equals("true"))
			{
				dialog.setOutsideCancelable(false);
				dialog.setNegativeButton(true,"退出程序", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						updating = false;
						exitApp();
						}
					});				
			}else{
				dialog.setOutsideCancelable(true);
				dialog.setNegativeButton(true,"暂不更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						updating = false;
						}
					});
				
			}
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	
	/**
	 * Kills this process right after finishing, which also ends any fetch threads still running.
	 */
	protected void exitApp() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/* 检测网络数据 */
	public void fetchRemote(final int which) {

		// Network work runs on a new thread, and each branch posts its code only when something
		// new was found. which 0 scrapes the text list, 1 the picture list and 2 queries the
		// version server; 0 and 1 post -1 on failure, while failures in 2 post nothing.
		Thread t = new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					if (which == 0) {
						try {

							// Jsoup waits at most 3000 ms for the page.
							Document doc = Jsoup.parse(new URL("http://www.laifudao.com/wangwen/"), 3000);
							// The first post header link's text is taken as the newest title.
							// Example: stored CONWORD "A" and scraped "B" set CHECKWORD and post
							// code 0, turning the badge on; scraping "A" again posts nothing.
							latestWord = doc.select(".post-header h1 a")
									.get(0).text();
							if (!latestWord.equals(getSharedPreferences(
									"CHECKUPDATE", MODE_PRIVATE).getString(
											"CONWORD", ""))) {
								SharedPreferences.Editor editor = getSharedPreferences(
										"CHECKUPDATE", MODE_PRIVATE).edit();
								editor.putBoolean("CHECKWORD", true);
								editor.commit();

								msg.what = which;
								messageHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							msg.what = -1;
							messageHandler.sendMessage(msg);
						}

					} else if (which == 1) {
						try {
							Document doc = Jsoup.parse(new URL("http://www.laifudao.com/tupian/"), 3000);
							// The picture title is the alt text of the images in the first
							// .pic-content block, compared with CONPIC in the same way.
							latestPic = doc.select(".pic-content")
									.get(0).getElementsByTag("img").attr("alt");
							if (!latestPic.equals(getSharedPreferences(
									"CHECKUPDATE", MODE_PRIVATE).getString(
											"CONPIC", ""))) {
								SharedPreferences.Editor editor = getSharedPreferences(
										"CHECKUPDATE", MODE_PRIVATE).edit();
								editor.putBoolean("CHECKPIC", true);
								editor.commit();

								msg.what = which;
								messageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							msg.what = -1;
							messageHandler.sendMessage(msg);
							e.printStackTrace();
						}
					} else if (which == 2) {
						try {
							if (checkNewVersion()) {
								// 获取当前软件版本

								int versionCode = AppUtils
										.getVersionCode(getApplicationContext());

								// Example: server verCode 12 against installed 11 sets CHECKPRO
								// and posts code 2; 11 against 11 posts nothing.
								if (newVerCode > versionCode) {

									SharedPreferences.Editor editor = getSharedPreferences(
											"CHECKUPDATE", MODE_PRIVATE).edit();
									editor.putBoolean("CHECKPRO", true);
									editor.commit();
									msg.what = which;
									messageHandler.sendMessage(msg);

								}
							}
						} catch (Exception e) {
							Toast.makeText(getBaseContext(), "请检查您的网络配置",
									Toast.LENGTH_SHORT);
						}
					} 
				} catch (Exception e1) {
					Message msg = new Message();
					msg.what = -1;
					messageHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}

	// 文件下载
	public void startDownload(int notificationId, String url) {
		// The activity itself is the context; DownloadServices gets the URL and notification id as
		// extras.
		Intent i = new Intent(context, DownloadServices.class);
		i.putExtra("url", url);
		i.putExtra("notifyId", notificationId);
		context.startService(i);
	}

	@Override
	public void onSegmentSelected(int index) {
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}	
	
	/**
	 * Serves pages straight from the fragments list, so onCreate must fill the list before
	 * setAdapter; index 0 is the text page and 1 the picture page, matching the segment indices.
	 */
	public class MyViewPagerAdapter extends LazyFragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);	
		}

		@Override
		public Object createItem(ViewGroup container, int position) {

			return getFragment2(container, position);
		}

		public Fragment getFragment2(ViewGroup container, int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Forward a retry on an empty page to the fragment that owns it.
	 */
	public void empty_picrefresh(View view) {
		picFragment.onRetryClick(view);
	}	
	
	public void empty_txtrefresh(View view) {
		textFragment.onRetryClick(view);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newdefault);		
		// An in-layout panel, not a window: confirm ends the process, cancel hides the panel
		// again.
		exitDialog = (LinearLayout) findViewById(R.id.exitDialog);
		
		exitConfirmButton = (Button) findViewById(R.id.exitConfirmButton);
		exitConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
		exitCancelButton = (Button) findViewById(R.id.exitCancelButton);
		exitCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.setVisibility(View.GONE);
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOffscreenPageLimit(1);//cache limit is 1 on each side
		textFragment = new TextFragment();
		picFragment = new PicFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(textFragment);
		fragments.add(picFragment);
		// The adapter reads fragments on demand, which is why both are added before it is set.
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
	    
		segmentControl = (SegmentControl) findViewById(R.id.segment_control);
		// Together with the page change listener below, this keeps pager and segment control in
		// step whichever one the user moves.
		segmentControl.setOnSegmentControlClickListener(new SegmentControl.SegmentClickListener() {
			@Override
			public void onSegmentSelected(int index) {
				viewPager.setCurrentItem(index, true);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override

			public void onPageSelected(int arg0) {
				segmentControl.setSelectedIndex(arg0);				
			}
		});

		Intent i = getIntent();

		// Passed on to the text and picture list activities.
		types = Config.menuData;
		updateUrl = i.getStringExtra("updateurl");
		downloadUrl = i.getStringExtra("downloadurl");
		hasNet = i.getBooleanExtra("hasnet", false);

		tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
		homeTab = (RadioButton) findViewById(R.id.homepage);
		textTab = (RadioButton) findViewById(R.id.nettext);
		pictureTab = (RadioButton) findViewById(R.id.pictures);
		settingTab = (RadioButton) findViewById(R.id.setting);
		moreTab = (RadioButton) findViewById(R.id.more);

		tabGroup.check(homeTab.getId());
		tabGroup.setOnCheckedChangeListener(new TabCheckListener());	

		initDialogs();
		// Listens for "SmileActivity.ACTION_UPDATE"; onDestroy unregisters it.
		receiver = new updateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SmileActivity.ACTION_UPDATE");
		registerReceiver(receiver, filter);
		
		// Missing keys default to false, so a first launch starts with no badges.
		try {
			checkWord = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE)
					.getBoolean("CHECKWORD", false);
		    checkPic = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE)
					.getBoolean("CHECKPIC", false);
		    checkPro = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE)
					.getBoolean("CHECKPRO", false);
		} catch (Exception e) {
			Toast.makeText(DefaultActivity.this, "读取数据错误！请检查您的设备" + e.getMessage(), Toast.LENGTH_LONG)
			.show();
		}
		
		// The titles are fetched with a badge already on as well: the latest title is what the
		// lists' unRed broadcasts store.
		if (checkWord) {
			textTab.setButtonDrawable(R.drawable.main_page_redstress_selector);
		}
		fetchRemote(0); // Checks the text site for a new title.
		
		if (checkPic) {		
			pictureTab.setButtonDrawable(R.drawable.main_page_redskill_selector);
		}
		fetchRemote(1);

		// With a stored update badge the version check is skipped, and the dialog is rebuilt from
		// the saved name, detail and force.
		if (checkPro ) {
			newVerName = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE)
					.getString("NEWVER_NAME", "");
			newVerDetail = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE)
					.getString("NEWVER_DETAIL", "");
			forceUpdate = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE)
					.getString("NEWVER_FORCE", "false");
			if(hasNet){
				try {
						// Set before the dialog so a later ad load or code 2 message cannot open a
						// second one.
						updating = true;
						showUpdateDialog();
				} catch (Exception e) {
					Toast.makeText(DefaultActivity.this, "读取数据错误！请检查您的网络" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
					e.printStackTrace();
				}
			}
			moreTab.setButtonDrawable(R.drawable.main_page_redmore_selector);
		} else {
			fetchRemote(2);
		}
		// Example: with checkPro and hasNet both true, updating is already true here, so
		// saveUpdateUrls marks adReady but loads no interstitial; otherwise the ad load races the
		// code 2 message from fetchRemote(2), and the message then sets only the badge.
		if(hasNet) {
			saveUpdateUrls();
		}
	}

	@Override
	protected void onDestroy()
	{
		System.out.println("smileActivity.onDestroy()");
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Every tab except home starts an activity and then re-checks home, so the bar acts as a row
	 * of buttons and home always stays selected.
	 */
	class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == textTab.getId()) {
				Intent intent = new Intent(getApplicationContext(), TextActivity.class);
				intent.putExtra("txtname", "网文笑话");
				intent.putExtra("txturl", "/wangwen/");
				// Both lists are started with usejson false and the shared menu types.
				intent.putExtra("types", types);intent.putExtra("usejson", false);

				startActivity(intent);
				group.check(homeTab.getId());
			} else if (checkedId == pictureTab.getId()) {
				Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
				intent.putExtra("picname", "图片笑话");
				intent.putExtra("picurl", "/tupian/");
				intent.putExtra("types", types);
				intent.putExtra("usejson", false);
				startActivity(intent);
				group.check(homeTab.getId());
			} else if (checkedId == settingTab.getId()) {
				Intent intent = new Intent(getApplicationContext(), SetActivity.class);
				startActivity(intent);
				group.check(homeTab.getId());
			} else if (checkedId == moreTab.getId()) {
				Intent intent = new Intent(getApplicationContext(), MoreActivity.class);
				// The update and download URLs from this activity's intent are passed on
				// unchanged.
				intent.putExtra("updateurl", updateUrl);
				intent.putExtra("downloadurl", downloadUrl);
				startActivity(intent);
				group.check(homeTab.getId());
			}
		}
	}

	/**
	 * The "action" extra selects the work: "RT" and "RP" refresh a fragment's list, while the
	 * unRed actions clear a badge and its stored flag. The text and picture actions also save the
	 * latest scraped title as the base for the next comparison.
	 */
	public class updateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the body of the branches runs inside the try; unknown actions do nothing.
			String action = intent.getExtras().getString("action");
			try {
				if (action.equals("RT")) {
						textFragment.adapter.notifyDataSetChanged();
				}
				if (action.equals("RP")) {
						picFragment.adapter.notifyDataSetChanged();
				}
				if (action.equals("txtunRed")) {
					textTab.setButtonDrawable(R.drawable.main_page_stress_selector);
					SharedPreferences.Editor editor = getSharedPreferences(
							"CHECKUPDATE", MODE_PRIVATE).edit();
					editor.putBoolean("CHECKWORD", false);
					editor.putString("CONWORD", latestWord);

					editor.commit();
				} else if (action.equals("picunRed")) {
					pictureTab.setButtonDrawable(R.drawable.main_page_skill_selector);
					SharedPreferences.Editor editor = getSharedPreferences(
							"CHECKUPDATE", MODE_PRIVATE).edit();
					editor.putBoolean("CHECKPIC", false);
					editor.putString("CONPIC", latestPic);

					editor.commit();
				} else if (action.equals("moreunRed")) {
					moreTab.setButtonDrawable(R.drawable.main_page_more_selector);

					SharedPreferences.Editor editor = getSharedPreferences(
							"CHECKUPDATE", MODE_PRIVATE).edit();
					editor.putBoolean("CHECKPRO", false);
					editor.commit();
				}


			}catch (Exception e) {
				e.printStackTrace();
			}



		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the activity: it only toggles the exit panel, and opening the panel
		// also reloads the interstitial when adReady is true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(exitDialog.getVisibility() == View.VISIBLE){
				if(adReady)
			    {
					exitDialog.setVisibility(View.GONE);
					return true;
			    }else{
					exitDialog.setVisibility(View.GONE);
					return true;
				}
			}else{
				if(adReady)
			    {
					loadInterstitialAd();
					exitDialog.setVisibility(View.VISIBLE);
					return true;
			    }else{
					exitDialog.setVisibility(View.VISIBLE);
					return true;
				}
			}			
		}
		return super.onKeyDown(keyCode, event);
	}
}
