/*
 * Tests of the app's start path under Robolectric, driven through the helpers inherited from
 * GameHost (start, pump, launch, current, screens, log, result). Each test starts the app with
 * start(true) or start(false) and then checks the static state the start leaves behind: the stored
 * application, loaded configs, the installed crash handler, the game screen and the permissions
 * granted. Later steps reuse that started state, such as event listeners hearing activity results,
 * a crash ending in an exit status, and the logcat service pruning old files. handsOnTo lets the
 * crash-handler check pass even when other handlers wrap the crash handler.
 */
package com.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.game.player.GamePlayerActivity;
import com.game.player.GamePlayerProxyActivity;
import com.plugin.config.PluginConfig;
import com.plugin.config.PublicConfig;
import com.plugin.crash.FitfunApplication;
import com.plugin.crash.FitfunCrashHandler;
import com.plugin.crash.FitfunLogcatService;
import com.plugin.fitfun.FitfunSDK;
import com.quamevex.utils.EventDispatcher;
import com.quamevex.utils.EventListener;
import com.unity3d.player.UnityPlayer;
import com.unityplugin.host.ExitTrap;
import com.unityplugin.host.GameHost;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The jobs the Android host starts: the app, the launch screen, the game screen, crashes, logs. */
public class AppStartTest extends GameHost {

