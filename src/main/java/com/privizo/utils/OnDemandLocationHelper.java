/*
 * Gets device coordinates on request. updateLocation picks the GPS provider, or the network
 * provider if GPS is not enabled, and checks location permission. It then copies the provider's
 * last known fix into two one-element arrays, which the getters read. It also registers a listener
 * that removes itself after the first new fix. That fix then becomes the last known location for
 * the next updateLocation call. Coordinates stay 0 until a usable fix has been read.
 */
package com.privizo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.privizo.BaseApplication;

import java.util.List;

public class OnDemandLocationHelper {

    /**
     * Hold the latest coordinates; they are overwritten only when updateLocation gets past its
     * provider and permission checks.
     */
    final double[] latitudeHolder = new double[1];
    final double[] longitudeHolder = new double[1];
    private Context context;
    public OnDemandLocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Static and uses the application context; it reports only whether the GPS provider is
     * switched on, not permission or whether a fix exists.
     */
    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) BaseApplication.instance().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    public double getLatitude() {
        return latitudeHolder[0];
    }

    public void updateLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //优先使用gps定位，否则使用网络定位
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        // Only enabled providers are listed; if neither GPS nor network is enabled, a toast says
        // no location provider is available and the method returns, leaving the old coordinates
        // unchanged.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            Toast.makeText(context, "没有位置提供器可供使用", Toast.LENGTH_LONG).show();
            return;
        }

        int fineLocationGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Either permission is enough; with neither, the method returns before touching the
        // coordinates or registering a listener.
        if (fineLocationGranted != PackageManager.PERMISSION_GRANTED &&
                coarseLocationGranted != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，在这里可以根据实际情况处理权限申请
            return;
        }

        Location location = locationManager.getLastKnownLocation(locationProvider);
        // No cached fix, or a fix from a mock provider, resets both values to 0, so callers see
        // 0,0 instead of old or mock coordinates.
        if (location == null || location.isFromMockProvider()) {
            latitudeHolder[0] = 0;
            longitudeHolder[0] = 0;
        } else {
            latitudeHolder[0] = location.getLatitude();
            longitudeHolder[0] = location.getLongitude();
        }
        //监视地理位置变化
        locationManager.requestLocationUpdates(locationProvider, 5000, 1, new LocationListener() {
            // The listener registered here asks for updates at most every 5000 ms and 1 m of
            // movement; it stores nothing itself, so the coordinates change only on a later
            // updateLocation call.
            @Override
            public void onStatusChanged(String provider, int status, Bundle arg2) {
            }
            @Override
            public void onProviderEnabled(String provider) {
            }
            @Override
            public void onProviderDisabled(String provider) {
            }
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // One fresh fix is enough for the next getLastKnownLocation.
                locationManager.removeUpdates(this);
            }
        });
    }

    public double getLongitude() {
        return longitudeHolder[0];
    }
}
