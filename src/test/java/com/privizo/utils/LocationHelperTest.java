/*
 * Sets up Robolectric's LocationManager with fine-location permission, an enabled GPS provider and
 * a last known fix. It then checks that LocationHelper and OnDemandLocationHelper each report that
 * fix, register one update listener each and remove it after the next fix.
 */
package com.privizo.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both location helpers on Robolectric's location service. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void aRealFixIsKeptAndTheUpdatesEndWithTheNextFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // LocationHelper is read without any update call, but OnDemandLocationHelper needs
        // updateLocation before its values hold the fix.
        LocationHelper helper = new LocationHelper(app);
        OnDemandLocationHelper onDemandHelper = new OnDemandLocationHelper(app);
        onDemandHelper.updateLocation();
        assertEquals(31.2, helper.getLatitude(), 0);
        assertEquals(121.5, onDemandHelper.getLongitude(), 0);
        assertEquals(2, shadowOf(lm).getLocationUpdateListeners().size());

        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // simulateLocation alone only queues delivery; idling the looper runs it, after which both
        // helpers must have unregistered.
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }
}
