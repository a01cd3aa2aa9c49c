/*
 * Turns Android LocationManager updates into calls on a TCMCallback. registerLocation builds a
 * Criteria, moves to the main thread if needed, picks the best enabled provider (swapping GPS for
 * network) and asks for updates every 5 seconds with no distance threshold. Each fix goes to
 * onSuccess. When the looper flag is false, the listener unregisters itself after the first fix,
 * and stop clears the flag and unregisters at once. getAddress is a separate reverse-geocoding
 * helper that returns the first match or null.
 */
package com.alibaba.tcms.lbs;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.TCMCallback;

import java.util.List;

public class TCMLocation implements LocationListener {
    private static final String TAG = "TCMLocation";
    /**
     * Passed as the minimum time between updates in milliseconds. With a zero minimum distance,
     * movement is not needed for a new fix.
     */
    private static final int MIN_TIME = 5000;
    private static final int MIN_DISTANCE = 0;
    private LocationManager locationManager;
    private Context mContext;
    /**
     * When false, onLocationChanged unregisters after delivering one fix, so the object yields a
     * single location instead of a stream.
     */
    private boolean looper = true;
    private TCMCallback<Location> locationCallback;
    /**
     * Bound to the main looper so registerLocation can post the registration to the main thread
     * when called from another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public TCMLocation(Context context, boolean looper, TCMCallback<Location> locationCallback) {
        this.mContext = context;
        this.locationCallback = locationCallback;
        this.looper = looper;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void stop(){
        looper = false;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {

        if(locationCallback != null){
            locationCallback.onSuccess(location);
        }

        // Checked after the callback, so in the one-shot case the fix that just arrived is still
        // delivered before unregistering.
        if(!looper){
            locationManager.removeUpdates(this);
        }
    }


    public Address getAddress(double latitude,double longitude){
        Geocoder geocoder = new Geocoder(mContext);
        try {
            // Asks for at most one result, so only the first match can come back. Geocoder
            // exceptions are logged and the method falls through to null.
            List<Address> addressList = geocoder.getFromLocation(latitude,longitude,1);
            if (addressList != null && addressList.size() > 0) {
                return addressList.get(0);
            }

        } catch (Exception e) {
            WxLog.e(TAG,e.getMessage());
        }

        return null;
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        WxLog.i(TAG,"onStatusChanged: provider"+provider+"---status:"+status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        WxLog.i(TAG,"onProviderEnable provideEnable "+provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        if(locationCallback != null){
            // A disabled provider is reported as error code 1, with the provider name as the
            // message.
            locationCallback.onError(1,provider);
        }
    }

    public void registerLocation(boolean isWifi) {

        final Criteria criteria = getCriteria(isWifi);

        // Registering a listener needs a Looper on the calling thread. The main thread has one, so
        // calls from any other thread are posted to the main-looper handler.
        if(Looper.myLooper() == Looper.getMainLooper()){
            registerLocation(criteria);
        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    registerLocation(criteria);
                }
            });
        }

    }

    private void registerLocation(Criteria criteria){
        try {
            // enabledOnly is true, so only providers that are switched on are considered. Any
            // exception from the chosen provider is logged below, and then no updates are
            // registered.
            String provider = locationManager.getBestProvider(criteria,true);

            // GPS定位改为使用网络定位
            if(LocationManager.GPS_PROVIDER.equals(provider)){
                provider = LocationManager.NETWORK_PROVIDER;
            }

            locationManager.requestLocationUpdates(provider,MIN_TIME,
                    MIN_DISTANCE,this);
            WxLog.d(TAG,"provider:"+provider);
        } catch (Exception e) {
            WxLog.e(TAG,e.getMessage());
        }
    }

    private Criteria getCriteria(boolean isWifi){
        Criteria criteria = new Criteria();
        // Only the wifi case asks for fine accuracy; otherwise accuracy is left unset. Requiring
        // altitude, bearing and speed, with no cost and low power, narrows which provider
        // getBestProvider can pick.
        if(isWifi){
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        }
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

}
