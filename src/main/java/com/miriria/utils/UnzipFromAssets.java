/*
 * Extracts one or more zip archives bundled in the app's assets into a target directory and
 * reports progress to a Handler. unZip opens each comma-separated asset name in turn and walks its
 * entries. It creates directories and writes files whose resolved path lies inside the target
 * folder, calling makeDirectory first to build each file's parent folders. The Handler receives
 * UNZIP_START once, UNZIP_PROGRESS while bytes are written, and UNZIP_END after the last archive;
 * an IOException escapes to the caller and no end message follows it.
 */
package com.miriria.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipFromAssets {

    /**
     * Values placed in Message.what for the Handler passed to unZip.
     */
    public static final int UNZIP_START = 1;
    public static final int UNZIP_PROGRESS = 2;
    public static final int UNZIP_END = 3;
    public static final int UNZIP_ERROR = 4;

    /**
     * 创建文件所在的父文件夹
     *
     * @param filePath
     */
    public static void  makeDirectory(String filePath) {
        // Rebuilds the path from every segment except the last, so the file name is dropped:
        // "/data/x/a.txt" splits into "", "data", "x", "a.txt" and becomes "/data/x".
        String[] s = filePath.split(File.separator);
        StringBuilder sb = new StringBuilder(filePath.length());
        for (int i = 0, lenth = s.length - 1; i < lenth; i++) {
            if (i > 0) {
                sb.append(File.separator);
            }
            sb.append(s[i]);
        }
        File dir = new File(sb.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 解压
     *
     * @param context
     * @param ZipName      zip包名（可以为多个包，用英文逗号分隔）
     * @param OutTargetDir 目标文件夹
     * @param forcible     是否重新覆盖已存在文件
     * @throws IOException
     */
    public static void unZip(
            Context context,
            String ZipName,
            String OutTargetDir,
            boolean forcible,
            Handler handler,
            int totalSize) throws IOException {

        // Converts the expected size from megabytes to bytes for use as the progress denominator;
        // values of 2048 or more overflow int.
        int total = totalSize*1024*1024;//1024* 1024 Byte = 1M
        int dataPartLength = 1024 * 1024;
        // Fraction of total at the last progress message; receiveDataCount accumulates bytes
        // written across all archives, not per entry.
        float fileProgess = 0f;
        int receiveDataCount = 0;
        File mFile = new File(OutTargetDir);
        if (!mFile.exists()) {
            Log.d("unZip", "`````````````````````没有发现目标文件夹，正在创建文件夹`````````````````````````````");
            mFile.mkdirs();
        }
        String[] zipName = ZipName.split(",");
        // A name list that splits into nothing ends the call before UNZIP_START is sent.
        if(zipName.length <=0){
            Log.d("unZip", "没有发现压缩包，ZipName=  " + ZipName);
            return;
        }

        byte[] buffer = new byte[dataPartLength];

        Message msg = new Message();
        msg.what = UNZIP_START;
        handler.sendMessage(msg);
        for (int i =0;i<zipName.length;i++){
            Log.d("unZip",zipName[i]);
            InputStream is = context.getAssets().open(zipName[i]);
            ZipInputStream zis = new ZipInputStream(is);
            ZipEntry ze = zis.getNextEntry();//获取下一个文件,该方法会执行一次读
            while (ze != null)// zis.getNextEntry()执行读之后逐个返回ZipEntry，直到为空
            {
                if (ze.isDirectory()) {
                    String name = ze.getName();
                    String outPathString = OutTargetDir + File.separator + name;
                    File temp = new File(outPathString);
                    String canonicalPath = temp.getCanonicalPath();
                    // An existing output path is replaced only when forcible is set; otherwise the
                    // entry is skipped.
                    if (forcible || (!forcible && !temp.exists())) {
                        // The entry is created only if its canonical path starts with the target
                        // directory plus a separator.
                        if (canonicalPath.startsWith(OutTargetDir + File.separator)) {
                            temp.mkdir();
                        }
                    }
                } else {
                    String name = ze.getName();
                    String outPathString = OutTargetDir + File.separator + name;
                    File temp = new File(outPathString);
                    String canonicalPath = temp.getCanonicalPath();
                    if (forcible || (!forcible && !temp.exists())) {
                        if (canonicalPath.startsWith(OutTargetDir + File.separator)) {
                            // Parent folders are made first so that a file entry can be written
                            // even if no directory entry for its folder came before it.
                            makeDirectory(outPathString);
                            File file = new File(outPathString);
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            int nWriteCount = 0;
                            // The loop ends when read returns -1 at the end of the current entry.
                            while ((nWriteCount = zis.read(buffer)) > 0) {
                                fos.write(buffer, 0, nWriteCount);
                                receiveDataCount = receiveDataCount + nWriteCount;
                                float tempProgress = (float) receiveDataCount / total;
                                float tempProgess100 = (tempProgress - fileProgess) * 100f;
                                // A message is sent only when progress has risen by more than one
                                // percentage point and is still under 100. With totalSize 10,
                                // total is 10485760, and a first 1048576-byte read gives 0.1, a
                                // jump of 10 points, so Progress 10 is sent.
                                if (tempProgess100 > 1) {
                                    float p = tempProgress * 100;
                                    if (p<100) {
                                        fileProgess = tempProgress;
                                        String str = "发送message "+" 刷新解压进度" + fileProgess + "%";
                                        Log.d("FitfunSDK", str);
                                        Bundle bundle = new Bundle();
                                        int progress = (int) p;
                                        bundle.putInt("Progress", progress);
                                        msg = new Message();
                                        msg.what = UNZIP_PROGRESS;
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                            fos.close();
                        }
                    }

                }
                //读下一个,返回ZipEntry(由zip文件头的部分字段构成)
                ze = zis.getNextEntry();
            }
            // Closing the zip stream also closes the asset stream it wraps.
            zis.close();
        }
        Message msgEnd = new Message();
        msgEnd.what = UNZIP_END;
        handler.sendMessage(msgEnd);
    }

}
