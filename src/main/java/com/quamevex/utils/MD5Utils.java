/*
 * Computes MD5 digests as hex strings for text or for a file's contents, and checks a file against
 * an expected digest. String digests are lowercase while file digests are uppercase.
 * checkMD5OfFile uses a case-sensitive comparison, so it only matches an uppercase expected value.
 */
package com.quamevex.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * 描述：MD5签名
 *
 */
public class MD5Utils {

    public static String getMD5OfString(String string_to_digest) {
        try {
            MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            md.update(string_to_digest.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so adding 256 maps -128..-1 to 128..255. For example,
                // byte -1 becomes 255 and then "ff", and value 10 is zero-padded to "0a".
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the MD5 algorithm is unavailable.
        return null;
    }

    /**
     * <p>
     * 获取 指定文件的md5
     * </p>
     * @param currentFilePath 指定文件的路径
     * @return md5
     */
    public static String getMD5OfFile(String currentFilePath) {

        if (android.text.TextUtils.isEmpty(currentFilePath)) {
            return null;
        }

        File zipFile = new File(currentFilePath);
        if (!zipFile.exists()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        // try-with-resources closes both streams even when reading fails.
        try (
                FileInputStream fis = new FileInputStream(zipFile);
                BufferedInputStream bis = new BufferedInputStream(fis)) {

            MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8192-byte chunks, so memory use does not grow with file size.
            while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
                md.update(buffer, 0, len);
            }
            byte[] b = md.digest();
            for (byte tmp : b) {
                // "%02X" prints each byte as two uppercase digits. For example, byte 10 becomes
                // "0A" and byte -1 becomes "FF".
                builder.append(String.format("%02X", tmp));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    
    
    public static boolean checkMD5OfFile(String currentFilePath, String md5) {

        boolean checkIsSuccess = false;

        if (android.text.TextUtils.isEmpty(currentFilePath)) {
            return checkIsSuccess;
        }

        if (android.text.TextUtils.isEmpty(md5)) {
            return checkIsSuccess;
        }

        String fileMD5 = getMD5OfFile(currentFilePath);
        // A missing or unreadable file makes fileMD5 null, which gives false here.
        checkIsSuccess = md5.equals(fileMD5);

        return checkIsSuccess;
    }

}
