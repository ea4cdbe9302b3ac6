/*
 * Gets one location fix and broadcasts it with an address, then stops itself. It tries the last
 * known GPS location first, then the last known network one. If neither exists, it listens on
 * every enabled provider until the first fix arrives. Address lookup runs on a background thread,
 * and the broadcast carries lat, lng and ars as strings.
 */
package com.syrevio.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位服务：从LocationManager取得当前位置，用Geocoder取得地址（没有时为空），
 * 广播"com.example.gpsactivity.MapActivity"（lat、lng、ars）后停止
 */
public class LocationService extends Service {

	private LocationManager locationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A cached fix is used right away, with GPS preferred over the network provider.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			sendLocation(location);
		} else {
			// 没有最近的位置时等待第一次定位
			for (String provider : locationManager.getProviders(true)) {
				// Distance and time filters of 0 deliver the first update as soon as any provider
				// has one. With no enabled provider, nothing is requested and nothing is
				// broadcast.
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
			}
		}
		// If the system kills the service, it is not recreated to redeliver this start.
		return START_NOT_STICKY;
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Removing the listener here cancels it on every provider it was registered with, so
			// only the first fix is sent.
			locationManager.removeUpdates(this);
			sendLocation(location);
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
	};

	/**
	 * 查询地址（网络操作，放在线程中），广播位置后停止服务
	 */
	private void sendLocation(final Location location) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Stays empty when Geocoder finds nothing, when the first address has no lines or
				// when the lookup throws IOException; the broadcast is sent in every case.
				String address = "";
				try {
					List<Address> list = new Geocoder(LocationService.this, Locale.getDefault())
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && list.size() > 0 && list.get(0).getMaxAddressLineIndex() >= 0) {
						address = list.get(0).getAddressLine(0);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent("com.example.gpsactivity.MapActivity");
				intent.putExtra("lat", String.valueOf(location.getLatitude()));
				intent.putExtra("lng", String.valueOf(location.getLongitude()));
				intent.putExtra("ars", address);
				sendBroadcast(intent);
				// Stopping only after the broadcast keeps the service alive until its one result
				// is out.
				stopSelf();
			}
		}).start();
	}
}
