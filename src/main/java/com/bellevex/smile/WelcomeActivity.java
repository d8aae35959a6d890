/*
 * Runs the full-screen, portrait-only splash screen that decides how the app starts and then opens
 * DefaultActivity. onCreate records screen size in Config, registers a receiver, then goes to
 * checkNetworkAndLoad, before M by way of prepareStorage. Online, a splash ad is created and a 6.5
 * s thread posts 0 to the handler; offline, run sleeps 3 s and posts 0 or -1. The handler,
 * onADDismissed, onNoAD and the receiver's "fail" branch all open DefaultActivity with hasnet and
 * update URL extras, and shouldNavigate lets only the first of them act. Back is swallowed
 * throughout.
 */
package com.bellevex.smile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bellevex.R;
import com.bellevex.pub.Config;
import com.bellevex.tool.AppInit;
import com.bellevex.tool.NetworkUtil;
import com.bellevex.tool.PrefsStore;
import com.bellevex.tool.StorageUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.io.File;

public class WelcomeActivity extends Activity implements SplashADListener, Runnable
{
    private SplashAD splashAd;
    /**
     * Cleared by whichever path navigates first; every other path checks it, so DefaultActivity is
     * started once.
     */
    private boolean shouldNavigate = true;
    /**
     * Filled from the "PREFS_UPDATE" preferences by the worker threads, falling back to built-in
     * defaults when a key is missing, and passed on by the handler.
     */
    String updateUrl = "";
    String downloadUrl = "";
    File smileDir;
    File cacheDir;
    /**
     * Bound to the main looper; 0 starts DefaultActivity as online with the stored URLs, -1 shows
     * a toast and starts it offline with empty URLs.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            if (msg.what == 0)
            {
                if (shouldNavigate)
                {
                    Intent intent = new Intent(WelcomeActivity.this, DefaultActivity.class);
                    intent.putExtra("hasnet", true);
                    intent.putExtra("updateurl", updateUrl);
                    intent.putExtra("downloadurl", downloadUrl);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                    shouldNavigate = false;
                }
            }
            if (msg.what == -1)
            {
                if (shouldNavigate)
                {
                    Toast.makeText(WelcomeActivity.this, "网络数据获取失败，请检查连接", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(WelcomeActivity.this, DefaultActivity.class);
                    intent.putExtra("hasnet", false);
                    intent.putExtra("updateurl", "");
                    intent.putExtra("downloadurl", "");
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                    shouldNavigate = false;

                }
            }
        }

    };

    /**
     * A "count" of 0 means setup hasn't succeeded; it creates smile and smile/cache under the
     * storage path and sets count to 1. On an exception count is reset to 0 and a permission toast
     * shown so the next launch retries; either way it goes on to checkNetworkAndLoad.
     */
    private void prepareStorage()
    {
        int count = PrefsStore.getInstance(this).getInt("count", 0);
        if (count == 0)
        {
            try
            {
                smileDir = new File(StorageUtil.getStoragePath() + "/smile");
                cacheDir = new File(StorageUtil.getStoragePath() + "/smile/cache");
                if (!smileDir.exists())
                {
                    smileDir.mkdirs();
                }
                if (!cacheDir.exists())
                {
                    cacheDir.mkdirs();
                }
                AppInit.init();
                PrefsStore.getInstance(this).putInt("count", 1);
            } catch (Exception e)
            {
                PrefsStore.getInstance(this).putInt("count", 0);
                Toast.makeText(this, getString(R.string.tip_permission_must), Toast.LENGTH_LONG).show();
            }
        }
        checkNetworkAndLoad();
    }

