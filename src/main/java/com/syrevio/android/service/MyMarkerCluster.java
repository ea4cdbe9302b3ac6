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
	private SysConstantUtils constantUtil;
	
	private Activity activity;
	/**绘制点*/
	private MarkerOptions options = new MarkerOptions();
	/**边界坐标的索引*/
	private LatLngBounds bounds;
	/**该区域内的marker*/
	public ArrayList<MarkerOptions> includeMarkers;

	/**
	 * Builds a square 2*samllRectPadding pixels wide, centred on the marker's screen point, and
	 * stores it as lat/lng bounds. Screen y grows downward, so +padding gives the lower edge.
	 * Example: point (100,200) with padding 30 gives corners (70,230) and (130,170).
	 */
	public MyMarkerCluster(Activity activity, MarkerOptions marker, Projection projection, int samllRectPadding)
	{
		this.activity = activity;
		Point gAnCtPoint = projection.toScreenLocation(marker.getPosition());
		Point g11 = new Point(gAnCtPoint.x - samllRectPadding, gAnCtPoint.y + samllRectPadding);//左下角坐标
		Point g12 = new Point(gAnCtPoint.x + samllRectPadding, gAnCtPoint.y - samllRectPadding);//右上角坐标
		bounds = new LatLngBounds(projection.fromScreenLocation(g11), projection.fromScreenLocation(g12));
		// The cluster starts as a copy of its first marker, centre-anchored. The title is kept
		// because setpositionAndIcon uses it as the key into the event map.
		options.anchor(0.5f, 0.5f).title(marker.getTitle()).position(marker.getPosition()).icon(marker.getIcon()).snippet(marker.getSnippet());
		includeMarkers = new ArrayList<MarkerOptions>();
		includeMarkers.add(marker);
	}
	
	/**添加自定义覆盖物进来*/
	public void addMarker(MarkerOptions point)
	{
		includeMarkers.add(point);
	}
	
	/**计算点的位置，影性设置*/
	public void setpositionAndIcon(LinkedHashMap<String, EventObj> markerInfoMapList)
	{
		View myLocationView = null;
		int size = includeMarkers.size();
		double latitude = 0.00, longitude = 0.00;
		EventObj infoEventObj = null;
		Bitmap iBitmap = null;
		// Positions of all markers are summed. The icon and event come only from the first marker
		// whose media type is image, voice or video; later markers are not looked up.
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
		// A single marker keeps its own position. Larger clusters move to the mean lat/lng, e.g.
		// markers at latitude 30.0 and 30.2 give 30.1.
		if (size == 1)
		{
			myLocationView = getView(size, iBitmap, infoEventObj);
			options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(myLocationView)));
		}else{
			options.position(new LatLng(latitude / size, longitude / size));
			myLocationView = getView(size, iBitmap, infoEventObj);
			options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(myLocationView)));
		}
	}

	public LatLngBounds getBounds()
	{
		return bounds;
	}

	public MarkerOptions getOptions()
	{
		return options;
	}

	public void setOptions(MarkerOptions options)
	{
		this.options = options;
	}

	/**将View转换成Bitmap*/
	public static Bitmap getViewBitmap(View addViewContent)
	{
		View view = addViewContent;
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
		View view = activity.getLayoutInflater().inflate(R.layout.popup, null);
		TextView carNumTextView = (TextView) view.findViewById(R.id.tvTitle);
		ImageView myCarLayout = (ImageView) view.findViewById(R.id.imageLocation);
		myCarLayout.setBackgroundResource(iResource);
		carNumTextView.setText(String.valueOf(num));
		return view;
	}
	@SuppressLint("InflateParams")
	public View getView(int carNum, Bitmap iResource, EventObj infoEventObj)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.popup, null);
		LinearLayout poi = (LinearLayout) view.findViewById(R.id.LinearLayoutPoi);
		TextView tvNum = (TextView) view.findViewById(R.id.popup_eNum);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ImageView myCarLayout = (ImageView) view.findViewById(R.id.imageLocation);
		ImageLoaderUtils.changeColor(activity ,poi ,infoEventObj.getType());
		myCarLayout.setImageBitmap(iResource);
		tvNum.setVisibility(View.GONE);
		// The count badge stays hidden unless the cluster holds more than one marker.
		if (carNum > 1) {
			tvNum.setVisibility(View.VISIBLE);
			tvNum.setText(String.valueOf(carNum));
		}
		tvTitle.setText(ImageLoaderUtils.changeWord(infoEventObj.getContent(),6));
		return view;
	}
}
