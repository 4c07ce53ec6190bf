/*
 * Loads a splash image from the app's assets once, in the constructor, and caches the bitmap with
 * its pixel width and height. onDraw reads a config flag on every draw. The flag picks between
 * drawing the image centred at its natural size or stretching it over the whole view.
 * recycleBitmap frees the cached bitmap.
 */
package com.plugin.splashscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.miriria.utils.Logcat;
import com.plugin.config.PluginConfig;

import java.io.IOException;
import java.io.InputStream;

public class SplashScreenView extends View {

    private static final String SPLASH_SCREEN_IMAGE_PATH = "fitfun_splash.png";
    private static final String IS_LITTLE_SPLASH_SCREEN = "is_little_splash";
    private Bitmap mSplashBitmap;
    private int height;
    private int width;

    public SplashScreenView(Context context) {
        super(context);

        // The try-with-resources closes the asset stream after decoding. If opening fails, the
        // IOException is caught, mSplashBitmap stays null and width/height stay 0, and the null
        // check in onDraw then skips drawing.
        try (InputStream inputStream = context.getAssets().open(SPLASH_SCREEN_IMAGE_PATH)) {
            mSplashBitmap = BitmapFactory.decodeStream(inputStream);
            height = mSplashBitmap.getHeight();
            width = mSplashBitmap.getWidth();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Logcat.showInfo("闪屏Canvas："+canvas+"图片的宽："+width+"图片的高："+height);
        Logcat.showInfo("getWidth()："+getWidth()+",getHeight()"+getHeight());

        if (null == mSplashBitmap) {
            return;
        }

        // The flag is compared case-sensitively to "true". An absent key defaults to "false", and
        // any other value selects the stretched branch.
        String isLittleSplash = PluginConfig.getConfig(IS_LITTLE_SPLASH_SCREEN,"false");
        try {
            if (isLittleSplash.equals("true")){
                // Example: a 1080x1920 view with a 600x400 image gives left 240 and top 760, so
                // the rect is 240..840 by 760..1160. An image larger than the view gives negative
                // offsets and is clipped equally on opposite sides.
                int left = (getWidth() - width) / 2;
                int top = (getHeight() - height) / 2;
                int right = left + width;
                int bottom = top + height;
                Rect rect = new Rect(left,top,right,bottom);
                canvas.drawBitmap(mSplashBitmap, null,rect , null);
            }
            else {
                // A null source rect scales the whole bitmap into the view bounds without keeping
                // its aspect ratio.
                Rect rect = new Rect(0,0,getWidth(),getHeight());
                canvas.drawBitmap(mSplashBitmap, null,rect , null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recycleBitmap(){
        if (mSplashBitmap != null) {
            mSplashBitmap.recycle();
        }
    }
}
