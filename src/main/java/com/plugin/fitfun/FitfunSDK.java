/*
 * Bridges a game client's static calls to one channel SDK implementation that is loaded by
 * reflection, and sends results back as messages through PluginUnityMsg. Static wrappers pass
 * activity lifecycle events, user info, config lookups and platform features to the instance from
 * getInstance. Each wrapper checks for null and catches exceptions, so a missing implementation
 * becomes a no-op or a default value. Login, account switch, charge and settings requests are
 * packed into string arrays and posted to the UI thread as FitfunSDKHandle runnables, which check
 * the array length before calling the abstract hooks. The implementation later calls
 * loginCallbackHandle or chargeCallbackHandle, which reply to the object tag and function name
 * stored for that request. initial must run first because it stores the activity that many methods
 * read, and unZip extracts assets on a worker thread while getProgress reports a numeric status
 * code.
 */
package com.plugin.fitfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cyletix.utils.ResourceUtil;
import com.miriria.utils.Logcat;
import com.miriria.utils.StorageUtil;
import com.miriria.utils.UnzipFromAssets;
import com.quamevex.utils.InnerClassRunnable;
import com.quamevex.utils.TextUtils;
import com.plugin.config.PluginConfig;
import com.plugin.config.PublicConfig;
import com.plugin.fitfun.activity.ActivityUtils;
import com.plugin.fitfun.activity.urlWebActivity;
import com.plugin.language.DynamicSetLanguage;
import com.plugin.permission.PermissionCallback;
import com.plugin.permission.PermissionManager;
import com.plugin.systemtool.SystemTool;
import com.plugin.unitymsg.PluginUnityMsg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base whose subclass supplies the hooks declared at the end. The activity, open id, user
 * info map, server id, domain and unzip progress are static and shared by every caller, while the
 * callback tag and function pairs live on the single instance.
 */
public abstract class FitfunSDK
{
    // SDK字符串键值 -- 用户信息
    private static final String 	GAME_CONTROLLER_OBJECT_TAG 		= "GameController";
    /**
     * Together with the object tag above, this is the fixed target that closeVoice sends the
     * session id to, whatever login callback is registered.
     */
    private static final String 	GAME_CONTROLLER_FUNCTION_NAME 	= "OnCloseVoice";
    /**
     * Keys into m_user_info. freshUserInfo logs the id, name, level, guild, server id and server
     * name entries.
     */
    public static final String 		USER_INFO_ID 					= "USER_INFO_ID";
    public static final String 		USER_INFO_NAME 					= "USER_INFO_NAME";
    public static final String 		USER_INFO_LEVEL 				= "USER_INFO_LEVEL";
    /**
     * getUserInfo falls back to USER_INFO_CREATE_ROLE_TIME_CHUO while this entry is empty, and
     * setUserInfo fills it from the combined level-and-time key.
     */
    public static final String 		USER_INFO_LEVEL_CHANGE_TIME_CHUO 			= "USER_INFO_LEVEL_CHANGE_TIME_CHUO";
    public static final String 		USER_INFO_CREATE_ROLE_TIME 		= "USER_INFO_CREATE_ROLE_TIME";    //角色创建时间 
    public static final String 		USER_INFO_CREATE_ROLE_TIME_CHUO = "USER_INFO_CREATE_ROLE_TIME_CHUO";
    public static final String 		USER_INFO_GUILD_NAME 			= "USER_INFO_GUILD_NAME";
    public static final String 		USER_INFO_SERVER_ID 			= "USER_INFO_SERVER_ID";
    public static final String 		USER_INFO_SERVER_NAME 			= "USER_INFO_SERVER_NAME";
    public static final String 		USER_INFO_VIP_LEVEL 			= "USER_INFO_VIP_LEVEL"; 			// VIP等级
    public static final String 		USER_INFO_BALANCE 				= "USER_INFO_BALANCE"; 				// 用户余额

    public static final int 		RESULT_CODE 					= 9998;

    /**
     * Set by initial. JumpWebURL, showToastVew, unZip, GetFullVersion, getFileSize and the
     * storage-path lookup use it without a null check, so initial has to run before any of them.
     */
    public static Activity 			sGameActivity;

    /**
     * Filled by initParam during initial and empty until then. The static getters return whatever
     * is stored at the time of the call.
     */
    private static String 			mAppKey							= "";
	private static String 			mAppSecrect						= "";
	private static String 			mPaySecrect						= "";

    private String 					m_session_id;
    private String 					m_game_id;
    private String 					m_roleid;
    public int 						loginValue 						= 1;
    public int 						certification_date 				= -1;
    /**
     * Assigned only by SetDomain, and only when an instance exists. getSDKURL returns an empty
     * string while this is null.
     */
    private static String 			sDomain;
    /**
     * Null until SetServerID runs. Login requests are refused with a toast while it is empty, and
     * charge requests pass it to the implementation as their second argument.
     */
    private static String 			s_ServerID = null;

    /**
     * Each tag and function pair names where a result message goes. Every showLogin, switchAccount
     * or charge request overwrites the login or charge pair, and the logout pair keeps the default
     * set in the constructor unless it is changed.
     */
    protected String 				m_login_callback_object_tag 	= "";
    protected String 				m_login_callback_function_name 	= "";
    protected String 				m_charge_callback_object_tag 	= "";
    protected String 				m_charge_callback_function_name = "";
    protected String 				m_logout_callback_object_tag 	= "";
    protected String 				m_logout_callback_function_name = "";

    /**
     * Assigned by exit just before callExit runs. They are not read anywhere in this class.
     */
    public String 					m_exit_callback_object_tag;
    public String 					m_exit_callback_function_name;

