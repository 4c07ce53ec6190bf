/*
 * Stamps a watermark image onto bitmaps and writes the result back to disk. path2watermark decodes
 * the image file and loads the drawable named "watermark" through decodeResource. It then composes
 * the two with waterMarkBitmap and overwrites the original file as PNG. dip2px is a separate
 * density conversion.
 */
package com.miriria.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.TypedValue;

import com.cyletix.utils.ResourceUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaterMarkBitmap {

    /**
     * 打水印
     *
     * @param orginalBitmap
     * @param watermarkBitmap
     * @param mContext
     * @return
     */
    public static Bitmap waterMarkBitmap(Bitmap orginalBitmap, Bitmap watermarkBitmap, Context mContext) {
        if (null == orginalBitmap) {
            return null;
        }
        // The result is a new ARGB_8888 bitmap of the same size; the input bitmaps are only drawn
        // from, not changed.
        int width = orginalBitmap.getWidth();
        int height = orginalBitmap.getHeight();

        //创建新的bitmap
        Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbmp);
        canvas.drawBitmap(orginalBitmap, 0, 0, null);
        if (watermarkBitmap != null) {
            int watermarkWidth = watermarkBitmap.getWidth();
            int watermarkHeight = watermarkBitmap.getHeight();

            // 水印宽度为原图宽度的四分之一，放在右下角
            int left = width / 4;
            // Height scales by the same factor as width, keeping the watermark's aspect ratio. For
            // an 800x600 image and a 200x100 watermark, left is 200 and top is 600 - 100*1.0 =
            // 500, so dst is (600, 500, 800, 600).
            int top = (int) (height - watermarkHeight * ((float) left / watermarkWidth));
            Rect dst = new Rect(width - left, top, width, height);
            //drawBitmap(Bitmap bitmap, Rect rect1, Rect rect2, Paint paint)
            //1、	第一个参数bitmap是要画的图像；
            //2、	第二个参数src是要绘制bitmap的哪一块；如果不指定则绘制整个图像；
            //3、	第三个参数 dst是要画多大、放在画布的哪个位置
            //4、	最后一个参数paint是画笔，画笔里包含的画的一些属性，比如画笔的颜色等
            canvas.drawBitmap(watermarkBitmap, null, dst, null);
        }
        canvas.save();
        canvas.restore();
        return newbmp;
    }

    /**
     * 给文件绘制水印
     * @param path
     * @param mContext
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static String path2watermark(String path, Context mContext) throws FileNotFoundException, IOException {
        // 获取原始图片与水印图片的bitmap对象
        File file;
        Bitmap orginalBitmap;
        try {
            file = new File(path);
        }catch (Exception t){
            throw new FileNotFoundException("文件读取异常！");
        }
        try {
            // Any decode failure, including a null result for an unreadable or non-image file, is
            // reported as FileNotFoundException.
            orginalBitmap = BitmapFactory.decodeFile(path);
        } catch (Exception t) {
            throw new FileNotFoundException("文件读取异常！");
        }
        if (orginalBitmap == null) {
            throw new FileNotFoundException("文件读取异常！");
        }

        Bitmap watermarkBitmap = decodeResource(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"watermark"));
        Bitmap newbmp = waterMarkBitmap(orginalBitmap, watermarkBitmap, mContext);
        // The image was already decoded into memory above, so the file can be deleted and
        // recreated before the new bitmap is written to the same path.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file))) {
            // PNG is lossless, so the quality value 100 does not change the output.
            newbmp.compress(Bitmap.CompressFormat.PNG, 100, fos);    // 把位图的压缩信息写入到指定的输出流中
            fos.flush();
        } catch (Exception e) {
            throw new IOException(e);
        }
        return path;
    }


    public static Bitmap decodeResource(Resources resources, int id) {
        // openRawResource fills value with the density of the chosen resource variant; using it as
        // inTargetDensity makes the decode keep the drawable's own pixel size instead of scaling
        // to the screen.
        TypedValue value = new TypedValue();
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    /**
     * 根据手机的分辨率从 dp 的单位转成 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results: at density 2.75, 10dp gives 27.5 +
        // 0.5 = 28.0 and returns 28.
        return (int) (dpValue * scale + 0.5f);
    }

}
