/*
 * Holds the latest fix and the distance and speed figures GpsSpeedTracker computes. Its
 * constructor and setters are package-private, so only code in this package fills it in.
 * hasLocation becomes true on the first setLocation().
 */
package com.calbevel.workassure.ir.location;

import android.location.Location;

public final class PositionInfo {


	private double averageSpeed;
	private double totalDistance;

	private Location location;

	private boolean hasLocation;

	PositionInfo() {}

	private boolean hasLocation() {
		return hasLocation;
	}

	/**
	 * These read from location, so a fix must have been set first.
	 */
	private double getLatitude() {
		return location.getLatitude();
	}

	private double getLongitude() {
		return location.getLongitude();
	}

	private long getTime() {
		return location.getTime();
	}

	private double getAverageSpeed() {return averageSpeed;}

	private double getTotalDistance() { return totalDistance; }

	/**
	 * Clears the figures and the flag but keeps the stored Location.
	 */
	private void reset() {
		averageSpeed = 0;
		totalDistance = 0;
		hasLocation = false;
	}

	final Location getLocation() {return location;}

	final void setLocation(Location location) {
		this.location = location;
		hasLocation = true;
	}


	final void setAverageSpeed(double averageSpeed) {this.averageSpeed = averageSpeed;}


	final void setTotalDistance(double totalDistance) { this.totalDistance = totalDistance; }

	@Override
	public String toString() {
		return "PositionInfo [_AveSpeed=" + averageSpeed + ", "
				+ "_CurrentLocation=" + location + ", _TotalDistance="
				+ totalDistance + "]";
	}

}