    /** true when the handler is the crash handler or hands on to it */
    private static boolean handsOnTo(Object handler, Object target, int depth) throws Exception {
        // Identity, not equals, so the walk succeeds only on the exact crash handler instance.
        if (handler == target) return true;
        // depth bounds the recursion, so a loop of handlers that refer to each other still ends.
        // Because equality is tested before the depth check, a call with depth 3 finds the target
        // up to three wrapping handlers down.
        if (handler == null || depth == 0) return false;
        // getDeclaredFields returns only the fields declared in one class, so the loop climbs each
        // superclass up to Object.
        for (Class<?> c = handler.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Only instance fields typed as an uncaught-exception handler are followed,
                // because a static field belongs to the class and not to this wrapper object.
                if (Thread.UncaughtExceptionHandler.class.isAssignableFrom(f.getType()) && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    // Wrapper fields are usually private, so access must be opened before f.get
                    // can read them.
                    f.setAccessible(true);
                    if (handsOnTo(f.get(handler), target, depth - 1)) return true;
                }
            }
        }
        // No field along the chain led to the target within the depth allowed.
        return false;
    }

    @Test
    public void applicationChainLoadsConfigsAndTheCrashHandler() throws Exception {
        // The application object must be the same instance that the app class stored in its static
        // field.
        assertSame(app(), FitfunApplication.sApplication);
        assertEquals("AND_00000001", PluginConfig.getConfig("ChannelID", ""));
        assertEquals("10001", PublicConfig.getConfig("appId", 2));
        assertEquals("Guest login", com.plugin.language.DynamicSetLanguage.stringFormat(app(), "visitortext"));
        // Depth 3 tolerates up to three handlers installed on top of the crash handler.
        assertTrue(handsOnTo(Thread.getDefaultUncaughtExceptionHandler(), FitfunCrashHandler.getInstance(), 3));
    }

    @Test
    public void startWithAResProxyAnswerAsksForStorageOnlyAndFinishesOnResult9998() throws Exception {
        start(true);
        assertTrue(current() instanceof GamePlayerActivity);
        assertSame(current(), UnityPlayer.currentActivity);
        assertSame(current(), FitfunSDK.sGameActivity);
        // After start(true), only the storage permission is expected to be granted, unlike
        // start(false) below.
        assertTrue(log.contains("granted android.permission.WRITE_EXTERNAL_STORAGE"));
        // The first entry in screens is expected to be the launch screen that opened the game
        // screen.
        Activity proxy = screens.get(0).get();
        assertTrue(proxy instanceof GamePlayerProxyActivity);
        assertFalse(proxy.isFinishing());

        current().finish();
        // pump runs the queued work, so the game screen's result can reach the launch screen
        // before the check.
        pump();
        assertTrue("the game screen's result 9998 finishes the launch screen", proxy.isFinishing());

        // A loopback socket with backlog 1 that the test never accepts or answers, so a request to
        // it gets no reply.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 picked a free port, and the resProxy URL is built from the socket's real
            // address and port.
            PluginConfig.putConfig("resProxy", "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/");
            long begin = System.currentTimeMillis();
            launch(new Intent(app(), GamePlayerProxyActivity.class), null, -1);
            // idleFor advances the main looper by 3 seconds of virtual time. The real-time check
            // below then shows the launch did not block the main thread while waiting on the
            // silent server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue("the UI thread goes on while the config is fetched", System.currentTimeMillis() - begin < 2000);
        }
    }

    @Test
    public void startWithoutAResProxyAnswerAsksForAllGamePermissions() throws Exception {
        start(false);
        assertTrue(current() instanceof GamePlayerActivity);
        // The expected line joins every entry of GAME_PERMISSION with commas, in array order, as
        // one grant. The assertion message prints the whole log if it fails.
        assertTrue(log.toString(), log.contains("granted " + String.join(",", com.plugin.permission.PermissionManager.GAME_PERMISSION)));
    }

    @Test
    public void checkServerReturnsTheServersCode() throws Exception {
        start(false);
        // For the same check, server id 1 is expected to give code 1 and server id 99 code 4.
        FitfunSDK.SetServerID("1");
        assertEquals("1", FitfunSDK.FitfunGetAny("check_server", ""));
        FitfunSDK.SetServerID("99");
        assertEquals("4", FitfunSDK.FitfunGetAny("check_server", ""));
    }

    @Test
    public void gameScreenHandsResultsAndPermissionAnswersOn() throws Exception {
        start(true);
        int[] got = new int[2];
        // Listeners left over from the start are cleared, so got reflects only the listener
        // registered next.
        EventDispatcher.getInstance().clearAllRegisterListener();
        // The listener is registered for request code 7 and records the code and the result code
        // it hears.
        EventDispatcher.getInstance().registerListener((activity, code, num, object) -> { got[0] = code; got[1] = num; }, 7);
        result(7, Activity.RESULT_OK, null);
        assertArrayEquals(new int[]{7, Activity.RESULT_OK}, got);

        int[] count = new int[1];
        EventListener listener = (activity, code, num, object) -> count[0]++;
        EventDispatcher.getInstance().registerListener(listener, 8);
        // Register, then unregister, then a result: the count must stay 0.
        EventDispatcher.getInstance().unregisterListener(listener);
        result(8, Activity.RESULT_OK, null);
        assertEquals("an unregistered listener hears nothing", 0, count[0]);
        // Then register and result (count 1), unregister, register again and result (count 2). The
        // final 2 shows one delivery for each result after re-registering.
        EventDispatcher.getInstance().registerListener(listener, 8);
        result(8, Activity.RESULT_OK, null);
        EventDispatcher.getInstance().unregisterListener(listener);
        EventDispatcher.getInstance().registerListener(listener, 8);
        result(8, Activity.RESULT_OK, null);
        assertEquals("registered again, it hears again", 2, count[0]);

    }

    @Test
    public void crashWritesALogShowsAToastAndEndsTheProcess() throws Exception {
        start(true);
        // Clearing the singleton field makes getInstance build a fresh handler, which init then
        // binds to the started app.
        ReflectionHelpers.setStaticField(FitfunCrashHandler.class, "s_instance", null);
        FitfunCrashHandler.getInstance().init(app());
        try {
            // The exit that ends the process surfaces as ExitTrap.Exit, carrying status 1, so the
            // test can inspect it.
            FitfunCrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("a crash ends the process");
        } catch (ExitTrap.Exit e) {
            assertEquals(1, e.status);
        }
        // Exactly one file named with the crashs_ prefix must be in the Logcat folder, and it must
        // hold the exception text.
        File[] logs = app().getExternalFilesDir("Logcat").listFiles((dir, name) -> name.startsWith("crashs_"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: boom"));
        assertTrue(current().isFinishing());
    }

    @Test
    public void logcatServiceStartsWithTheAppRemovesOldLogsAndStops() throws Exception {
        // Storage is granted so the service is able to write and delete in the Logcat folder.
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File dir = app().getExternalFilesDir("Logcat");
        // old is named with an old date. recent is named with the current time in the same
        // yyyy-MM-dd HH:mm:ss pattern, so only old should be removed.
        File old = new File(dir, "logcat_2020-01-01 10:00:00.log");
        File recent = new File(dir, "crashs_" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + ".log");
        old.createNewFile();
        recent.createNewFile();
        // pump lets the service that started with the app run. The poll then waits up to 5000 ms
        // for old to go, leaving recent plus one more file.
        pump();
        assertTrue(waitUntil(() -> !old.exists() && dir.list().length == 2, 5000));
        assertTrue(recent.exists());

        // The folder is emptied so the second run starts with only an old log in it.
        for (File f : dir.listFiles()) f.delete();
        old.createNewFile();
        app().startService(new Intent(app(), FitfunLogcatService.class));
        pump();
        // One file left means old was removed and the folder itself was kept for the new log.
        assertTrue("a folder of old logs only is kept for the new log", waitUntil(() -> !old.exists() && dir.exists() && dir.list().length == 1, 5000));

        FitfunLogcatService.destory(app());
        // The stop is confirmed by the exact message logged under that tag.
        assertTrue(ShadowLog.getLogsForTag("PlayKitSDK").stream().anyMatch(l -> l.msg.equals("关闭服务成功！")));
    }
}
