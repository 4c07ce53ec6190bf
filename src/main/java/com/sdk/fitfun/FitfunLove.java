/*
 * Implements the FitfunSDK hooks for this channel. A selection dialog routes choices through
 * mLoginCallBack to login(), which signs the account data and sends it on a RequestThread. The
 * reply stores the openid and sessionid in the shared GameDate, then either opens a role picker or
 * finishes through loginCallbackHandle. The settings dialog reuses the single Facebook callback
 * slot for account binding, so whichever of showLogin or showSetting ran last decides where a
 * Facebook result goes. Purchases go through GooglePayImp to chargeCallbackHandle, and most
 * lifecycle hooks do nothing.
 */
package com.sdk.fitfun;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.cyletix.utils.ResourceUtil;
import com.dorlavik.login.CallbackManager;
import com.dorlavik.login.RequestManager;
import com.dorlavik.login.view.DialogManager;
import com.google.android.gms.games.PlayGames;
import com.google.play.util.GooglePayImp;
import com.google.play.util.IGooglePayCall;
import com.miriria.utils.Logcat;
import com.plugin.ad.ADutils;
import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.fitfun.FitfunSDKManager;
import com.plugin.fitfun.activity.ActivityUtils;
import com.plugin.fitfun.activity.merge_Activity;
import com.plugin.fitfun.bean.AppData;
import com.plugin.snapshot.MyFileProvider;
import com.plugin.systemtool.SystemTool;
import com.quamevex.utils.MD5Utils;
import com.quamevex.utils.RequestThread;
import com.sdk.fitfun.bean.GameDate;
import com.sdk.util.login.FacebookLoginUtils;
import com.sdk.util.login.GoogleLoginUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FitfunSDK 的实现：登录、绑定、支付、退出、分享、广告、用户信息与 Google Play Games
 */
public class FitfunLove extends FitfunSDK {
    private static final String LOGIN_URL = "https://%s/webservice/login.fhtml";
    /**
     * Request code for the Play Games leaderboards screen. activityResult does not check it and
     * only forwards results to the login helpers.
     */
    private static final int RC_GAME_SERVICE = 9004;
    /**
     * Indexed by login flag: 1 is Facebook, 2 is Google and 3 is Guest. Index 0 is a filler so the
     * flags map directly, and a flag outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] LOGIN_TYPES = {"", "Facebook", "Google", "Guest"};

    /**
     * Set by SetSaveCertification; empty until then.
     */
    private String mCertification = "";
    /**
     * Backing store for fitfunSetAny and fitfunGetAny. It lives in memory only and is not
     * synchronized.
     */
    private final Map<String, String> mAnyValues = new HashMap<>();
    /**
     * Set by showSetting. It is null before the first showSetting, so a bind success at that point
     * records nothing.
     */
    private DialogManager mBindDialog;

    // 登录选择：Facebook 1 / Google 2 带账号id，游客 3 为 null
    private final CallbackManager.LoginCallBack mLoginCallBack = new CallbackManager.LoginCallBack() {
        @Override
        public void onCallback(int flag, String userId) {
            login(flag, userId);
        }
    };

