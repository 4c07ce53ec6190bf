/*
 * Sends signed requests to SDK web services, building each address with FitfunSDK.getSDKURL.
 * checkServer shows a waiting dialog and signs device and account fields with an MD5 over a
 * '#'-joined string ending in the app secret. It then runs a RequestThread, blocks until that
 * thread ends and returns the response code as a string. dataCollection posts a JSON body signed
 * with the MD5 of the body plus the secret, and returns at once with xUtils callbacks that only
 * log. Both methods are reached through the lazily created singleton.
 */
package com.plugin.fitfun;

import android.app.Activity;
import android.util.Log;

import com.miriria.utils.Logcat;
import com.quamevex.utils.MD5Utils;
import com.quamevex.utils.RequestThread;
import com.plugin.fitfun.bean.AppData;
import com.plugin.systemtool.SystemTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FitfunSDKManager {
    public static final String AD_URL = "https://%s/webservice/ad-create.fhtml";
    private static FitfunSDKManager mInstance;
    private String returnCode;
    /**
     * Double-checked locking creates the single instance on the first call.
     */
    public static FitfunSDKManager getInstance(){
        if (mInstance == null) {
            synchronized (FitfunSDKManager.class) {
                if (mInstance == null) {
                    mInstance = new FitfunSDKManager();
                }
            }
        }
        return mInstance;
    }
    /**
     * Blocks the calling thread until the request thread ends. The result is whatever the callback
     * stored in returnCode by then; a code of 200 becomes "200".
     */
    public String checkServer(Activity activity,String serverId,String channelId,String openId){
        AppData.getInstance().showDialog("请稍后...", "验证中...");
        String imei = SystemTool.GetDeviceID(activity);
        // The secret goes only into the signed string and is never sent as a parameter. Changing
        // the field order or the '#' separators changes the signature.
        String param = "imei=" + imei + "#appId=" + FitfunSDK.getAppId()+ "#gameid=" + serverId+ "#channelid=" + channelId+ "#openId=" + openId;
        param += "#secret=" + FitfunSDK.getAppSecrect();
        String sign = MD5Utils.getMD5OfString(param);

        RequestThread thread = new RequestThread(FitfunSDK.getSDKURL("https://%s/webservice/check-server.fhtml"), new RequestThread.RespCallBack() {
            @Override
            public void onCallBack(int code, String msg, JSONArray jArray, JSONObject jObject) {
                AppData.getInstance().hideDialog();
                // Hides the dialog shown at the start and records the code for checkServer to
                // return after join.
                returnCode = String.valueOf(code);

            }

        });

        thread.SetParam("imei", imei);
        thread.SetParam("gameid", serverId);
        thread.SetParam("channelid", channelId );
        thread.SetParam("openId", openId);
        thread.SetParam("sign", sign);
        Logcat.showDebug("imei=" + imei + "#appId=" + FitfunSDK.getAppId()+ "#gameid=" + serverId+ "#channelid=" + channelId+ "#openId=" + openId);
        thread.SetParam("appId", FitfunSDK.getAppId());
        thread.SetParam("lang", "cn");
        thread.SetParam("platform", "1");
        // 加上设备相关的字段
        thread.SetParam("brand", SystemTool.getMobileBrand());
        thread.SetParam("model", SystemTool.getMobileModel());
        thread.SetParam("network", SystemTool.getNetType());
        thread.SetParam("version", SystemTool.getAppVersion());
        thread.SetParam("osversion", SystemTool.getOSVersion());
        Log.d("FitfunSDK", "手机品牌:"+SystemTool.getMobileBrand()
                +",手机型号:"+SystemTool.getMobileModel()
                +",手机网络:"+SystemTool.getNetType()
                +",游戏版本:"+SystemTool.getAppVersion()
                +",手机系统版本:"+SystemTool.getOSVersion()
        );

        thread.start();
        try {
            // join makes the call synchronous. If the wait is interrupted, the method carries on
            // and returns whatever the shared returnCode field holds at that moment, which can be
            // a value from an earlier call.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Logcat.showInfo("returnCode="+returnCode);
        return returnCode;
    }

    public void dataCollection(String json){
        // The signature covers the raw JSON text followed by the secret, so the body must be sent
        // exactly as it was signed.
        String sign = MD5Utils.getMD5OfString(json+FitfunSDK.getAppSecrect());
        RequestParams parames = new RequestParams(FitfunSDK.getSDKURL("https://%s/webservice/data-collection.fhtml"));
        parames.addQueryStringParameter("sign", sign);
        parames.addQueryStringParameter("appId", FitfunSDK.getAppId());
        Logcat.showInfo("开始数据上报，json="+json);
        // sign and appId travel in the query string, while the JSON is sent as the request body.
        parames.setAsJsonContent(true);
        parames.setBodyContent(json);
        // The post is asynchronous: dataCollection returns before the request completes, and no
        // outcome reaches the caller.
        x.http().post(parames, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logcat.showInfo("数据上报请求成功,result="+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logcat.showInfo("数据上报请求失败");
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Logcat.showInfo("数据上报请求取消");
            }

            @Override
            public void onFinished() {
                Logcat.showInfo("数据上报请求完成");
            }
        });

    }
}
