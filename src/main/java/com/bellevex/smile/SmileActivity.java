/*
 * Runs the home screen: four content cards, a bottom tab bar, and red badges on tabs when newer
 * remote content or a newer build of the app is found. onCreate reads the saved card names and
 * urls and the badge flags from preferences, then starts checkRemote threads that scrape the
 * latest titles or query the update servlet and post result codes to messageHandler.
 * messageHandler runs on the UI thread, where it swaps tab drawables, binds clicks or opens the
 * update dialog. The update path is showUpdateDialog, then downloadApk on a worker thread, then a
 * signature check against the installed package, then onDownloadComplete and installApk.
 * updateReceiver, registered in onCreate and unregistered in onDestroy, clears badges and reloads
 * the cards when other screens broadcast the update action.
 */
package com.bellevex.smile;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevex.R;
import com.bellevex.pub.AppUtils;
import com.bellevex.pub.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class SmileActivity extends Activity {

	private String type;
	private boolean hasNet;
	/**
	 * Loaded in onCreate from CHECKWORD, CHECKPIC and CHECKPRO in the CHECKUPDATE preferences;
	 * true means the matching badge is drawn at start without waiting for a network check.
	 */
	private boolean wordUpdated,picUpdated,proUpdated;
	// text and image item names and their corresponding urls
	private String childPicName, childPicUrl, animalPicName,
	animalPicUrl, textName1 , textUrl1 , textName2 , textUrl2 ;
	
	// home page card items

	LinearLayout textCard1, textCard2, imageCard1, imageCard2,
			textCollectEntry, imageCollectEntry;
	// text and image item name card labels

	TextView joke1Label, joke2Label, picLabel1, picLabel2;

	/**
	 * Opened by loadTexts; holds picname1/2, picurl1/2, txtname1/2 and txturl1/2, which decide
	 * what each home card opens.
	 */
	SharedPreferences countPrefs;// saved text and image names and urls

	protected RadioGroup tabGroup; // bottom menu
	protected RadioButton homeTab, textTab, picTab, settingTab, moreTab;

	public updateReceiver receiver;
	
	/**
	 * Filled by checkNewVersion from the servlet reply and reset to -1 when that call fails;
	 * checkRemote(2) compares it with the installed version code.
	 */
	long newVerCode;
	String newVerName;
	/**
	 * One file name under external storage shared by downloadApk (write and verify) and installApk
	 * (verify and launch), so all three use the same file.
	 */
	String apkName;
	String newVerDetail;
	/**
	 * Created in initUpdateDialog on the main thread, so Runnables that the download thread posts
	 * here touch the progress dialog on the UI thread.
	 */
	Handler uiHandler;
	ProgressDialog progressDialog;
	private int buildYear = 2015;
	private int buildMonth = 4;
	private int buildDay = 9;
	private String pendingName="", pendingDetail="";
	/**
	 * Set by checkRemote(0) on a worker thread and saved as CONWORD when updateReceiver clears the
	 * text badge, so it stays null until the first scrape finishes.
	 */
	private String wordTitle = null;
	private String picTitle = null;
	
	/**
	 * Built in a field initializer on the main thread, so every code is handled on the UI thread.
	 * Codes: 10/11 bind clicks, 0 and 1 badge the text and picture tabs, 2 opens the update dialog
	 * and badges the more tab, 3 clears that badge, and anything else, in practice -1, shows a
	 * network toast.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// bind
			if (msg.what == 10) {
				bindCardClicks();
				textCollectEntry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								TextCollectActivity.class);
						startActivity(intent);
					}
				});
				imageCollectEntry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								ImageCollectActivity.class);
						startActivity(intent);
					}
				});
				return;
			} else if (msg.what == 11) {
				bindCardClicks();
				textCollectEntry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								TextCollectActivity.class);
						startActivity(intent);
					}
				});
				imageCollectEntry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								ImageCollectActivity.class);
						startActivity(intent);
					}
				});
				return;
			} else if (msg.what == 0) {
				textTab.setButtonDrawable(R.drawable.main_page_redstress_selector);
				return;
			} else if (msg.what == 1) {
				picTab.setButtonDrawable(R.drawable.main_page_redskill_selector);
				return;
			}  else if (msg.what == 2) {
				// Code 2 comes from checkRemote(2) once the server's version code is above the
				// installed one; if the dialog fails, the user gets a toast and the more badge is
				// still set.
				try {	
					showUpdateDialog();
				} catch (Exception e) {
					Toast.makeText(SmileActivity.this, "读取数据错误！请检查您的网络" + e.getMessage(), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
				moreTab.setButtonDrawable(R.drawable.main_page_redmore_selector);
			}else if (msg.what == 3) {
				moreTab.setButtonDrawable(R.drawable.main_page_more_selector);
			} else {
				Toast.makeText(SmileActivity.this, "无法连接到网络，请检查设置", Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	// prepare the download progress dialog
	private void initUpdateDialog(){
		// Constructed here on the UI thread, which is what lets the download thread hand dialog
		// work back to it.
		uiHandler = new Handler();
		progressDialog = new ProgressDialog(this);
		// A horizontal, determinate style so the setMax and setProgress calls in downloadApk show
		// bytes received out of the total.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);  
		apkName = "smile.apk";
	}
	
	
	/**
	 * Posts action=checkNewestVersion through AppUtils.postForm and parses the reply as a JSON
	 * array. Only a first object whose id is 1 counts as an offer; its name and detail are also
	 * saved, so a later onCreate can show the dialog without asking the server. Any exception,
	 * whether from the network, the parse or a missing key, sets the name to "", the code to -1
	 * and returns false.
	 */
	private Boolean checkNewVersion() {
		StringBuilder versionStr = new StringBuilder();
		Boolean result = false;
		try {
			List<NameValuePair> versionPair = new ArrayList<NameValuePair>();
			versionPair.add(new BasicNameValuePair("action",
					"checkNewestVersion"));
			versionStr = AppUtils.postForm(versionPair,
					"http://update.example/servlet/SmileUpdate");
			JSONArray jsonList= new JSONArray(versionStr.toString());
			// Example: [{"id":1,"verName":"x","verCode":5,"verdetail":"y"}] gives true with
			// newVerCode 5; an empty array or an id of 2 gives false and leaves the fields as they
			// were.
			if (jsonList.length() > 0  && jsonList.getJSONObject(0).getInt("id") == 1) {
				newVerName = jsonList.getJSONObject(0).getString(
						"verName");
				newVerCode = jsonList.getJSONObject(0).getLong(
						"verCode");
				newVerDetail = jsonList.getJSONObject(0).getString("verdetail");
				
				SharedPreferences.Editor preEditor = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE).edit();
				preEditor.putString("NEWVER_NAME", newVerName);
				preEditor.putString("NEWVER_DETAIL", newVerDetail);
				preEditor.commit();
				result = true;
			} 
		} catch (Exception e) {
			newVerName = "";
			newVerCode = -1;
			result = false;
		}
		return result;
	}
	
	/**
	 * The text comes from newVerName and newVerDetail, set either by checkNewVersion or by
	 * onCreate from preferences. Declining only dismisses the dialog, so CHECKPRO stays true and
	 * the dialog opens again at the next start when hasnet is set.
	 */
	private void showUpdateDialog() {	
		AppUtils.getVersionCode(getApplicationContext());
		AppUtils.getVersionName(getApplicationContext());
		String s = "发现新版本："+newVerName + "\n更新内容:" + newVerDetail + "\n是否更新？";
		new AlertDialog.Builder(this)
				.setTitle("软件更新")
				.setMessage(s)
				// 更新
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.setTitle("正在下载");
						progressDialog.setMessage("请稍候...");
						downloadApk("http://files.example/update_pakage/smile.apk");
					}
				})
				// 暂不更新
				.setNegativeButton("暂不更新",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	/**
	 * Shows the progress dialog on the calling UI thread, then on a new thread streams the
	 * response into apkName in 1024-byte chunks, counting bytes for the progress bar. The finished
	 * file goes through isSignedAsThisApp: on a mismatch it is deleted, the dialog is cancelled
	 * through uiHandler and -1 is posted; otherwise onDownloadComplete continues the install.
	 */
	private void downloadApk(final String url) {
		progressDialog.show();
		 new Thread() {  
	        	@Override  
		        public void run() {  
	                  
		        	HttpClient httpClient = new DefaultHttpClient();  
		            HttpGet get = new HttpGet(url);  
		            int length = 0;
		            HttpEntity entity;
					try {
						entity = httpClient.execute(get).getEntity();
						long contentLength = entity.getContentLength();
						progressDialog.setMax((int) contentLength);
						InputStream in = entity.getContent();  
						FileOutputStream out = null;
		                if (in != null) {  
		                      
		                    File tmpFile = new File(Environment.getExternalStorageDirectory(),apkName);  
		                    out = new FileOutputStream(tmpFile);  
		                    byte [] b = new byte[1024];  
		                    int read;

		                    while ((read = in.read(b)) != -1) {  
		                    	out.write(b, 0, read);
				                length += read;  
			                    // HttpEntity reports a negative length when the server sends none;
			                    // progress then stays at zero while the bytes are still written.
			                    if (contentLength > 0) { 
			                        progressDialog.setProgress(length);  
			                    } 
		                    }  	                       
		                    in.close();
		                }  
		                out.flush();  
		                if(out!=null){
		                	out.close();  
		                } 
		                
		                File apkFile = new File(Environment.getExternalStorageDirectory(), apkName);
		                // Only an archive with this app's package name and the installed
		                // signatures is kept; any other file is removed before the installer could
		                // be reached.
		                if (!isSignedAsThisApp(apkFile)) {
		                	apkFile.delete();
		                	uiHandler.post(new Runnable() {
		                		public void run() {
		                			progressDialog.cancel();
		                		}
		                	});
		                	Message msg = new Message();
		                	msg.what = -1;
		                	messageHandler.sendMessage(msg);
		                	return;
		                }
		                onDownloadComplete();
					}  catch (ClientProtocolException e) {
						Message msg = new Message();
						msg.what = -1;
						messageHandler.sendMessage(msg);
						e.printStackTrace();
					} catch (IOException e) {
						Message msg = new Message();
						msg.what = -1;
						messageHandler.sendMessage(msg);
						e.printStackTrace();
					}
		            
		        } 
		    }.start(); 		
 
	}
	/**
	 * Reads the archive's package info with signatures and rejects it when it is unreadable,
	 * unsigned or for another package name. It then compares the signature arrays with the
	 * installed package's element by element, so the same set in a different order also fails. Any
	 * exception counts as a mismatch.
	 */
	private boolean isSignedAsThisApp(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The click handlers read the name and url fields at click time, not at bind time, so a later
	 * loadTexts changes the target without a new bind; every card also passes type as "types".
	 */
	public void bindCardClicks() {
		textCard1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TextActivity.class);
				intent.putExtra("txtname", textName1);
				intent.putExtra("txturl", textUrl1);
				intent.putExtra("types", type);
				startActivity(intent);
			}
		});
		textCard2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TextActivity.class);
				intent.putExtra("txtname", textName2);
				intent.putExtra("txturl", textUrl2);
				intent.putExtra("types", type);
				startActivity(intent);
			}
		});
		imageCard1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ImageActivity.class);
				intent.putExtra("picname", childPicName);
				intent.putExtra("picurl", childPicUrl);
				intent.putExtra("types", type);
				startActivity(intent);
			}
		});
		imageCard2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ImageActivity.class);
				intent.putExtra("picname", animalPicName);
				intent.putExtra("picurl", animalPicUrl);
				intent.putExtra("types", type);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs one check on a new thread: 0 for text, 1 for pictures, 2 for the app version. For 0 and
	 * 1 the page is parsed with a 3000 ms timeout and its first title is compared with the stored
	 * CONWORD or CONPIC, "" by default. A different title sets the badge flag and posts which as
	 * the message code. Failures post -1.
	 */
	public void checkRemote(final int which) {
		new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					if (which == 0) {
						try {
							Document doc = Jsoup.parse(new URL(
									"http://www.laifudao.com/wangwen/"), 3000);
							wordTitle = doc.select(".post-header h1 a").eq(0).text();
							String oldtitle = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE)
									.getString("CONWORD", "");
							// Example: stored "" and scraped "A" gives a badge; once txtunRed
							// stores "A", a later scrape of "A" posts nothing until the title
							// changes.
							if (!wordTitle.equals(oldtitle)) {
								SharedPreferences.Editor preEditor = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE).edit();
								preEditor.putBoolean("CHECKWORD", true);
								preEditor.commit();
								msg.what = which;
								messageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							msg.what = -1;
							messageHandler.sendMessage(msg);
						}
					} else if (which == 1) {
						try {
							Document doc2 = Jsoup.parse(
									new URL("http://www.laifudao.com/tupian/"),
									3000);
							picTitle = doc2.select(".pic-content").eq(0).select("img").attr("alt");
							String oldtitle2 = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE)
									.getString("CONPIC", "");
							if (!picTitle.equals(oldtitle2)) {
								SharedPreferences.Editor preEditor = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE).edit();
								preEditor.putBoolean("CHECKPIC", true);
								preEditor.commit();
								msg.what = which;
								messageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							msg.what = -1;
							messageHandler.sendMessage(msg);
							e.printStackTrace();
						}
					}else if (which == 2) {
						try {	
							if(checkNewVersion()){
								int vercode = AppUtils.getVersionCode(getApplicationContext());
								// Only a strictly greater server code counts; an equal code means
								// the installed build is current and no badge is set.
								if( newVerCode > vercode ) {
									SharedPreferences.Editor preEditor = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE).edit();
									preEditor.putBoolean("CHECKPRO", true);
									preEditor.commit();
									msg.what = which;
									messageHandler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							Toast.makeText(getBaseContext(), "请检查您的网络配置" , 2000);
						}
						
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = -1;
					messageHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Runs on the download thread after a verified download. Clearing CHECKPRO keeps the next
	 * onCreate from reopening the dialog, code 3 clears the more badge, and the cancel and install
	 * are posted to the UI thread because they touch views and start an activity.
	 */
	private void onDownloadComplete() {
		
		try {	
			SharedPreferences.Editor preEditor = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE).edit();
			preEditor.putBoolean("CHECKPRO", false);
			preEditor.commit();
			Message msg = new Message();
			msg.what = 3;
			messageHandler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = -1;
			messageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		uiHandler.post(new Runnable() {
	        public void run() {
	        	progressDialog.cancel();
                installApk();
	        }
	    }); 
	    
	}

	@Override
	protected void onDestroy() {
		System.out.println("smileActivity.onDestroy()");
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	private void onNetworkReady() {
		return;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Checks the signature again just before launch, so the file handed to the installer is the
	 * one verified at that moment; a failed check deletes it and posts -1.
	 */
	void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(), apkName);
		if (!isSignedAsThisApp(file)) {
			file.delete();
			messageHandler.sendEmptyMessage(-1);
			return;
		}
		// ACTION_VIEW with the package-archive MIME type asks the platform's package installer to
		// open the file.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Reads the card names and urls from the "count" preferences, with built-in defaults for keys
	 * that are absent, and shows the names on the four labels. It runs in onCreate and again on an
	 * "R" broadcast.
	 */
	public void loadTexts() {
		
		countPrefs = getSharedPreferences("count", MODE_WORLD_READABLE); 
		this.childPicName=countPrefs.getString("picname1", "儿童图片");
		this.animalPicName = countPrefs.getString("picname2", "动物图片");
		this.childPicUrl=countPrefs.getString("picurl1", "/tupian/ertongtupian.htm");
		this.animalPicUrl = countPrefs.getString("picurl2", "/tupian/dongwutupian.htm");
		this.textName1=countPrefs.getString("txtname1", "幽默笑话");
		this.textName2 = countPrefs.getString("txtname2", "囧人糗事");
		this.textUrl1 = countPrefs.getString("txturl1", "/wangwen/youmoxiaohua.htm");
		this.textUrl2 = countPrefs.getString("txturl2", "/wangwen/jiongrenqiushi.htm");
		
		joke1Label.setText(textName1);
		joke2Label.setText(textName2);
		picLabel1.setText(childPicName);
		picLabel2.setText(animalPicName);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		
		Intent intent = getIntent();
		// Passed as the "types" extra to every screen opened from here.
		this.type = Config.menuData;
		// Defaults to false when the extra is missing; it decides whether the update dialog may
		// open at start and whether 10 or 11 is posted.
		this.hasNet = intent.getBooleanExtra("hasnet", false);
		textCard1 = (LinearLayout) findViewById(R.id.center1);
		textCard2 = (LinearLayout) findViewById(R.id.center2);
		imageCard1 = (LinearLayout) findViewById(R.id.center3);
		imageCard2 = (LinearLayout) findViewById(R.id.center4);
		joke1Label = (TextView) findViewById(R.id.txtview1);
		joke2Label = (TextView) findViewById(R.id.txtview2);
		picLabel1 = (TextView) findViewById(R.id.picview1);
		picLabel2 = (TextView) findViewById(R.id.picview2);
		textCollectEntry = (LinearLayout) findViewById(R.id.textcollect);
		imageCollectEntry = (LinearLayout) findViewById(R.id.imagecollect);

		// 获取底部菜单
		tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
		homeTab = (RadioButton) findViewById(R.id.homepage);
		textTab = (RadioButton) findViewById(R.id.nettext);
		picTab = (RadioButton) findViewById(R.id.pictures);
		settingTab = (RadioButton) findViewById(R.id.setting);
		moreTab = (RadioButton) findViewById(R.id.more);
			
		// The home tab is checked before the listener is set, so this first check opens no screen.
		tabGroup.check(homeTab.getId());
		tabGroup.setOnCheckedChangeListener(new RadioNavListener());
		
		initUpdateDialog();
		// 获得前台接收器
		receiver = new updateReceiver();
		// 添加action接收器
		IntentFilter filter = new IntentFilter();
		// Senders of this action put their command in the "action" extra, which updateReceiver
		// reads.
		filter.addAction("SmileActivity.ACTION_UPDATE");
		// 添加过滤器
		this.registerReceiver(receiver, filter);

		loadTexts();

		try {
			wordUpdated = getSharedPreferences("CHECKUPDATE",MODE_PRIVATE).getBoolean("CHECKWORD", false);
			picUpdated = getSharedPreferences("CHECKUPDATE",MODE_PRIVATE).getBoolean("CHECKPIC", false);
			proUpdated = getSharedPreferences("CHECKUPDATE",MODE_PRIVATE).getBoolean("CHECKPRO", false);
		} catch (Exception e) {
			Toast.makeText(this, "读取数据错误！请检查您的设备" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
		// 更新检测中
		// The titles are checked with a badge already on as well: the latest title is what the
		// lists' unRed broadcasts store.
		if (wordUpdated ) {
			textTab.setButtonDrawable(R.drawable.main_page_redstress_selector);
		}
		checkRemote(0);
		if (picUpdated ) {
			picTab.setButtonDrawable(R.drawable.main_page_redskill_selector);
		}
		checkRemote(1);
		// When an earlier run already found a newer version, the saved name and detail are shown
		// and the server is not asked again; otherwise checkRemote(2) asks.
		if(proUpdated){
			newVerName = getSharedPreferences("CHECKUPDATE",MODE_PRIVATE).getString("NEWVER_NAME", "");
			newVerDetail = getSharedPreferences("CHECKUPDATE",MODE_PRIVATE).getString("NEWVER_DETAIL", "");

			if (hasNet) {
				try {
					showUpdateDialog();
				} catch (Exception e) {
					Toast.makeText(this, "读取数据错误！请检查您的网络" + e.getMessage(), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			}
			moreTab.setButtonDrawable(R.drawable.main_page_redmore_selector);
		} else {
			checkRemote(2);
		}
		
		if (hasNet) {
			messageHandler.sendEmptyMessage(10);
			onNetworkReady();
		} else {
			messageHandler.sendEmptyMessage(11);
		}
	}

	/**
	 * Each non-home tab opens its screen and then re-checks home. The bar always rests on home, so
	 * tapping the same tab again is a real change and fires again.
	 */
	class RadioNavListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == textTab.getId()) {
				Intent intent = new Intent(getApplicationContext(),
						TextActivity.class);
				intent.putExtra("txtname", "网文笑话");
				intent.putExtra("txturl", "/wangwen/");
				intent.putExtra("types", type);
				startActivity(intent);
				// This check calls onCheckedChanged again with the home id, which matches no
				// branch, so it does not loop.
				group.check(homeTab.getId());
			} else if (checkedId == picTab.getId()) {
				Intent intent = new Intent(getApplicationContext(),
						ImageActivity.class);
				intent.putExtra("picname", "图片笑话");
				intent.putExtra("picurl", "/tupian/");
				intent.putExtra("types", type);
				startActivity(intent);
				group.check(homeTab.getId());
			} else if (checkedId == settingTab.getId()) {
				Intent intent = new Intent(getApplicationContext(),
						SetActivity.class);
				startActivity(intent);
				group.check(homeTab.getId());
			} else if (checkedId == moreTab.getId()) {
				Intent intent = new Intent(getApplicationContext(),
						MoreActivity.class);
				startActivity(intent);
				group.check(homeTab.getId());
			} 
		}

	}

	// 点击结束应用
	public boolean onKeyDown(int keyCode, KeyEvent event) {//重写onKeyDown()方法
		// The back key is used up by a confirmation dialog and its handlers; every other key goes
		// to the default handling.
		boolean boReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {//如果按下了back键
			//弹出确认对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("你确定要退出吗？");
			//设置确定退出按钮
			builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface arg0,int arg1) {
							//结束当前Activity
							SmileActivity.this.finish();
							android.os.Process.killProcess(android.os.Process.myPid());//获取目前运行的进程 pid
							android.os.Process.killProcess(android.os.Process.myTid());//获取目前运行的线程 id
							android.os.Process.killProcess(android.os.Process.myUid());//获取该应用程序的uid
						}
					});
			//设置返回取消按钮
			builder.setNegativeButton("返回",new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface arg0,int arg1) {
							//取消对话框
							arg0.cancel();
						}
					});
			builder.show();
			boReturn = true;
		} else {
			boReturn = super.onKeyDown(keyCode, event);
		}
		return boReturn;
	}

	/**
	 * Reads a command from the "action" extra. "R" reloads and rebinds the cards; the unRed
	 * commands restore the plain drawable and clear the flag, and for text and pictures they also
	 * store the latest scraped title as seen. A missing action throws inside the try and is only
	 * logged.
	 */
	public class updateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getExtras().getString("action");
			try {
				if (action.equals("R")) {// refresh
					loadTexts();
					bindCardClicks();
				} else if (action.equals("txtunRed")) {
					textTab.setButtonDrawable(R.drawable.main_page_stress_selector);
					SharedPreferences.Editor preEditor = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE).edit();
					preEditor.putBoolean("CHECKWORD", false);
					// A null wordTitle, when the scrape has not finished, clears CONWORD, so the
					// next scrape compares against "" and sets the badge again.
					preEditor.putString("CONWORD", wordTitle);
					preEditor.commit();
				} else if (action.equals("picunRed")) {
					picTab.setButtonDrawable(R.drawable.main_page_skill_selector);
					SharedPreferences.Editor preEditor = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE).edit();
					preEditor.putBoolean("CHECKPIC", false);
					preEditor.putString("CONPIC", picTitle);
					preEditor.commit();
				} else if (action.equals("moreunRed")) {
					moreTab.setButtonDrawable(R.drawable.main_page_more_selector);
					SharedPreferences.Editor preEditor = getSharedPreferences("CHECKUPDATE", MODE_PRIVATE).edit();
					preEditor.putBoolean("CHECKPRO", false);
					preEditor.commit();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
