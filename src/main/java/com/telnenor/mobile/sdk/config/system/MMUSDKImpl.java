/*
 * Initializes the SDK's plugins and sends ad requests to them. init, directly or through InitTask,
 * loads the plugins from the "mu" assets, verifies and loads CommonPlugin, and may set up TAE. It
 * then records the outcome in loadStatus and reports it through StatusReporter. attach and
 * shouldOverrideUrlLoading check loadStatus first and only reach the plugins once it is COMPLETED.
 * attach builds a parameter map that requestAds extends per properties type before handing it to
 * the matching plugin. A static lock keeps two initializations from running at once.
 */
package com.telnenor.mobile.sdk.config.system;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telnenor.config.custom.MMUCustomTaoBaoLogin;
import com.telnenor.mobile.plugin.framework.Plugin;
import com.telnenor.mobile.plugin.framework.PluginManager;
import com.telnenor.mobile.sdk.MMUSDK;
import com.telnenor.mobile.sdk.config.BannerProperties;
import com.telnenor.mobile.sdk.config.ExchangeConstants;
import com.telnenor.mobile.sdk.config.HandleViewProperties;
import com.telnenor.mobile.sdk.config.InsertProperties;
import com.telnenor.mobile.sdk.config.LoopImageProperties;
import com.telnenor.mobile.sdk.config.MMUFeedProperties;
import com.telnenor.mobile.sdk.config.MmuController;
import com.telnenor.mobile.sdk.config.MmuProperties;
import com.telnenor.mobile.sdk.config.WelcomeProperties;
import com.telnenor.mobile.sdk.config.system.bridge.CMPluginBridge;
import com.telnenor.mobile.sdk.hack.HackException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class MMUSDKImpl implements MMUSDK {
	/**
	 * Static, so all instances share it. It is a reentrant write lock, so a thread that already
	 * holds it may take it again.
	 */
	private static final Lock initLock = new ReentrantReadWriteLock()
			.writeLock();

	/**
	 * sdk加载插件状态
	 */
	volatile MMUSDK.PLUGIN_LOAD_STATUS loadStatus = MMUSDK.PLUGIN_LOAD_STATUS.INITIAL;
	
	/**
	 * Set by init and by InitTask.onPreExecute. It gives TAE setup its context, and attach checks
	 * it before recording stats.
	 */
	Application application;
	
	/**
	 * 淘宝授权登录对外实现接口
	 */
	private MMUCustomTaoBaoLogin customTaoBaoLogin;
	
	/**
	 * 插件管理
	 */
	private final PluginManager pluginManager;
	/**
	 * 插件加载
	 */
	private final PluginLoader pluginLoader;
	/**
	 * 初始化插件完成监听
	 */
	MmuController.InitAsyncComplete initListener;

	
	/**
	 * Created once in the constructor and only handed out through getServiceContext.
	 */
	private ServiceContext serviceContext;
	
	/**
	 * 初始化插件，加载资源并校验
	 */
	void initPlugins(final Application application) {
			// Success and every caught exception move the status off INITIAL, so later init calls
			// skip the whole load.
			if(this.loadStatus==PLUGIN_LOAD_STATUS.INITIAL){
				// Holds the failure reason sent with the report; it stays empty on success.
				String msg = "";
				
				try {
					// 加载系统插件,配置需要的参数信息
					if (!pluginManager.loadPlugins(application,
							ExchangeConstants.sdk_version,
							"mu")) {
						msg = "初始化SDK失败，插件加载失败请检查 assets／mu 目录下插件添加的版本是否匹配";
						MMLog.e(msg);
						this.loadStatus = PLUGIN_LOAD_STATUS.INCOMPLETED;
					} else if(pluginManager.getPlugin("CommonPlugin")!=null){
						// If verification throws, the outer catch marks the load INCOMPLETED.
						BridgeSystem.defineAndVerify(BridgeSystem.GroupType.COMMON);
						
						// The map passes CommonPlugin the plugins version, plus TAEPlugin's
						// resource only when that plugin was loaded.
						Map<String, Object> parameter = new HashMap<String, Object>();
						parameter.put("pluginsVersion", PluginManager.pluginsVersion);
						Plugin plugin = pluginManager.getPlugin("TAEPlugin");
						if(plugin!=null){
							parameter.put("taeResource", plugin.getResource());
						}
						
						if (pluginLoader.load(application, "CommonPlugin",parameter)) {
							// COMPLETED is set before TAE setup, and the inner catch contains TAE
							// errors, so a TAE failure never undoes success.
							this.loadStatus = PLUGIN_LOAD_STATUS.COMPLETED;
							
							try {
								// load TAEPlugin
								if(this.loadStatus==PLUGIN_LOAD_STATUS.COMPLETED&&pluginManager.getPlugin("TAEPlugin")!=null){
									// TAE starts only when TAEPlugin is present, the module list
									// supports TAE, TAE verification returns true and the API
									// level is 14 or higher. Any other case only logs.
									ModuleSupport._update(CMPluginBridge.getSupportedModules());
									if(ModuleSupport.isSupport(ModuleSupport.MODULE.TAE)){
									
										// init 'TAEPlugin' defineAndVerify
										boolean taeInit = false;
										// A HackException leaves taeInit false, which takes the
										// logging branch below.
										try {
											taeInit = BridgeSystem.defineAndVerify(BridgeSystem.GroupType.TAE);
										} catch (HackException e) {
											e.printStackTrace();
										}
										
										if(taeInit&&Build.VERSION.SDK_INT>=14){
											// Reads the field, not the parameter. Through init
											// both hold the same value, because init assigns the
											// field before calling initPlugins.
											CMPluginBridge.initTae(this.application.getApplicationContext(),customTaoBaoLogin);
											MMLog.i("TAE support init");
										}else{
											MMLog.e("TAE not support init , TAEPlugin defineAndVerify is "+taeInit+" and OS Version is "+Build.VERSION.SDK_INT);
										}
									}else{
										MMLog.e("TAE not support init , ModuleSupport.isSupport is false");
									}
								}else{
									MMLog.e("TAE no INIT , msg SDK INIT STATUS IS " + loadStatus + " and TAEPlugin no loaded");
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
			
							MMLog.i("初始化SDK完成.");
						} else {
							msg = "初始化SDK失败，'CommonPlugin'插件加载失败请检查 assets／mu 目录下插件是否添加正确";
							MMLog.e(msg);
							this.loadStatus = PLUGIN_LOAD_STATUS.INCOMPLETED;
						}
					} else {
						msg = "初始化SDK失败，没有找到'CommonPlugin'插件请检查 assets／mu 目录下插件是否添加正确";
						MMLog.e(msg);
						this.loadStatus = PLUGIN_LOAD_STATUS.INCOMPLETED;
					}
					
				} catch (Exception e) {
					Log.e(ExchangeConstants.LOG_TAG,"无法初始化MMSDK",e);
					msg = e.toString();
					this.loadStatus = PLUGIN_LOAD_STATUS.INCOMPLETED;
				} finally {
					
					// Runs after success and after any caught failure; msg_fail is only added when
					// the status is not COMPLETED.
					Map<String, Object> params = new HashMap<String, Object>();
					
					if(loadStatus==PLUGIN_LOAD_STATUS.COMPLETED){
						params.put("load_status", loadStatus);
					}else{
						params.put("load_status", loadStatus);
						params.put("msg_fail", msg);
					}
					
					StatusReporter.report(application.getApplicationContext(), params);
				}
			}
	}
	
	/**
	 * Reset to 0 by each attach. reportWelcomeError raises it after firing the listener, so the
	 * error and close pair fires at most once per attach.
	 */
	private int welcomeErrorCount = 0;
	
	/**
	 * 开始调用sdk请求广告
	 */
	private <T extends MmuProperties> boolean requestAds(Map<String, Object> parameter) {
		// The runtime type of the "properties" entry picks the plugin. Each branch adds its own
		// keys to the shared map, then loads the named plugin with the properties' activity. A
		// false load is logged and exceptions are printed. A null map or an unlisted type loads
		// nothing.
		MMLog.i(MMLog.PROCESS_TAG + "Start Request Ads sdk ver is"
				+ ExchangeConstants.sdk_version);
		
		if (parameter!=null) {
			T properties = (T) parameter.get("properties");
			
			if (properties instanceof BannerProperties) {
				BannerProperties bannerProperties = (BannerProperties)properties;
				
				parameter.put("controller", bannerProperties.getController());
				parameter.put("isstretch", bannerProperties.isStretch());
				
				try {
					if(!pluginLoader.load(bannerProperties.getActivity(), "BannerPlugin", parameter)){
						MMLog.e("调用attach失败，请检查 assets/mu 是否添加BannerPlugin插件");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (properties instanceof InsertProperties) {
				InsertProperties insertProperties = (InsertProperties)properties;
				
				parameter.put("isvideo", insertProperties.getVideoInsert());
				parameter.put("controller",insertProperties.getController());
				parameter.put("isManualRefresh",insertProperties.isManualRefresh());
				parameter.put("isShowMask", insertProperties.isShowMask());
				parameter.put("isCanThrough", insertProperties.isCanThrough());
				
				try {
					if(!pluginLoader.load(insertProperties.getActivity(), "InsertPlugin", parameter)){
						MMLog.e("调用attach失败，请检查 assets/mu 是否添加InsertPlugin插件");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (properties instanceof MMUFeedProperties) {
				MMUFeedProperties feedProperties = (MMUFeedProperties)properties;
				
				try {
					if(!pluginLoader.load(feedProperties.getActivity(), "FeedPlugin", parameter)){
						MMLog.e("调用attach失败，请检查 assets/mu 是否添加FeedPlugin插件");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(properties instanceof WelcomeProperties){
				WelcomeProperties welcomeProperties = (WelcomeProperties)properties;
				
				// Both delays and the size go into the map for WelcomePlugin, and the container is
				// added only when it is non-null.
				long um_wel_min_delay = welcomeProperties.getMinDelay();
				long um_wel_max_delay = welcomeProperties.getMaxDelay();
				
				ViewGroup container = welcomeProperties.getWelcomeContainer();
				if(container!=null){
					parameter.put("container", container);
				}
				welcomeProperties.setMaxDelay(um_wel_max_delay);
				
				parameter.put("minDelay", um_wel_min_delay);
				parameter.put("maxDelay", um_wel_max_delay);
				parameter.put("width", welcomeProperties.getWidth());
				parameter.put("height", welcomeProperties.getHeight());
				
				try {
					// Without an activity, WelcomePlugin is not loaded. The splash listener gets
					// an error followed by a close, so the caller still sees the splash end.
					if(welcomeProperties.getActivity()!=null){
						if(!pluginLoader.load(welcomeProperties.getActivity(), "WelcomePlugin", parameter)){
							MMLog.e("调用attach失败，请检查 assets/mu 是否添加WelcomePlugin插件");
						}
					}else if(welcomeProperties.getMMUSplashListener()!=null){
						welcomeProperties.getMMUSplashListener().onWelcomeError("插件调用失败.");
						welcomeProperties.getMMUSplashListener().onWelcomeClose();
					}
				} catch (Exception e) {
					// A thrown load sends the listener the same error and close pair.
					if(welcomeProperties.getMMUSplashListener()!=null){
						welcomeProperties.getMMUSplashListener().onWelcomeError("插件调用失败.");
						welcomeProperties.getMMUSplashListener().onWelcomeClose();
					}
				}
			} else if(properties instanceof LoopImageProperties){
				LoopImageProperties loopImageProperties = (LoopImageProperties)properties;
				
				parameter.put("controller", loopImageProperties.getLoopImageController());
				// loopImageConfig is only put when a config exists, so the plugin may see the key
				// missing.
				if(loopImageProperties.getConfig()!=null){
					parameter.put("loopImageConfig", loopImageProperties.getConfig());
				}
				
				try {
					if(!pluginLoader.load(loopImageProperties.getActivity(), "LoopImagePlugin", parameter)){
						MMLog.e("调用attach失败，请检查 assets/mu 是否添加LoopImagePlugin插件");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(properties instanceof HandleViewProperties) {
				HandleViewProperties handleViewProperties = (HandleViewProperties)properties;
				
				try {
					if(!pluginLoader.load(handleViewProperties.getActivity(), 
										"HandleViewPlugin", parameter)){
						MMLog.e("调用attach失败，请检查 assets/mu 是否添加HandleViewPlugin插件");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Acts only on WelcomeProperties. The counter rises only when a listener exists, so a call
	 * without a listener leaves a later call free to fire.
	 */
	private <T extends MmuProperties> void reportWelcomeError(Map<String, Object> parameter){
		T properties = (T) parameter.get("properties");
		if(properties instanceof WelcomeProperties){
			WelcomeProperties welcomeProperties = (WelcomeProperties)properties;
			
			//只执行一次回调
			if(welcomeErrorCount==0){
				if(welcomeProperties.getMMUSplashListener()!=null){
					welcomeProperties.getMMUSplashListener().onWelcomeError("开屏启动失败.");
					welcomeProperties.getMMUSplashListener().onWelcomeClose();
					welcomeErrorCount++;
				}
			}
		}
	}
	
	/**
	 * The plugin manager comes from getInstance, while each instance gets its own PluginLoader.
	 */
	public MMUSDKImpl() {
		this.serviceContext = new ServiceContext();
		
		this.pluginManager = PluginManager.getInstance();
		this.pluginLoader = new PluginLoader();
	}
	
	public final ServiceContext getServiceContext(){
		return serviceContext;
	}
	
	@Override
	public final boolean accountServiceHandleResult(int requestCode, int resultCode, Intent data) {
        // Result handling is left to the bridge; its return value passes straight through.
        return CMPluginBridge.handleAccountServiceResult(requestCode, resultCode, data);
	}
	
	@Override
	public final <T extends MmuProperties> void attach(T properties) {
		// 当前 api 级别小于 9 不执行sdk
		if (Build.VERSION.SDK_INT >= 9) {
			// The map starts with the slot id, the properties and the layout type, and requestAds
			// adds type-specific keys to it.
			Map<String, Object> parameter = new HashMap<String, Object>();

			//重置开屏失败回调计数
			welcomeErrorCount = 0;
			
			parameter.put("slotid", properties.getSlot_id());
			parameter.put("properties", properties);
			
			parameter.put("layouttype", properties.getLayoutType());
			
			// Until init has completed, no plugin is loaded; welcome requests get an error and
			// close callback instead.
			if(loadStatus==MMUSDK.PLUGIN_LOAD_STATUS.INITIAL){
				MMLog.e("请在App入口处先调用init方法初始化SDK");
				reportWelcomeError(parameter);
			}else if(loadStatus==MMUSDK.PLUGIN_LOAD_STATUS.INCOMPLETED){
				MMLog.e("SDK初始化失败，无法调用attach方法，请查看失败原因");
				reportWelcomeError(parameter);
			}else{
				requestAds(parameter);
				
				// SDK Stat
				if(this.application!=null){
					CMPluginBridge.recordStat(properties);
				}else{
					MMLog.w("无法初始化SDK_Stat，application is null.");
				}
			}
		}
	}

	@Override
	public final void init(Application application) {
		// 当前 api 级别小于 9 不执行sdk
		if (Build.VERSION.SDK_INT >= 9) {
			// A second caller blocks here until the running load finishes. When it gets in,
			// initPlugins sees a non-INITIAL status and does nothing.
			initLock.lock();
				
			this.application = application;
			this.initPlugins(application);
				
			initLock.unlock();
		}
	}
	
	@Override
	public final void initAsync(Application application) {
		// Held while the task is created and started. The plugin load runs later on a background
		// thread, through init, under the same lock.
		initLock.lock();
		
		// execute runs onPreExecute on this thread before returning, and doInBackground ignores
		// the empty argument array.
		InitTask initTask = new InitTask(this,application);
		initTask.execute(new String[0]);
		
		initLock.unlock();
	}
	
	@Override
	public final void setInitAsyncListener(MmuController.InitAsyncComplete listener) {
		// onPostExecute reads this, so it has to be set before an async load finishes to be
		// notified.
		this.initListener = listener;
	}
	
	@Override
	public final void setCustomTaoBaoLogin(MMUCustomTaoBaoLogin customLogin) {
		// Only read during initPlugins' TAE setup, so a value set after loading has no effect on
		// TAE.
		this.customTaoBaoLogin = customLogin;
	}

	@Override
	public final PLUGIN_LOAD_STATUS getStatus() {
		return loadStatus;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(Context activity, WebView view,
			String url) {
		
		boolean shouldOverride = false;
		
		// Returns false unless loading has completed, and in that case the bridge decides.
		if(loadStatus==MMUSDK.PLUGIN_LOAD_STATUS.INITIAL){
			MMLog.e("请在App入口处先调用init方法初始化SDK");
		}else if(loadStatus==MMUSDK.PLUGIN_LOAD_STATUS.INCOMPLETED){
			MMLog.e("SDK初始化失败，无法使用免登SDK拦截URL");
		}else{
			shouldOverride= CMPluginBridge.shouldOverrideUrlLoading(activity, view, url);
		}
		
		return shouldOverride;
	}

	@Override
	public final <T extends MmuProperties> Fragment findFragment(T properties) {
		return null;
	}

}
