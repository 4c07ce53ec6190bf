/*
 * Acts as the launch screen: shows a plain layout or a splash view, waits, fetches a remote
 * config, asks for permissions, then starts GamePlayerActivity. initActivity picks the layout and
 * delay; initConfiguration posts an InnerClassRunnable that calls back into run(), which fetches
 * the resProxy response on a worker thread and then, back on the UI thread, chooses a permission
 * path whose callbacks end in prepareShowGameActivity. When result 9998 arrives the proxy frees
 * the splash bitmap and finishes. The handler and PermissionManager callbacks set up here are
 * released in onDestroy.
 */
package com.game.player;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.MediaController;

import com.cyletix.utils.ResourceUtil;
import com.miriria.utils.Logcat;
import com.quamevex.utils.HttpUtils;
import com.quamevex.utils.InnerClassHandler;
import com.quamevex.utils.InnerClassRunnable;
import com.quamevex.utils.TextUtils;
import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.fitfun.activity.ActivityUtils;
import com.plugin.permission.PermissionCallback;
import com.plugin.permission.PermissionCallbackAll;
import com.plugin.permission.PermissionManager;
import com.plugin.splashscreen.SplashScreenView;
import com.plugin.systemtool.SystemTool;

public class GamePlayerProxyActivity extends Activity implements PermissionCallback, InnerClassRunnable.InnerClassCallback {
    private Handler mHandler;
    /**
     * Delay before the permission flow starts when the splash view is shown; without the splash
     * the delay is 0.
     */
    private static final long DEFAULT_DELAY_MILLI = 3000L;
    private SplashScreenView mSplashScreenView;
    /**
     * Body of the resProxy GET response, written on a worker thread and read on the UI thread after.
     */
    private String mResdata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().attach(this);
        initActivity();
    }

    private void initActivity()
    {
        // Compared case-insensitively, with "false" as the default: "FALSE" or "false" skips the
        // splash and starts at once, while any other value, including "true", shows the splash
        // view and waits 3000 ms.
        String is_need_splash_screen = PluginConfig.getConfig(PluginConfig.ConfigKey.IS_NEED_SPLASH_SCREEN, "false");
        Logcat.showInfo("is_need_splash_screen="+is_need_splash_screen);
        if("false".equals(is_need_splash_screen.toLowerCase()))
        {
            setContentView(ResourceUtil.getLayoutId(this,"init_layout"));
            initConfiguration(0L);
        }
        else
        {
            mSplashScreenView = new SplashScreenView(this);
            setContentView(mSplashScreenView);
            initConfiguration(DEFAULT_DELAY_MILLI);
        }
    }

    /**
     * Called from every path that ends the permission flow; a failure to start the activity is
     * only logged, leaving the proxy on screen.
     */
    public void prepareShowGameActivity()
    {
        try {
            Intent intent = new Intent(this,GamePlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==FitfunSDK.RESULT_CODE)
        {
            // mSplashScreenView is set only when the splash path ran, so the null check covers the
            // plain-layout case.
            if(mSplashScreenView!=null)
                mSplashScreenView.recycleBitmap();
            finish();
        }
    }

    private void playVideo()
    {
        setContentView(ResourceUtil.getLayoutId(this,"main_activity"));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        MyVideoView.WIDTH = dm.widthPixels;
        MyVideoView.HEIGHT = dm.heightPixels;
        MyVideoView videoView = findViewById(ResourceUtil.getId(this,"videoview"));
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + ResourceUtil.getRawId(this,"video"));

        MediaController controller = new MediaController(this);
        controller.setVisibility(View.INVISIBLE);
        videoView.setMediaController(controller);
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.requestFocus();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                prepareShowGameActivity(); //播放完成后跳转界面
            }
        });
    }

    private void initConfiguration(long delayMillis)
    {
        Logcat.showInfo("准备 showGameActivity");
        try {
            // Keeps the handler in a field so onDestroy can cancel the runnable if the activity
            // goes away before the delay ends.
            mHandler = new InnerClassHandler();
            mHandler.postDelayed(new InnerClassRunnable(this),delayMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().setRequestPermissionsResult(
                requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.getInstance().detach(this);
        // Cancels the delayed start so run() cannot fire on a destroyed activity, then clears the
        // PermissionManager callbacks and activity that point back at this instance.
        mHandler.removeCallbacksAndMessages(null);
        PermissionManager.getInstance().mPermissionCallback = null;
        PermissionManager.getInstance().mPermissionCallbackAll =null;
        super.onDestroy();
        PermissionManager.getInstance().mActivity = null;
        Logcat.showInfo("GamePlayerProxyActivity onDestroy");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Logcat.showDebug("GamePlayerProxyActivity onBackPressed");
    }

    @Override
    public void permissionCallback(Activity activity,int requestCode) {
        PermissionManager.getInstance().setPermissionCallback(requestCode);
        // Request code 1 comes from the storage-permission path in run() and launches the game
        // here; code 2 belongs to the all-permissions path, whose done callback does the launch
        // instead.
        if(requestCode!=2)
        {
            Logcat.showInfo("init1");
            Logcat.showInfo("开始 showGameActivity");
            prepareShowGameActivity();
        }
    }

    @Override
    public void secondConfirm(Activity activity) {
        Logcat.showInfo("init2");
        prepareShowGameActivity();
    }

    @Override
    public void run() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String resProxy = PluginConfig.getConfig("resProxy", "");
                // Every "{0}" in the configured address is replaced by the app version, e.g.
                // "cfg_{0}" with version 2.1 becomes "cfg_2.1".
                resProxy = resProxy.replace("{0}", SystemTool.getAppVersion());
                Logcat.showInfo("开始初始化权限显示,resProxy="+resProxy);
                mResdata = new HttpUtils().requestGet(resProxy,null);
                Logcat.showDebug("init resData="+mResdata);
                // The request runs on this worker thread; the branch below goes back to the UI
                // thread once mResdata is set.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null response asks for the full game permission set with
                        // code 2; any content asks only for storage write permission with code 1
                        // and reports back through permissionCallback.
                        if(TextUtils.isEmpty(mResdata))
                        {
                            PermissionManager.getInstance().judgePermissionStateAll(
                                    PermissionManager.GAME_PERMISSION, GamePlayerProxyActivity.this, 2, new PermissionCallbackAll() {
                                        @Override
                                        public void done(boolean b) {
                                            Logcat.showInfo("verifySucessState="+b);
                                            Logcat.showInfo("init3");
                                            prepareShowGameActivity();
                                        }
                                    });
                        }
                        else
                        {
                            PermissionManager.getInstance().judgePermissionState(
                                    GamePlayerProxyActivity.this,
                                    "android.permission.WRITE_EXTERNAL_STORAGE",1,GamePlayerProxyActivity.this);
                        }
                    }
                });
            }
        });
        thread.start();
    }
}
