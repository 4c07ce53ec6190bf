/*
 * Performs one HTTP request on its own thread and reports the parsed JSON reply through a
 * callback. Callers add parameters with SetParam before start(). run() then passes them to
 * HttpGetUtils and invokes the callback on this worker thread.
 */
package com.quamevex.utils;

import com.miriria.utils.Logcat;
import com.miriria.utils.SingleToast;
import com.plugin.fitfun.FitfunSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestThread extends Thread {

	public interface RespCallBack{
		void onCallBack(int ResultState,String msgOut,JSONArray roles,JSONObject jobj);
	}
	
	private String m_url;
	private RespCallBack m_callback;
	private Map<String, String> m_params = new HashMap<String, String>();
	/**
	 * When true, failure replies that carry a msg are also shown to the user as a toast.
	 */
	private boolean mIsShowErroMsg = true;
	
	public RequestThread(String url, RespCallBack onBack) {
		m_url = url;
		m_callback = onBack;
	}
	
	public void SetParam(String key, String value) {
		m_params.put(key, value);
	}
	
	public void isShowErroMsg(boolean isShowErroMsg) {
		mIsShowErroMsg = isShowErroMsg;
	}
	
	@Override
	public void run() {
		HttpGetUtils utils = new HttpGetUtils(m_url);
		// Parameters come from a HashMap, so their order is unspecified.
		for(String key: m_params.keySet()) {
			utils.addTextParameter(key, m_params.get(key));
		}
		
		byte[] response = utils.send();
		// A null response is reported as state 0 with a generic error message.
		if(response == null){
    		Logcat.showError("post请求出错 utils=" + m_url);
			if(m_callback != null) {
				m_callback.onCallBack(0,"post请求出错",null,null);
			}
		}else{
			String result = new String(response);
			if(m_callback != null) {
				try {

					Logcat.showDebug("返回数据====>" + result);
					JSONObject jobj = new JSONObject(result);
					int code = 0;
					// A missing or null code stays 0 and is treated as failure.
					if(!jobj.isNull("code")){
						code = jobj.getInt("code");
					}

					boolean msgIsNull = jobj.isNull("msg");
					String sMsg = msgIsNull ? "" : jobj.getString("msg");
					// Code 1 means success. The message argument is the data field, or msg when
					// data is absent, and roles may be null.
					if(code == 1){
						String data;
						if(jobj.isNull("data")){
							data = sMsg;
						}else{
							data = jobj.getString("data");
						}
						m_callback.onCallBack(code, data,jobj.optJSONArray("role"),jobj);
					}else{
						m_callback.onCallBack(code, msgIsNull?"":sMsg,jobj.optJSONArray("role"),jobj);
						if(!msgIsNull && mIsShowErroMsg)  {
							Logcat.showInfo("sdk服务器返回失败，sMsg=" + sMsg);
							SingleToast.showToast(FitfunSDK.sGameActivity, sMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not valid JSON is reported the same way as a network failure.
					m_callback.onCallBack(0,"post请求出错",null,null);
				}
			}
		}
	}
}
