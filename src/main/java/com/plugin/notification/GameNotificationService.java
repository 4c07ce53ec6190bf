/*
 * Runs a background polling thread, started through an Android service, that fetches a message
 * from a web endpoint at a set interval and shows it as a system notification.
 * startNotificationService enables polling and starts the service with the two URLs as intent
 * extras, and onStartCommand replaces any running thread with a new one. The thread first reads
 * its sleep interval from the config URL, then loops: it sleeps, fetches from the message URL and
 * calls addNotification on the service. stopNotificationService sends a broadcast, and the
 * receiver registered in onCreate turns it into stopping the thread and clearing notifications.
 * The thread reference and the enable flag are static, so every service instance shares them.
 */
package com.plugin.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.quamevex.utils.HttpUtils;
import com.unity3d.player.UnityPlayer;

public class GameNotificationService extends Service
{
    /**
     * Worker that owns one polling loop; the service stops it only by clearing _isRunning, so a
     * stopped thread still finishes its current sleep and fetch before it exits.
     */
    public class GameNotificationThread extends Thread {
        /**
         * Fallback interval in milliseconds (60 seconds), used whenever the configured interval
         * cannot be read or is not positive.
         */
        private final int DEFAULT_INTERVAL = 60 * 1000;
        /**
         * Volatile because the service and its receiver write it from the main thread while this
         * thread reads it on each loop pass.
         */
        public volatile boolean _isRunning = true;

        private String _configURL = "";
        private String _msgURL = "";
        private int _interval = DEFAULT_INTERVAL;

        public GameNotificationThread(String configURL, String msgURL) {
            _configURL = configURL;
            _msgURL = msgURL;
        }

