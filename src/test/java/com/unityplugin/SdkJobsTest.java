/*
 * Drives the SDK's static entry points on an app that GameHost has booted to its game screen, then
 * checks what comes back through UnityPlayer.MESSAGES, toasts, the host log and the reports the
 * server collected. Every test starts from boot, which gives the SDK a server ID because login is
 * refused without one. A sign-in goes through showLogin, a pumped dialog and a button click. For
 * Google, a separate activity result then carries the account back, because the host logs Google's
 * screen instead of opening it. Replies arrive from worker threads, so assertions wait with
 * awaitMessage or waitUntil, which keep pumping the main looper.
 */
package com.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.games.PlayGames;
import com.google.play.util.GooglePayImp;
import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.fitfun.activity.merge_Activity;
import com.quamevex.utils.RequestThread;
import com.unity3d.player.UnityPlayer;
import com.unityplugin.host.ExitTrap;
import com.unityplugin.host.GameHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The SDK jobs, each from the game's static call on the started app to what the game receives. */
public class SdkJobsTest extends GameHost {
    /**
     * Matches a 36-character token of lower-case hex digits and dashes, the UUID string form;
     * tests use it to match the session in login messages and to cut it out.
     */
    private static final String SESSION = "[0-9a-f-]{36}";

    @Before
    public void boot() throws Exception {
        // With false, resProxy stays empty; start returns once GamePlayerActivity is on top or
        // after 200 rounds.
        start(false);
        FitfunSDK.SetServerID("1");
    }

    /** The game asks for the sign-in dialog and the player picks a button there. */
    private void signIn(String button) {
        // The last two arguments name the Unity receiver and method; a guest login answers on that
        // method with _Guest appended.
        FitfunSDK.showLogin("", "ledouApi", "OnLoginFinished");
        // The pump shows the dialog before click searches it; click uses the first view with that
        // id on the top dialog.
        pump();
        click(button, 1);
    }

    private String loginAsGuest() throws Exception {
        signIn("guest_button");
        // Returns the whole UnitySendMessage line, or null if none came within 5 s.
        return awaitMessage("ledouApi OnLoginFinished_Guest");
    }

    private void signInWithGoogle(String accountId) throws Exception {
        // Hands request code 9001, result -1 (RESULT_OK) and a signed-in account to the current
        // screen; it needs signIn("google_button") first so a screen is waiting on 9001.
        step("result 9001 -1 google-account:" + accountId);
    }

    @Test
    public void guestLoginWithOneRoleReachesTheGame() throws Exception {
        String message = loginAsGuest();
        // The arguments are server ID, an op- open ID, the session and a number, e.g.
        // "1,op-17,<uuid>,<n>".
        assertTrue(message, message.matches("UnitySendMessage ledouApi OnLoginFinished_Guest 1,op-\\d+," + SESSION + ",\\d+"));
    }

