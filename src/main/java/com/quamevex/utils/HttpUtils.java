/*
 * Blocking HTTP helpers built on HttpURLConnection: form-encoded GET, GET or POST with a UTF-8
 * text response, content-length probes, and file downloads with progress. Each call opens its own
 * connection through open() and disconnects it in finally. Failures and non-200 responses are
 * logged and returned as null, -1 or false instead of thrown, so callers must check for these
 * values. Android forbids network calls on the main thread, so these methods must run on another
 * thread.
 */
package com.quamevex.utils;

import com.miriria.utils.Logcat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    public enum enumHttpRequestMethod {
        enumHttpRequest_Get, enumHttpRequest_Post
    }

    /**
     * Receives the fraction of the expected bytes written so far.
     */
    public interface HttpDownloadProgressMsg {
        void OnProgress(float progress);
    }

    /**
     * In milliseconds; used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Builds a query such as a=1&b=x%20y. Only the values are URL-encoded; keys are appended as
     * given. A null map gives an empty parameter string. An encoding exception, such as a null
     * value, returns null without sending anything.
     */
    public String requestGet(String url, Map<String, String> params) {
        StringBuilder param = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (param.length() > 0) {
                        param.append("&");
                    }
                    param.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return request(enumHttpRequestMethod.enumHttpRequest_Get, url, param.toString());
    }

    /**
     * 请求成功(200)返回内容，否则返回null
     */
    public String request(enumHttpRequestMethod method, String url, String param) {
        HttpURLConnection conn = null;
        try {
            // Any method other than Get is sent as POST.
            boolean isGet = method == enumHttpRequestMethod.enumHttpRequest_Get;
            String realUrl = url;
            if (isGet && !TextUtils.isEmpty(param)) {
                realUrl += (url.contains("?") ? "&" : "?") + param;
            }
            conn = open(realUrl);
            // For POST, param is written raw as the body, and a null param sends an empty body. No
            // Content-Type header is set here.
            if (!isGet) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write((param == null ? "" : param).getBytes("UTF-8"));
                }
            }
            // Any status except 200, including other 2xx codes, is treated as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logcat.showInfo("request error, code=" + conn.getResponseCode() + ",url=" + realUrl);
                return null;
            }
            // Reads the whole body into memory and decodes it as UTF-8 whatever charset the
            // response declares.
            try (InputStream is = conn.getInputStream(); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                return output.toString("UTF-8");
            }
        } catch (Exception e) {
            Logcat.showError("request failed, url=" + url + "," + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends a GET and returns the Content-Length header. It returns -1 on error or a non-200
     * status, and getContentLength also gives -1 when the header is missing.
     */
    public int getDownloadFileSize(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            return conn.getContentLength();
        } catch (Exception e) {
            Logcat.showError("getDownloadFileSize failed, url=" + url + "," + e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Streams the body into path, creating missing parent directories first. An existing file at
     * path is overwritten. Returns true only after the whole stream has been copied.
     */
    public boolean download(String url, String path, HttpDownloadProgressMsg progressMsg) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int total = conn.getContentLength();
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                // The mkdirs result is not checked. If the directories cannot be created,
                // FileOutputStream throws and the method returns false.
                file.getParentFile().mkdirs();
            }
            try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long count = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    count += len;
                    // Progress is reported only when the length is known. After 8192 of 32768
                    // bytes it reports 0.25. The callback runs on the downloading thread, once per
                    // buffer read.
                    if (progressMsg != null && total > 0) {
                        progressMsg.OnProgress((float) count / total);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Logcat.showError("download failed, url=" + url + "," + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Every request gets the same timeouts and has caching turned off.
     */
    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }
}
