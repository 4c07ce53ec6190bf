/*
 * Sends a signed reward-video ad request on a background thread and later passes result messages
 * back to a Unity object. rewardVideoRequest splits an '&'-separated param string. Its first two
 * fields become the Unity target object and method, which are stored on the shared instance.
 * sendMsg reads those stored names, so it can deliver only after a request has parsed them.
 */
package com.plugin.ad;

import android.util.Log;

import com.miriria.utils.Logcat;
import com.quamevex.utils.MD5Utils;
import com.quamevex.utils.RequestThread;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.fitfun.FitfunSDKManager;
import com.plugin.fitfun.bean.AppData;
import com.plugin.unitymsg.PluginUnityMsg;

public class ADutils {

    /**
     * Created lazily and shared by every caller, so the stored Unity target names carry over from
     * one request to the next.
     */
    private static ADutils sInstance ;
    private String mObjName;
    private String mFunName;

    public static synchronized ADutils getInstance(){
        if (null == sInstance){
            sInstance = new ADutils();
        }
        return sInstance;
    }

    public void rewardVideoRequest(String param, String userId, String openId, RequestThread.RespCallBack respCallBack){

        AppData.getInstance().showDialog("准备显示中...", "请稍候...");
        // Runs before parsing, so it prints the names left by the previous request, which are null
        // on the first call.
        Log.i("FitfunSDK", "param:  " + param + "mObjName:  " + mObjName + "mFunName:  " + mFunName);

        try {

            // Example: "Obj&onAd&video&k=v" gives mObjName "Obj", mFunName "onAd", adType "video"
            // and others "video&k=v". With fewer than three fields an index exception is caught
            // below, and any names already parsed stay set.
            String []paramsS = param.split("&");
            mObjName = paramsS[0];
            mFunName = paramsS[1];
            String adType = paramsS[2];//广告类型
            String others = "";
            // Starting at index 2 makes extrainfo include the ad type itself, with '&' placed only
            // between fields.
            for (int i = 2; i < paramsS.length; i++) {
                if (i > 2) {
                    others += "&" + paramsS[i];
                } else {
                    others += paramsS[i];
                }
            }
            Logcat.showDebug("FitfunSDKmFitfunADType=" + adType + ",extra=" + others);
            Log.i("FitfunSDK", "mFitfunADType:  " + adType);
            Log.i("FitfunSDK", "mObjName:  " + mObjName);
            Log.i("FitfunSDK", "mFunName:  " + mFunName);
            Log.i("FitfunSDK", "appId:  " + FitfunSDK.getAppId());
            Log.i("FitfunSDK", "serverId:  " + FitfunSDK.getServerID());
            Log.i("FitfunSDK", "userId:  " + userId);
            Log.i("FitfunSDK", "openId:  " + openId);
            Log.i("FitfunSDK", "extrainfo:  " + others);
            Log.i("FitfunSDK", "eventSvr:  " + adType);

            // The signature covers appId, serverId, userId, openId and the app secret, joined by
            // '#' in that order. extrainfo and eventSvr are not part of it.
            String sSign = MD5Utils.getMD5OfString(
                    "appId=" + FitfunSDK.getAppId()
                    + "#serverId=" + FitfunSDK.getServerID()
                    + "#userId=" + userId
                    + "#openId=" + openId
                    + "#secret=" + FitfunSDK.getAppSecrect());
            Log.i("FitfunSDK", "sign:  " + sSign);
            // The request runs on its own thread, and respCallBack is invoked from that thread
            // once the reply arrives.
            RequestThread thread = new RequestThread(FitfunSDK.getSDKURL(FitfunSDKManager.AD_URL), respCallBack);
            thread.SetParam("appId", FitfunSDK.getAppId());
            thread.SetParam("serverId", FitfunSDK.getServerID());
            thread.SetParam("userId", userId);
            thread.SetParam("openId", openId);
            thread.SetParam("extrainfo", others);
            thread.SetParam("eventSvr", adType);
            thread.SetParam("adDuration", "");
            thread.SetParam("sign", sSign);
            thread.start();

        } catch (Exception e) {

            // Any failure during parsing or setup is only printed, and no request is sent.
            e.printStackTrace();
        }

    }

    public void sendMsg(String Msg){

        // Does nothing until a request has set both target names.
        if(null != mObjName && null != mFunName){
            PluginUnityMsg.SendUnityMessage(mObjName, mFunName, Msg);
        }

    }
}