    @Test
    public void facebookAndGoogleAskForTheirSignInScreensAndGoogleReachesTheGame() throws Exception {
        signIn("facebook_button");
        // pump never opens com.facebook. screens, so the only trace is the logged start for result
        // 64206.
        assertTrue(log.stream().anyMatch(l -> l.contains("com.facebook.FacebookActivity") && l.endsWith("for result 64206")));
        signIn("google_button");
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.contains("SignInHubActivity") && l.endsWith("for result 9001")));
        assertNull("the sign-in dialog closes", dialog());

        signInWithGoogle("g-42");
        // The trailing space keeps this prefix from matching OnLoginFinished_Guest.
        String message = awaitMessage("ledouApi OnLoginFinished ");
        assertTrue(message, message.matches("UnitySendMessage ledouApi OnLoginFinished 1,op-\\d+," + SESSION + ",\\d+"));
    }

    @Test
    public void twoRolesAreChosenOnTheRoleScreen() throws Exception {
        signIn("google_button");
        signInWithGoogle("google-two-roles");
        // With this account the app opens merge_Activity for a role choice instead of answering
        // the game at once.
        assertTrue(waitUntil(() -> current() instanceof merge_Activity, 5000));

        click("login_game", 1);
        assertTrue("no role picked yet", ShadowToast.showedToast("请先选择角色！"));
        // Clicks the second LinearLayout, picking a role.
        click("LinearLayout", 2);
        click("login_game", 1);
        // Cutting the session and the trailing 2002 leaves the fixed part, so the chosen role
        // gives open ID op-9001.
        assertEquals("UnitySendMessage ledouApi OnLoginFinished 1,op-9001,", awaitMessage("ledouApi OnLoginFinished ").replaceAll(SESSION + ",2002$", ""));
        assertFalse(current() instanceof merge_Activity);
    }

    @Test
    public void loginIsRefusedWithoutServerIdOrNetwork() throws Exception {
        FitfunSDK.SetServerID(null);
        FitfunSDK.showLogin("", "ledouApi", "OnLoginFinished");
        pump();
        assertEquals("Please Choose Server", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any dialog is shown.
        assertNull(dialog());

        FitfunSDK.SetServerID("1");
        // With no active network the SDK refuses login even though the server ID is set again.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FitfunSDK.showLogin("", "ledouApi", "OnLoginFinished");
        pump();
        assertEquals("The network is not connected, please check it", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
    }

    @Test
    public void unknownServerIdIsRefusedByTheServer() throws Exception {
        FitfunSDK.SetServerID("77");
        signIn("guest_button");
        // The refusal comes from the server's answer on a worker thread, hence the wait.
        assertTrue(waitUntil(() -> ShadowToast.showedToast("unknown server id"), 5000));
        assertTrue(UnityPlayer.MESSAGES.isEmpty());
    }

    @Test
    public void switchAccountShowsTheSignInAgainAndLogsInAnew() throws Exception {
        loginAsGuest();
        // message() returns the first match, so the earlier login must go before awaiting the new
        // one.
        UnityPlayer.MESSAGES.clear();
        FitfunSDK.switchAccount("", "ledouApi", "OnSwitched");
        pump();
        assertNotNull(dialog().findViewById(app().getResources().getIdentifier("guest_button", "id", app().getPackageName())));
        click("guest_button", 1);
        assertNotNull(awaitMessage("ledouApi OnLoginFinished_Guest"));
    }

    @Test
    public void settingBindsTheGuestAccountToGoogle() throws Exception {
        String guest = loginAsGuest();
        // Split by spaces, index 3 is the argument list; split by commas, index 1 is the open ID,
        // e.g. "op-5".
        String openId = guest.split(" ")[3].split(",")[1];
        FitfunSDK.showSDKSetting();
        pump();
        assertNotNull(dialog());
        click("bind_google", 1);
        signInWithGoogle("g-bound");
        assertTrue(waitUntil(() -> dialog() == null, 5000));
        assertTrue(ShadowToast.showedToast("bind ok"));

        UnityPlayer.MESSAGES.clear();
        signIn("google_button");
        signInWithGoogle("g-bound");
        // Signing in with the bound Google account returns the guest's open ID, which shows the
        // binding held.
        assertTrue(awaitMessage("ledouApi OnLoginFinished ").contains("," + openId + ","));
    }

    @Test
    public void chargeChecksThePriceThenReachesBillingUnpaid() throws Exception {
        FitfunSDK.showChangeWithPrice("gem_60", "60 gems", "abc", "Pay", "OnPaid", "order-1");
        pump();
        // payCall, read by reflection, stays null when the price "abc" fails the check.
        assertNull("a price that is not a number never reaches billing", ReflectionHelpers.getField(GooglePayImp.getInstance(null), "payCall"));

        FitfunSDK.showChangeWithPrice("gem_60", "60 gems", "0.99", "Pay", "OnPaid", "order-1");
        pump();
        assertNotNull(ReflectionHelpers.getField(GooglePayImp.getInstance(null), "payCall"));
        // Pumps for 300 ms; with no Play Store, billing never answers.
        waitUntil(() -> false, 300);
        assertTrue("nothing is paid without a Play Store", UnityPlayer.MESSAGES.isEmpty());
    }

    @Test
    public void exitSendsTheCallbackAndExitAppEndsTheProcess() throws Exception {
        FitfunSDK.exit("GameController", "OnExit");
        // The callback arrives synchronously with an empty argument, hence the trailing space.
        assertEquals("UnitySendMessage GameController OnExit ", UnityPlayer.MESSAGES.get(0));
        try {
            // ExitTrap turns System.exit into ExitTrap.Exit, which this catch receives with its
            // status.
            FitfunSDK.exitApp();
            fail("exitApp must end the process");
        } catch (ExitTrap.Exit e) {
            assertEquals(0, e.status);
        }
        assertTrue(FitfunSDK.sGameActivity.isFinishing());
    }

    @Test
    public void userInfoSplitsLevelAndTimeThenIsReported() throws Exception {
        assertTrue(FitfunSDK.updateUserInfo(FitfunSDK.USER_INFO_NAME, "Knight"));
        // "12,1700000000" splits at the comma into the level and the change-time value.
        assertTrue(FitfunSDK.updateUserInfo("USER_INFO_LEVEL_CHANGE_TIME_CHUO_AND_LEVEL", "12,1700000000"));
        assertEquals("12", FitfunSDK.getInstance().getUserInfo(FitfunSDK.USER_INFO_LEVEL));
        assertEquals("1700000000", FitfunSDK.getInstance().getUserInfo(FitfunSDK.USER_INFO_LEVEL_CHANGE_TIME_CHUO));

        // freshUserInfo posts the info; the server keeps each JSON body in collected.
        FitfunSDK.freshUserInfo();
        assertTrue(waitUntil(() -> !server.collected.isEmpty(), 5000));
        assertTrue(server.collected.get(0), server.collected.get(0).contains("\"USER_INFO_LEVEL\":\"12\""));
        assertTrue(server.collected.get(0).contains("\"USER_INFO_NAME\":\"Knight\""));

        // A later direct update replaces the level taken from the combined value.
        assertTrue(FitfunSDK.updateUserInfo(FitfunSDK.USER_INFO_LEVEL, "13"));
        assertEquals("a later level is kept", "13", FitfunSDK.getInstance().getUserInfo(FitfunSDK.USER_INFO_LEVEL));
    }

    @Test
    public void requestsCallBackForEveryAnswer() {
        List<String> got = new ArrayList<>();
        // Records code and msg joined by a colon for each answer.
        RequestThread.RespCallBack callback = (code, msg, roles, json) -> got.add(code + ":" + msg);
        new RequestThread("https://" + server.domain() + "/res/config.json", callback).run();
        new RequestThread("https://" + server.domain() + "/apk/1.0/1_0_1.apk", callback).run();
        // No callback is given here, so this answer adds nothing to got.
        new RequestThread("https://" + server.domain() + "/none", null).run();
        // config.json has no msg field, giving "0:"; the apk body is not JSON and gives the second
        // entry.
        assertEquals("no msg field, then a body that isn't JSON", Arrays.asList("0:", "0:post请求出错"), got);
    }

    @Test
    public void rewardVideoIsAnsweredToTheGame() throws Exception {
        loginAsGuest();
        // The value splits at "&" into receiver, method and the rest as extra: here extra is
        // "video&gold&10".
        FitfunSDK.FitfunSetAny("rewardVideo", "AdObj&OnAdReady&video&gold&10");
        String message = awaitMessage("AdObj OnAdReady");
        assertTrue(message, message.contains("\"type\":\"video\"") && message.contains("\"extra\":\"video&gold&10\""));

        FitfunSDK.FitfunSetAny("vip", "3");
        assertEquals("3", FitfunSDK.FitfunGetAny("vip", "0"));
        // An unknown key returns the default given.
        assertEquals("0", FitfunSDK.FitfunGetAny("unknown", "0"));
    }

    @Test
    public void certificationIsKept() {
        FitfunSDK.getInstance().SetSaveCertification(FitfunSDK.sGameActivity, "1", "Li Lei", "110", "123");
        assertEquals("1", FitfunSDK.getInstance().GetCertification());
        // The real name lands in the AppData singleton, which start resets between tests.
        assertEquals("Li Lei", com.plugin.fitfun.bean.AppData.getInstance().getRealName());
    }

    @Test
    public void googleGamesAchievementsAndLeaderboard() {
        FitfunSDK.UnlockAchievement("first_blood");
        assertTrue(PlayGames.UNLOCKED.contains("first_blood"));
        FitfunSDK.SubmitLeaderBoardlevel("12a", "level_board");
        // "12a" is not an integer, so no score is stored.
        assertFalse("a count that is not an integer is refused", PlayGames.SCORES.containsKey("level_board"));
        FitfunSDK.SubmitLeaderBoardlevel("42", "level_board");
        // The score is stored as a Long.
        assertEquals(Long.valueOf(42), PlayGames.SCORES.get("level_board"));
        FitfunSDK.ShowGoogleGameService();
        pump();
        assertTrue(log.stream().anyMatch(l -> l.contains(PlayGames.ACTION_SHOW_LEADERBOARDS)));
    }

    @Test
    public void screenshotShareOpensFacebookShareOrTheSdkShare() throws Exception {
        java.io.File image = new java.io.File(app().getExternalFilesDir(""), "shot.png");
        // An empty file is enough for the share path to exist.
        image.createNewFile();
        cn.sharesdk.onekeyshare.ShareMgr.ScreenShotShare(image.getPath(), "hello");
        pump();
        // By default the share opens FacebookShareActivity; finishing and pumping closes it before
        // the next case.
        assertTrue(current() instanceof com.sdk.util.share.FacebookShareActivity);
        current().finish();
        pump();

        // With is_sdk_share set, the share goes through a system chooser instead.
        PluginConfig.putConfig("is_sdk_share", "true");
        cn.sharesdk.onekeyshare.ShareMgr.ScreenShotShare(image.getPath(), "hello");
        pump();
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.contains("android.intent.action.CHOOSER")));
    }
}
