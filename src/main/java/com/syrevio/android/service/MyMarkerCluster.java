/*
 * Groups nearby map markers into one marker that can be drawn in their place. The constructor
 * fixes a square screen area around the first marker and converts it to lat/lng bounds, which
 * getBounds exposes. addMarker adds more members. setPositionAndIcon should run after the last
 * addMarker call, because it reads the member count and every member's position. It then writes
 * the final position and a rendered icon into the options that getOptions returns.
 */
package com.syrevio.android.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.syrevio.android.po.EventObj;
import com.syrevio.android.ui.R;
import com.syrevio.android.util.ImageLoaderUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.TheCacheUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 自定义Marker聚合点
 * 
 */
public class MyMarkerCluster
{
	/**config util*/
	private TheCacheUtils cacheUtil;
	/**
	 * Both helpers start null. setPositionAndIcon creates them on first use and reuses them on
	 * later calls.
	 */
	private SysConstantUtils constantUtil;
	
	private Activity activity;
	/**绘制点*/
	private MarkerOptions options = new MarkerOptions();
	/**边界坐标的索引*/
	private LatLngBounds bounds;
	/**该区域内的marker*/
	public ArrayList<MarkerOptions> includeMarkers;

	/**
	 * Builds a square 2*smallRectPadding pixels wide, centred on the marker's screen point, and
	 * stores it as lat/lng bounds. Screen y grows downward, so +padding gives the lower edge.
	 * Example: point (100,200) with padding 30 gives corners (70,230) and (130,170).
	 */
	public MyMarkerCluster(Activity activity, MarkerOptions marker, Projection projection, int smallRectPadding)
	{
		// The activity supplies resources, layout inflation and the context for the thumbnail
		// cache.
		this.activity = activity;
		Point centerPoint = projection.toScreenLocation(marker.getPosition());
		Point lowerLeft = new Point(centerPoint.x - smallRectPadding, centerPoint.y + smallRectPadding);
		Point upperRight = new Point(centerPoint.x + smallRectPadding, centerPoint.y - smallRectPadding);
		bounds = new LatLngBounds(projection.fromScreenLocation(lowerLeft), projection.fromScreenLocation(upperRight));
		// The cluster starts as a copy of its first marker, centre-anchored. The title is kept
		// because setPositionAndIcon uses it as the key into the event map.
		options.anchor(0.5f, 0.5f).title(marker.getTitle()).position(marker.getPosition()).icon(marker.getIcon()).snippet(marker.getSnippet());
		// The member list always starts with the first marker, so a cluster never has zero members
		// after construction.
		includeMarkers = new ArrayList<MarkerOptions>();
		includeMarkers.add(marker);
	}
	
	/**添加自定义覆盖物进来*/
	public void addMarker(MarkerOptions point)
	{
		includeMarkers.add(point);
	}
	
	/**计算点的位置，图标设置*/
	public void setPositionAndIcon(LinkedHashMap<String, EventObj> markerInfoMapList)
	{
		View clusterView = null;
		// The member count sets the divisor for the average position and decides whether a count
		// badge is shown.
		int size = includeMarkers.size();
		double latitude = 0.00, longitude = 0.00;
		EventObj infoEventObj = null;
		Bitmap iBitmap = null;
		// Every member adds to the coordinate sums, but the icon comes only from the first member
		// whose event yields a bitmap. While iBitmap stays null, for example when the media
		// identity is none of the three known kinds, each later member is tried and infoEventObj
		// is overwritten.
		for (MarkerOptions op : includeMarkers)
		{
			latitude += op.getPosition().latitude;
			longitude += op.getPosition().longitude;
			if(iBitmap == null ){
				//获取定制对象
				if(cacheUtil == null){
					cacheUtil = new TheCacheUtils(this.activity);
				}
				if(constantUtil == null){
					constantUtil = new SysConstantUtils();
				}
				// Marker titles are the keys into the event map, so each member's title must match
				// an entry in that map.
				infoEventObj = markerInfoMapList.get(op.getTitle());
				if(infoEventObj.getMediaIdentity().equals("image")){
					String thumbPath = ImageLoaderUtils.thumbnailPath(infoEventObj.getImgPath());
					iBitmap = ImageLoaderUtils.getImage(thumbPath, cacheUtil, activity, constantUtil.getThumbnailWidth(), constantUtil.getThumbnailHeight());
				}else if(infoEventObj.getMediaIdentity().equals("voice")){
					iBitmap = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.studio_mic)).getBitmap();
				}else if(infoEventObj.getMediaIdentity().equals("video")){
					iBitmap = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.video_mic)).getBitmap();
				}
			}
		}
		// A single marker keeps its own position. For a larger group the position is the plain
		// mean, so two markers at (30.0, 120.0) and (30.2, 120.4) give (30.1, 120.2).
		if (size == 1)
		{
			clusterView = getView(size, iBitmap, infoEventObj);
			options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(clusterView)));
		}else{
			options.position(new LatLng(latitude / size, longitude / size));
			clusterView = getView(size, iBitmap, infoEventObj);
			options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(clusterView)));
		}
	}

	public LatLngBounds getBounds()
	{
		return bounds;
	}

	/**
	 * This returns the cluster marker, which is complete only after setPositionAndIcon has run.
	 */
	public MarkerOptions getOptions()
	{
		return options;
	}

	public void setOptions(MarkerOptions options)
	{
		this.options = options;
	}

	/**将View转换成Bitmap*/
	public static Bitmap getViewBitmap(View view)
	{
		// The view is never attached to a window, so UNSPECIFIED measure specs let it take its
		// natural size. Calling layout applies that size, so the drawing cache is built with real
		// dimensions.
		view.setDrawingCacheEnabled(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**根据数量和图片资源获取绘制图片的view*/
	@SuppressLint("InflateParams")
	public View getView(int num, int iResource)
	{
		// This variant writes the count into the title text and sets the icon as a background
		// resource.
		View view = activity.getLayoutInflater().inflate(R.layout.popup, null);
		TextView countView = (TextView) view.findViewById(R.id.tvTitle);
		ImageView iconView = (ImageView) view.findViewById(R.id.imageLocation);
		iconView.setBackgroundResource(iResource);
		countView.setText(String.valueOf(num));
		return view;
	}
	@SuppressLint("InflateParams")
	public View getView(int markerCount, Bitmap icon, EventObj infoEventObj)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.popup, null);
		LinearLayout poi = (LinearLayout) view.findViewById(R.id.LinearLayoutPoi);
		TextView tvNum = (TextView) view.findViewById(R.id.popup_eNum);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ImageView iconView = (ImageView) view.findViewById(R.id.imageLocation);
		// The popup background colour is chosen from the event type.
		ImageLoaderUtils.changeColor(activity ,poi ,infoEventObj.getType());
		iconView.setImageBitmap(icon);
		// The badge is hidden by default and shown only when the cluster holds more than one
		// marker.
		tvNum.setVisibility(View.GONE);
		if (markerCount > 1) {
			tvNum.setVisibility(View.VISIBLE);
			tvNum.setText(String.valueOf(markerCount));
		}
		// The title shows the event content, passed through changeWord with a limit of 6.
		tvTitle.setText(ImageLoaderUtils.changeWord(infoEventObj.getContent(),6));
		return view;
	}
}
