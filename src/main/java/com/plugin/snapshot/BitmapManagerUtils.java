/*
 * Decodes image resources into BitmapDrawables sized for a view and caches them per resource id,
 * plus static helpers for PNG encoding, size text and decoding files. setBitmapDrawables checks
 * the drawable cache first; otherwise it decodes either the raw resource or, for type 2, a scaled
 * copy through decodeFromResource. That copy's height comes from getZoomSize, which keeps the
 * image's aspect ratio for the requested width. Decoded bitmaps go into a cache shared by both
 * decode paths, and per-id width ratios into another. Scaled sizes are truncated to whole pixels
 * by cutting the float's text at the decimal point.
 */
package com.plugin.snapshot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.miriria.utils.Logcat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 *   目的：用来加载各种分辨率的图片做了缩放，以及内存做了管理
 */

public class BitmapManagerUtils {

    /**
     * Checked first, so a repeated call for the same id reuses the drawable without decoding.
     */
    private Map<Integer, BitmapDrawable> bitmapDrawables = new HashMap<>();//key 资源ID 值 bitmapDrawables 对象

    /**
     * Ratio of requested width to original width per resource id, filled by getZoomSize.
     */
    private Map<Integer, Float> sizeMap = new HashMap<>();//缩放倍数 key 资源ID 值 float 缩放值

    /**
     * Shared by readBitMap(Context, int) and decodeFromResource, so whichever path decodes an id
     * first supplies the bitmap to both.
     */
    private Map<Integer, Bitmap> bitmapMap = new HashMap<>();//key 资源ID 值 Bitmap data

    private Context mContext = null;

    /**
     * 9999f marks the density factor as not yet computed; getZoomSize replaces it once, from the
     * first resource it reads.
     */
    private float mSystemZoom = 9999f;

    public BitmapManagerUtils(Context context) {
        mContext = context;
    }

    /**
     * type picks both the layout change and the decode path: 1 resizes the view to resetWidth by
     * resetHeight and decodes the raw resource, 2 decodes a scaled copy based on resetWidth, and
     * any other value only decodes the raw resource.
     */
    public void setBitmapDrawables(View view, Resources resources, int areaId, int resetWidth, int resetHeight, int type, boolean isReadFile) {
        BitmapDrawable bitmapDrawable = findBitmapDrablesById(areaId);
        if (bitmapDrawable == null) {
            bitmapDrawable = readBitMap(resources, areaId, resetWidth, resetHeight, type);
            // This map is null after release(), so it is rebuilt here before caching.
            if (bitmapDrawables == null) {
                bitmapDrawables = new HashMap<>();
            }
            // A failed decode is not cached, so the next call for the same id tries again.
            if (bitmapDrawable != null) {
                bitmapDrawables.put(areaId, bitmapDrawable);
            }
        }
        Logcat.showInfo("setBitmapDrawables start");
        if (type == 1) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            Logcat.showInfo("setBitmapDrawables setLayoutParams");
            layoutParams.height = resetHeight;
            layoutParams.width = resetWidth;
            view.setLayoutParams(layoutParams);
        }

