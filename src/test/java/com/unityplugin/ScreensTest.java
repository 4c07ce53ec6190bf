/*
 * Tests of each screen and dialog, run on the app as started from its manifest through GameHost's
 * start, launch, pump, click and dialog helpers. Each test opens one screen (launch screen,
 * multidex installer, web page, custom camera, share screen, login and settings dialogs) and
 * checks its layout, texts, buttons and how it ends. content and text read views by their resource
 * id names, so the checks follow the app's own layouts. Language-dependent checks first set the
 * language kind and call judgeLanguage before the dialog is shown.
 */
package com.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.player.GamePlayerProxyActivity;
import com.game.player.MultidexLoadResActivity;
import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.fitfun.activity.urlWebActivity;
import com.plugin.language.DynamicSetLanguage;
import com.plugin.language.Switch_language;
import com.plugin.permission.PermissionManager;
import com.plugin.snapshot.CustomCamera;
import com.plugin.splashscreen.SplashScreenView;
import com.miriria.utils.initDialog;
import com.unityplugin.host.ExitTrap;
import com.unityplugin.host.GameHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Each screen and dialog, on the app as it starts from its manifest. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends GameHost {

    /**
     * The first child of android.R.id.content is the root view the screen set as its content.
     */
    private View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Finds a view in the current dialog by its id name in the app's package and returns its text.
     */
    private String text(String idName) {
        return ((TextView) dialog().findViewById(app().getResources().getIdentifier(idName, "id", app().getPackageName()))).getText().toString();
    }

    @Test
    public void launchScreenShowsThePlainLayoutOrTheSplash() throws Exception {
        start(false);
        Activity proxy = screens.get(0).get();
        assertTrue(proxy instanceof GamePlayerProxyActivity);
        assertFalse(content(proxy) instanceof SplashScreenView);

        // The config key is used with its own spelling, and setting it to "true" makes the next
        // launch show the splash.
        PluginConfig.putConfig("is_need_splash_sreen", "true");
        launch(new Intent(app(), GamePlayerProxyActivity.class), null, -1);
        Activity splash = current();
        assertTrue(content(splash) instanceof SplashScreenView);
        pump();
        // No dialog yet, because the permission flow must wait until the splash is gone.
        assertNull("the permission flow waits for the splash", dialog());
        File shot = shot("splash");
        Bitmap png = android.graphics.BitmapFactory.decodeFile(shot.getPath());
        // & binds tighter than |, so the alpha byte is dropped and then forced to opaque before
        // comparing the centre pixel with rgb(245,140,30).
        assertEquals(Color.rgb(245, 140, 30), png.getPixel(png.getWidth() / 2, png.getHeight() / 2) & 0xFFFFFF | 0xFF000000);
    }

    @Test
    public void multidexScreenInstallsThenEndsTheProcess() throws Exception {
        start(true);
        org.robolectric.android.controller.ActivityController<MultidexLoadResActivity> screen = Robolectric.buildActivity(MultidexLoadResActivity.class);
        ExitTrap.Exit exit = null;
        try {
            screen.setup();
            // 300 waits of about 10 ms give the install about 3 seconds. The exit surfaces as
            // ExitTrap.Exit from inside this loop or from setup.
            for (int i = 0; i < 300; i++) {
                waitUntil(() -> false, 10);
            }
        } catch (ExitTrap.Exit e) {
            exit = e;
        }
        MultidexLoadResActivity activity = screen.get();
        assertNotNull("onPostExecute ends the process", exit);
        assertEquals(0, exit.status);
        assertTrue(activity.isFinishing());
        // The preferences file is named after version 1.0.0 and must hold the recorded digest key.
        assertTrue(app().getSharedPreferences("1.0.0", 0).contains("dex2-SHA1-Digest"));
    }

    @Test
    public void webScreenLoadsAndItsFourButtonsWork() throws Exception {
        start(true);
        FitfunSDK.JumpWebURL("https://" + server.domain() + "/res/page.html");
        pump();
        assertTrue(current() instanceof urlWebActivity);
        // The web screen must run in its own process, which its manifest entry names.
        assertEquals("its own process, which it ends on close", "com.unityplugin:web", app().getPackageManager().getActivityInfo(current().getComponentName(), 0).processName);
        ViewGroup frame = current().findViewById(app().getResources().getIdentifier("fl_webview", "id", app().getPackageName()));
        ShadowWebView web = shadowOf((android.webkit.WebView) frame.getChildAt(0));
        assertEquals("https://" + server.domain() + "/res/page.html", web.getLastLoadedUrl());

        // setCanGoBack(true) followed by onPageFinished makes the screen switch the back button to
        // its blue drawable.
        web.setCanGoBack(true);
        web.getWebViewClient().onPageFinished((android.webkit.WebView) frame.getChildAt(0), web.getLastLoadedUrl());
        View back = current().findViewById(app().getResources().getIdentifier("back_to_ib", "id", app().getPackageName()));
        assertEquals(app().getResources().getIdentifier("back_to_front_page_blue", "drawable", app().getPackageName()),
                shadowOf(back.getBackground()).getCreatedFromResId());
        click("back_to_url", 1);
        click("forward_to_url", 1);
        click("refresh_to_url", 1);
        // Back is tried once and reload once. Forward stays at 0 because the shadow has nothing
        // ahead.
        assertEquals(1, web.getGoBackInvocations());
        assertEquals("forward is refused when there is nothing ahead", 0, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
        click("close_to_url", 1);
        assertTrue(web.wasClearHistoryCalled());
        assertFalse(current() instanceof urlWebActivity);
    }

    @Test
    public void customCameraPreviewsAndSavesThePhoto() throws Exception {
        start(true);
        File photo = new File(app().getExternalFilesDir(""), "custom.jpg");
        // The camera is opened for result with request code 5, with the current screen as its
        // parent.
        launch(new Intent(app(), CustomCamera.class).putExtra(CustomCamera.CUSTOM_PHOTO_PATH, photo.getPath()), current(), 5);
        CustomCamera camera = (CustomCamera) current();
        SurfaceView surface = camera.findViewById(app().getResources().getIdentifier("camera_surface", "id", app().getPackageName()));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder does not call back by itself, so surfaceCreated is invoked to start the
        // preview.
        holder.getCallbacks().iterator().next().surfaceCreated(holder);

        File jpeg = new File(app().getExternalFilesDir(""), "taken.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // The JPEG is tagged with 90-degree orientation, so the test can check that the saved
        // photo keeps it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The bytes are passed as if the camera had taken them; the screen saves them, sets
        // RESULT_OK with the path, and finishes.
        camera.onPictureTaken(Files.readAllBytes(jpeg.toPath()), null);
        assertTrue(photo.length() > 0);
        assertEquals("the camera's rotation stays with the photo", ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(photo.getPath(), shadowOf(camera).getResultIntent().getStringExtra(CustomCamera.CUSTOM_PHOTO_PATH));
        pump();
        assertFalse(current() instanceof CustomCamera);
    }

    @Test
    public void facebookShareScreenSaysWhenFacebookIsMissing() throws Exception {
        start(true);
        Switch_language.setLanguageKind("zh-rCN");
        DynamicSetLanguage.judgeLanguage(app());
        // The share screen opens even for a missing picture. Its button then shows the expected
        // toast in the chosen zh-rCN language.
        cn.sharesdk.onekeyshare.ShareMgr.ScreenShotShare("/no/such.png", "hi");
        pump();
        click("fb_share_button", 1);
        assertEquals("未安装Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogsShowTheirTextsInTheChosenLanguage() throws Exception {
        start(false);
        FitfunSDK.SetServerID("1");
        Switch_language.setLanguageKind("th-rTH");
        DynamicSetLanguage.judgeLanguage(app());
        // Server id 1 is set first; the login dialog must then show its button texts in th-rTH.
        FitfunSDK.showLogin("", "ledouApi", "OnLoginFinished");
        pump();
        assertEquals("เข้าสู่ระบบ Google", text("google_button"));
        assertEquals("เข้าสู่ระบบผู้เยี่ยมชม", text("guest_button"));
        dialog().dismiss();

        Switch_language.setLanguageKind("zh-rCN");
        DynamicSetLanguage.judgeLanguage(app());
        FitfunSDK.showSDKSetting();
        pump();
        assertEquals("温馨提示", text("tv_reminder"));
        assertEquals("绑定Google", text("bind_google"));
        // The return button must close the settings dialog.
        click("tv_return", 1);
        assertNull(dialog());

        new initDialog(current(), "", "加载中").show();
        assertEquals("加载中", text("tv_load_dialog"));
        dialog().dismiss();

        Switch_language.setLanguageKind("en-rUS");
        DynamicSetLanguage.judgeLanguage(app());
        shadowOf(app()).denyPermissions("android.permission.CAMERA");
        // With the camera denied, judgePermissionState is expected to show an English permission
        // dialog at once. shot saves its picture under the given name.
        PermissionManager.getInstance().judgePermissionState(current(), "android.permission.CAMERA", 1, null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission", shadowOf(alert).getTitle().toString());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("The game needs the permission: camera"));
        shot("permission_en");
    }
}