    private void checkNetworkAndLoad()
    {
        NetworkUtil nu = NetworkUtil.getInstance(getApplicationContext());
        // The device counts as offline only when both checks fail. Config.isOnline records the
        // result for onADDismissed and run.
        if (!nu.isConnected(getApplicationContext()) && !nu.isAvailable(getApplicationContext()))
        {
            Config.isOnline = false;
            new Thread(this).start();
        } else
        {
            Config.isOnline = true;
            FrameLayout container = (FrameLayout) this.findViewById(R.id.splash_liner);
            // Online, a splash ad is created in the splash container with this activity as
            // listener, so its dismiss or no-ad callback may navigate before the timer thread
            // does.
            splashAd = new SplashAD(this, container, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", this);
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The URLs are read before the 6500 ms wait; since sendEmptyMessage
                        // follows the catch, 0 is posted even if reading or sleeping throws,
                        // making this a fallback navigation.
                        downloadUrl = getSharedPreferences("PREFS_UPDATE", MODE_PRIVATE).getString(
                                "PREFS_UPDATEURL", "http://updates.example/update_pakage/smile.apk");
                        updateUrl = getSharedPreferences("PREFS_UPDATE", MODE_PRIVATE).getString("PREFS_UPDATECHECK",
                                "http://updates.example/servlet/SmileUpdate");
                        Thread.sleep(6500);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    // 以下是广告回调
    public void onADClicked()
    {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    public void onADTick(long millisUntilFinished)
    {
    }

    /**
     * Rereads the update URLs when Config.isOnline is true; otherwise it toasts and sends empty
     * URLs with hasnet false.
     */
    public void onADDismissed()
    {
        Log.i("AD_DEMO", "SplashADDismissed");
        if (shouldNavigate)
        {
            Intent intent = new Intent(this, DefaultActivity.class);
            if (Config.isOnline)
            {
                downloadUrl = getSharedPreferences("PREFS_UPDATE", MODE_PRIVATE).getString("PREFS_UPDATEURL",
                        "http://updates.example/update_pakage/smile.apk");
                updateUrl = getSharedPreferences("PREFS_UPDATE", MODE_PRIVATE).getString("PREFS_UPDATECHECK",
                        "http://updates.example/servlet/SmileUpdate");
                intent.putExtra("hasnet", true);
                intent.putExtra("updateurl", updateUrl);
                intent.putExtra("downloadurl", downloadUrl);

            } else
            {
                Toast.makeText(this, "网络数据获取失败，请检查连接", Toast.LENGTH_LONG).show();
                intent.putExtra("hasnet", false);
                intent.putExtra("updateurl", "");
                intent.putExtra("downloadurl", "");
            }
            startActivity(intent);
            this.finish();
            shouldNavigate = false;
        }
    }

    /**
     * An ad load failure always navigates as offline, even when the network check passed.
     */
    public void onNoAD(int i)
    {
        Log.i("AD_DEMO", "LoadSplashADFail,ecode=" + i);
        if (shouldNavigate)
        {
            Intent intent = new Intent(this, DefaultActivity.class);
            Toast.makeText(this, "网络数据获取失败，请检查连接", Toast.LENGTH_LONG).show();
            intent.putExtra("hasnet", false);
            intent.putExtra("updateurl", "");
            intent.putExtra("downloadurl", "");
            startActivity(intent);
            this.finish();
            shouldNavigate = false;
        }
    }

    public void onADPresent()
    {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    // Back is ignored on the splash screen
    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        }
    }

    /**
     * Reacts only to an "action" extra of "fail", sending the user on as offline; a missing action
     * throws inside the try and is logged.
     */
    public class updateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            String action = bundle.getString("action");
            try
            {
                if (action.equals("fail"))
                {
                    if (shouldNavigate)
                    {
                        Intent in = new Intent(WelcomeActivity.this, DefaultActivity.class);
                        Toast.makeText(WelcomeActivity.this, "网络数据获取失败，请检查连接", Toast.LENGTH_LONG).show();
                        in.putExtra("hasnet", false);
                        in.putExtra("updateurl", "");
                        in.putExtra("downloadurl", "");
                        startActivity(in);
                        WelcomeActivity.this.finish();
                        shouldNavigate = false;
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public updateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature is requested before setContentView, which the platform requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Config.screenWidth = metrics.widthPixels;
        Config.screenHeight = metrics.heightPixels;
        // Registered before loading starts so a "fail" broadcast during the wait can navigate;
        // onDestroy unregisters it.
        receiver = new updateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("WelcomeActivity.ACTION_UPDATE");
        this.registerReceiver(receiver, filter);

        // From M onward prepareStorage is skipped, so the folders, AppInit.init and the count
        // preference are not set here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            checkNetworkAndLoad();
        } else
        {
            prepareStorage();
        }
    }

    /**
     * Pairs with the registration in onCreate.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        this.unregisterReceiver(receiver);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consuming the back key here, together with the empty onBackPressed, keeps the user on
        // the splash until a navigation path fires.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        // Portrait is requested on each resume, and only when not already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * Offline path started from checkNetworkAndLoad: waits 3000 ms, then reads the update URLs.
     */
    public void run()
    {
        try
        {
            Thread.sleep(3000);
            downloadUrl = getSharedPreferences("PREFS_UPDATE", MODE_PRIVATE).getString("PREFS_UPDATEURL",
                    "http://updates.example/update_pakage/smile.apk");
            updateUrl = getSharedPreferences("PREFS_UPDATE", MODE_PRIVATE).getString("PREFS_UPDATECHECK",
                    "http://updates.example/servlet/SmileUpdate");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Posts -1 unless Config.isOnline was set true after checkNetworkAndLoad set it false.
        if (Config.isOnline)
        {
            handler.sendEmptyMessage(0);
        } else
        {
            handler.sendEmptyMessage(-1);
        }
    }
}