        @Override
        public void run() {
            // The interval is fetched once per thread, so a changed server setting only takes
            // effect when a new thread is started.
            _interval = getInterval(_configURL);
            // Without a message URL there is nothing to poll, so the thread ends at once and posts
            // nothing.
            if(_msgURL == null || _msgURL.length() == 0){
                Log.e("Notification", "get msgURL failed, configURL is [" + _configURL + "]");
                return;
            }

            while (_isRunning) {
                try {
                    if(!s_bEnableNotification)
                        continue;

                    // Sleeping before the first fetch means the first notification appears one
                    // full interval after the thread starts.
                    Thread.sleep(_interval);
                    {
                        String message = getWebMessage();
                        // Rechecking _isRunning after the network call keeps a thread that was
                        // stopped during the fetch from posting its message.
                        if (_isRunning && message != null && message.length() > 0) {
                            addNotification(message);
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on while _isRunning is still
                    // true.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads the polling interval in milliseconds from the config URL, falling back to
         * DEFAULT_INTERVAL on an empty URL, an empty response, a status other than 0, an
         * unparseable number or a value of zero or less.
         */
        private int getInterval(String configURL) {

            if(configURL == null || configURL.length() == 0)
                return DEFAULT_INTERVAL;

            HttpUtils http = new HttpUtils();
            String str = http.request(HttpUtils.enumHttpRequestMethod.enumHttpRequest_Get, configURL, "");

            if(str == null || str.length() == 0)
                return DEFAULT_INTERVAL;

            // strip the response wrapper; a valid answer starts with the status "0"
            str = str.substring(2, str.length() - 4).replace("\":\"", ":");
            if(!str.startsWith("0"))
                return DEFAULT_INTERVAL;

            try {
                // Example: if unwrapping leaves 0:30000, the status check passes and substring(2)
                // yields 30000, so the thread sleeps 30 seconds between fetches.
                int interval = Integer.parseInt(str.substring(2));
                return interval > 0 ? interval : DEFAULT_INTERVAL;
            } catch (NumberFormatException e) {
                return DEFAULT_INTERVAL;
            }
        }

        /**
         * Unwraps the response the same way getInterval does and returns the text after the status
         * and separator, or null when the request gives nothing or the status is not 0.
         */
        private String getWebMessage() {
            HttpUtils http = new HttpUtils();
            String str = http.request(HttpUtils.enumHttpRequestMethod.enumHttpRequest_Get, _msgURL, "");

            if(str == null || str.length() == 0)
                return null;

            // strip the response wrapper; a valid answer starts with the status "0"
            str = str.substring(2, str.length() - 4).replace("\":\"", ":");
            if(!str.startsWith("0"))
                return null;

            // Drops the status character and the separator after it; for example, 0:hello gives
            // hello.
            return str.substring(2);
        }
    }

    public static final String STOP_GAME_NOTIFICATION_SERVICE = "com.ledou.love.broadcast.stopnotification";
    /**
     * Shared by the service and its broadcast receiver; holds the thread most recently started by
     * onStartCommand.
     */
    private static GameNotificationThread m_task = null;
    /**
     * Set by startNotificationService; the polling loop only sleeps and fetches while it is true.
     */
    private static boolean s_bEnableNotification = false;
    /**
     * Needs UnityPlayer.currentActivity to be set, because the start intent is built from that
     * activity and sent through it.
     */
    public static void startNotificationService(String configURL, String msgURL) {
        Log.e("GameNotification", "StartService");
        GameNotificationService.s_bEnableNotification = true;
        Intent intent = new Intent(UnityPlayer.currentActivity, GameNotificationService.class);
        intent.putExtra("configURL", configURL);
        intent.putExtra("msgURL", msgURL);
        UnityPlayer.currentActivity.startService(intent);
    }

    public static void stopNotificationService()
    {
        Log.e("GameNotification", "stopService");
        // Broadcast with the stop action, handled by the receiver that the running service
        // registered in onCreate.
        Intent intent = new Intent(STOP_GAME_NOTIFICATION_SERVICE);
        UnityPlayer.currentActivity.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    /**
     * Stops and forgets the current thread and cancels this app's notifications; it does not stop
     * the service itself.
     */
    private BroadcastReceiver gameBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("GameNotification", "close notification thread");
            String action = intent.getAction();
            if (action.equals(STOP_GAME_NOTIFICATION_SERVICE)) {
                if(m_task != null){
                    m_task._isRunning = false;
                    m_task = null;
                }

                clearNotification();
            }
        }
    };

    @Override
    public void onCreate() {
        // Registering here, paired with unregisterReceiver in onDestroy, keeps the stop receiver
        // active for the whole service lifetime.
        IntentFilter filter = new IntentFilter(STOP_GAME_NOTIFICATION_SERVICE);
        registerReceiver(gameBroadCastReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("GameNotification", "onStartCommand");
        // A repeated start does not wait for the old thread; it only flags it to stop, so both can
        // run until the old one wakes from its sleep.
        if(m_task != null){
            m_task._isRunning = false;
        }
        
        // Each start reads the URLs afresh from the extras written by startNotificationService.
        m_task = new GameNotificationThread(intent.getStringExtra("configURL"),
                intent.getStringExtra("msgURL")
        );

        m_task.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(gameBroadCastReceiver);
        if(m_task != null){
            m_task._isRunning = false;
            m_task = null;
        }
    }
    
    /**
     * Posts msg as a notification that opens the game player activity when tapped; the activity
     * class is looked up by name, and if it is not found no notification is posted.
     */
    public void addNotification(String msg) {
        Notification.Builder builder = new Notification.Builder(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        try {
            Class<?> clsToActivate = Class.forName("com.game.player.GamePlayerActivity");

            Intent notificationIntent = new Intent(this, clsToActivate);
            // FLAG_ONE_SHOT lets the tap intent be sent only once.
            PendingIntent contIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);


            builder.setSmallIcon(getApplicationInfo().icon);
            // The title is a fixed literal; only the body text comes from the server.
            builder.setContentTitle("通知");
            builder.setContentText(msg);
            builder.setWhen(System.currentTimeMillis());

            // DEFAULT_ALL turns on the default sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            builder.setContentIntent(contIntent);
            Notification notification = builder.build();
            // Every message uses id 1, so a new message replaces the one still shown instead of
            // stacking.
            notificationManager.notify(1, notification);
        } catch (ClassNotFoundException e) {
                e.printStackTrace();
        }
    }

    public void clearNotification(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels all of this app's notifications, not just id 1.
        notificationManager.cancelAll();
    }
}
