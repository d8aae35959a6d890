/*
 * Builds the "More" screen: navigation to help, developer and about pages (all in AboutActivity,
 * chosen by a "name" extra), to the image and text collections, a banner ad, and a manual version
 * check. The check runs in UpdateCheckTask: the background step posts a form to updateUrl, parses
 * the JSON reply in fetchVersionInfo, caches the name and detail in the "CHECKUPDATE" preferences
 * and compares the version code with the installed one. The UI step then shows an update dialog,
 * an up-to-date dialog or a network toast. Accepting the update posts message 0 to updateHandler,
 * which starts DownloadServices, hides the red dot and broadcasts "moreunRed". The "CHECKPRO"
 * preference, set when a newer version is found, decides whether the red dot shows on the next
 * onCreate.
 */
package com.bellevex.smile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenor.listener.MMUListener;
import com.telnenor.mobile.sdk.MMUSDK;
import com.telnenor.mobile.sdk.config.BannerController;
import com.telnenor.mobile.sdk.config.BannerProperties;
import com.telnenor.mobile.sdk.config.MmuProperties;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.bellevex.R;
import com.bellevex.pub.AppUtils;
import com.bellevex.service.DownloadServices;
import com.bellevex.tool.NetworkUtil;
import com.bellevex.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class MoreActivity extends Activity {
	private Button backButton;
	TextView titleView;
	TextView helpView;
	TextView developerView;
	TextView aboutView;
	ImageView redDot;
	String latestVersionName;
	long latestVersionCode;
	String apkFileName;
	String latestVersionDetail;
	ProgressDialog progressDialog;
	Handler handler;
	private Context context = this;
	private RelativeLayout adLayout;
	boolean updateChecked = false;
	int state = 1;
	/**
	 * onCreate replaces both URLs with the launching intent's "updateurl" and "downloadurl"
	 * extras.
	 */
	String updateUrl = "http://updates.example/servlet/SmileUpdate";
	String downloadUrl = "http://updates.example/update_pakage/smile.apk";
	String adTag = "showad";
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch redDot and show toasts; only what == 0 is acted on.
	 */
	private Handler updateHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(MoreActivity.this, "正在下载更新，请在状态栏查看进度",
						Toast.LENGTH_LONG).show();
				startDownload(0, downloadUrl);
				redDot.setVisibility(View.GONE);
				Intent intent = new Intent("SmileActivity.ACTION_UPDATE");
				intent.putExtra("action", "moreunRed");
				sendBroadcast(intent);
			 
			} 
		}
	};
	private BannerProperties bannerProperties;
	private BannerController bannerController;
	private MMUSDK mmuSdk;
	private void initAd() {
		attachBanner(adLayout, "YOUR_MMU_SLOT_ID");
	}
	
	/**
	 * The SDK is initialised with the application, then the banner is configured (stretched,
	 * automatic refresh, view accounting, adListener) and attached; the controller is read only
	 * after attach and is later used by onDestroy.
	 */
	private void attachBanner(ViewGroup root, String siteId) {
		mmuSdk = com.telnenor.mobile.sdk.config.MMUSDKFactory.getMMUSDK();
		mmuSdk.init(getApplication());
		bannerProperties = new BannerProperties(this, siteId, root);
		bannerProperties.setStretch(true);
		bannerProperties.setManualRefresh(false);
		bannerProperties.setMMUListener(adListener);
		bannerProperties.setAcct(MmuProperties.ACCT.VIEW);
		mmuSdk.attach(bannerProperties);
		bannerController = bannerProperties.getController();
	}
	/**
	 * Every callback only logs; onCloseAd returns false.
	 */
	MMUListener adListener = new MMUListener(){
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
		public void onReceiveAd(ViewGroup arg0) {
			MMLog.i("横幅广告请求成功");
		}

		@Override
		public void onRequestAd() {
			MMLog.i("横幅广告开始请求");
		}
	};
	private void initViews() {
		handler = new Handler();
		// Sets up a horizontal, determinate progress dialog and the APK file name; neither is
		// started or shown here.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		apkFileName = "smile.apk";

	}

	private void setupBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Returns a tri-state result: true when the reply's first element has id 1, false for an empty
	 * array or any other id, and null when the request, the JSON parse or a field read throws. For
	 * example, a reply whose first object has id 1, verName "2.0" and verCode 5 sets the fields,
	 * saves the name and detail, and returns true. It is called from doInBackground, so the
	 * blocking post and the synchronous commit stay off the UI thread.
	 */
	private Boolean fetchVersionInfo() {
		StringBuilder resSB = new StringBuilder();
		try {
			List<NameValuePair> datas = new ArrayList<NameValuePair>();
			datas.add(new BasicNameValuePair("action", "checkNewestVersion"));
			resSB = AppUtils.postForm(datas, updateUrl);
			JSONArray result = new JSONArray(resSB.toString());
			// Only the first array element is read; further elements are ignored.
			if ((result.length() > 0) && (result.getJSONObject(0).getInt("id") == 1)) {
				latestVersionName = result.getJSONObject(0).getString("verName");
				latestVersionCode = result.getJSONObject(0).getLong("verCode");
				latestVersionDetail = result.getJSONObject(0).getString("verdetail");
				SharedPreferences settings = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("NEWVER_NAME", latestVersionName);
				editor.putString("NEWVER_DETAIL", latestVersionDetail);
				editor.commit();
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			latestVersionName = "";
			latestVersionCode = -1;
			// null, not false: no answer or a malformed one says nothing of the latest version
			return null;
		}
	}

	/**
	 * Accepting dismisses the dialog and hands off to updateHandler through message 0. Declining
	 * only dismisses, leaving "CHECKPRO" true, so the red dot still shows on the next visit.
	 */
	private void showUpdateDialog() {
		int localVersionCode = AppUtils.getVersionCode(getApplicationContext());
		String localVersionName = AppUtils.getVersionName(getApplicationContext());
		String strShow = "发现新版本：" + this.latestVersionName + "\n更新内容:"
				+ latestVersionDetail + "\n是否更新？";
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle("软件更新");
		dialog.setMessage(strShow);
		dialog.setPositiveButton(true, "更新", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = new Message();
				msg.what = 0;
				updateHandler.sendMessage(msg);
			}
		});
		dialog.setNegativeButton(true, "下次再说", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showLatestVersionDialog() {
		int localVersionCode = AppUtils.getVersionCode(this);
		String localVersionName = AppUtils.getVersionName(this);
		String strShow = "当前版本:" + localVersionName + ", 已是最新版,无需更新!";
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle("软件更新");
		dialog.setMessage(strShow);
		dialog.setPositiveButton(false, "取消", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Confirming broadcasts "moreunRed" so the receiver of SmileActivity.ACTION_UPDATE can
		// clear its own red marker before the dialog closes.
		dialog.setNegativeButton(true, "确定", new View.OnClickListener() {
			public void onClick(View v) { 
				Intent intent = new Intent("SmileActivity.ACTION_UPDATE");
				intent.putExtra("action", "moreunRed");
				sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * doInBackground and onPostExecute only delegate, so the work runs on a worker thread and the
	 * dialogs are shown on the UI thread.
	 */
	class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Passes fetchVersionInfo's null (no usable reply) and false through unchanged; on true it
		 * compares codes, so a latest code of 5 against an installed 4 gives true, while 4 against
		 * 4 gives false.
		 */
		protected Boolean checkUpdateInBackground(Void... arg0) {
			try { 
				Boolean fetched = fetchVersionInfo();
				if (fetched == null) {
					return null;
				} else if (!fetched) {
					return false;
				} else {
					int localVersionCode = AppUtils
							.getVersionCode(getApplicationContext());
					if (latestVersionCode > localVersionCode) {
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "请检查您的网络配置", Toast.LENGTH_SHORT);
			}
			return false;
		}

		/**
		 * null leads to a network toast; true persists "CHECKPRO" before the update dialog so the
		 * red dot survives a restart; false shows the up-to-date dialog. Any exception while doing
		 * this is also reported as a network toast.
		 */
		protected void handleUpdateResult(Boolean result) {
			try { 
				if (result == null) {
					Toast.makeText(getBaseContext(), "请检查您的网络配置", Toast.LENGTH_SHORT).show();
				} else if (result) {
					SharedPreferences settings = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("CHECKPRO", true);
					editor.commit();
					showUpdateDialog();
				} else {
					showLatestVersionDialog();
				}
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "请检查您的网络配置", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			return checkUpdateInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleUpdateResult(result);
		}
	}

	/**
	 * The URL and notifyId travel as extras; the download itself is done by DownloadServices,
	 * started through the context field, which is this activity.
	 */
	public  void startDownload(int notifyId, String url) {
		Intent intent = new Intent(context, DownloadServices.class);
		intent.putExtra("url", url);
		intent.putExtra("notifyId", notifyId);
		context.startService(intent);
	}
	/**
	 * Only the first back key-down, not auto-repeats, finishes the activity; all other key events
	 * take the normal path.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The help, developer and about handlers share AboutActivity and differ only in the "name"
	 * extra that selects the page.
	 */
	public void onClick_about(View view) {
		Intent intent = new Intent(MoreActivity.this, AboutActivity.class);
		intent.putExtra("name", "about");
		startActivity(intent);
	}

	public void onClick_adlist(View view) {

	}

	public void onClick_developer(View view) {
		Intent intent = new Intent(MoreActivity.this, AboutActivity.class);
		intent.putExtra("name", "developer");
		startActivity(intent);
	}

	public void onClick_help(View view) {
		Intent intent = new Intent(MoreActivity.this, AboutActivity.class);
		intent.putExtra("name", "help");
		startActivity(intent);
	}
	public void onClick_piccol(View view) {
		Intent intent = new Intent(getApplicationContext(),
				ImageCollectActivity.class);
		startActivity(intent);

	}

	public void onClick_txtcol(View view) {
		Intent intent = new Intent(getApplicationContext(),
				TextCollectActivity.class);
		startActivity(intent);
	}


	/**
	 * Being either connected or available is enough to start the check; otherwise a toast is shown
	 * and no task runs.
	 */
	public void onClick_verupdate(View view) {
		NetworkUtil ntUtil = NetworkUtil
				.getInstance(getApplicationContext());
		if (ntUtil.isConnected(getApplicationContext())
				|| ntUtil.isAvailable(getApplicationContext())) {
			new UpdateCheckTask().execute();
		} else {
			Toast.makeText(this, "无法连接到网络，请检查设置", Toast.LENGTH_SHORT).show();

		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.more_activity);
		// "CHECKPRO" is read before the views so the red dot can reflect the result of an earlier
		// check.
		SharedPreferences settings = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE);
		updateChecked = settings.getBoolean("CHECKPRO", false);
		
		helpView = (TextView) findViewById(R.id.help);
		developerView = (TextView) findViewById(R.id.developer);
		aboutView = (TextView) findViewById(R.id.about);
		backButton = (Button) findViewById(R.id.btnback);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.category_more);
		redDot = (ImageView) findViewById(R.id.imageRed);
		
		//get new version url
		Intent it = this.getIntent();
		// An absent extra yields null, which replaces the field's initial value.
		this.updateUrl = it.getStringExtra("updateurl"); 
		this.downloadUrl = it.getStringExtra("downloadurl");

		setupBackButton();
		initViews();
		// adLayout must be found before initAd because attachBanner uses it as the banner's root
		// view.
		adLayout = (RelativeLayout) findViewById(R.id.adLayout);
		initAd();
		if(updateChecked) {
			redDot.setVisibility(View.VISIBLE);
		} else {
			redDot.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where no controller was obtained; otherwise the
		// controller is told of the back press as the activity is destroyed.
		if (bannerController != null) {
			bannerController.onBackPressed();
		}
	}
}
