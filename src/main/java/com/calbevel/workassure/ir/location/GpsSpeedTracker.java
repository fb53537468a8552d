/*
 * A single shared tracker that turns location fixes into a running distance in miles and a
 * smoothed speed in mph, and publishes both into a PositionInfo. startTracking() picks the
 * provider and thresholds and registers SpeedLocationListener, which hands each fix back to
 * processLocation(). stop() unregisters the listener and clears the counters. The statistics
 * restart every windowSize fixes.
 */
package com.calbevel.workassure.ir.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.calbevel.workassure.ir.ProtocolRegistry;

public final class GpsSpeedTracker {
	/**
	 * Converts metres per second to miles per hour: 10 m/s gives about 22.37 mph.
	 */
	private static final double MPS_TO_MPH = 2.2369363;
	private static final float METERS_PER_FOOT = 0.3048f;
	/**
	 * Converts metres to miles: 1000 m gives 0.6214 miles.
	 */
	private static final double MILES_PER_METER = 0.0006214;

	private static GpsSpeedTracker instance;

	private LocationManager locationManager;

	private String provider;


	int sampleCount = 0;
	/**
	 * Fixes per statistics window; it also sets the smoothing factor.
	 */
	int windowSize = 1;

	private long minTimeInterval = 60000; // 1 minute
	private float minDistance = 3.048e-05f; // 1/10000 ft in meters


	double smoothingFactor;
	double smoothedSpeed = 0;
	double maxSpeed = 0;
	double totalDistance = 0;


	private LocationListener locationListener = new SpeedLocationListener();


	PositionInfo positionInfo = new PositionInfo();

	private GpsSpeedTracker() {
		ProtocolRegistry.getInstance();
		locationManager = (LocationManager) ProtocolRegistry.getStatusTracker().getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static GpsSpeedTracker getInstance() {
		if (instance == null) {
			instance = new GpsSpeedTracker();
		}
		return instance;
	}


	/**
	 * A non-positive windowSize, minDistanceFeet or minTime keeps the earlier setting, so passing
	 * zeros reuses the previous values or the defaults.
	 */
	public void startTracking(boolean useGps, float minDistanceFeet, long minTime, int windowSize) {

		if (useGps) {
			provider = LocationManager.GPS_PROVIDER;
		}
		else {
			provider = LocationManager.NETWORK_PROVIDER;
		}

		if (windowSize > 0) {
			this.windowSize = windowSize;
		}

		if (minDistanceFeet > 0 /* Cannot have zero distance - so ignore if zero is passed */ ) {
			minDistance = minDistanceFeet * GpsSpeedTracker.METERS_PER_FOOT;
		}

		if (minTime > 0/* Cannot have zero time - so ignore if zero is passed */) {
			minTimeInterval = minTime;
		}

		// Exponential smoothing weight: a window of 1 gives 1.0, so the smoothed speed equals the
		// latest speed; a window of 3 gives 0.5.
		smoothingFactor = 2.0 / (this.windowSize + 1);

		reset();

		locationManager.requestLocationUpdates(
				provider,
				minTimeInterval,
				minDistance,
				locationListener
		);
	}

	public void stop() {
		locationManager.removeUpdates(locationListener);
		reset();
	}

	private void pause() {
		locationManager.removeUpdates(locationListener);
	}

	private void resume() {
		locationManager.requestLocationUpdates(provider, minTimeInterval, minDistance, locationListener);
	}


	private PositionInfo getPositionInfo() {
		return positionInfo;
	}

	final void reset() {
		smoothedSpeed = 0;
		totalDistance = 0;
		sampleCount = 0;
		maxSpeed = 0;

	}

	void processLocation(Location location) {
		Location previousLocation;
		double currentSpeed;

		currentSpeed = 0;

		// After windowSize fixes the totals restart. The last location is kept, so the next
		// distance is still measured from it.
		if (sampleCount >= windowSize) {
			reset();
		}

		sampleCount++;

		previousLocation = positionInfo.getLocation();
		if (previousLocation != null) {
			totalDistance += (GpsSpeedTracker.MILES_PER_METER * previousLocation.distanceTo(location));
			positionInfo.setTotalDistance(totalDistance);
		}

		if (location.hasSpeed()) {
			currentSpeed = location.getSpeed();
		}

		// A fix without speed counts as 0 mph.
		currentSpeed *= GpsSpeedTracker.MPS_TO_MPH;

		// Seeds the average with the current reading whenever it is zero. For example, with window
		// 3, a first fix at 10 m/s gives 22.37, then a fix at 20 m/s gives 0.5*44.74 + 0.5*22.37 =
		// 33.56.
		if (smoothedSpeed == 0) {
			smoothedSpeed = currentSpeed;
		}

		smoothedSpeed = (currentSpeed * smoothingFactor) + (smoothedSpeed * (1 - smoothingFactor));

		if (maxSpeed < smoothedSpeed) {
			maxSpeed = smoothedSpeed;
		}

		// The value stored as average speed is the highest smoothed speed seen in the window.
		positionInfo.setAverageSpeed(maxSpeed);
		positionInfo.setLocation(location);
	}

	/**
	 * Repeats the distance step of processLocation on its own.
	 */
	private void updateDistance(Location location) {

		Location previousLocation;

		previousLocation = positionInfo.getLocation();
		if (previousLocation != null) {
			totalDistance += (GpsSpeedTracker.MILES_PER_METER * previousLocation.distanceTo(location));

			positionInfo.setTotalDistance(totalDistance);
		}
	}

	private void updateSpeed(Location location) {
		double currentSpeed;
		currentSpeed = 0;

		if (location.hasSpeed()) {
			currentSpeed = location.getSpeed();
		}

		currentSpeed *= GpsSpeedTracker.MPS_TO_MPH;

		if (smoothedSpeed == 0) {
			smoothedSpeed = currentSpeed;
		}

		smoothedSpeed = (currentSpeed * smoothingFactor) + (smoothedSpeed * (1 - smoothingFactor));

		if (maxSpeed < smoothedSpeed) {
			maxSpeed = smoothedSpeed;
		}

		positionInfo.setAverageSpeed(maxSpeed);
	}

}
