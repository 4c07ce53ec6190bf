/*
 * Gathers location and network details whose results end up in the log. getLocation registers a
 * GPS listener through the application context and reads the last known GPS fix. On the first
 * update the listener unregisters itself and reverse-geocodes the fix on a new thread, logging
 * city, country, coordinates and provider. getIPAddress checks for a connected network and then
 * starts an asynchronous xUtils GET that scrapes one page for a link and may fetch that link to
 * log a country word. mLocationManager and mContext are assigned only by getLocation or
 * getIPAddress, so the private helpers need one of those to have run first.
 */
package com.plugin.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LocationUtils {
    private String TAG="FitfunSDK";
    private LocationManager mLocationManager;
    private Context mContext;
    /**
     * Holds the cached GPS fix read in getLocation. It is null when the provider has no stored
     * fix.
     */
    private Location gpsLocation =null;
    private Location netLocation =null;

    /**
     * Holds the dotted IPv4 string written by getlocationIP and returned by getIPAddress. It is
     * empty until getlocationIP assigns it.
     */
    String ipAddress="";

    public void getLocation(Activity context) {
        // The application context is kept instead of the activity, so the listener and the
        // Geocoder built from mContext do not reference the activity.
        mContext=context.getApplicationContext();
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        // Requests updates at most every 1000 ms with no distance threshold. Without an explicit
        // looper the callbacks use the calling thread's looper, so this must be called on a thread
        // that has one, such as the UI thread.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        // Gives an immediate but possibly stale fix while the first update is pending. It can be
        // null, and both calls here can throw SecurityException without location permission.
        gpsLocation =mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Log.i(TAG,"gpsLocation:"+ gpsLocation);


    }

    /**
     * The listener fires only once in practice, because its first onLocationChanged unregisters
     * it.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override

        public void onStatusChanged(String provider, int status, Bundle extras) {

            Log.e(TAG, "onStatusChanged");

        }

        @Override

        public void onProviderEnabled(String provider) {

            Log.e(TAG, "onProviderEnabled");

        }

        @Override

        public void onProviderDisabled(String provider) {

            Log.e(TAG, "onProviderDisabled");

        }

        @Override

        public void onLocationChanged(final Location location) {

            Log.e(TAG, "onLocationChanged:"+location.toString());
            // 拿到位置后停止 GPS 更新
            mLocationManager.removeUpdates(this);

            // 地址查询要联网，不在主线程做
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> listAddresses = getAddress(location);

                    Log.e(TAG,"m_list="+ listAddresses);
                    String city = "";
                    String country = "";
                    // getAddress returns null on a null location or on any exception, so this
                    // check covers failed lookups as well as an empty result.
                    if(listAddresses != null && listAddresses.size() > 0) {
                        // Only the best match is used. getLocality or getCountryName may
                        // themselves be null, in which case the log shows the text null.
                        city = listAddresses.get(0).getLocality();
                        country = listAddresses.get(0).getCountryName();
                    }
                    Log.e(TAG, "城市:"+city+"\n国家:"+country
                            +"\n经度:"+location.getLongitude()+"\n纬度:"+location.getLatitude()+"\n定位方式:"+location.getProvider());
                }
            }).start();

        }

    };



    private boolean gpsIsOpen() {

        // mLocationManager must already be set by getLocation, otherwise this call throws
        // NullPointerException.
        boolean isOpen = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.e(TAG,"gpsIsOpen="+isOpen);


        return isOpen;

    }

    private boolean netWorkIsOpen(){
        boolean isOpen=mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.e(TAG,"netWorkIsOpen="+isOpen);

        return isOpen;
    }



    private List<Address> getAddress(Location location) {

        List<Address> result = null;

        try {

            if (location != null) {

                // Locale.CHINA makes the Geocoder return place names localized for that locale.
                Geocoder gc = new Geocoder(mContext,

                        Locale.CHINA);

                // The argument order is latitude and then longitude. A maxResults of 1 limits the
                // list to the single best match.
                result = gc.getFromLocation(location.getLatitude(),

                        location.getLongitude(), 1);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return result;

    }

    public String getIPAddress(Activity context) {
        mContext=context.getApplicationContext();
        ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, which skips the HTTP request
        // when the device is offline.
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if(info != null && info.isConnected()) {
            // This only starts the request. Its outcome is handled later in the xUtils callbacks.
            getExternalIp();
        }
        Log.i(TAG,"ipAddress="+ipAddress);
        return ipAddress;
    }

    private void getExternalIp(){
        RequestParams params = new RequestParams("https://www.hao7188.com/");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Takes the href that follows the page's visible-IP label and runs up to the
                // closing quote. substringBetween yields null when a marker is missing, and
                // StringUtils.contains(null, ...) is false, so no second request is made in that
                // case.
                String value= StringUtils.substringBetween(result,"您当前访问的IP：<a href="+"\"" ,"\">");
                Log.i(TAG,"value："+value);
                // A value containing html is treated as the URL of a detail page and is fetched.
                if(StringUtils.contains(value, "html")){
                    Log.i(TAG,"二次请求");
                    RequestParams params = new RequestParams(value);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // Takes the cell after the "ip3" marker, then the text of its span,
                            // and keeps the first space-separated word. For example, a span
                            // holding "A B" logs "A".
                            String country=StringUtils.substringBetween(result,"\"ip3\" >","</td>");
                            String []countryWords=StringUtils.substringBetween(country,"<span>","</span>").split(" ");
                            Log.i(TAG,"国家:"+countryWords[0]);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Log.i(TAG,"ex："+ex);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            Log.i(TAG,"cancel");
                        }

                        @Override
                        public void onFinished() {
                            Log.i(TAG,"finish");
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG,"ex："+ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.i(TAG,"cancel");
            }

            @Override
            public void onFinished() {
                Log.i(TAG,"finish");
            }
        });
    }

    private String getlocationIP(){
        // mContext must already be set by getLocation or getIPAddress.
        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifiManager.getConnectionInfo();
        if (info!= null) {
            // WifiInfo.getIpAddress packs the IPv4 address into an int with the first octet in the
            // lowest byte, and intIP2StringIP unpacks it.
            ipAddress= intIP2StringIP(info.getIpAddress());
            Log.i(TAG, "TYPE_WIFI ipAddress=" + ipAddress);
            Log.i(TAG, "TYPE_WIFI ipAddress2=" + info.getIpAddress());
            Log.i(TAG,"mac="+info.getMacAddress());

        }

        return ipAddress;
    }
    /**
     * The lowest byte is emitted first, so 0x0100A8C0 becomes 192.168.0.1. Masking each byte with
     * 0xFF after the arithmetic shift strips the sign extension, so a negative int whose top byte
     * is 0xC0 still yields 192 for the last octet.
     */
    public String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }



}
