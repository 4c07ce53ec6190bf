/*
 * Builds, creates and deletes files in the app's storage. Path helpers compose file names from a
 * timestamp or a running counter, createNewFile makes the file and any missing parent folders, and
 * deleteDir removes a tree recursively. TEMP_DIR_PATH and the counter are static, so they are
 * shared by every caller in the process.
 */
package com.miriria.utils.file;

import com.miriria.utils.Logcat;
import com.plugin.crash.FitfunApplication;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomFileUtils {
    /**
     * 拍照所生成的临时文件存储目录
     */
    public static String TEMP_DIR_PATH = FitfunApplication.sApplication.getExternalFilesDir("picture_temp").getPath();

    /**
     * 时间格式化
     */
    private static DateFormat TIME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.SIMPLIFIED_CHINESE);

    /**
     * Incremented before use, so the first temp name ends in 1; it starts again from 0 in each new
     * process.
     */
    private static int tempFileIndex = 0;

    /**
     * 创建文件
     * <p>
     * return
     */
    public static File createNewFile(String path) {
        Logcat.showDebug("path=" + path);
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            if (!parentFile.exists()) {
                if (parentFile.mkdirs()) {
                    Logcat.showInfo("FileUtils parentFile 创建成功");
                } else {
                    Logcat.showInfo("FileUtils parentFile 创建失败");
                }
            } else {
                Logcat.showInfo("FileUtils parentFile 存在");
            }
        } else {
            Logcat.showInfo("FileUtils parentFile为null");
        }
        // Creation failures are only logged; the File is returned whether or not it now exists.
        try {
            boolean result = file.createNewFile();
            Logcat.showInfo("FileUtils result=" + result);
        } catch (Exception e) {
            Logcat.showError("file 创建异常");
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 获取文件夹名称
     *
     * @param path 文件路径
     * @return 文件夹名称
     */
    public static String getDirName(String path) {
        String[] s = path.split("/");
        // Keeps everything before the last occurrence of the final segment, trailing slash
        // included: "/a/b/c.jpg" gives "/a/b/".
        return path.substring(0, path.lastIndexOf(s[s.length - 1]));
    }

    /**
     * 获取文件路径最后面的文件名
     *
     * @param path 文件路径
     * @return 文件名称
     */
    public static String getPathEndName(String path) {
        String[] s = path.split("/");
        return s[s.length - 1];
    }

    /**
     * 拼接文件路径（加入文件命名方式）
     *
     * @return 完整的文件路径
     */
    public static String getPerpetualFilePath(String dirPath, String suffix) {
        return dirPath + "/" + TIME_FORMAT.format(new Date()) + suffix;//文件路径 + 文件名
    }

    /**
     * 拼接文件路径（加入文件命名方式）
     *
     * @return 完整的文件路径
     */
    public static String getTempFilePath(String dirPath, String suffix) {
        tempFileIndex++;
        // For dirPath "/x" and suffix ".jpg", successive calls give "/x/temp1.jpg", then
        // "/x/temp2.jpg", and so on.
        return dirPath + "/temp" + tempFileIndex + suffix;//文件路径 + 文件名
    }

    /**
     * 删除文件夹
     *
     * @param pPath 文件夹完整绝对路径
     */
    public static void deleteDir(String pPath) {
        File dir = new File(pPath);
        deleteFiles(dir);
    }

    private static boolean deleteFiles(File pDir) {
        if (null != pDir && pDir.exists()) {
            if (pDir.isDirectory()) {
                File[] files = pDir.listFiles();
                if (files.length > 0) {
                    for (File file : files) {
                        // Children are removed first because File.delete fails on a non-empty
                        // directory; the return value reports only whether pDir itself was
                        // deleted.
                        deleteFiles(file);
                    }
                } else {
                    Logcat.showInfo("空目录");
                }
            }
            return pDir.delete();
        } else {
            Logcat.showInfo("file不存在");
            return false;
        }
    }
}
