/*
 * Tracks the device's position for the Unity side through static state. StartService resets the
 * cached coordinates and obtains the LocationManager, then on the game activity's UI thread checks
 * the fine-location permission and, once it is granted, registers a network-provider listener on
 * the main looper. That listener writes longitude and latitude and moves the status to RUNNING,
 * while the three getters only read these static fields. StopService removes the listener and
 * drops the manager, and StartService calls it first. OpenLBSSetting opens a settings screen and
 * restarts the service when the event for that screen closing arrives.
 */
package com.plugin.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.miriria.utils.ActivityUtils;
import com.quamevex.utils.EventDispatcher;
import com.quamevex.utils.EventListener;
import com.quamevex.utils.InnerClassRunnable;
import com.plugin.constant.EventDefine;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.permission.PermissionCallback;
import com.plugin.permission.PermissionManager;
import com.unity3d.player.UnityPlayer;

public class LocationService {
    /**
     * Status codes that GetServiceState returns as raw ints 0 to 3, so callers on the Unity side
     * depend on these exact values.
     */
    private class LocationStatus {
        private static final int STOPPED = 0;
        private static final int INITIALIZING = 1;
        private static final int RUNNING = 2;
        private static final int FAILED = 3;
    }

    private static LocationManager s_locationMgr=null;
    /**
     * A value of -1.0 means no fix has arrived yet. Both coordinates are reset to it on every
     * StartService and are replaced only by onLocationChanged.
     */
    private static double s_longitude=-1.0;
    private static double s_latitude=-1.0;
    private static int s_locationStatus=LocationStatus.STOPPED;
    /**
     * Set to 0 after requestLocationUpdates succeeds and to 1 after it throws.
     */
    private static int LocationValue;
    public static void OpenLBSSetting(){
        // The listener is installed only when startActivity reports that the settings activity was
        // started.
        if(ActivityUtils.startActivity(UnityPlayer.currentActivity, EventDefine.EVENT_GPS_SETTING_CLOSE, EventDefine.EVENT_GPS_SETTING_CLOSE, null)){
            // The dispatcher's listeners are cleared before this one-shot handler is registered
            // for the settings-close event.
            EventDispatcher.getInstance().clearAllRegisterListener();
            EventDispatcher.getInstance().registerListener(new EventListener() {
                @Override
                public void onReceiveEvent(Activity activity, int eventType, int viewId, Object param) {
                    if (EventDefine.EVENT_GPS_SETTING_CLOSE == eventType) {
                        // The handler unregisters itself before restarting, so a later close event
                        // of the same type does not restart the service a second time.
                        EventDispatcher.getInstance().unregisterListener(this);
                        StartService();
                    }
                }
            }, EventDefine.EVENT_GPS_SETTING_CLOSE);

        }
    }
    public static boolean StartService(){
        // Stopping first removes any listener left from an earlier start, so a restart does not
        // leave the old registration active.
        StopService();
        s_locationStatus = LocationStatus.INITIALIZING;
        try {
            // If UnityPlayer.currentActivity is null, the NullPointerException is caught here and
            // the status is left at FAILED.
            s_locationMgr = (LocationManager) UnityPlayer.currentActivity.getSystemService(Context.LOCATION_SERVICE);
            s_longitude = -1.0;
            s_latitude = -1.0;
        } catch (Exception e) {
            s_locationStatus = LocationStatus.FAILED;
            e.printStackTrace();
            return false;
        }
        Activity activity = FitfunSDK.sGameActivity;
        // The permission check is posted to the UI thread and StartService returns without waiting
        // for it. A true result only means setup began, and the status stays INITIALIZING until a
        // fix arrives or registration fails.
        activity.runOnUiThread(new InnerClassRunnable(new InnerClassRunnable.InnerClassCallback() {
            @Override
            public void run() {
                PermissionManager.getInstance().judgePermissionState(activity, Manifest.permission.ACCESS_FINE_LOCATION, 1, new PermissionCallback() {
                    @Override
                    public void secondConfirm(Activity activity) {
                    }

                    @Override
                    public void permissionCallback(Activity activity, int requestCode) {
                        PermissionManager.getInstance().setPermissionCallback(requestCode);
                        // A requestCode of 0 is treated as granted. Any other value leaves the
                        // status at INITIALIZING with no listener registered.
                        if(requestCode == 0) {
                            Log.i("LocationService","准备请求");
                            requestLocation();
                        }
                    }
                });
            }
        }));
        Log.i("LocationService","开始返回");
        return true;
    }

    private static void requestLocation()
    {
        try {
            Log.i("LocationService","开始请求");
            // A minimum time of 0 and a minimum distance of 0.0f ask for every update the network
            // provider delivers. Passing the main looper makes the callbacks run on the UI thread.
            s_locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f,locationListener, Looper.getMainLooper());
            LocationValue=0;
        } catch (Exception e) {
            LocationValue=1;
            s_locationStatus = LocationStatus.FAILED;
            e.printStackTrace();
        }
    }

    public static boolean StopService(){
        // The status drops to STOPPED before removal is attempted. If removeUpdates throws, false
        // is returned and s_locationMgr keeps its old value.
        s_locationStatus = LocationStatus.STOPPED;
        if(s_locationMgr != null) {
            try {
                s_locationMgr.removeUpdates(locationListener);
                s_locationMgr = null;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public static double GetLongitude(){
        return s_longitude;
    }
    public static double GetLatitude(){
        return s_latitude;
    }
    public static int GetServiceState(){
        return s_locationStatus;
    }
    /**
     * A single shared instance is needed so that StopService can unregister the same object that
     * requestLocation registered.
     */
    private static final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Every update overwrites both coordinates and sets RUNNING, which also moves a FAILED
            // status back to RUNNING once updates resume.
            s_longitude = location.getLongitude();
            s_latitude =location.getLatitude();
            s_locationStatus = LocationStatus.RUNNING;
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Disabling the provider marks the service FAILED but leaves the listener registered.
            // Enabling the provider changes nothing here, so the status returns to RUNNING only
            // with the next fix.
            s_locationStatus = LocationStatus.FAILED;
        }
    };
}
