/*
 * A string helper for building file paths.
 */
package com.miriria.utils;

public class MiscUtils {

    /**
     * 拼接目录与文件名，中间只保留一个"/"
     */
    public static String praseFileFullPath(String dir, String name) {
        // At most one slash is trimmed from each side. "a/" and "/b" give "a/b", but "a//" and "b"
        // give "a//b".
        String head = dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
        String tail = name.startsWith("/") ? name.substring(1) : name;
        return head + "/" + tail;
    }
}
