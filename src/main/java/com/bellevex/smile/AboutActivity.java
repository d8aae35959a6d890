/*
 * Shows a text screen whose title and body depend on the "name" extra of the starting intent:
 * "help" and any unmatched value read raw text resources through StreamUtils, while "developer"
 * uses a string resource. Once the text is set, a banner ad is attached to the adLayout container
 * through the SDK factory, and the banner's controller is kept in a field. onDestroy calls that
 * controller's onBackPressed when the banner was set up.
 */
package com.bellevex.smile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.bellevex.tool.StreamUtils;

public class AboutActivity extends Activity{
	
	 
	/**
	 * Taken from the factory and initialized in showBanner, once per onCreate.
	 */
	private MMUSDK mmuSdk;
	private BannerProperties bannerProperties;
    /**
     * Null until showBanner has attached the banner, which is why onDestroy checks it first.
     */
    private BannerController<?> bannerController;
    private RelativeLayout adContainer;
    String showAdTag = "showad";
       
    /**
     * Handed to the banner properties in showBanner; every callback only logs, and onCloseAd
     * returns false.
     */
    MMUListener bannerListener = new MMUListener() {
		
		@Override
		public void onRequestAd() {
			MMLog.i("横幅广告开始请求");
			
		}
		
		@Override
		public void onReceiveAd(ViewGroup container) {
			MMLog.i("横幅广告请求成功");
		}
		
		@Override
		public void onFailedReceiveAd() {
			MMLog.i("横幅广告请求失败");
		}
		
		@Override
		public void onClickAd() {
			// 只记录一次
			MMLog.i("横幅广告被点击，只记录一次");

			
		}

		@Override
		public void onInitFinish() {
			MMLog.i("横幅广告初始化完成");
		}

		@Override
		public boolean onCloseAd() {
			
			return false;
		}
		
	};
    
    private void loadBannerAd() {
    	String placementId = "YOUR_MMU_SLOT_ID";       	
        showBanner(adContainer, placementId);
    }
    
    /**
     * The SDK is initialized with the application before the properties are built and attached,
     * and the controller is read only after attach, so the field holds whatever controller exists
     * once the banner is in place.
     */
    private void showBanner(ViewGroup container, String placementId) {
    	mmuSdk = MMUSDKFactory.getMMUSDK();
        mmuSdk.init(getApplication());
        bannerProperties = new BannerProperties(this, placementId, container);
        // Stretch on, automatic refresh, view accounting and bannerListener as the callback
        // target.
        bannerProperties.setStretch(true);
        bannerProperties.setManualRefresh(false);
        bannerProperties.setMMUListener(bannerListener);
        bannerProperties.setAcct(MmuProperties.ACCT.VIEW);
		mmuSdk.attach(bannerProperties); // 生成banner
		bannerController = bannerProperties.getController();
    	
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_about);
		TextView title = (TextView)this.findViewById(R.id.title);
		TextView about = (TextView)this.findViewById(R.id.about);
		
		findViewById(R.id.btnback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		Intent intent = this.getIntent();
	
		
    	// Only the exact values "help" and "developer" are matched; anything else falls through to
    	// the about text.
    	if(intent.getStringExtra("name").equals("help"))
    	{
    		title.setText(R.string.help);
    		about.setText(StreamUtils.readString(this.getResources().openRawResource(R.raw.help)));
    	}
    	else if(intent.getStringExtra("name").equals("developer"))
    	{
    		title.setText(R.string.developer);
    		about.setText(R.string.developerinfo);
    	}else
    	{
    		title.setText(R.string.about);
    		about.setText(StreamUtils.readString(this.getResources().openRawResource(R.raw.about)));
    	}
    	//load ad
    	adContainer = (RelativeLayout) this.findViewById(R.id.adLayout);
        // adContainer is looked up just before this call because showBanner passes it to
        // BannerProperties as the banner's container.
        loadBannerAd();
    	
	}

    @Override
    protected void onDestroy()
    {
       // Skipped when the activity is destroyed before showBanner ran.
       if(bannerController != null ){
            bannerController.onBackPressed();
        }
        super.onDestroy();
    }
}