    /**
     * Static, so it is shared across instances even though the constructor resets it to empty.
     * loginCallbackHandle sets it, and the check_server lookup passes it on.
     */
    private static String 			m_open_id;
    private boolean 				m_bGuest;
    /**
     * Static map that the constructor replaces with a new HashMap. It holds whatever keys were
     * passed to setUserInfo, and get returns null for keys never set.
     */
    private static Map<String, String> m_user_info;

    // 数字检测正则表达式
    private static final Pattern 	DECIMAL_PATTERN 				= Pattern.compile("[0-9]*(\\.?)[0-9]*");
    /**
     * DECIMAL_PATTERN above allows digits with at most one dot anywhere, so "12.5", "12.", ".5"
     * and even "." match as whole strings. INTEGER_PATTERN needs one or more digits with no sign,
     * so "" and "-3" fail.
     */
    private static final Pattern 	INTEGER_PATTERN 				= Pattern.compile("[0-9]+");

    /**
     * Created on first use by getInstance. It stays null if loading fails, so each later call
     * tries the reflective load again.
     */
    private static FitfunSDK 		s_intance 						= null;
    private JSONObject m_RoleObject;

    /**
     * Double-checked locking around a reflective newInstance of a fixed class name. Any failure,
     * such as a missing class, no accessible no-arg constructor or a failed cast, is logged and
     * returns null, and every static wrapper treats null as no SDK available.
     */
    public static FitfunSDK getInstance()
    {
        try
        {
            if (FitfunSDK.s_intance == null)
            {
                synchronized (FitfunSDK.class)
                {
                    if (FitfunSDK.s_intance == null)
                    {
                        final String sdk_class_name = "com.sdk.fitfun.FitfunLove";
                        FitfunSDK.s_intance = (FitfunSDK) Class.forName(sdk_class_name).newInstance();
                        Logcat.showDebug("init_yes");
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logcat.showDebug("init_error");
            return null;
        }

        return FitfunSDK.s_intance;
    }

    /**
     * Resets the static open id and user map, so any values stored before the instance existed are
     * discarded. It also installs the default logout callback target.
     */
    public FitfunSDK()
    {
        m_open_id = "";
        m_bGuest = false;
        m_user_info = new HashMap<String, String>();

        // 默认的注销回调
        setLogoutCallback("ledouApi", "OnLogoutGame");
    }

	/**
	 * Stores the activity first so that it is already in place when initialize and later calls
	 * run. initParam runs before initialize, so the key and secrets are loaded by the time the
	 * implementation starts. If no instance can be created, only the activity is stored.
	 */
	public static void initial(Activity activity,final Bundle savedInstanceState) {
		 try {
			FitfunSDK.sGameActivity = activity;
			// 初始化渠道
			if (FitfunSDK.getInstance() != null) {
				FitfunSDK.initParam();
				FitfunSDK.getInstance().initialize(savedInstanceState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    /*
     * 用户信息更新
     * @param key 字符串键
     * @param value 字符串值
     * */
    public static boolean updateUserInfo(final String key, final String value)
	{
		// Stays false when there is no instance or setUserInfo fails, so the caller can tell that
		// the value was not stored.
		boolean state = false;
		try {
			if (FitfunSDK.getInstance() != null) {
				state = FitfunSDK.getInstance().setUserInfo(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	public static void freshUserInfo() {

		try {
			if (FitfunSDK.getInstance() != null) {
			    // The joined "KEY:value,KEY:value" string is only written to the log.
			    // onUserInfoUpdate takes no arguments, so the values reach the implementation only
			    // through the shared map.
			    String strUserInfo=FitfunSDK.USER_INFO_ID+":"+FitfunSDK.getInstance().getUserInfo(FitfunSDK.USER_INFO_ID) + "," +
					FitfunSDK.USER_INFO_NAME +":"+FitfunSDK.getInstance().getUserInfo(FitfunSDK.USER_INFO_NAME) + "," +
					FitfunSDK.USER_INFO_LEVEL+":"+FitfunSDK.getInstance().getUserInfo(FitfunSDK.USER_INFO_LEVEL) + "," +
					FitfunSDK.USER_INFO_GUILD_NAME +":"+FitfunSDK.getInstance().getUserInfo(FitfunSDK.USER_INFO_GUILD_NAME) + "," +
					FitfunSDK.USER_INFO_SERVER_ID +":"+FitfunSDK.getInstance().getUserInfo(FitfunSDK.USER_INFO_SERVER_ID) + "," +
					FitfunSDK.USER_INFO_SERVER_NAME+":"+FitfunSDK.getInstance().getUserInfo(FitfunSDK.USER_INFO_SERVER_NAME);
				
				Log.e(FitfunSDK.getInstance().getSDKTag(), "[onUserInfoUpdate]" + strUserInfo);
				FitfunSDK.getInstance().onUserInfoUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * This wrapper and each one after it up to onBackPressed only forwards to the matching
     * abstract hook. Exceptions are swallowed so the host activity's callback never throws.
     */
    public static void onResume()
    {
        Logcat.showDebug("onResume");
        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().resume();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onPause()
    {
        Logcat.showDebug("onPause");

        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().pause();
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    public static void onSaveInstanceState(final Bundle savedInstanceState)
    {
        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().saveInstanceState(savedInstanceState);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onNewIntent(final Intent newIntent)
    {
        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().newIntent(newIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().activityResult(requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onRestart()
    {
        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().restart();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onStart()
    {
        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onStop()
    {
        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onDestroy()
    {
        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onConfigurationChanged(final Configuration config)
    {
        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().configurationChanged(config);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public static void onBackPressed()
    {
        try
        {
            if (FitfunSDK.getInstance() != null)
                FitfunSDK.getInstance().backPressed();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The callback pair is stored on the instance before callExit runs, so it is in place when the
     * exit hook is invoked.
     */
    public static void exit(final String callbackTag, final String callbackFunction)
    {
        Log.i("Exit", "tag:" + callbackTag + ",fun:" + callbackFunction);

        // Set to true only after callExit returns normally. If there is no instance or callExit
        // throws, the flag stays false.
        boolean exit = false;

        try
        {
            if (FitfunSDK.getInstance() != null)
            {
                FitfunSDK.getInstance().SetExitCallback(callbackTag, callbackFunction);
                FitfunSDK.getInstance().callExit();
                exit = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (!exit)
        {
            // Fallback: when the exit hook did not run, the caller is answered straight away with
            // an empty message, so the game side still gets its callback.
            PluginUnityMsg.SendUnityMessage(callbackTag, callbackFunction, "");
        }
    }

    public static void exitApp(){
		// With no instance, it falls back to ActivityUtils.exit on the stored activity, or does
		// nothing if there is no activity either.
		if (FitfunSDK.getInstance() != null) {
			FitfunSDK.getInstance().ExitApp();
		} else {
			if (sGameActivity!=null) {
				ActivityUtils.getInstance().exit(sGameActivity, 0);
			}
			
		}
	}

    public static void JumpWebURL(final String url)
    {
        Logcat.showInfo("调用JumpWebURL");
        // Starting an activity and setting transitions must happen on the UI thread, and this
        // method may be called from the game thread.
        sGameActivity.runOnUiThread(new InnerClassRunnable(new InnerClassRunnable.InnerClassCallback() {
            @Override public void run() {
                Intent intent = new Intent(sGameActivity, urlWebActivity.class);
                intent.putExtra("URL",url);
                sGameActivity.startActivity(intent);
                // The zoom-in and zoom-out animation ids are looked up by resource name at call
                // time.
                sGameActivity.overridePendingTransition(ResourceUtil.getAnimId(sGameActivity,"zoomin"),ResourceUtil.getAnimId(sGameActivity,"zoomout"));
            }
        }));
    }
    
    /**
     * The implementation's channel id is used when it can be read. Otherwise the config value
     * "ChannelID" is used, with a fixed default when that is absent.
     */
    public static String getCurChannelId() {
    	
    	try {
			if (FitfunSDK.getInstance() != null) {
				return FitfunSDK.getInstance().getChannelId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return PluginConfig.getConfig("ChannelID", "AND_00000001");
    }
    
    // init param
 	private static void initParam() {
 		
 		// Each of the three values is read from PluginConfig first. If the result is empty, it is
 		// read from PublicConfig under a Fitfun-prefixed key.
 		mAppKey = PluginConfig.getConfig("AppKey", "");
 		if (TextUtils.isEmpty(mAppKey)) {
 			mAppKey = PublicConfig.getConfig("FitfunAppKey", 2);
 		}
 		
 		mAppSecrect = PluginConfig.getConfig("AppSecrect", "");
 		if (TextUtils.isEmpty(mAppSecrect)) {
 			mAppSecrect = PublicConfig.getConfig("FitfunAppSecrect", 2);
 		}
 		
 		mPaySecrect = PluginConfig.getConfig("PaySecrect", "");
 		if (TextUtils.isEmpty(mPaySecrect)) {
 			mPaySecrect = PublicConfig.getConfig("FitfunPaySecrect", 2);
 		}
 		
 	}

    public static String getAppKey()
    {
        return mAppKey;
    }
    
    public static String getAppSecrect()
    {
        return mAppSecrect;
    }
    
    public static String getPaySecrect()
    {
        return mPaySecrect;
    }
    
    public static String getAppId()
    {
    	return PublicConfig.getConfig("appId", 2);
    }
    
    public static void UnlockAchievement(String id){


        try {
            if (FitfunSDK.getInstance() != null) {
                FitfunSDK.getInstance().unlockGoogleGameAchievements(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void SubmitLeaderBoardlevel(String count,String id){
        // The regex check keeps parseInt from seeing signs, blanks or decimals, so "12.5" or "-3"
        // is dropped silently.
        if (!isInteger(count)) {
            return;
        }

        try {
            if (FitfunSDK.getInstance() != null) {
                // A digit string larger than Integer.MAX_VALUE, such as "99999999999", passes
                // isInteger but makes parseInt throw. The catch below absorbs it and nothing is
                // submitted.
                FitfunSDK.getInstance().submitGoogleGameLeaderBoardlevel(Integer.parseInt(count),id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void ShowGoogleGameService(){

        try {
            if (FitfunSDK.getInstance() != null) {
                FitfunSDK.getInstance().showGoogleGameDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void ShowShare(String title) {
        try {
            if (FitfunSDK.getInstance() != null) {
                FitfunSDK.getInstance().showShare(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLogin(String param,final String callbackTag, final String callbackFunction)
    {
        if (FitfunSDK.getInstance() == null)
            return;

        // The order is callback tag, function, then login parameter. FitfunSDKHandle checks for
        // exactly 3 elements.
        String msg_params[] = { callbackTag, callbackFunction,param };
        FitfunSDK.getInstance().handleSdkEvent(FitfunSDKHandle.MSG_SHOW_LOGIN, msg_params);
    }

    public static void switchAccount(String param,final String callbackTag, final String callbackFunction)
    {
        if (FitfunSDK.getInstance() == null)
            return;

        String msg_params[] = { callbackTag, callbackFunction,param };
        FitfunSDK.getInstance().handleSdkEvent(FitfunSDKHandle.MSG_SWITCH_ACCOUNT, msg_params);
    }

    public static void showCharge(String productId,String productName, final String callbackTag, final String callbackFunction)
    {
        if (FitfunSDK.getInstance() == null)
            return;

        // The trailing null only pads the array to the 5 elements that MSG_SHOW_CHARGE checks for.
        String msg_params[] = { callbackTag, callbackFunction, productId, productName, null };
        FitfunSDK.getInstance().handleSdkEvent(FitfunSDKHandle.MSG_SHOW_CHARGE, msg_params);
    }

    public static void showChangeWithPrice(String productId,String productName,String price, final String callbackTag, final String callbackFunction, String orderId)
    {
        if (FitfunSDK.getInstance() == null)
            return;

        // Six elements, with the price at index 4 and the order id at index 5. The handler
        // validates and parses the price from index 4.
        String msg_params[] = { callbackTag, callbackFunction, productId, productName, price, orderId };
        FitfunSDK.getInstance().handleSdkEvent(FitfunSDKHandle.MSG_SHOW_CHARGE_WITH_PRICE, msg_params);
    }

    public static void showSDKSetting()
    {
        if (FitfunSDK.getInstance() == null)
            return;
        // Null params are fine here because MSG_SHOW_GAME_CENTER never reads them.
        FitfunSDK.getInstance().handleSdkEvent(FitfunSDKHandle.MSG_SHOW_GAME_CENTER, null);
    }

    public static void SetServerID(final String serverId)
    {
        // The server id is stored even when no instance exists, so getServerID and later charge
        // requests still see it.
        FitfunSDK.s_ServerID = serverId;
        if (FitfunSDK.getInstance() != null)
            FitfunSDK.getInstance().setGameid(FitfunSDK.s_ServerID);
        Logcat.showInfo("ServerID = " + FitfunSDK.s_ServerID);
    }

    public static String getServerID()
    {
        return s_ServerID;
    }

    public static void SetSDKURL(final String url)
    {
        // Only logs the value. The base address for getSDKURL comes from SetDomain.
        Logcat.showInfo("SetSDKURL = " + url);
    }

    public static void SetDomain(final String url)
    {
        if (FitfunSDK.getInstance() != null)
        {
            // An empty url falls back to the SDK_URL entry in PublicConfig. The chosen domain is
            // then pushed to the implementation through setUrl.
            if (TextUtils.isEmpty(url)) {
				FitfunSDK.sDomain = PublicConfig.getConfig(PublicConfig.SDK_URL, 2);
			} else {
				FitfunSDK.sDomain = url;
			}
            
            FitfunSDK.getInstance().setUrl(sDomain);
        }
        Logcat.showInfo("SetDomain = " + FitfunSDK.sDomain);
    }

    /**
     * path is a format pattern, and the domain fills its %s. For example, "%s/api" with domain
     * "host" gives "host/api". An empty path or an unset domain gives "".
     */
    public static String getSDKURL(final String path)
    {
        if (!TextUtils.isEmpty(path) && null != FitfunSDK.sDomain) 
        {
            String realUrl = String.format(path, FitfunSDK.sDomain);
            Logcat.showInfo("getSDKURL=" + realUrl);
            return realUrl;
        }
        return "";
    }


    public static void FitfunSetAny(final String key, final String value)
    {
        try {
            if (FitfunSDK.getInstance() != null) {
                // A null key throws here, and the catch leaves the call as a no-op. The
                // "dataCollection" key goes to FitfunSDKManager instead of the implementation.
                if (key.equals("dataCollection")) {

                    FitfunSDKManager.getInstance().dataCollection(value);
                }else {

                    FitfunSDK.getInstance().fitfunSetAny(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the JSON asset and returns its dataPackageVersion field. A missing or unreadable asset
     * returns "", and so do unparsable JSON or a missing field.
     */
    public static String GetFullVersion() {

    	String versionName = "";
    	String configJson = "";

        try {
        	InputStream inputStream = sGameActivity.getAssets().open("FitFunDataVersion.cfg");

        	// available() is used as the full asset length, and the whole buffer is filled by a
        	// single read call.
        	byte[] buffer = new byte[inputStream.available()];
        	inputStream.read(buffer);
        	configJson = new String(buffer, "utf-8");
        	inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        JSONObject jsonObject;

        try {
        	jsonObject = new JSONObject(configJson);
        	versionName = jsonObject.getString("dataPackageVersion");
		} catch (JSONException e) {
			// 解析失败时返回空版本号
		}
        
        return versionName;
    }

    /**
     * Starts from defval, so a missing instance, a null key, which throws in the switch, or any
     * exception returns the caller's default.
     */
    public static String FitfunGetAny(final String key, String defval)
    {
        String value = defval;

        try {
            if (FitfunSDK.getInstance() != null) {

				switch (key) {
				case "check_server":
					// Passes the stored server id, the current channel id and the open id from the
					// last login.
					value = FitfunSDKManager.getInstance().checkServer(sGameActivity, s_ServerID, getCurChannelId(), m_open_id);
					break;

				case "getFullVersion":
					value = GetFullVersion();
					break;

				case "getStoragePath":

					// 安卓数据存储路径设置：有存储权限时，内部存储有资源文件就返回内部路径，否则返回外部路径

                    String outFileViewData = sGameActivity.getExternalFilesDir("").getAbsolutePath();
                    String inFileViewData = sGameActivity.getFilesDir().getAbsolutePath();

					// From API level 23, storage permission picks the path. With the permission,
					// the internal files directory is used if it already holds a "fitfunres"
					// folder, and the external files directory otherwise. Without it, the internal
					// directory is always used. These cases return directly from inside the try.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(sGameActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
							if (new File(inFileViewData+"/fitfunres").exists()) {
								Logcat.showInfo("有存储权限且内部存储有数据，path="+inFileViewData);
								return inFileViewData;
							} else {
								Logcat.showInfo("有存储权限且内部存储无数据，path="+outFileViewData);
								return outFileViewData;
							}
						} else {
							Logcat.showInfo("无存储权限，path="+inFileViewData);
							// 无内存读写权限时，将资源解压路径设置为内部存储
							return inFileViewData;
						}
					} else {
						// Below API level 23, the caller's default is returned unchanged.
						value = defval;
					}
					break;

				default:
					value = FitfunSDK.getInstance().fitfunGetAny(key, defval);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Uses the available() count of an asset stream as its size in bytes. It returns 0 when the
     * asset cannot be opened, which unZip treats as nothing to extract.
     */
    private static int getFileSize(String path) {
    	InputStream ins = null;
    	int iSize = 0;
    	try {
    	 ins = sGameActivity.getAssets().open(path);
    	 iSize = ins.available();
    	 ins.close(); 
    	} catch (Exception e) {
    	 Log.e("", e.toString());
    	} finally {
    	 try {
    	  if (ins != null) {
    	   ins.close();
    	  }
    	 } catch (IOException e) {
    	  Log.e("", e.toString());
    	 }
    	}
    	
    	return iSize;
    }
    
    /**
     * Status code read by getProgress. 0 to 100 is extraction progress from the handler, 100 means
     * finished, 101 means a JSON, IO or unzip error, and 102 means not enough free storage.
     */
    private static int progress = 0;
    
    
    /**
     * reslist is JSON with "zipName", the asset to extract, and "unzipPath". The method checks
     * size and free space on the calling thread, then extracts on a new thread that reports
     * through the handler.
     */
    public static void unZip(String reslist)
    {
    	
    	Logcat.showDebug("`````````````````开始解压````````````````````参数 ： "+reslist);
    	Log.i("unzip", reslist);
        final JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(reslist);
            int iZipSize = getFileSize(jsonObject.getString("zipName"));
            Log.e("zipSize", iZipSize + "");
			// A zero size means the asset is missing or empty. The method then returns without
			// touching progress, so getProgress keeps its previous value.
			if (iZipSize == 0) {
				return;
            }
            // Bytes are turned into whole megabytes by integer division. For example, 52,428,800
            // bytes becomes 50, and anything under 1 MB becomes 0.
            jsonObject.put("zipSize", iZipSize / 1024 / 1024);
			long availableBlocks = StorageUtil.getMemoryInfoByFile(sGameActivity);
			// The check passes only when availableBlocks is at least 1.3 times the megabyte
			// figure. For example, zipSize 50 needs 65 or more. A zipSize of 0 always passes this
			// check.
			if (availableBlocks < jsonObject.getInt("zipSize") * 1.3) {
				// Setting 102 before the dialog lets a caller polling getProgress stop waiting on
				// extraction.
				progress = 102;
				// 对话框在 UI 线程创建和显示，unZip 可能由游戏线程调用
				sGameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(sGameActivity);
						final AlertDialog.Builder startView = builder.setTitle("注意").setMessage("手机内存容量不足，无法继续进行解压");
						// 添加“确定”按钮和它的点击事件
						startView.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								// 结束游戏Activity
								if (sGameActivity != null) {
									// Confirming the dialog closes the game activity, because
									// extraction cannot go on.
									sGameActivity.finish();
								}
							}
						});

						// 显示对话框
						startView.create().show();
					}
				});
            	return;
            }
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("FitfunSDK", "json 字符串转换失败   字符串： "+reslist);
			// A malformed reslist or a missing field ends here with the error code, and no thread
			// is started.
			progress = 101;
			return;
        }


		// Extraction runs off the calling thread. Progress arrives through the handler's messages,
		// and only parse or IO failures set progress directly from this thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
				
					try {
						Logcat.showDebug("```````````````````try``````````````````");
						// The final true argument and the megabyte size are passed through to
						// UnzipFromAssets unchanged. The handler receives its start, progress, end
						// and error messages.
						UnzipFromAssets.unZip(sGameActivity, jsonObject.getString("zipName"), jsonObject.getString("unzipPath"),true,	handler, jsonObject.getInt("zipSize"));
					} catch (JSONException e) {
						e.printStackTrace();
						 progress = 101;
						Log.d("aaaa", "解压完成 JSONException"+e.getMessage());
					}
				} catch (IOException e) {
					e.printStackTrace();
					 progress = 101;
					Log.d("aaaa", "解压完成 IOException"+e.getMessage());
				} 
				Log.d("aaaa", "解压完成");
			}
		}).start();

    }

    /**
     * Turns UnzipFromAssets messages into the shared progress code. Message types not listed here
     * leave progress unchanged.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UnzipFromAssets.UNZIP_START:
                	progress = 0;
    				Log.d("aaa", "`````````````````start``````````````````");
                    break;
                    
                case UnzipFromAssets.UNZIP_PROGRESS:
                	Log.d("aaa", "`````````````````send  % ``````````````````");
                	// The percentage is read from the "Progress" int in the message bundle. It
                	// reads 0 if that key is absent.
                	progress = msg.getData().getInt("Progress");
    				Log.d("aaa", "`````````````````send  % ```````" +progress+"```````````");
                    break;
                    
                case UnzipFromAssets.UNZIP_END:
                	progress = 100;
    				Log.d("aaa", "`````````````````end ````````" +progress+"``````````");
                    break;
                    
                case UnzipFromAssets.UNZIP_ERROR:
                	progress = 101;
					Log.d("aaa", "`````````````````error ``````````````````");
					break;
            }
        }
    };

    /**
     * Returns the code as a decimal string, for example "101" after a failure.
     */
    public static String getProgress()
    {
    	return String.valueOf(progress);
    }
    
    /**
     * null and "" are rejected before matching, because the pattern itself would accept an empty
     * string.
     */
    protected static boolean isDecimal(String val) {
        if (val == null || "".equals(val)) {
            return false;
        } else {
            Matcher matcher = DECIMAL_PATTERN.matcher(val);
            return matcher.matches();
        }
    }

    /**
     * No empty check is needed here, because the pattern requires at least one digit.
     */
    protected static boolean isInteger(String val) {
        if (val == null) {
            return false;
        } else {
            Matcher matcher = INTEGER_PATTERN.matcher(val);
            return matcher.matches();
        }
    }

    public static void showToastVew(final String text){
		// Posted to the UI thread, because a Toast shown from the game thread would fail without a
		// Looper.
		sGameActivity.runOnUiThread(new InnerClassRunnable(new InnerClassRunnable.InnerClassCallback() {
			@Override public void run() {
				Toast.makeText(sGameActivity, text,Toast.LENGTH_SHORT).show();
			}
		}));
	}

	
    /**
     * Posts the request to the UI thread. When no activity is stored, the request is dropped
     * without any log.
     */
    private void handleSdkEvent(int event, String[] params)
    {
        Activity activity = sGameActivity;
        if (null != activity){
            activity.runOnUiThread(new FitfunSDKHandle(event, params));
        }
    }

    /**
     * Inner class, so it can reach the outer private setters. Its message ids match the codes used
     * by the static request methods.
     */
    public class FitfunSDKHandle implements Runnable {
        public static final int MSG_SHOW_LOGIN = 1;
        public static final int MSG_SWITCH_ACCOUNT = 2;
        public static final int MSG_SHOW_CHARGE = 3;
        public static final int MSG_SHOW_CHARGE_WITH_PRICE = 4;
        public static final int MSG_SHOW_GAME_CENTER = 5;

        private int mMessageId;
        private String[] mMessageParams;

        public FitfunSDKHandle(int messageId, String[] params) {
            mMessageId = messageId;
            mMessageParams = params;
        }

        public void run() {

            try {
                // Exceptions from a hook are printed and swallowed, so a failing request does not
                // crash the UI thread.
                handleMessage(mMessageId, mMessageParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Always works on the singleton from getInstance rather than the enclosing instance. Each
         * case checks the exact array length its caller builds before reading by index.
         */
        private void handleMessage(int msg_id, String[] msg_params) {

            FitfunSDK sdk = FitfunSDK.getInstance();

            if (null == sdk) {
                Logcat.showError("can't get the instance of class FitfunSDK");
                return;
            }

            switch (msg_id) {
                case MSG_SHOW_LOGIN: {

                    if (msg_params == null || msg_params.length != 3) {
                        Logcat.showError("invalid params in showLogin");
                        return;
                    }

                    // The login callback is stored before the network and server checks, so even a
                    // refused login replaces the previous target.
                    sdk.setLoginCallback(msg_params[0], msg_params[1]);
                    // 登录前先获取手机状态权限
                    if (!SystemTool.isNetworkConnected())
				{
					// With no network, the user gets a localized toast and the login stops here.
					FitfunSDK.showToastVew(DynamicSetLanguage.stringFormat(sGameActivity, "NetworkConnected"));
					return;
				}
                    // A server must be chosen first. Otherwise the user sees the "Please Choose
                    // Server" toast and no login starts.
                    if (!TextUtils.isEmpty(FitfunSDK.getServerID()))
					{
					Logcat.showInfo("开始获取手机卡信息权限");
					// Login starts only from inside the permission callback, with request code 1.
					// The secondConfirm branch does nothing.
					PermissionManager.getInstance().judgePermissionState(FitfunSDK.sGameActivity, "android.permission.READ_PHONE_STATE", 1, new PermissionCallback() {
						@Override public void permissionCallback(Activity activity, int requestCode) {
							PermissionManager.getInstance().setPermissionCallback(requestCode);
							// msg_params is effectively final, so the callback can read the login
							// parameter after this method returns.
							showLogin(msg_params[2]);
							Logcat.showInfo("开始登录");
						}
						@Override public void secondConfirm(Activity activity) {
						}
					});
					}
					else
					{
						FitfunSDK.showToastVew("Please Choose Server");
					}
                    return;
                }

                case MSG_SWITCH_ACCOUNT: {
                    if (msg_params == null || msg_params.length != 3) {
                        Logcat.showError("invalid params in switchAccount");
                        return;
                    }

                    // Unlike login, switching the account has no network or server check.
                    sdk.setLoginCallback(msg_params[0], msg_params[1]);
                    sdk.switchAccount(msg_params[2]);

                    break;
                }
                case MSG_SHOW_CHARGE: {
                    if (msg_params == null || msg_params.length != 5) {
                        Logcat.showError("invalid params in showCharge");
                        return;
                    }
                   
                    sdk.setChargeCallback(msg_params[0], msg_params[1]);
                    // The current server id is passed as the second argument, and the product name
                    // is passed third.
                    sdk.showCharge(msg_params[2], getServerID(), msg_params[3]);

                    break;
                }
                case MSG_SHOW_CHARGE_WITH_PRICE: {
                    if (msg_params == null || msg_params.length != 6) {
                        Logcat.showError("invalid params in showChargeWithPrice");
                        return;
                    }

                    // 检查传入的数字的合法性
                    if ((!FitfunSDK.isDecimal(msg_params[4])) && (!FitfunSDK.isInteger(msg_params[4]))) {
                        return;
                    }

                    // isDecimal accepts ".", which parseFloat rejects. The catch covers that case,
                    // and "6.99" becomes 6.99f.
                    float ammount = 0f;
                    try {
                        ammount = Float.parseFloat(msg_params[4]);
                    } catch (NumberFormatException  e) {
                        e.printStackTrace();
                        return;
                    }

                    sdk.setChargeCallback(msg_params[0], msg_params[1]);
                    // The price is parsed before the charge callback is stored, so an invalid
                    // price leaves the previous charge target in place.
                    sdk.showChangeWithPrice(msg_params[2], getServerID(), msg_params[3], msg_params[5], ammount);

                   
                    break;
                }
                case MSG_SHOW_GAME_CENTER: {
                    // Ignores msg_params, which is null when called through showSDKSetting.
                    sdk.showSetting();
                    break;
                }
            }
        }
    }
    /**
     * Returns the static open id, which stays empty until a login succeeds.
     */
    public String getOpenID(){
    	return m_open_id;
    }
    //设置登陆回调
    private void setLoginCallback(final String objectTag, final String functionName)
    {
        this.m_login_callback_object_tag = objectTag;
        this.m_login_callback_function_name = functionName;
    }

    //设置支付回调
    private void setChargeCallback(final String objectTag, final String functionName)
    {
        this.m_charge_callback_object_tag = objectTag;
        this.m_charge_callback_function_name = functionName;
    }

    //设置退出游戏回调
    private void setLogoutCallback(final String objectTag, final String functionName)
    {
        this.m_logout_callback_object_tag = objectTag;
        this.m_logout_callback_function_name = functionName;
    }

    //设置退出回调
    private void SetExitCallback(final String name, final String fun)
    {
        this.m_exit_callback_object_tag = name;
        this.m_exit_callback_function_name = fun;
    }

    /**
     * 登录成功后回调处理，先存储登录信息，之后回调游戏客户端
     * */
    public void loginCallbackHandle(final String _game_id, final String _open_id, final String _session_id, final boolean bGuest, final String roleId) {

    	// The login details are stored first and then reported through Login_callback. The log
    	// line below runs after the message has been sent.
    	FitfunSDK.m_open_id = _open_id;
        this.m_game_id = _game_id;
        this.m_session_id = _session_id;
        this.m_bGuest = bGuest;
        this.m_roleid = roleId;
        this.Login_callback();

        Log.i("FitfunSDK", "新版本角色登录游戏，先给游戏发送bRoleArray，然后回调信息给游戏端");
    }

    public boolean Login_callback()
    {
        Log.i("FitfunSDK", "SDK登陆成功回调游戏客户端，m_login_callback_object_tag===" + m_login_callback_object_tag);
        Log.i("FitfunSDK", "SDK登陆成功回调游戏客户端，m_login_callback_function_name===" + m_login_callback_function_name);

        // All four values must be non-empty. Otherwise nothing is sent and the method returns
        // false, for example when roleId is empty.
        if (TextUtils.isEmpty(m_game_id) || TextUtils.isEmpty(m_open_id)
                || TextUtils.isEmpty(m_session_id) || TextUtils.isEmpty(m_roleid))
        {
            return false;
        }

        // The message is a comma-joined string, for example "g1,o2,s3,r4" for game, open id,
        // session and role.
        String param = m_game_id + "," + m_open_id + "," + m_session_id + "," + m_roleid;
        // Guest logins ignore the registered function name and always call OnLoginFinished_Guest
        // on the registered object tag.
        if (m_bGuest) {
            Log.e(getSDKTag(), "loginCallbackTag=" + m_login_callback_object_tag + ",loginCallbackFun=" + "OnLoginFinished_Guest" + ",msg=" + param);
            sendMessage(m_login_callback_object_tag, "OnLoginFinished_Guest", param);
            Log.i("FitfunSDK", "游客登陆");
        } else {
            Log.e(getSDKTag(), "loginCallbackTag=" + m_login_callback_object_tag + ",loginCallbackFun=" + m_login_callback_function_name + ",msg=" + param);
            sendMessage(m_login_callback_object_tag, m_login_callback_function_name, param);
            Log.i("FitfunSDK", "非游客登陆");
        }

        return true;
    }

    //充值回调处理
    protected void chargeCallbackHandle(final String _order_id, final String _product_id, final String _amount)
    {
        try {
            // The message is comma-joined as order, product and amount, for example "o1,p2,6.99".
            String param = _order_id + "," + _product_id + "," + _amount;
            Log.e(getSDKTag(), "chargeCallbackTag=" + m_charge_callback_object_tag + ",chargeCallbackFun=" + m_charge_callback_function_name + ",msg=" + param);
            sendMessage(m_charge_callback_object_tag, m_charge_callback_function_name, param);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * 注销登陆
     */
    public void logoutGame() {
        // Sends an empty message to the logout target. ReLoginGame sends "1" to the same target,
        // so the receiver tells the two apart by the parameter.
        sendMessage(m_logout_callback_object_tag, m_logout_callback_function_name, "");
    }

    /**
     * 重新登录
     */
    public void ReLoginGame() {
        sendMessage(m_logout_callback_object_tag, m_logout_callback_function_name, "1");
    }

    /**
     * 获取是否是游客登陆
     */
    public boolean getGuest() {
        return m_bGuest;
    }

    /**
     * 关闭语音
     *
     * @param _session_id
     */
    protected void closeVoice(String _session_id) {
        Logcat.showDebug("closeVoice");

        // Uses the fixed GameController target instead of any registered callback, with the
        // session id as the message.
        sendMessage(GAME_CONTROLLER_OBJECT_TAG, GAME_CONTROLLER_FUNCTION_NAME, _session_id);
    }

    /**
     * 给游戏发送消息
     *
     * @param objectTag    tag
     * @param functionName fun
     * @param param        参数
     */
    protected void sendMessage(String objectTag, String functionName, String param) {
        // Every callback to the game goes through this single method, including login, charge,
        // logout, re-login and close voice.
        PluginUnityMsg.SendUnityMessage(objectTag, functionName, param);
    }

    // 获取android用户信息
    public String getUserInfo(final String infoKey) {
        // Returns null for an empty key, and also for any key that was never set.
        if (TextUtils.isEmpty(infoKey)) {
            return null;
        }

        // 等级变化时间，需要处理
        if (infoKey.equals(USER_INFO_LEVEL_CHANGE_TIME_CHUO)) {
            // When no level change has been recorded, the role creation timestamp stands in for
            // it.
            if (TextUtils.isEmpty(m_user_info.get(infoKey))) {
                return m_user_info.get(USER_INFO_CREATE_ROLE_TIME_CHUO);
            } else {
                Logcat.showInfo("角色等级有改变，时间戳：" + m_user_info.get(infoKey));
                return m_user_info.get(infoKey);
            }
        }

        return m_user_info.get(infoKey);
    }

    //设置用户信息
    protected boolean setUserInfo(final String infoKey, final String value) {
        // Returns true only when the whole update, including the split of the combined key,
        // finishes without an exception.
        boolean state = false;
        try {
            // The raw value is stored first. Even if the split below fails, the entry remains, and
            // a null key stores a value before equals throws.
            m_user_info.put(infoKey, value);

            // 处理升级返回的合并等级字段，区分等级和升级时间戳
            if (infoKey.equals("USER_INFO_LEVEL_CHANGE_TIME_CHUO_AND_LEVEL") && !TextUtils.isEmpty(value)) {
                // "35,t1" stores level "35" and change time "t1". A value without a comma throws
                // on index 1, and the catch then returns false after the level has already been
                // written.
                String[] levelAndTime = m_user_info.get("USER_INFO_LEVEL_CHANGE_TIME_CHUO_AND_LEVEL").split(",");
            	m_user_info.put(USER_INFO_LEVEL, levelAndTime[0]);
            	m_user_info.put(USER_INFO_LEVEL_CHANGE_TIME_CHUO, levelAndTime[1]);
            }

            state = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state;
    }

    /**
     * Called from the permission callback with the third showLogin parameter, after the network
     * and server checks pass.
     */
    protected abstract void showLogin(String strLoginType);

    protected abstract void switchAccount(String strLoginType);

    /**
     * Receives the product id, the current server id and the product name, in that order.
     */
    protected abstract void showCharge(String productId ,String roleId ,String productName);

    /**
     * Receives the product id, the server id, the product name, the order id, and the price
     * already parsed to a float.
     */
    protected abstract void showChangeWithPrice(String productId,String roleId,String productName,String orderId,float price);

    /**
     * Called by SetServerID with the server id whenever an instance exists.
     */
    protected abstract void setGameid(String gameId);

    /**
     * Called by freshUserInfo after the stored values are logged. It takes no arguments, so the
     * values come from getUserInfo.
     */
    protected abstract void onUserInfoUpdate();

    // 游戏进入后台
    protected abstract void pause();

    // 游戏进入前台
    protected abstract void resume();

    protected abstract void initialize(Bundle savedInstanceState);

    protected abstract void showSetting();

    protected abstract void saveInstanceState(Bundle outState);

    protected abstract void newIntent(Intent intent);

    protected abstract void activityResult(int requestCode, int resultCode, Intent data);

    protected abstract void restart();

    protected abstract void start();

    protected abstract void stop();

    protected abstract void destroy();
    
    protected abstract void configurationChanged(Configuration newConfig);

	/**
	 * Receives the domain chosen by SetDomain, either the given url or the configured SDK_URL.
	 */
	protected abstract void setUrl(String url);

    /**
     * Used as the log tag for the callback messages and for freshUserInfo.
     */
    protected abstract String getSDKTag();

    protected abstract void backPressed();

    public abstract void SetSaveCertification(Activity activity,String strAuthentication, String strName, String strIdCard, String strPhoneNum);
    
    public abstract String GetCertification();

    /**
     * Its result is used by getCurChannelId and the check_server lookup.
     */
    protected abstract String getChannelId();
    
    /**
     * Receives every FitfunSetAny key except "dataCollection".
     */
    protected abstract void fitfunSetAny(String string, String string2);
    
    /**
     * Receives any FitfunGetAny key not handled in its switch, along with the caller's default.
     */
    protected abstract String fitfunGetAny(String string, String defString);
    
    /**
     * Used by exitApp whenever an instance exists. The ActivityUtils fallback runs only without
     * one.
     */
    protected abstract void ExitApp();

    protected abstract void unlockGoogleGameAchievements(String id);

    /**
     * Receives a count that has already passed the digit check and parseInt, so it is never
     * negative.
     */
    protected abstract void submitGoogleGameLeaderBoardlevel(int count, String id);

    protected abstract void showGoogleGameDialog();

    protected abstract void showShare(String title);

    /**
     * Runs after exit has stored the callback pair. If it throws, exit replies to that pair with
     * an empty message.
     */
    protected abstract void callExit();
    
}
