/*
 * Reports the free space on the partition that holds the app's files directory.
 */
package com.miriria.utils;

import android.content.Context;
import android.os.StatFs;

public class StorageUtil {

    /**
     * 应用文件目录所在分区的可用空间，单位MB
     */
    public static long getMemoryInfoByFile(Context context) {
        StatFs statFs = new StatFs(context.getFilesDir().getPath());
        // Integer division truncates, so anything under 1 MB reports as 0.
        return statFs.getAvailableBytes() / 1024 / 1024;
    }
}