    // 绑定：Google 或 Facebook 账号绑定到当前游客账号
    private final CallbackManager.LoginCallBack mBindCallBack = new CallbackManager.LoginCallBack() {
        @Override
        public void onCallback(final int flag, String userId) {
            // The user id is stored before the bind request and stays even if binding fails.
            GameDate.getInstance().setUserId(userId);
            new RequestManager().bindAccount(sGameActivity, new CallbackManager.bindCallBack() {
                @Override
                public void onCallback(int code, String uid) {
                    // Only code 1 counts as success, so the login type is recorded and the dialog
                    // closed only then. For example, flag 2 stores "Google".
                    if (code == 1 && mBindDialog != null) {
                        GameDate.getInstance().setLoginType(LOGIN_TYPES[flag]);
                        mBindDialog.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Guests (flag 3) use the device ID as their user id, and other flags use the provider's
     * account id. Every request value is read on the calling thread before the request thread
     * starts.
     */
    private void login(int flag, String accountId) {
        final Activity activity = sGameActivity;
        final boolean guest = flag == 3;
        final String serverId = getServerID();
        String appId = getAppId();
        String channelId = getChannelId();
        String imei = SystemTool.GetDeviceID(activity);
        final String userId = guest ? imei : accountId;
        GameDate.getInstance().setUserId(userId);

        // MD5 of the fields in a fixed order, joined by #, with the app secret last. For example:
        // "appId=A#channelid=C#logintype=3#uid=D#imei=D#secret=S". Changing the order or the
        // separators changes the digest. gameid is sent but is not part of the signed string.
        String sign = MD5Utils.getMD5OfString("appId=" + appId + "#channelid=" + channelId
                + "#logintype=" + flag + "#uid=" + userId + "#imei=" + imei
                + "#secret=" + getAppSecrect());
        RequestThread thread = new RequestThread(getSDKURL(LOGIN_URL), new RequestThread.RespCallBack() {
            @Override
            public void onCallBack(int code, String msg, JSONArray roles, JSONObject jobj) {
                // Any code other than 1 is logged and dropped, and no failure is reported back to
                // the game.
                if (code != 1) {
                    Logcat.showError("登录失败，code=" + code + ",msg=" + msg);
                    return;
                }
                try {
                    // msg must be a JSON object holding openid and sessionid. If either key is
                    // missing, the exception is logged as a parse failure and login goes no
                    // further.
                    JSONObject data = new JSONObject(msg);
                    final String openId = data.getString("openid");
                    final String sessionId = data.getString("sessionid");
                    // The ids are stored before role handling, so both the role picker path and
                    // the single-role path see them in GameDate.
                    GameDate.getInstance().setOpenId(openId);
                    GameDate.getInstance().setSessionId(sessionId);
                    // More than one role opens the picker. Exactly one role logs in with its
                    // roleid. A null or empty array logs in with an empty roleId.
                    if (roles != null && roles.length() > 1) {
                        showRoles(activity, roles, serverId, openId, sessionId, guest);
                    } else {
                        String roleId = roles != null && roles.length() == 1 ? roles.getJSONObject(0).getString("roleid") : "";
                        loginCallbackHandle(serverId, openId, sessionId, guest, roleId);
                    }
                } catch (Exception e) {
                    Logcat.showError("登录返回解析失败: " + e);
                }
            }
        });
        thread.SetParam("appId", appId);
        thread.SetParam("channelid", channelId);
        thread.SetParam("logintype", String.valueOf(flag));
        thread.SetParam("uid", userId);
        thread.SetParam("imei", imei);
        thread.SetParam("gameid", serverId);
        thread.SetParam("sign", sign);
        thread.start();
    }

    /**
     * Fills merge_Activity's static lists in parallel, so index i of each list describes role i.
     * They are cleared first so roles from an earlier login do not remain. A role missing any of
     * the four keys throws to login's catch before the screen opens.
     */
    private void showRoles(final Activity activity, JSONArray roles, String serverId, String openId, String sessionId, boolean guest) throws Exception {
        merge_Activity.name.clear();
        merge_Activity.grade.clear();
        merge_Activity.id_2.clear();
        merge_Activity.sex.clear();
        for (int i = 0; i < roles.length(); i++) {
            JSONObject role = roles.getJSONObject(i);
            merge_Activity.name.add(role.getString("name"));
            merge_Activity.grade.add(role.getString("level"));
            merge_Activity.id_2.add(role.getString("roleid"));
            merge_Activity.sex.add(role.getString("sex"));
        }
        // These extras give the role picker what it needs to complete the login.
        final Intent intent = new Intent(activity, merge_Activity.class);
        intent.putExtra("gameid", serverId);
        intent.putExtra("openid", openId);
        intent.putExtra("sessionid", sessionId);
        intent.putExtra("isGuest", guest);
        // The launch is posted to the activity's UI thread, so showRoles can be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    private int dialogStyle() {
        // The style id is looked up by resource name on every call.
        return ResourceUtil.getStyleId(sGameActivity, "fitfun_dialog_style");
    }

    @Override
    protected void showLogin(String strLoginType) {
        // Points Facebook results back to login, because showSetting may have redirected them to
        // binding.
        FacebookLoginUtils.setLoginCallBack(mLoginCallBack);
        new DialogManager(sGameActivity, dialogStyle(), "login_select", mLoginCallBack).show();
    }

    @Override
    protected void switchAccount(String strLoginType) {
        // Clears the current session in GameDate before the login dialog reopens, so no stale ids
        // carry over.
        GameDate.getInstance().setLoginType(null);
        GameDate.getInstance().setOpenId(null);
        GameDate.getInstance().setUserId(null);
        GameDate.getInstance().setSessionId(null);
        showLogin(strLoginType);
    }

    @Override
    protected void showSetting() {
        // Facebook results now go to binding, and they stay there until showLogin runs again.
        FacebookLoginUtils.setLoginCallBack(mBindCallBack);
        mBindDialog = new DialogManager(sGameActivity, dialogStyle(), "bind_ccount", mBindCallBack);
        mBindDialog.show();
    }

    @Override
    protected void showCharge(String productId, String roleId, String productName) {
        // With no order id or price, empty strings reach chargeCallbackHandle.
        buy(productId, "", "");
    }

    @Override
    protected void showChangeWithPrice(String productId, String roleId, String productName, String orderId, float price) {
        // The price becomes text through String.valueOf, so 4.99f becomes "4.99".
        buy(productId, orderId, String.valueOf(price));
    }

    private void buy(final String productId, final String orderId, final String amount) {
        // On success the game is told about the productId, orderId and amount passed to buy.
        // Cancel and failure are only logged.
        GooglePayImp.getInstance(sGameActivity).googleBuy(productId, orderId, new IGooglePayCall() {
            @Override
            public void success(com.android.billingclient.api.Purchase purchase) {
                chargeCallbackHandle(orderId, productId, amount);
            }

            @Override
            public void cancel() {
                Logcat.showInfo("支付取消，productId=" + productId);
            }

            @Override
            public void fail() {
                Logcat.showError("支付失败，productId=" + productId);
            }
        });
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        GooglePayImp.getInstance(sGameActivity).init();
    }

    @Override
    protected void activityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both helpers. Google filters by its request code, and Facebook's
        // manager forwards only after its first login created it.
        GoogleLoginUtils.onActivityResult(requestCode, resultCode, data);
        FacebookLoginUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void callExit() {
        // The exit decision goes to the game's registered object and function with an empty
        // payload.
        sendMessage(m_exit_callback_object_tag, m_exit_callback_function_name, "");
    }

    @Override
    protected void ExitApp() {
        // Finishes every registered activity and then ends the process with code 0.
        ActivityUtils.getInstance().exit(sGameActivity, 0);
    }

    @Override
    protected void showShare(String path) {
        // The authority is the package name plus ".fitfun.fileprovider". For package com.x it is
        // "com.x.fitfun.fileprovider".
        Uri uri = MyFileProvider.getUriForFile(sGameActivity, sGameActivity.getPackageName() + ".fitfun.fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser with a null title lets the user pick the target app each time.
        sGameActivity.startActivity(Intent.createChooser(intent, null));
    }

    @Override
    protected void fitfunSetAny(String key, String value) {
        // "rewardVideo" is never stored. Its value starts a reward request with the current user
        // and open ids. The reply hides the waiting dialog and sends msg on code 1, or an empty
        // string otherwise.
        if ("rewardVideo".equals(key)) {
            ADutils.getInstance().rewardVideoRequest(value, GameDate.getInstance().getUserId(), GameDate.getInstance().getOpenId(),
                    new RequestThread.RespCallBack() {
                        @Override
                        public void onCallBack(int code, String msg, JSONArray roles, JSONObject jobj) {
                            AppData.getInstance().hideDialog();
                            ADutils.getInstance().sendMsg(code == 1 ? msg : "");
                        }
                    });
        } else {
            // Any other key is kept in memory, and a repeated key overwrites the earlier value.
            mAnyValues.put(key, value);
        }
    }

    @Override
    protected String fitfunGetAny(String key, String defString) {
        // containsKey separates a key stored with null from an absent key. A stored null returns
        // null, not defString.
        return mAnyValues.containsKey(key) ? mAnyValues.get(key) : defString;
    }

    @Override
    public void SetSaveCertification(Activity activity, String strAuthentication, String strName, String strIdCard, String strPhoneNum) {
        // Only the authentication string and the name are kept.
        mCertification = strAuthentication;
        AppData.getInstance().setRealName(strName);
    }

    @Override
    public String GetCertification() {
        return mCertification;
    }

    @Override
    protected void onUserInfoUpdate() {
        // Collects the ten listed user-info fields plus openid into one JSON string for
        // dataCollection. With org.json, a null value leaves its key out. If put throws, the
        // object built so far is still sent.
        JSONObject json = new JSONObject();
        try {
            for (String key : new String[]{USER_INFO_ID, USER_INFO_NAME, USER_INFO_LEVEL, USER_INFO_LEVEL_CHANGE_TIME_CHUO,
                    USER_INFO_CREATE_ROLE_TIME, USER_INFO_GUILD_NAME, USER_INFO_SERVER_ID, USER_INFO_SERVER_NAME,
                    USER_INFO_VIP_LEVEL, USER_INFO_BALANCE}) {
                json.put(key, getUserInfo(key));
            }
            json.put("openid", getOpenID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FitfunSDKManager.getInstance().dataCollection(json.toString());
    }

    @Override
    protected void unlockGoogleGameAchievements(String id) {
        PlayGames.unlock(id);
    }

    @Override
    protected void submitGoogleGameLeaderBoardlevel(int count, String id) {
        // The id comes first here, and count second.
        PlayGames.submitScore(id, count);
    }

    @Override
    protected void showGoogleGameDialog() {
        sGameActivity.startActivityForResult(PlayGames.getAllLeaderboardsIntent(), RC_GAME_SERVICE);
    }

    @Override
    protected String getChannelId() {
        // Defaults to an empty string, which then goes into the login signature.
        return PluginConfig.getConfig("ChannelID", "");
    }

    @Override
    protected String getSDKTag() {
        return "FitfunSDK";
    }

    /**
     * The hooks from here to the end of the class do nothing for this channel.
     */
    @Override
    protected void setGameid(String gameId) {
    }

    @Override
    protected void setUrl(String url) {
    }

    @Override
    protected void pause() {
    }

    @Override
    protected void resume() {
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
    }

    @Override
    protected void newIntent(Intent intent) {
    }

    @Override
    protected void restart() {
    }

    @Override
    protected void start() {
    }

    @Override
    protected void stop() {
    }

    @Override
    protected void destroy() {
    }

    @Override
    protected void configurationChanged(Configuration newConfig) {
    }

    @Override
    protected void backPressed() {
    }
}
