/*
 * Stand-in for the game's host, the Unity player on a device: under Robolectric it starts the SDK
 * server stand-in, boots the app from its manifest to the game screen answering the permission
 * prompts as a player would, points the SDK at the server as the game does, then plays the lines
 * of a calls file (-Dcalls=path):
 *   pkg.Class.method arg…      a static call, as Unity's CallStatic ("@activity" is the current activity)
 *   $name = <call>            keeps what the call returns; $name.method / @activity.method call on it
 *   new pkg.Class arg…        constructs, as AndroidJavaObject does ("@callback" passes a printing proxy)
 *   click <id-name> [n]       clicks the n-th view with that id on the top dialog or screen
 *   result <requestCode> <resultCode> [uri | google-account:<id>]   hands a result to the current screen
 *   grant | deny              answers the last permission request
 *   wait <ms>                 lets the app run that long
 *   shot <name>               writes target/shots/<name>.png
 * It prints each call's return value, each UnitySendMessage, each toast, each screen opened, each
 * service started and each notification posted. It runs the app's started services, as the device
 * would, and gives StatFs this machine's free space.
 */
package com.unityplugin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.game.player.GamePlayerActivity;
import com.game.player.GamePlayerProxyActivity;
import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// HTTPS to the SDK stand-in runs on the JDK's own TLS; with Conscrypt first, JDK 17's TLS can't start
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameHost {
    public SdkServer server;
    /** what the host printed */
    public final List<String> log = new ArrayList<>();
    /** open screens, the top one last */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<Activity, Object[]> parents = new HashMap<>();
    private final java.util.Set<ShadowActivity.PermissionsRequest> answered = new java.util.HashSet<>();
    private int toasts;
    /** the calls file's kept objects, by $name */
    private final Map<String, Object> kept = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStarts;
    private List<String> notifications = new ArrayList<>();

    @After
    @SuppressWarnings("removal")
    public void stopHost() {
        if (server != null) {
            server.stop();
        }
        System.setSecurityManager(null);
    }

    public void out(String line) {
        System.out.println(line);
        log.add(line);
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Boots the app to the game screen; resProxy points at the server's answer or at nothing. */
    public void start(boolean resProxyAnswer) throws Exception {
        ExitTrap.install();
        com.unity3d.player.UnityPlayer.MESSAGES.clear();
        // Robolectric keeps one class loader for all tests: clear what a new app process would not
        // have, the file provider's cached roots, the context SystemTool took at class load and the
        // singletons that hold an earlier test's activity.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(com.plugin.systemtool.SystemTool.class, "mContext", app());
        ReflectionHelpers.setStaticField(com.plugin.fitfun.bean.AppData.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.google.play.util.GooglePayImp.class, "sInstance", null);
        File root = new File("/");
        ShadowStatFs.registerStats(root, blocks(root.getTotalSpace()), blocks(root.getFreeSpace()), blocks(root.getUsableSpace()));
        server = new SdkServer(Integer.getInteger("sdk.port", 0));
        PluginConfig.putConfig("resProxy", resProxyAnswer ? "https://" + server.domain() + "/res/config_{0}.json" : "");
        launch(new Intent(app(), GamePlayerProxyActivity.class), null, -1);
        // the launch screen fetches its config on a worker thread, so the loop also waits in real time
        for (int i = 0; i < 200 && !(current() instanceof GamePlayerActivity); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            pump();
            if (dialog() != null) {
                click("button1", 1);
            } else if (pendingPermission() != null) {
                answer(true);
            } else {
                sleep(20);
            }
        }
        FitfunSDK.SetDomain(server.domain());
        pump();
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    public Object step(String line) throws Exception {
        String[] words = split(line);
        Object result = null;
        switch (words[0]) {
            case "click":
                click(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                break;
            case "result":
                result(Integer.parseInt(words[1]), Integer.parseInt(words[2]), words.length < 4 ? null
                        : words[3].startsWith("google-account:") ? googleAccount(words[3].substring(15)) : new Intent().setData(Uri.parse(words[3])));
                break;
            case "grant":
            case "deny":
                answer(words[0].equals("grant"));
                break;
            case "wait":
                waitUntil(() -> false, Long.parseLong(words[1]));
                break;
            case "shot":
                out("shot " + shot(words[1]));
                break;
            default:
                boolean keep = words.length > 2 && words[0].startsWith("$") && words[1].equals("=");
                String[] call = keep ? java.util.Arrays.copyOfRange(words, 2, words.length) : words;
                result = call[0].equals("new") ? construct(call) : call(call);
                if (keep) {
                    kept.put(words[0], result);
                }
                out("return " + result);
        }
        pump();
        return result;
    }

    /** Hands a result to the current screen, as the screen it started would. */
    public void result(int requestCode, int resultCode, Intent data) {
        onActivityResult(current(), requestCode, resultCode, data);
        pump();
    }

    private static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A signed-in Google account, as Google's sign-in screen hands it back. */
    private static Intent googleAccount(String id) throws org.json.JSONException {
        return new Intent().putExtra("googleSignInAccount", com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(
                "{\"id\":\"" + id + "\",\"expirationTime\":9999999999,\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}"));
    }

    /** pkg.Class.method, $name.method or @activity.method, with the arguments that follow. */
    private Object call(String[] words) throws Exception {
        boolean onObject = words[0].startsWith("$") || words[0].startsWith("@");
        int dot = onObject ? words[0].indexOf('.') : words[0].lastIndexOf('.');
        String owner = words[0].substring(0, dot);
        Object target = owner.equals("@activity") ? current() : onObject ? kept.get(owner) : null;
        Class<?> cls = onObject ? target.getClass() : Class.forName(owner);
        String name = words[0].substring(dot + 1);
        String[] argWords = java.util.Arrays.copyOfRange(words, 1, words.length);
        Method m = pick(cls.getMethods(), name, argWords, words[0]);
        m.trySetAccessible();
        return invoke(() -> m.invoke(target, convert(argWords, m.getParameterTypes())));
    }

    /** new pkg.Class with the arguments that follow. */
    private Object construct(String[] words) throws Exception {
        String[] argWords = java.util.Arrays.copyOfRange(words, 2, words.length);
        java.lang.reflect.Constructor<?> c = pick(Class.forName(words[1]).getConstructors(), null, argWords, words[1]);
        return invoke(() -> c.newInstance(convert(argWords, c.getParameterTypes())));
    }

    /** The first method (of that name) or constructor whose parameter types fit the words, strictly before loosely. */
    private <T extends java.lang.reflect.Executable> T pick(T[] candidates, String name, String[] argWords, String what) {
        for (boolean loose : new boolean[]{false, true}) {
            for (T candidate : candidates) {
                if ((name == null || candidate.getName().equals(name)) && fits(argWords, candidate.getParameterTypes(), loose)) {
                    return candidate;
                }
            }
        }
        throw new IllegalArgumentException("nothing in " + what + " fits " + String.join(" ", argWords));
    }

    private interface Invocation {
        Object run() throws Exception;
    }

    private Object invoke(Invocation invocation) throws Exception {
        try {
            return invocation.run();
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof ExitTrap.Exit) {
                out("exit " + ((ExitTrap.Exit) e.getCause()).status);
                return null;
            }
            throw e;
        }
    }

    /** Whether the words fit the types; a number or true/false fits a string only when loose. */
    private boolean fits(String[] words, Class<?>[] types, boolean loose) {
        if (words.length != types.length) return false;
        for (int i = 0; i < words.length; i++) {
            Class<?> type = java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType();
            String word = words[i];
            boolean fit;
            if (word.equals("@activity")) fit = type.isInstance(current());
            else if (word.equals("@callback")) fit = type.isInterface();
            else if (word.equals("null")) fit = !types[i].isPrimitive();
            else if (word.matches("\\$\\w+")) fit = kept.get(word) == null ? !types[i].isPrimitive() : type.isInstance(kept.get(word));
            else if (type == Boolean.class) fit = word.equals("true") || word.equals("false");
            else if (Number.class.isAssignableFrom(type)) fit = word.matches("-?\\d+") || (word.matches("-?[\\d.]+") && (type == Float.class || type == Double.class));
            else fit = type.isAssignableFrom(String.class) && (loose || !word.matches("-?[\\d.]+|true|false"));
            if (!fit) return false;
        }
        return true;
    }

    private Object[] convert(String[] words, Class<?>[] types) {
        Object[] args = new Object[words.length];
        for (int i = 0; i < words.length; i++) {
            args[i] = convert(words[i], types[i]);
        }
        return args;
    }

    private Object convert(String word, Class<?> type) {
        if (word.equals("@activity")) return current();
        if (word.equals("@callback")) return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "@callback";
            out("callback " + method.getName() + (args == null ? "" : " " + java.util.Arrays.stream(args).map(String::valueOf).collect(java.util.stream.Collectors.joining(" "))));
            Class<?> answer = method.getReturnType();
            return answer.isPrimitive() && answer != void.class ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(answer, 1), 0) : null;
        });
        if (word.matches("\\$\\w+")) return kept.get(word);
        if (word.matches("\\$\\w+/.*")) return kept.get(word.substring(0, word.indexOf('/'))) + word.substring(word.indexOf('/'));
        if (word.equals("null")) return null;
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == long.class || type == Long.class) return Long.parseLong(word);
        if (type == float.class || type == Float.class) return Float.parseFloat(word);
        if (type == double.class || type == Double.class) return Double.parseDouble(word);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(word);
        return word;
    }

    private static String[] split(String line) {
        List<String> words = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words.toArray(new String[0]);
    }

    /** The top dialog when one shows. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    public void click(String idName, int n) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) {
            id = app().getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
        List<View> found = new ArrayList<>();
        find(root, id, found);
        if (found.size() < n) {
            out("no view " + idName);
            return;
        }
        found.get(n - 1).performClick();
        pump();
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    public ShadowActivity.PermissionsRequest pendingPermission() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ShadowActivity.PermissionsRequest request = shadowOf(screens.get(i).get()).getLastRequestedPermission();
            if (request != null && !answered.contains(request)) return request;
        }
        return null;
    }

    /** Answers the last permission request as the player would. */
    public void answer(boolean grant) {
        ShadowActivity.PermissionsRequest request = pendingPermission();
        if (request == null) {
            out("no permission request");
            return;
        }
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app()).denyPermissions(request.requestedPermissions);
        }
        out((grant ? "granted " : "denied ") + String.join(",", request.requestedPermissions));
        for (ActivityController<? extends Activity> screen : screens) {
            if (shadowOf(screen.get()).getLastRequestedPermission() == request) {
                // as Android's dispatch does, the request is over before the answer is handed on
                ReflectionHelpers.setField(screen.get(), "mHasCurrentPermissionsRequest", false);
                screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        pump();
    }

    /** Runs what the main thread has, opens the screens the app started and closes the finished ones. */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        // a start from a worker thread is logged as started a moment before it is logged for result
        List<ShadowActivity.IntentForResult> forResults = drainForResults();
        if (forResults.size() < started.size()) {
            sleep(20);
            forResults.addAll(drainForResults());
        }
        for (Intent intent : started) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : forResults) {
                if (r.intent.filterEquals(intent)) {
                    requestCode = r.requestCode;
                }
            }
            // the app's own screens open here; the sign-in libraries' screens stand for other apps
            if (intent.getComponent() != null && app().getPackageManager().resolveActivity(intent, 0) != null
                    && !intent.getComponent().getClassName().startsWith("com.facebook.")) {
                launch(intent, current(), requestCode);
            } else if (!String.valueOf(intent.getAction()).endsWith("REQUEST_PERMISSIONS")) {
                out("startActivity " + intent + (requestCode >= 0 ? " for result " + requestCode : ""));
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                screens.remove(i);
                Object[] parent = parents.remove(screen.get());
                screen.pause().stop().destroy();
                if (parent != null && parent[0] != null && (int) parent[1] >= 0 && !((Activity) parent[0]).isFinishing()) {
                    onActivityResult((Activity) parent[0], (int) parent[1], shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
                }
                out("closed " + screen.get().getClass().getSimpleName());
                i = screens.size();
            }
        }
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            out("Toast " + ShadowToast.getTextOfLatestToast());
        }
        List<String> posted = new ArrayList<>();
        try {
            for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                posted.add("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        } catch (java.util.ConcurrentModificationException e) {
            return; // a service thread is posting; seen at the next pump
        }
        if (!posted.equals(notifications)) {
            notifications = posted;
            posted.forEach(this::out);
            if (posted.isEmpty()) {
                out("notifications cleared");
            }
        }
    }

    /** Runs the app's started services as the device would: created once, a start command for each start. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        List<Intent> starts = shadowOf(app()).getAllStartedServices();
        for (; serviceStarts < starts.size(); serviceStarts++) {
            Intent intent = starts.get(serviceStarts);
            android.content.pm.ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
            if (info == null) continue;
            String name = info.serviceInfo.name;
            try {
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.get(name).withIntent(intent).startCommand(0, serviceStarts + 1);
            out("service " + name.replaceAll(".*\\.", "") + " started");
        }
        for (Intent stopped; (stopped = shadowOf(app()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = stopped.getComponent() == null ? null : services.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                out("service " + stopped.getComponent().getClassName().replaceAll(".*\\.", "") + " stopped");
            }
        }
    }

    private List<ShadowActivity.IntentForResult> drainForResults() {
        List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; current() != null && (r = shadowOf(current()).getNextStartedActivityForResult()) != null; ) {
            forResults.add(r);
        }
        return forResults;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void launch(Intent intent, Activity parent, int requestCode) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (parent != null) {
                screens.get(screens.size() - 1).pause();
            }
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            screens.add(screen);
            parents.put(screen.get(), new Object[]{parent, requestCode});
            out("opened " + cls.getSimpleName());
        } catch (ExitTrap.Exit e) {
            out("exit " + e.status);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run until the condition holds or the time is up. */
    public boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        pump();
        return condition.getAsBoolean();
    }

    /** The first UnitySendMessage line that starts with the prefix, waiting for it up to 5 s. */
    public String awaitMessage(String prefix) throws InterruptedException {
        waitUntil(() -> message(prefix) != null, 5000);
        return message(prefix);
    }

    private static String message(String prefix) {
        for (String line : com.unity3d.player.UnityPlayer.MESSAGES) {
            if (line.startsWith("UnitySendMessage " + prefix)) return line;
        }
        return null;
    }

    /** The screen, with the top dialog over it, as target/shots/<name>.png. */
    public File shot(String name) throws Exception {
        View screen = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/shots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
