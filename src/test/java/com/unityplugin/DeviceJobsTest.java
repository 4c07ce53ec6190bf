/*
 * Tests of the device and utility calls the game makes on an app already started with
 * start(false), one job per test: storage paths, unpacking, URLs and keys, photos, recording,
 * permissions, location, memory, notifications, updates, language, cutout and watermarks. Photo
 * and permission flows run in the same order each time: make the call, pump the main looper, check
 * the startActivity line or dialog that appears, then feed back a result or answer. Replies to the
 * game are read as UnitySendMessage strings through awaitMessage. image and started are small
 * local helpers for writing fixture pictures and matching logged activity starts.
 */
package com.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.fenberix.sdk.core.YvChatManager;
import com.miriria.utils.CutoutScreenUtil;
import com.miriria.utils.ImageUtils;
import com.miriria.utils.WaterMarkBitmap;
import com.miriria.utils.file.CustomFileUtils;
import com.plugin.autoupdate.AutoUpdate;
import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.language.DynamicSetLanguage;
import com.plugin.language.Switch_language;
import com.plugin.location.LocationService;
import com.plugin.location.LocationUtils;
import com.plugin.memorytool.MemoryTool;
import com.plugin.notification.GameNotificationService;
import com.plugin.permission.PermissionManager;
import com.plugin.recorder.Recorder;
import com.plugin.snapshot.BitmapManagerUtils;
import com.plugin.snapshot.Snapshot;
import com.plugin.systemtool.SystemTool;
import com.unity3d.player.UnityPlayer;
import com.unityplugin.host.GameHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The device and utility jobs the game calls on the started app. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest extends GameHost {
    /**
     * The external files root, set again before every test, where image writes its fixtures.
     */
    private File dir;

    @Before
    public void boot() throws Exception {
        start(false);
        dir = app().getExternalFilesDir(null);
    }

    /**
     * Writes a solid-colour PNG of the given size to dir/name. The quality of 100 has no effect,
     * because PNG is lossless.
     */
    private File image(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * True if any logged startActivity line contains the text. Tests use it for both the intent
     * action and the "for result N" request code.
     */
    private boolean started(String text) {
        return log.stream().anyMatch(l -> l.startsWith("startActivity") && l.contains(text));
    }

    @Test
    public void getAndSetAnyAnswerVersionStoragePathAndDataCollection() throws Exception {
        // Three storage cases in turn: storage granted with no unpacked folder gives the external
        // path. An unpacked folder in the files dir gives the internal path. A denied storage
        // permission also gives the internal path.
        assertEquals("1.0.0.1", FitfunSDK.FitfunGetAny("getFullVersion", ""));
        assertEquals("with storage and no unpacked data the external path", app().getExternalFilesDir("").getPath(), FitfunSDK.FitfunGetAny("getStoragePath", ""));
        new File(app().getFilesDir(), "fitfunres").mkdirs();
        assertEquals(app().getFilesDir().getPath(), FitfunSDK.FitfunGetAny("getStoragePath", ""));
        // The folder is removed before the denial case, so only the permission decides the last
        // result.
        new File(app().getFilesDir(), "fitfunres").delete();
        shadowOf(app()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        assertEquals(app().getFilesDir().getPath(), FitfunSDK.FitfunGetAny("getStoragePath", ""));

        FitfunSDK.FitfunSetAny("dataCollection", "{\"event\":\"level_up\"}");
        // The test polls for up to 5000 ms until the server has collected the exact JSON sent.
        assertTrue(waitUntil(() -> server.collected.contains("{\"event\":\"level_up\"}"), 5000));
    }

    @Test
    public void unZipUnpacksAnAssetAndReportsProgress() throws Exception {
        File out = new File(app().getFilesDir(), "unpacked");
        FitfunSDK.unZip("{\"zipName\":\"res_pack.zip\",\"unzipPath\":\"" + out.getPath() + "\"}");
        // Progress reaches the string "100" when the unpack is done.
        assertTrue(waitUntil(() -> "100".equals(FitfunSDK.getProgress()), 10000));
        // 1200 * 1024 = 1,228,800 bytes, the size data.bin must have after unpacking.
        assertEquals(1200 * 1024, new File(out, "fitfunres/data.bin").length());
        assertTrue(new File(out, "fitfunres/doc/readme.txt").exists());
    }

    @Test
    public void unZipRefusesWhenSpaceIsShortOrTheZipIsMissing() throws Exception {
        // Stats of 1000 blocks with 1 free and 1 available leave too little room to unpack.
        ShadowStatFs.registerStats(app().getFilesDir(), 1000, 1, 1);
        // The unzip runs on its own thread and is joined first; pump then runs whatever it posted
        // to the main looper, including the dialog.
        Thread game = new Thread(() -> FitfunSDK.unZip("{\"zipName\":\"res_pack.zip\",\"unzipPath\":\"" + app().getFilesDir() + "/x\"}"));
        game.start();
        game.join();
        pump();
        assertEquals("102", FitfunSDK.getProgress());
        assertEquals("注意", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // button1 is the id of the dialog's positive button.
        click("button1", 1);
        assertTrue("confirming ends the game screen", FitfunSDK.sGameActivity.isFinishing());

        ShadowStatFs.unregisterStats(app().getFilesDir());
        // With real stats back, this call gives no unzipPath and must end at progress 101.
        FitfunSDK.unZip("{\"zipName\":\"res_pack.zip\"}");
        assertTrue(waitUntil(() -> "101".equals(FitfunSDK.getProgress()), 5000));
    }

    @Test
    public void domainChannelAndKeys() {
        // %s in the template is replaced by the current domain.
        assertEquals("http://" + server.domain() + "/webservice/a.fhtml", FitfunSDK.getSDKURL("http://%s/webservice/a.fhtml"));
        // With an empty domain, the URL falls back to the default host in the expected string.
        FitfunSDK.SetDomain("");
        assertEquals("http://sdk.example.invalid/webservice/a.fhtml", FitfunSDK.getSDKURL("http://%s/webservice/a.fhtml"));
        assertEquals("", FitfunSDK.getSDKURL(""));
        assertEquals("AND_00000001", FitfunSDK.getCurChannelId());
        assertEquals("10001", FitfunSDK.getAppId());
        assertEquals("an empty plugin key falls back to the public one", "demo-app-key-0001", FitfunSDK.getAppKey());
        assertEquals("demo-app-secret-0001", FitfunSDK.getAppSecrect());
        PluginConfig.putConfig("PaySecrect", "own-pay-secret");
        // initial is called after putConfig, so getPaySecrect returns the value set just before.
        FitfunSDK.initial(current(), null);
        assertEquals("own-pay-secret", FitfunSDK.getPaySecrect());
    }

    @Test
    public void toastShowsTheText() {
        FitfunSDK.showToastVew("Saved!");
        // pump runs the posted toast so ShadowToast can see it.
        pump();
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraSnapshotIsCompressedAndCalledBack() throws Exception {
        File photo = new File(dir, "snap/photo.png");
        Snapshot.SnapShotCamera(photo.getPath(), "Photo", "OnCancel", "OnPhoto", "true");
        pump();
        // The camera capture must be started with request code 0.
        assertTrue(log.toString(), started(MediaStore.ACTION_IMAGE_CAPTURE) && started("for result 0"));
        // The picture the camera would have taken is written before the result arrives: 1280x960.
        image("snap/photo.png", 1280, 960, Color.RED);
        result(0, Activity.RESULT_OK, null);
        assertEquals("UnitySendMessage Photo OnPhoto " + photo.getPath(), awaitMessage("Photo"));
        Bitmap done = BitmapFactory.decodeFile(photo.getPath());
        // The expected sizes trace the compression: 1280x960 becomes 640x480.
        assertEquals(640, done.getWidth());
        assertEquals(480, done.getHeight());

        UnityPlayer.MESSAGES.clear();
        Snapshot.SnapShotCamera(new File(dir, "snap/none.png").getPath(), "Photo", "OnCancel", "OnPhoto", "true");
        pump();
        result(0, Activity.RESULT_CANCELED, null);
        // A cancel sends an empty argument, hence the trailing space.
        assertEquals("UnitySendMessage Photo OnCancel ", awaitMessage("Photo"));

        UnityPlayer.MESSAGES.clear();
        Snapshot.SnapShotCamera(photo.getPath(), "Photo", "OnCancel", "OnPhoto", "true");
        pump();
        result(0, Activity.RESULT_CANCELED, null);
        // The file from the first run still exists, yet a cancel must still send OnCancel and not
        // the old path.
        assertEquals("the earlier photo isn't sent for a cancelled one", "UnitySendMessage Photo OnCancel ", awaitMessage("Photo"));
    }

    @Test
    public void albumSnapshotAndClipShot() throws Exception {
        File picked = image("picked.png", 200, 100, Color.BLUE);
        File target = new File(dir, "album/avatar.png");
        Snapshot.SnapShotLibrary(target.getPath(), "Photo", "OnCancel", "OnPhoto", "false");
        pump();
        // The album pick must use request code 1.
        assertTrue(started(Intent.ACTION_PICK) && started("for result 1"));
        step("result 1 -1 file://" + picked.getPath());
        assertEquals("UnitySendMessage Photo OnPhoto " + target.getPath(), awaitMessage("Photo"));
        // With the last argument "false", the 200-pixel width of the picked picture is kept.
        assertEquals(200, BitmapFactory.decodeFile(target.getPath()).getWidth());

        UnityPlayer.MESSAGES.clear();
        Snapshot.SnapShotLibrary(target.getPath(), "Photo", "OnCancel", "OnPhoto", "false");
        pump();
        result(1, Activity.RESULT_CANCELED, null);
        assertEquals("backing out of the album", "UnitySendMessage Photo OnCancel ", awaitMessage("Photo"));

        File clip = new File(dir, "clip.jpg");
        File thumb = new File(dir, "thumb.jpg");
        // A request for 150x80 at (10,10) on a 200x100 picture is expected to give an 80x80 clip
        // and a thumbnail 128 wide.
        assertTrue(Snapshot.ClipShot(picked.getPath(), clip.getPath(), thumb.getPath(), "10", "10", "150", "80"));
        assertEquals("the clip is a square no larger than the picture", 80, BitmapFactory.decodeFile(clip.getPath()).getWidth());
        assertEquals(80, BitmapFactory.decodeFile(clip.getPath()).getHeight());
        assertEquals(128, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
        // A missing source picture makes ClipShot return false.
        assertFalse(Snapshot.ClipShot(dir + "/missing.png", clip.getPath(), thumb.getPath(), "0", "0", "10", "10"));
    }

    @Test
    public void recorderRecordsAndPlaysBack() throws Exception {
        File voice = new File(dir, "voice/rec.amr");
        assertTrue(Recorder.StartRecord(voice.getPath()));
        assertTrue(Recorder.StopRecord() >= 0f);
        // A null path makes StartRecord refuse.
        assertFalse(Recorder.StartRecord(null));

        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The user's music volume is set to 5 so the test can check it is restored after playback.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // MediaInfo(500, 0) gives the clip a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        assertTrue(Recorder.PlayRecAudio(voice.getPath(), "Voice", "OnPlayed"));
        assertTrue("again while it plays", Recorder.PlayRecAudio(voice.getPath(), "Voice", "OnPlayed"));
        // Idling 1 second runs past the 500 ms clip, so the completion message is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("UnitySendMessage Voice OnPlayed " + voice.getPath(), awaitMessage("Voice"));
        Recorder.StopRecAudio();
        assertEquals("the user's volume comes back", 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        File missing = new File(dir, "voice/missing.amr");
        // addException makes setting this data source throw, so PlayRecAudio must return false.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getPath()), new IOException("no such file"));
        assertFalse(Recorder.PlayRecAudio(missing.getPath(), "Voice", "OnPlayed"));
        assertEquals("a clip that can't play leaves the volume as it was", 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void voiceChatAsksForTheMicrophone() {
        shadowOf(app()).denyPermissions("android.permission.RECORD_AUDIO");
        YvChatManager.StartRec("a", "b");
        pump();
        // An explanation dialog comes before the system request. Only after its positive button
        // does the permission request appear.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("microphone"));
        click("button1", 1);
        assertArrayEquals(new String[]{"android.permission.RECORD_AUDIO"}, pendingPermission().requestedPermissions);
        answer(true);
        // After a grant, the permissionData preferences store 0 under the permission name.
        assertEquals(0, app().getSharedPreferences("permissionData", 0).getInt("android.permission.RECORD_AUDIO", -1));
        assertNull("granted: no reminder", dialog());
    }

    @Test
    public void permissionRefusalIsExplainedRemindedAndRemembered() throws Exception {
        shadowOf(app()).denyPermissions("android.permission.CAMERA");
        Snapshot.SnapShotCamera(dir + "/p.png", "Photo", "OnCancel", "OnPhoto", "false");
        pump();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("camera"));
        click("button1", 1);
        answer(false);
        assertTrue("the remind dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Please allow it in the system settings."));
        // A refusal stores 2 under the permission name and shows the reminder dialog.
        assertEquals(2, app().getSharedPreferences("permissionData", 0).getInt("android.permission.CAMERA", -1));
        click("button1", 1);
        assertNull(dialog());

        // The second attempt reads the stored refusal: no new request, a system-settings dialog,
        // and no camera start.
        Snapshot.SnapShotCamera(dir + "/p.png", "Photo", "OnCancel", "OnPhoto", "false");
        pump();
        assertNull("a remembered refusal asks no more", pendingPermission());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("system settings"));
        assertFalse(started(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    @Test
    public void locationServiceFollowsTheNetworkProvider() throws Exception {
        // The network provider must be enabled for StartService to receive the simulated fix.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(LocationService.StartService());
        pump();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(100.5);
        location.setLatitude(13.75);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        pump();
        // The state is expected to be 2 after a fix arrives and 0 after StopService.
        assertEquals(2, LocationService.GetServiceState());
        assertEquals(100.5, LocationService.GetLongitude(), 0.001);
        assertEquals(13.75, LocationService.GetLatitude(), 0.001);
        assertTrue(LocationService.StopService());
        assertEquals(0, LocationService.GetServiceState());

        LocationService.OpenLBSSetting();
        pump();
        assertTrue(started(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        // Result code 3 from the settings screen is expected to start the service again, in state
        // 1.
        result(3, Activity.RESULT_OK, null);
        assertEquals("returning from the settings starts the service again", 1, LocationService.GetServiceState());

        // LocationUtils must register one GPS request and remove it after the first fix.
        new LocationUtils().getLocation(current());
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(100.5);
        fix.setLatitude(13.75);
        shadowOf(locations).simulateLocation(fix);
        pump();
        assertEquals("GPS updates stop once a fix is in", 0, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void memoryAndSystemFacts() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 512 * 1024 * 1024 bytes of free memory is expected to come back as "512".
        assertEquals("512", MemoryTool.getAvailMemory());
        assertTrue(Long.parseLong(MemoryTool.getTotalMemory()) > 0);
        assertEquals("1.0.0", SystemTool.getAppVersion());
        assertEquals(android.os.Build.VERSION.RELEASE, SystemTool.getOSVersion());
        String id = SystemTool.GetDeviceID(app());
        // The device id has 36 characters, and a second call returns the same id.
        assertEquals(36, id.length());
        assertEquals("the device id is kept", id, SystemTool.GetDeviceID(app()));
        assertTrue(SystemTool.getTotalMemory() > 0);
        assertTrue(SystemTool.isNetworkConnected());
    }

    @Test
    public void notificationsShowTheServersMessageAndStop() throws Exception {
        GameNotificationService.startNotificationService("https://" + server.domain() + "/notify/interval", "https://" + server.domain() + "/notify/message");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitUntil(() -> shadowOf(manager).size() == 1, 5000));
        assertEquals("Your energy is full again", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());

        GameNotificationService.stopNotificationService();
        pump();
        assertEquals(0, shadowOf(manager).size());
        // The condition is never true, so this call serves only as a delay before checking that no
        // notification reappears.
        waitUntil(() -> false, 600);
        assertEquals("none comes back after the stop", 0, shadowOf(manager).size());
    }

    @Test
    public void checkUpdateComparesTheThreeParts() throws Exception {
        String apks = "https://" + server.domain();
        // The installed version is 1.0.0 (see getAppVersion above). An equal version gives 0, and
        // 0.9.12 gives 1 although 12 > 0, because the first part is lower. 1.0.1 gives CheckResult
        // with size 65536 and the APK URL. The two-part "2.0" gives error 4, and an empty version
        // gives error 1.
        String[][] cases = {
                {"1.0.0", "CAutoUpdate UpdateFinish 0"},
                {"0.9.12", "CAutoUpdate UpdateFinish 1"},
                {"1.0.1", "CAutoUpdate CheckResult full&65536&" + apks + "/apk/1.0/1_0_1.apk"},
                {"2.0", "CAutoUpdate UpdateError 4"},
                {"", "CAutoUpdate UpdateError 1"},
        };
        for (String[] c : cases) {
            UnityPlayer.MESSAGES.clear();
            AutoUpdate.checkUpdate("", apks, c[0]);
            assertEquals(c[0], "UnitySendMessage " + c[1], awaitMessage("CAutoUpdate"));
        }
        UnityPlayer.MESSAGES.clear();
        // An address under /none is expected to give error 5.
        AutoUpdate.checkUpdate("", apks + "/none", "1.1.0");
        assertEquals("UnitySendMessage CAutoUpdate UpdateError 5", awaitMessage("CAutoUpdate"));
    }

    @Test
    public void downloadUpdateReportsProgressThenAsksToInstall() throws Exception {
        File apk = new File(dir, "update.apk");
        AutoUpdate.downloadUpdate("https://" + server.domain() + "/apk/1.0/1_0_1.apk", "full", apk.getPath());
        assertNotNull(awaitMessage("CAutoUpdate WaitforInstall"));
        // The downloaded file must be 65536 bytes, the size announced in CheckResult.
        assertEquals(65536, apk.length());
        assertTrue(UnityPlayer.MESSAGES.contains("UnitySendMessage CAutoUpdate DownloadProgress 100.0"));
        // The result of waitUntil is ignored; the next line asserts the same thing with the log as
        // its message.
        waitUntil(() -> started("MANAGE_UNKNOWN_APP_SOURCES"), 5000);
        assertTrue(log.toString(), started("MANAGE_UNKNOWN_APP_SOURCES") && started("for result 36638"));

        // RESULT_OK on request 36638 leads to an install intent with the APK mime type.
        // RESULT_CANCELED on the same request gives error 8.
        result(36638, Activity.RESULT_OK, null);
        assertTrue(started("application/vnd.android.package-archive"));
        result(36638, Activity.RESULT_CANCELED, null);
        assertEquals("UnitySendMessage CAutoUpdate UpdateError 8", awaitMessage("CAutoUpdate UpdateError"));

        AutoUpdate.openWirelessSetting();
        pump();
        assertTrue(started(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    @Test
    public void languageSwitchChangesTheAppLocale() {
        // The default language kind is en-rUS.
        assertEquals("en-rUS", Switch_language.getLanguageKind());
        Switch_language.setLanguageKind("th-rTH");
        int[] type = {-1};
        Switch_language.changeAppLanguage(mType -> type[0] = mType);
        // The callback is expected to receive type 1 for the switch to th-rTH.
        assertEquals(1, type[0]);
        assertEquals(new Locale("th", "TH"), app().getResources().getConfiguration().getLocales().get(0));

        Switch_language.setLanguageKind("ru-rRU");
        DynamicSetLanguage.dynamicSet(app(), (context, mType) -> { });
        // ru-rRU has no strings of its own, so the English text is read.
        assertEquals("a language with no strings of its own reads the English ones", "Guest login", DynamicSetLanguage.stringFormat(app(), "visitortext"));
    }

    @Test
    public void cutoutModes() {
        CutoutScreenUtil.getInstance().setMode(current());
        // setMode is expected to give the short-edges cutout mode, and setModeNever the never
        // mode.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, current().getWindow().getAttributes().layoutInDisplayCutoutMode);
        CutoutScreenUtil.getInstance().setModeNever(current());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, current().getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals("no cutout here", 0, CutoutScreenUtil.getInstance().CutoutScreenData(current()));
    }

    @Test
    public void watermarkImagesAndFiles() throws Exception {
        File photo = image("wm.png", 400, 200, Color.BLACK);
        // The mark is drawn into the same file, so the returned path equals the input path.
        assertEquals(photo.getPath(), WaterMarkBitmap.path2watermark(photo.getPath(), app()));
        Bitmap marked = BitmapFactory.decodeFile(photo.getPath());
        // On a 400x200 black picture, pixel (390,190) near the bottom right must change while
        // (10,10) stays black.
        assertNotEquals("the mark sits bottom right", Color.BLACK, marked.getPixel(390, 190));
        assertEquals(Color.BLACK, marked.getPixel(10, 10));
        assertTrue(ImageUtils.saveBitmap10("marked.png", marked));

        File notes = new File(dir, "notes.png");
        Files.write(notes.toPath(), "not a picture".getBytes());
        // A file that is not a picture must raise FileNotFoundException and be left unchanged.
        try {
            WaterMarkBitmap.path2watermark(notes.getPath(), app());
            fail("a file that isn't a picture can't be marked");
        } catch (FileNotFoundException e) {
            assertEquals("not a picture", new String(Files.readAllBytes(notes.toPath())));
        }

        // 1536 bytes is 1.5 KB, and 0 bytes reads as "0B".
        assertEquals("1.5KB", BitmapManagerUtils.getNetFileSizeDescription(1536));
        assertEquals("0B", BitmapManagerUtils.getNetFileSizeDescription(0));
        BitmapManagerUtils utils = new BitmapManagerUtils(app());
        // 5 / 2 gives 2.5, and a zero divisor gives 0 rather than an error.
        assertEquals(2.5f, utils.getZoom(5, 2), 0f);
        assertEquals(0f, utils.getZoom(5, 0), 0f);
        assertNotNull(BitmapManagerUtils.getImageBitmap(photo.getPath()));

        // createNewFile must also create the missing parent folders a and b.
        File made = CustomFileUtils.createNewFile(dir + "/a/b/c.txt");
        assertTrue(made.exists());
        // The folder name keeps its trailing slash.
        assertEquals(dir + "/a/b/", CustomFileUtils.getDirName(made.getPath()));
        assertEquals("c.txt", CustomFileUtils.getPathEndName(made.getPath()));
        // Deleting folder b must also remove c.txt inside it.
        CustomFileUtils.deleteDir(dir + "/a/b");
        assertFalse(made.exists());
    }
}
