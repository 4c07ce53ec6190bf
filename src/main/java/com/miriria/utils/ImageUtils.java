/*
 * Loads image files, optionally shrinks them to fit a target box, and writes them out as PNG,
 * either to a file path or as a new MediaStore image. compressImage picks scaleBitmap or a plain
 * load, writes the result and can have the media scanner index the new file. It recycles the
 * bitmap it loaded on every path. scaleBitmap reads only the bounds first, decodes with a sample
 * size from getSampleSize, then scales to the exact size that keeps the source's shape.
 */
package com.miriria.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.miriria.utils.image.CustomMediaScannerConnectionClient;
import com.plugin.crash.FitfunApplication;
import com.plugin.snapshot.BitmapManagerUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片加载、压缩
 */
public class ImageUtils {

    /**
     * 压缩(复制)图片到指定目录
     *
     * @param oldPath   旧绝对路径
     * @param newPath   新路径
     * @param needScale 是否需要压缩
     * @return 是否成功
     */
    public static boolean compressImage(String oldPath, String newPath, boolean needScale, float width, float height, boolean needRefresh) {
        // Declared outside the try so the finally block can recycle it on every exit, including
        // after the successful return.
        Bitmap finalBitmap = null;
        try {
            Logcat.showInfo("realPath=" + oldPath + ",targetPath=" + newPath);
            File targetPath = new File(newPath);
            if (needScale) {
                finalBitmap = scaleBitmap(oldPath, width, height);
            } else {
                finalBitmap = BitmapManagerUtils.getImageBitmap(oldPath);
            }
            if (finalBitmap == null) {
                Logcat.showDebug("finalBitmap 为null");
                return false;
            }
            // Write failures are printed and fall through to return false, and the stream is
            // closed either way. PNG is lossless, so the quality value of 100 has no effect.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetPath))) {
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                if (needRefresh) {
                    // The scan is requested only after the file has been written and flushed.
                    refreshDir(FitfunApplication.sApplication, new String[]{newPath});
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // 读取源图片失败
        } finally {
            if (finalBitmap != null) {
                finalBitmap.recycle();
            }
        }
        return false;
    }

    public static Bitmap scaleBitmap(String realPath, float width, float height) {
        Bitmap finalBitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this decode fills outWidth and outHeight without
            // allocating pixels.
            BitmapFactory.decodeFile(realPath, options);
            options.inSampleSize = getSampleSize(width, height, options.outWidth, options.outHeight);
            Logcat.showDebug("outWidth=" + options.outWidth + ",outHeight=" + options.outHeight);
            // Fits the source inside width by height while keeping its shape. For 4000x3000 into
            // 1000x1000 the ratios are 4 and 3, so width wins and height becomes 3000 / 4 = 750.
            if ((options.outWidth / width) > (options.outHeight / height)) {
                height = options.outHeight / (options.outWidth / width);
            } else {
                width = options.outWidth / (options.outHeight / height);
            }
            // 目标尺寸，decodeFile 会改写 options.outWidth/outHeight
            int targetWidth = options.outWidth = (int) width;
            int targetHeight = options.outHeight = (int)
                    height;
            options.inJustDecodeBounds = false;
            finalBitmap = BitmapFactory.decodeFile(realPath, options);
            Logcat.showDebug("scaleBitmap finalBitmap=" + finalBitmap + ",outWidth=" + options.outWidth + ",outHeight=" + options.outHeight);
            if (finalBitmap != null) {
                // Sampling shrinks only by whole factors, so the decoded bitmap is resized to
                // exactly targetWidth by targetHeight.
                finalBitmap = Bitmap.createScaledBitmap(finalBitmap, targetWidth, targetHeight, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalBitmap;
    }

    /**
     * Returns the larger ratio, rounded up, only when both ratios exceed 1; otherwise it returns
     * 1. For 4000x3000 into 1000x1000 it gives 4, while 800x3000 gives 1 because the width already
     * fits.
     */
    private static int getSampleSize(float destWidth, float destHeight, float srcWidth, float srcHeight) {
        int inSampleSize = 1;
        int heightRatio = (int) Math.ceil(srcHeight / destHeight);
        int widthRatio = (int) Math.ceil(srcWidth / destWidth);
        if (heightRatio > 1 && widthRatio > 1) {
            if (heightRatio > widthRatio) {
                inSampleSize = heightRatio < 1 ? 1 : heightRatio;
            } else {
                inSampleSize = widthRatio < 1 ? 1 : widthRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * Inserts a MediaStore image row with DISPLAY_NAME set to displayName, then writes the bitmap
     * into it as PNG. Returns false when the insert returns null or writing throws.
     */
    public static boolean saveBitmap10(String displayName, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = FitfunApplication.sApplication.getContentResolver();
        Uri insertUri = resolver.insert(external, values);
        if (insertUri != null) {
            // 写文件
            try (OutputStream os = resolver.openOutputStream(insertUri)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Pairs a MediaScannerConnection with a client that holds the paths, then gives the client a
     * reference back to that connection.
     */
    private static void refreshDir(Context context, String[] paths) {
        Logcat.showDebug("refreshDir,path=" + paths);
        CustomMediaScannerConnectionClient client = new CustomMediaScannerConnectionClient(paths);
        MediaScannerConnection scanner = new MediaScannerConnection(context, client);
        client.setScanner(scanner);
    }

}
