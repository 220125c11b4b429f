/*
 * Holds the device's last known latitude and longitude, read on construction and again on each
 * updateLocation call. updateLocation picks GPS over network and reads that provider's cached fix.
 * It then registers a listener that unregisters itself on its first update. The coordinates stay
 * 0.0 until a fix is read, and are reset to 0.0 when the cached fix is missing or comes from a
 * mock provider.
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

import androidx.core.content.ContextCompat;

import com.privizo.BaseApplication;

import java.util.List;

public class LocationHelper {
    private final double[] latitude = new double[1];
    private final double[] longitude = new double[1];
    private Context context;

    public LocationHelper(Context context) {
        this.context = context;
        // Runs during construction, so the context must already support toasts and access to the
        // location service.
        updateLocation();
    }

    /**
     * Reports only whether the GPS provider is switched on. It uses the application instance
     * rather than a passed context.
     */
    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) BaseApplication.instance().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public double getLatitude() {
        return latitude[0];
    }

    public void updateLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true lists only the providers that are enabled.
        List<String> providers = locationManager.getProviders(true);

        String locationProvider = null;

        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            // With no enabled provider, the toast is shown and the stored coordinates keep their
            // previous values.
            Toast.makeText(context, "没有位置提供器可供使用", Toast.LENGTH_LONG).show();
            return;
        }

        // Either fine or coarse permission is enough. Without both, it returns silently and the
        // coordinates stay unchanged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Reads the provider's cached fix without waiting. The update request below, limited to
        // once every 5000 ms or 1 metre, refreshes that cache for later calls, and each call adds
        // a new listener.
        Location location = locationManager.getLastKnownLocation(locationProvider);

        // A mock-provider fix counts as no fix and sets both coordinates to zero.
        if (location != null && !location.isFromMockProvider()) {
            latitude[0] = location.getLatitude();  //纬度
            longitude[0] = location.getLongitude();  //经度
        } else {
            latitude[0] = 0.0;
            longitude[0] = 0.0;
        }

        //监视地理位置变化
        locationManager.requestLocationUpdates(locationProvider, 5000, 1f, new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location l) {
                // One fresh fix is enough for the next getLastKnownLocation.
                locationManager.removeUpdates(this);
            }
        });
    }

    public double getLongitude() {
        return longitude[0];
    }
}
