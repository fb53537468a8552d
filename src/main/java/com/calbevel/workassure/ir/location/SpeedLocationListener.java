/*
 * Passes Android location callbacks to the tracker: each new fix is logged by latitude and handed
 * to the shared GpsSpeedTracker's processLocation(). Provider and status changes are ignored.
 */
package com.calbevel.workassure.ir.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

final class SpeedLocationListener implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
		Log.i("Test Location:", String.valueOf(location.getLatitude()));
		GpsSpeedTracker.getInstance().processLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
