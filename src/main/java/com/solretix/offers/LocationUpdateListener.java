package com.solretix.offers;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** Asks for one location fix, then stops the updates. */
class LocationUpdateListener implements LocationListener {
	private final LocationManager manager;

	LocationUpdateListener(LocationManager manager) {
		this.manager = manager;
	}

	@Override
	public void onLocationChanged(Location location) {
		manager.removeUpdates(this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
