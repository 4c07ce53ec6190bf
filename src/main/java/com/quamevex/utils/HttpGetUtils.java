/*
 * Sends text and file fields as a multipart/form-data body over HttpURLConnection using the GET
 * method. It returns the response body bytes for HTTP 200 and null otherwise. Fields are collected
 * with addTextParameter and addFileParameter and written in send after initConnection. The finally
 * block clears them, so each call to send starts with no fields.
 */
package com.quamevex.utils;

import android.util.Log;

import com.miriria.utils.Logcat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpGetUtils {
	URL url;
	HttpURLConnection conn;
	/**
	 * Separator between parts; it is announced in the Content-Type header, and every part and the
	 * closing line must use the same value.
	 */
	String boundary ="---------------------------***********";
	Map<String, String> textParams = new HashMap<String, String>();
	Map<String, File> fileparams = new HashMap<String, File>();

	public HttpGetUtils(String urlStr) {
		try {
			url = new URL(urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setUrl(String urlStr) {
		try {
			url = new URL(urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addTextParameter(String name , String value){
		textParams.put(name,value);
	}

	public void addFileParameter(String name,File file){
		fileparams.put(name,file);
	}


	public void clearAllParameters(){
		textParams.clear();
		fileparams.clear();
	}

	/**
	 * Returns null for a non-200 status or any exception; the parameters are cleared either way.
	 */
	public byte[] send(){
		initConnection();
		try {
			conn.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try(OutputStream out = conn.getOutputStream();
			DataOutputStream ds = new DataOutputStream(out)){
			/**
			 * 输出表单文本数据
			 */
			if(!textParams.isEmpty()) {
				for(String key:textParams.keySet()){
					String value = textParams.get(key);
					try{
						ds.writeBytes("--" + boundary + "\r\n");
						ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + key + "\"\r\n");
						ds.writeBytes("\r\n");
						// Values are URL-encoded, so writeBytes, which keeps only the low byte of
						// each char, receives ASCII text; the server sees percent-encoded values,
						// for example a space as +.
						ds.writeBytes(encode(value) + "\r\n");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			if(!fileparams.isEmpty()){
				for(String key:fileparams.keySet()){
					File file = fileparams.get(key);
					try{
						ds.writeBytes("--" + boundary + "\r\n");
						// Each file part uses the field name logFile regardless of the key it was
						// added under; the key only selects the file.
						ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + "logFile" + "\"; filename=\"" + encode(file.getName()) + "\"\r\n");
						ds.writeBytes("Content-Type: " + getContentType(file) + "\r\n");
						ds.writeBytes("\r\n");
						ds.write(getBytes(file));
						ds.writeBytes("\r\n");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			// The closing boundary ends with two extra dashes, marking the last part.
			ds.writeBytes("--" + boundary + "--" + "\r\n");
			ds.writeBytes("\r\n");
			// getResponseCode completes the request, so all body writes must come before it.
			int res = conn.getResponseCode();
			Logcat.showInfo("getResponseCode="+res);
			if(res==HttpURLConnection.HTTP_OK){
				try(InputStream is = conn.getInputStream();
					ByteArrayOutputStream output = new ByteArrayOutputStream()){
					int ch;
					// The response is copied into memory one byte at a time.
					while ((ch = is.read()) != -1) {
						output.write(ch);
					}
					return output.toByteArray();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			Logcat.showInfo("请求返回错误，error="+res);
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if (conn != null) {
				conn.disconnect();
			}
			clearAllParameters();
		}
		return null;
	}

	private void initConnection(){
		try {
			conn = (HttpURLConnection) url.openConnection();
			// Required for getOutputStream in send to return a stream.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Ten-second connect timeout; no read timeout is set.
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+ boundary);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] getBytes(File file){
		ByteArrayOutputStream bytesOut;
		byte[] buffer = null;
		try (FileInputStream in = new FileInputStream(file)) {
			bytesOut = new ByteArrayOutputStream();
			// Reads the whole file into memory in 2048-byte chunks; returns null if opening or
			// reading fails.
			byte[] b = new byte[2048];
			int n;
			while ((n = in.read(b)) != -1) {
				bytesOut.write(b, 0, n);
			}
			buffer = bytesOut.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	private String encode(String value) {
		try {
			Log.d("SampleSDK", "URLEncoder value="+value);
			if(value != null){
				return URLEncoder.encode(value, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getContentType(File file){
		return "application/octet-stream";
	}
}
