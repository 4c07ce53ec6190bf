/*
 * Declares the two result callbacks that login and bind code report through, each with an integer
 * flag and a user id.
 */
package com.dorlavik.login;

public class CallbackManager {

	/*
	 * 用于登录完毕后的回调
	 */
	public interface LoginCallBack {
		public void onCallback(int flag, String userId);
	}
	
	/*
	 * 用于绑定完毕后的回调
	 */
	public interface bindCallBack{
		public void onCallback(int flag, String userId);
	}

}
