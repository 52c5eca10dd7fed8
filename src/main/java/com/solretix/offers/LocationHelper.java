/*
 * Finds the device location once and caches it in a static field. Coarse location is tried first
 * and fine location is used as a fallback, each only when its permission is granted.
 * getLocationString formats the result as "lat,lng", adds reverse-geocoded place names when
 * available and saves that string with the current date to preferences.
 */
package com.solretix.offers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {
	/**
	 * Once this is non-null, getLocation returns it without querying the providers again. While it
	 * is null, every call tries again.
	 */
	private static Location lastLocation;
	/**
	 * Set to true when reverse geocoding throws an IOException and back to false when it returns
	 * an address. It is left unchanged when there is no location or no address.
	 */
	static boolean locationFailed = false;

	protected static Location getLocation(Context context) {
		if (context != null && lastLocation == null) {
			// The null check is repeated under the context's lock, so concurrent callers sharing a
			// context query the providers only once.
			synchronized (context) {
				if (lastLocation == null) {
					LocationManager manager = null;

					// 首先尝试网络获取位置
					String provider = null;
					boolean gpsAvailable = false;
					boolean networkEnabled = false;
					// Coarse location is tried first, using the best enabled provider that costs
					// nothing.
					if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						if (Log.isLoggable("OfferLog", Log.DEBUG)) {
							Log.d("OfferLog", "Trying to get locations from the network.");
						}
						networkEnabled = true;
						manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
						if (manager != null) {
							Criteria c = new Criteria();
							c.setAccuracy(Criteria.ACCURACY_COARSE);
							c.setCostAllowed(false);
							provider = manager.getBestProvider(c, true); // enabledOnly
						}
					}

					// 如果网络获取位置失败，则尝试精确定位
					if (provider == null) {
						if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
							gpsAvailable = true;
							manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
							if (manager != null) {
								Criteria c = new Criteria();
								c.setAccuracy(Criteria.ACCURACY_FINE);
								c.setCostAllowed(false);
								provider = manager.getBestProvider(c, true); // enabledOnly
							}
						}
					}

					// provider can only be non-null if manager was obtained, so manager is set
					// here. The last known location may still be null, in which case the next call
					// tries again.
					if ((networkEnabled || gpsAvailable) && provider != null) {
						manager.requestLocationUpdates(provider, 0, 0, new LocationUpdateListener(manager), context.getMainLooper());
						lastLocation = manager.getLastKnownLocation(provider);
					}
				}
			}
		}
		return lastLocation;
	}

	/**
	 * Returns "" when no location is known. Otherwise it returns "lat,lng", for example
	 * "31.2,121.5", followed by "#admin area,locality,thoroughfare" when geocoding finds an
	 * address. Preferences are written only in that geocoded case.
	 */
	static String getLocationString(Context context) {
		String locationString = "";
		Location location = getLocation(context);
		if (location != null) {
			locationString = location.getLatitude() + "," + location.getLongitude();
			try {
				// Locale.CHINA sets the language of the returned place names.
				Geocoder geocoder = new Geocoder(context, Locale.CHINA);
				List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					locationString += "#" + address.getAdminArea() + "," + address.getLocality() + "," + address.getThoroughfare();
					String locationDate = SolreTixHelper.getCurrentDateString();
					SolreTixHelper.setStringPref(context, "location", "locationdata", locationString);
					SolreTixHelper.setStringPref(context, "location", "locationdate", locationDate);
					locationFailed = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				locationFailed = true;
			}
		}
		return locationString;
	}
}
