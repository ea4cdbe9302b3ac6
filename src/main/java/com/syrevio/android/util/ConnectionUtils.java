/*
 * Holds the client SOAP calls plus a few small helpers. executeWebService builds a request from
 * the parameter map and sends it through ksoap2 over HTTP with a 20-second timeout. It returns the
 * response body, or null on any exception. FutureTaskWebService runs that same call on a new
 * thread and waits for it for at most the same timeout. The other methods format the current time,
 * check a SharedProject for both coordinates, delete a file and split a "lat,lng" text.
 */
package com.syrevio.android.util;

import com.syrevio.android.service.SharedProject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 网络请求工具类：调用WebService、当前时间、定位判断、删除上传文件、拆分经纬度
 */
public class ConnectionUtils {

	/** 请求超时（毫秒） */
	private static final int TIMEOUT = 20000;

	/**
	 * 调用WebService，参数按map的顺序传送
	 * 
	 * @return 服务器返回的SoapObject，任何失败时为null
	 */
	public SoapObject executeWebService(String url, String nameSpace,
			String methodName, String soapAction, Map<String, Object> params) {
		SoapObject request = new SoapObject(nameSpace, methodName);
		if (params != null) {
			// Properties are added in the map's iteration order, so the order reaches the server
			// only when the caller passes an ordered map such as a LinkedHashMap.
			for (Map.Entry<String, Object> param : params.entrySet()) {
				request.addProperty(param.getKey(), param.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		try {
			new HttpTransportSE(url, TIMEOUT).call(soapAction, envelope);
			return (SoapObject) envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 在另一个线程中调用WebService，限时等待结果
	 * 
	 * @return 服务器返回的SoapObject，失败或超时时为null
	 */
	public SoapObject FutureTaskWebService(final String url,
			final String nameSpace, final String methodName,
			final String soapAction, final Map<String, Object> params) {
		FutureTask<SoapObject> task = new FutureTask<SoapObject>(
				new Callable<SoapObject>() {
					public SoapObject call() {
						return executeWebService(url, nameSpace, methodName,
								soapAction, params);
					}
				});
		new Thread(task).start();
		try {
			// The wait limit and the HTTP timeout are both TIMEOUT, so a slow call can hit the
			// wait limit first. The catch then cancels the task with interruption and returns
			// null.
			return task.get(TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			task.cancel(true);
			return null;
		}
	}

	/**
	 * 当前时间
	 * 
	 * @param type
	 *            1：yyyyMMddHHmmss（用于文件名），2：yyyy-MM-dd HH:mm:ss
	 */
	public String getCurrentTime(int type) {
		// Any type other than 1 falls back to the dashed pattern with a space before the time.
		String pattern = type == 1 ? "yyyyMMddHHmmss" : "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * 判断是否还没有定位
	 * 
	 * @return 经纬度未取得时为true
	 */
	public boolean isLocationUnknown(SharedProject shared) {
		return shared.getLatitude() == null || shared.getLongitude() == null;
	}

	/**
	 * 删除上传用的文件
	 */
	public void deleteUpFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * 拆分"lat,lng"
	 * 
	 * @return {lat, lng}
	 */
	public String[] splitLatlng(String latlng) {
		// A text without a comma gives a one-element array.
		return latlng.split(",");
	}
}
