/*
 * Shows a one-button screen that shares an image through the Facebook SDK ShareDialog. onCreate
 * stores the image path and text extras in static fields, loads the layout, and builds the dialog
 * and its callback manager. A click checks that the Facebook app is installed, then
 * shareNativeButton decodes the image on a pool thread and posts the dialog's show call to the UI
 * thread. Results return through onActivityResult into the CallbackManager, and success, cancel
 * and error all finish the activity.
 */
package com.sdk.util.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.miriria.utils.SingleToast;
import com.quamevex.utils.InnerClassRunnable;
import com.quamevex.utils.ThreadPoolUtil;
import com.plugin.language.DynamicSetLanguage;
import com.cyletix.utils.ResourceUtil;

import java.util.List;

public class FacebookShareActivity extends Activity implements View.OnClickListener{

    private static String tag = "FitfunSDK";
    /**
     * Filled from the "imagePath" and "text" extras in onCreate; being static, each new launch
     * overwrites them.
     */
    private static String p_imagePath;
    private static String p_text;

    /**
     * Static, so only the most recent onCreate's objects are kept and shareNativeButton always
     * uses those.
     */
    private static CallbackManager callbackManager;
    private static ShareDialog shareDialog;
    private static ImageButton shareButton;
    private static SharePhoto sharePhoto;
    private static FacebookShareCallback callback;

    public interface FacebookShareCallback{
        void onSuccess(Sharer.Result result);
        void onCancel();
        void onError(FacebookException error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        p_imagePath = bundle.getString("imagePath");
        p_text = bundle.getString("text");

        // The layout and button are looked up by name at runtime, and the button name must match
        // the one compared in onClick.
        setContentView(ResourceUtil.getLayoutId(this, "dialog_facebook_share"));
        shareButton = findViewById(ResourceUtil.getId(this, "fb_share_button"));
        shareButton.setOnClickListener(this);
        init();
    }

    /**
     * Creates a new CallbackManager and ShareDialog tied to this activity; this must happen before
     * onActivityResult can route results or shareNativeButton can show the dialog.
     */
    public void init()
    {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        Log.i(tag, "shareDialog="+shareDialog);
        // Every outcome logs and closes the activity, so the screen does not stay open after a
        // share ends.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i(tag,"facebook分享成功，result="+result);
                finish();
            }
            @Override
            public void onCancel() {
                Log.i(tag,"facebook分享取消");
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.i(tag,"facebook分享错误，error="+error);
                finish();
            }
        });
    }
  
    /**
     * Although static, this reads p_imagePath, shareButton and shareDialog, which are null until
     * onCreate has run; the image is decoded off the UI thread.
     */
    public static void  shareNativeButton(){
        Log.i(tag,"开始facebook分享1");
        ThreadPoolUtil.getsInstance().execute(new InnerClassRunnable(new InnerClassRunnable.InnerClassCallback() {
            @Override
            public void run() {
                Log.i(tag,"线程*******start,id="+Thread.currentThread().getId());
                Bitmap image =  BitmapFactory.decodeFile(p_imagePath);
                sharePhoto = new SharePhoto.Builder().setBitmap(image).build();
                final SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(sharePhoto)
                        .build();
                // 分享对话框要在 UI 线程显示
                shareButton.post(new Runnable() {
                    @Override
                    public void run() {
                        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    }
                });
                // Logged once the show call is queued, not after the dialog appears.
                Log.i(tag,"线程*******end");
            }
        }));
    }

    /**
     * When the
     * {@link com.facebook.share.widget.ShareDialog} completes, Activity.onActivityResult is
     * called.
     * In this activity, we call the default onActivityResult to pass the result to our
     * {@link CallbackManager}.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ShareDialog reports back through the activity result, so the registered callback fires
        // only if the result is passed on here; the null check covers results that arrive before
        // init.
        super.onActivityResult(requestCode, resultCode, data);
        if(callbackManager != null)
        {
            Log.i(tag, "facebook分享 onActivityResult");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Compared by resolved resource ID, so only the share button starts a share.
        if(view.getId() == ResourceUtil.getId(this, "fb_share_button")){
            Log.i(tag,"开始facebook分享");
            try
            {
                // Checked by exact package name; when it is missing, a localized "no_install_fb"
                // toast is shown and nothing is shared.
                if(!isAppInstall("com.facebook.katana"))
                {
                    Log.i(tag, "facebook客户端未安装");
                    SingleToast.showToast(FacebookShareActivity.this, DynamicSetLanguage.stringFormat(FacebookShareActivity.this, "no_install_fb"));
                    return;
                }
                else
                {
                    shareNativeButton();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Walks the installed packages (flags 0) and returns true on the first exact name match; a
     * null list or no match gives false.
     */
    private boolean isAppInstall(String packageName)
    {
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        if(packages != null)
        {
        	for(int i=0; i < packages.size(); i++)
        	{
              PackageInfo packageInfo = packages.get(i);
              String name = packageInfo.packageName;
              if(name.equals(packageName))
              {
                  return true;
              }
        	}
        }
        return false;
    }
}
