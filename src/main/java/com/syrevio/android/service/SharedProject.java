/*
 * Is the app's Application object, so it lives for the whole process and holds the state
 * activities share. That state is the logged-in account (aid and nick) and the last located
 * position and address. onCreate sets up the image loader and JPush before any activity runs.
 */
package com.syrevio.android.service;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局变量类：登录的账户（aid、nick）和最近一次定位（经纬度、地址）
 */
public class SharedProject extends Application {

	private String aid;
	private String nick;
	/**
	 * Null, not 0.0, until a location is stored, so callers can tell "no fix yet" from a real
	 * coordinate.
	 */
	private Double latitude; // 定位前为null
	private Double longitude;
	private String address;

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageLoader must be initialized before any displayImage call, such as the one in
		// DetailActivity, so it happens here at process start.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