        // When decoding fails, the view keeps its current background.
        if (bitmapDrawable != null) {
            view.setBackground(bitmapDrawable);
            Logcat.showInfo("setBitmapDrawables end");
            Logcat.showDebug("最终的2 height=" + bitmapDrawable.getBitmap().getHeight() + ",width=" + bitmapDrawable.getBitmap().getWidth());
        } else {
            Logcat.showInfo("setBitmapDrawables bitmapDrawable 为null");
        }
    }

    private BitmapDrawable readBitMap(Resources res, int areaId, int resetWidth, int resetHeight, int type) {
        if (type == 2) {
            return decodeFromResource(mContext, res, areaId, resetWidth, resetHeight);
        } else {
            return readBitMap(mContext, areaId);
        }
    }

    private BitmapDrawable readBitMap(Context context, int areaId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four, halving memory for images without
        // transparency.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        BitmapDrawable bitmapDrawable = null;
        //获取资源图片
        try (InputStream is = context.getResources().openRawResource(areaId)) {
            Bitmap bitmap = getBitmap(areaId);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeStream(is, null, opt);
                // A null decode result is stored too; getBitmap treats a null entry as missing, so
                // the id is decoded again next time.
                saveBitmap(areaId, bitmap);
            }
            if (bitmap != null) {
                bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            } else {
                Log.i("FitfunSDK", "bitmap 为null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapDrawable;
    }

    private Bitmap getBitmap(int areaId) {
        if (bitmapMap != null && bitmapMap.size() > 0) {
            if (bitmapMap.get(areaId) != null) {
                return bitmapMap.get(areaId);
            }
        }
        return null;
    }

    private void saveBitmap(int areaId, Bitmap bitmap) {
        if (bitmapMap == null) {
            bitmapMap = new HashMap<>();
        }
        bitmapMap.put(areaId, bitmap);
    }

    private BitmapDrawable findBitmapDrablesById(int areaId) {
        if (bitmapDrawables != null && bitmapDrawables.size() > 0) {
            return bitmapDrawables.get(areaId);
        }
        return null;
    }

    /**
     * The drawable and ratio maps are set to null, and their users recreate them; bitmapMap is
     * only cleared. Recycled bitmaps cannot be drawn, so views still showing these drawables need
     * new backgrounds.
     */
    public void release() {
        if (bitmapDrawables != null) {
            bitmapDrawables.clear();
            bitmapDrawables = null;
        }
        if (sizeMap != null) {
            sizeMap.clear();
            sizeMap = null;
        }
        if (bitmapMap != null && bitmapMap.size() > 0) {
            for (Bitmap bitmap : bitmapMap.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            bitmapMap.clear();
        }
    }

    /**
     * Decodes at the resource's stored pixel size (inScaled false), then scales to resetWidth and
     * the aspect-keeping height, both multiplied by mSystemZoom; e.g. bounds of 400 by 200 with
     * resetWidth 300 give height 150, and with mSystemZoom 1.5 the bitmap becomes 450 by 225.
     */
    public BitmapDrawable decodeFromResource(Context context, Resources res, int areaId, int resetWidth, int resetHeight) {
        BitmapDrawable bitmapDrawable = null;
        // Runs before the cache check, so every call still decodes the bounds and may set
        // mSystemZoom.
        int height = getZoomSize(res, areaId, resetWidth);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        opt.inScaled = false;
        Logcat.showDebug("最终的 height=" + height + ",width=" + resetWidth);
        Bitmap bitmap = getBitmap(areaId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(res, areaId, opt);
            // Only the first decode of an id is scaled; later calls get the cached bitmap at that
            // size even if resetWidth differs.
            bitmap = Bitmap.createScaledBitmap(bitmap, getZoomMoleculeValue(resetWidth, mSystemZoom), getZoomMoleculeValue(height, mSystemZoom), false);
            saveBitmap(areaId, bitmap);
        }
        if (bitmap != null) {
            Logcat.showDebug("最终的1 height=" + bitmap.getHeight() + ",width=" + bitmap.getWidth());
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            bitmapDrawable.setGravity(Gravity.CENTER);
        } else {
            Log.i("FitfunSDK", "bitmap1 为null");
        }
        return bitmapDrawable;
    }

    /**
     * Returns the display's densityDpi, for example 480 on an xxhdpi screen.
     */
    private int getTargetDensity(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        int targetDensity = metrics.densityDpi;
        Log.i("FitfunSDK", "density=" + targetDensity);

        return targetDensity;
    }

    /**
     * * 目的：按控件的宽度对应的缩放比例，然后获取高度
     * * @param res
     * * @param areaId 资源ID
     * * @param resetWidth 重置的宽度
     * * @return 需要变化的高度
     * *
     */
    public int getZoomSize(Resources res, int areaId, int resetWidth) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds, this fills outWidth, outHeight and the density fields without
        // allocating pixels.
        BitmapFactory.decodeResource(res, areaId, opt);
        // mSystemZoom becomes inDensity divided by inTargetDensity of this first resource, e.g.
        // 480 / 320 = 1.5; later resources reuse it even if they are stored at another density.
        if (mSystemZoom == 9999f) {//由于是系统根据dpi自动缩放来的，所以只需要作用一次就可以
            int targetDensity = opt.inTargetDensity;
            int density = opt.inDensity;
            Log.i("FitfunSDK", "targetDensity=" + targetDensity + ",density=" + density);
            mSystemZoom = getZoom(density, targetDensity);
        }
        //图片原始高度
        int originalHeight = opt.outHeight;
        int originalWidth = opt.outWidth;

        Logcat.showDebug("原图 height=" + originalHeight + ",width=" + originalWidth);
        if (sizeMap != null && sizeMap.size() > 0) {
            if (sizeMap.get(areaId) != null) {//如果不为空，证明已经有计算成功过，就无需要多次的计算
                return getZoomMoleculeValue(originalHeight, sizeMap.get(areaId));
            }
        }
        //图片资源原始宽度,当前要显示的宽度,resetWidth 相除得出来的就是缩放值
        float zoom = getZoom(resetWidth, originalWidth);
        if (sizeMap == null) {
            sizeMap = new HashMap<>();
        }
        sizeMap.put(areaId, zoom);
        return getZoomMoleculeValue(originalHeight, zoom);
    }

    /**
     * * 目的：获得缩放值, size值乘缩放得到预缩放的值
     * * @param size 要缩放的值
     * * @param value 缩放值
     * * @return 获得浮点从中截取一部分值
     * *
     */
    public int getZoomMoleculeValue(int size, float value) {
        Logcat.showDebug("size=" + size + ",value=" + value);
        // Multiplies, then truncates toward zero through getEndVlue: 149.6 becomes 149.
        String sizeValue = String.valueOf(size * value);
        return getEndVlue(sizeValue);
    }

    /**
     * * 目的：获得缩放值, size值除缩放得到预缩放的值
     * * @param size 要缩放的值
     * * @param value 缩放值
     * * @return 获得浮点从中截取一部分值
     * *
     */
    public int getZoomDenominatorValue(int size, float value) {
        // Example: 300 / 1.5 = 200.0, giving 200; a zero value yields Infinity, which
        // Integer.parseInt rejects with NumberFormatException.
        float result = size / value;
        Logcat.showDebug("size=" + size + ",value=" + value + ",result=" + result);
        String sizeValue = String.valueOf(result);
        return getEndVlue(sizeValue);
    }

    /**
     * * 目的：计算缩放倍数
     * * @param value1 最终目标值
     * * @param value2 原图的值
     * * @return 获得实际缩放倍数
     * *
     */
    public float getZoom(int value1, int value2) {
        // Returns 0 rather than dividing, so every size later multiplied by this ratio becomes 0.
        if (value2 == 0) {
            Logcat.showError("value2 为0");
            return 0;//被除数不能为0
        }
        return (value1 * 1.0f) / value2;
    }

    /**
     * Truncates a float through its text, for example 2.75f gives 2.
     */
    public int getZoom(float value) {
        String sizeValue = String.valueOf(value);
        return getEndVlue(sizeValue);
    }

    public int getEndVlue(String sizeValue) {
        Logcat.showDebug("getEndVlue =" + sizeValue);
        // Keeps the digits before the decimal point: "149.99" gives 149, and "-0.5" gives "-0",
        // which parses as 0.
        if (sizeValue.contains(".")) {
            sizeValue = sizeValue.split("\\.")[0];
            return Integer.parseInt(sizeValue);
        } else {
            return Integer.parseInt(sizeValue);
        }
    }

    //把bitmap转 byte[]
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        byte[] result = null;
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                bmp.recycle();
            }
            result = output.toByteArray();
            getNetFileSizeDescription(result.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses 1024-based units with one decimal: 1536 gives "1.5KB", 2097152 gives "2.0MB", 500 gives
     * "500B", and zero or negative sizes give "0B".
     */
    public static String getNetFileSizeDescription(long size) {
        StringBuffer bytes = new StringBuffer();
        DecimalFormat format = new DecimalFormat("###.0");
        if (size >= 1024 * 1024 * 1024) {
            double i = (size / (1024.0 * 1024.0 * 1024.0));
            bytes.append(format.format(i)).append("GB");
        } else if (size >= 1024 * 1024) {
            double i = (size / (1024.0 * 1024.0));
            bytes.append(format.format(i)).append("MB");
        } else if (size >= 1024) {
            double i = (size / (1024.0));
            bytes.append(format.format(i)).append("KB");
        } else if (size < 1024) {
            if (size <= 0) {
                bytes.append("0B");
            } else {
                bytes.append((int) size).append("B");
            }
        }
        String byteStr = bytes.toString();
        Logcat.showInfo("byte=" + byteStr);
        return byteStr;
    }

    /**
     * * 目的：通过本地图片路径获取图片bitmap
     * * @param imgPath 本地图片路径
     * *
     */
    public static Bitmap getImageBitmap(String imgPath) {
        Bitmap bitmap = null;
        File file = new File(imgPath);
        // A missing or zero-length file returns null without decoding.
        if (file.exists() && file.length() != 0) {
            Logcat.showInfo("file size=" + file.length());
            bitmap = BitmapFactory.decodeFile(imgPath);
            // If decodeFile returns null, the file is read into a byte array one byte longer than
            // the file and decoded from memory as a second attempt.
            if (bitmap == null) {
                byte[] data = new byte[(int) (file.length() + 1)];
                try (FileInputStream fis = new FileInputStream(imgPath)) {
                    fis.read(data);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logcat.showInfo("bitmap=" + bitmap);
        } else {
            Logcat.showError("文件为空或不存在,path=" + imgPath);
        }
        return bitmap;
    }
}
