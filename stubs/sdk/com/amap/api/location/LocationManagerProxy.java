// Stand-in for the AMap location SDK (com.amap.api.location.LocationManagerProxy), over Android's own
// LocationManager. The AMap provider "lbs" (cell and Wi-Fi positioning) is Android's network provider.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private static final String TAG = "LocationManagerProxy";

    private LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        LocationListener bridge = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        listeners.put(listener, bridge);
        try {
            locationManager.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
                    minTime, minDistance, bridge);
        } catch (RuntimeException e) {
            // No such provider or no permission: no fix comes, the caller's own timeout takes over.
            Log.w(TAG, "no location updates", e);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener bridge = listeners.remove(listener);
        if (bridge != null && locationManager != null) {
            locationManager.removeUpdates(bridge);
        }
    }

    public void destory() {
        listeners.clear();
        locationManager = null;
    }
}
