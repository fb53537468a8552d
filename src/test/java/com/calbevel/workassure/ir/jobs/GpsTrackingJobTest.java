/*
 * Logs on as T100 and reads the GPS provider requests from the shadow of the system location
 * manager. Exactly one request is expected, with the session's poll interval and wobble distance.
 * The test then logs off with Yes and waits until no location listeners are left. After that the
 * GPS provider must have no requests.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.location.LocationRequest;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A logon whose session allows GPS updates (T100: AllowGPSUpdate 1, GPSPollInterval 60 s,
 * GPSWobble 50 ft) starts speed/distance tracking on the GPS provider; log off stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackingJobTest {
    @Test
    public void logonStartsAndLogoffStopsGpsTracking() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");

            List<LocationRequest> requests = shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER);
            // A single logon has to register exactly one GPS request.
            assertEquals(1, requests.size());
            // The 60 second poll interval becomes 60 × 1000 = 60000 milliseconds.
            assertEquals(60000L, requests.get(0).getIntervalMillis());
            // The 50 foot wobble becomes 50 × 0.3048 = 15.24 metres, compared within 0.001.
            assertEquals(50 * 0.3048f, requests.get(0).getMinUpdateDistanceMeters(), 0.001f);

            AppHarness.tapRootMenu(jobs, "Log off");
            Dialog logout = ShadowDialog.getLatestDialog();
            logout.findViewById(R.id.yes).performClick();
            // Log off releases the listeners after some delay, so the test polls until the list is
            // empty.
            AppHarness.waitFor("FSR_LOGOFF", () -> shadowOf(gps).getLocationUpdateListeners().isEmpty());
            // With the listeners gone, no GPS request may be left either.
            assertTrue(shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        } finally {
            app.stop();
        }
    }
}
