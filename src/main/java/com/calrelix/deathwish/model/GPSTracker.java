package com.calrelix.deathwish.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

/**
 * Reads the device position once, when created: the last known location of the network
 * provider, or else of the GPS provider. canGetLocation is true when either provider is enabled;
 * the coordinates stay 0.0 when neither has a last known location. Create it with an Activity,
 * since showSettingsAlert opens a dialog on it.
 */
public class GPSTracker {

	private Context mContext;
	private boolean canGetLocation = false;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	private void getLocation() {
		try {
			LocationManager locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isGPSEnabled || isNetworkEnabled) {
				this.canGetLocation = true;
				Location location = null;
				if (isNetworkEnabled) {
					location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (location == null && isGPSEnabled) {
					location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * The locality of the first address found for the point, or null when there is none.
	 */
	public String getAddressCity(double latitude, double longitude) {
		Address address = getAddress(latitude, longitude);
		return address == null ? null : address.getLocality();
	}

	/**
	 * The country name of the first address found for the point, or null when there is none.
	 */
	public String getAddressCountry(double latitude, double longitude) {
		Address address = getAddress(latitude, longitude);
		return address == null ? null : address.getCountryName();
	}

	private Address getAddress(double latitude, double longitude) {
		try {
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks the user to turn location on; Settings opens the location settings screen.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
