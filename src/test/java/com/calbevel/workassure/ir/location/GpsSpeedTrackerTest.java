package com.calbevel.workassure.ir.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.calbevel.workassure.ir.ProtocolRegistry;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tracker's rules, fed through the location manager: distance in miles between fixes, speed in
 * mph smoothed over the sample window (peak kept), a fix without speed counting as 0, and the
 * window restart that keeps the last fix as the start of the next distance.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsSpeedTrackerTest {
    private LocationManager gps;

    @Test
    public void speedAndDistanceOverTheSampleWindow() {
        ProtocolRegistry.getStatusTracker().setContext(RuntimeEnvironment.getApplication());
        gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        GpsSpeedTracker tracker = GpsSpeedTracker.getInstance();
        tracker.startTracking(true, 0, 0, 3); // window 3: smoothing factor 0.5

        fix(0.0, 10f);                         // first fix: no distance yet, seeds the speed
        assertEquals(0.0, tracker.totalDistance, 0.0);
        assertEquals(22.37, tracker.maxSpeed, 0.01);

        fix(0.0145544, 20f);                   // about 1609 m north: 1 mile
        assertEquals(1.0, tracker.totalDistance, 0.01);
        assertEquals(33.55, tracker.maxSpeed, 0.01);  // 0.5 * 44.74 + 0.5 * 22.37

        fix(0.0291088, -1f);                   // no speed: counts as 0 mph, the peak stays
        assertEquals(16.78, tracker.smoothedSpeed, 0.01);
        assertEquals(33.55, tracker.maxSpeed, 0.01);
        assertEquals(2.0, tracker.totalDistance, 0.01);

        fix(0.0436632, 5f);                    // 4th sample: window restarts, distance from the last fix
        assertEquals(1.0, tracker.totalDistance, 0.01);
        assertEquals(11.18, tracker.maxSpeed, 0.01);
        assertEquals(1, tracker.sampleCount);
    }

    private void fix(double latitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0.0);
        if (speed >= 0) {
            location.setSpeed(speed);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the 1-minute poll interval
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
