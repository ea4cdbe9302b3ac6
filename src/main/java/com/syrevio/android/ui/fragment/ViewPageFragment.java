/*
 * Shows geotagged events from a web service on an AMap map, merging nearby events into cluster
 * markers, and can swap the map for a list of the events currently on screen. positioning starts
 * LocationService; DataReceiver takes the next fix, moves the camera and drops an animated
 * own-location marker; onCameraChangeFinish then asks isCameraChange whether the centre moved far
 * enough to call getMapData. getMapData queries the service on a worker thread, parses the reply
 * into markerOptionsList and markerInfoMapList, and signals timeHandler to run resetMarks, which
 * clusters the on-screen markers and redraws them on the UI thread before listHandler refreshes
 * the list. The marker collections are shared by these threads behind one lock. The class also
 * drives a bottom capture menu, a POI keyword search, a GPS prompt remembered in preferences, and
 * JPush alias registration.
 */
package com.syrevio.android.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.syrevio.android.po.EventObj;
import com.syrevio.android.service.LocationService;
import com.syrevio.android.service.MyMarkerCluster;
import com.syrevio.android.service.SharedProject;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.DetailActivity;
import com.syrevio.android.ui.activity.GeologActivity;
import com.syrevio.android.ui.activity.ImageActivity;
import com.syrevio.android.ui.activity.RecorderActivity;
import com.syrevio.android.ui.activity.UrbanActivity;
import com.syrevio.android.ui.activity.VideoActivity;
import com.syrevio.android.ui.adapter.MapListAdapter;
import com.syrevio.android.ui.adapter.MergeGridAdapter;
import com.syrevio.android.util.AppMsgUtils;
import com.syrevio.android.util.ConnectionUtils;
import com.syrevio.android.util.ImageLoaderUtils;
import com.syrevio.android.util.SysConstantUtils;
import com.syrevio.android.util.SysUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The fragment is its own marker-click and camera-change listener, registered in setListener, and
 * its own POI search listener, registered in doSearchQuery.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewPageFragment extends Fragment implements AMap.OnMarkerClickListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {

	public static final int POSITION = 0; // 当前页

	/**
	 * Page index for the POI search; doSearchQuery resets it to 0 for every new keyword.
	 */
	private int currentPage = 0;

	// 数据
	private static ViewPageFragment fragment = null;
	/**
	 * Scratch object rebuilt for each JSON item in processJsonData; each new instance is stored in
	 * markerInfoMapList, so reassigning the field does not alter entries already stored.
	 */
	private EventObj infoEventObj = null;
	private SysConstantUtils constantUtil;
	private ConnectionUtils connUtil;
	private SysUtils sysUtil;
	private AppMsgUtils msgUtil;
	/**
	 * Last fix received by DataReceiver; jumpPoint animates towards it, so it must be set before
	 * addMarkersToMap runs.
	 */
	private LatLng latlngTO;									//接收位置
	/**
	 * Reference centre for fetching, held as the text between the parentheses of a LatLng's
	 * toString; null means no reference yet, so the next camera stop always fetches.
	 */
	private String centerLatlng = null;
	/**
	 * Sent as the "type" parameter of each request; the bottom category buttons change it and then
	 * call positioning.
	 */
	public String typeContent = "全部";
	/**
	 * Events of the cluster last tapped; the popup grid's adapter and its item clicks both index
	 * this list.
	 */
	ArrayList<EventObj> mergeEventList = null;									//合并消息
	/**
	 * Keys from generateMarkerKey already accepted, so events returned again by overlapping
	 * fetches are not added twice; emptied only when isClearMarkerList triggers a reset.
	 */
	private List<String> markerList = null;					//用于去重																							
	/**
	 * Set by positioning and consumed by the next isCameraChange, which then empties all four
	 * marker collections.
	 */
	private boolean isClearMarkerList = false;																											
	/**
	 * Every event marker fetched since the last reset, including ones off screen; resetMarks
	 * filters it to the visible area each pass.
	 */
	private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();		//整个地图
	/**
	 * Subset of markerOptionsList inside the screen at the last resetMarks; it feeds both the
	 * clustering and the list view.
	 */
	private ArrayList<MarkerOptions> markerOptionsListInView = new ArrayList<MarkerOptions>();	//可视区域的地图
	/**
	 * Maps a marker title, which is its generateMarkerKey value, to its event; cluster clicks and
	 * the list resolve events through this map.
	 */
	private LinkedHashMap<String, EventObj> markerInfoMapList = new LinkedHashMap<String, EventObj>();
	/**
	 * The application context cast to SharedProject; it receives the last fix and supplies the aid
	 * used by setAlias.
	 */
	private SharedProject shared;

	// 地图
	private View mapLayout = null;
	private MapView mapView = null;
	private AMap aMap = null;
	private ListView mapList;

	// 地图的控件
	private RadioButton ivSos;// 底部
	private RadioButton ivHappy;
	private RadioButton ivHome;
	private RadioButton ivMoney;
	private ImageView ivLocation;
	private ImageView ivZoomIn;
	private ImageView ivZoomOut;
	private ImageButton ibBottomAdd;
	private ImageView ivPhoto; // 弹出
	private ImageView ivVideo;
	private ImageView ivVoice;

	/**
	 * Container of the photo, video and voice buttons that openShowBottom reveals.
	 */
	private FrameLayout flPopup;

	private RelativeLayout rlZoom;// 缩放

	// 项目右上角的二级菜单
	public String projContent;

	// 合并标志
	private View markerView;
	/**
	 * The merge popup's views are inflated once in inflaterById and reused by every
	 * showMarkerPopup call.
	 */
	private MergeGridAdapter gridAdapter;
	private TextView tvMergeMore;
	private PopupWindow markerPopup;
	private GridView gvMarker;
	private ImageView ivMergeClose;

	/**
	 * Contents of R.array.eType; getTypeParameter turns an event type's position in this array
	 * into a pass constant.
	 */
	String[] typeArray = null;

	// 搜索
	public String mapSearchFlag = "moveSearch";
	/**
	 * onPoiSearched ignores results while mapSearchFlag equals this value; any other value, such
	 * as SITESEARCH, lets results be drawn.
	 */
	public final String MOVESEARCH = "moveSearch";
	public final String SITESEARCH = "siteSearch";

	/**
	 * The four request codes are told apart in onActivityResult, so they must stay distinct.
	 */
	private int setGPSrequestCode = 1212; // 跳转到启动GPS的activity时的标志
	/**
	 * Value used when no preference is stored yet, and the value saveNotipChoice writes back.
	 */
	private int isReminder = 1; // 判断GPS是否需要提示（1、提示；0、不提示）
	private int REMINDER_YES = 1;
	private int REMINDER_NO = 0; // 如果不再提示则用REMINDER_NO
	/**
	 * Preference file and keys shared by initGPS, which reads them, and saveNotipChoice, which
	 * writes them.
	 */
	private String notipData = "notipData"; // shardPreferences的名字
	private String notipContent = "notipContent"; // shardPreferences的key值
	private String notipVersion = "notipVersion"; // 版本更新时的key值
	/**
	 * Fallback for the stored version in initGPS; when nothing is stored this default is compared
	 * with sysUtil.getAppVersion(), and a mismatch forces the prompt.
	 */
	private String appVersion = "1.1.15"; // androidmanifest中的版本号

	private int imageRequestCode = 1213; // 上传照片是的返回标志

	private int voiceRequestCode = 1214; // 上传音频是的返回标志
	private int videoRequestCode = 1215; // 上传的视频是的返回标志

	/**
	 * Assigned only when initGPS builds the GPS dialog; saveNotipChoice reads it and is reached
	 * only from that dialog's buttons.
	 */
	private CheckBox cbTip; // 存放checkBox是否点击

	private PoiSearch poiSearch;
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Kept so onPoiSearched can discard results belonging to an earlier query.
	 */
	private PoiSearch.Query query;

	/**
	 * 0 while the bottom menu is collapsed, 1 while expanded; openShowBottom and closeShowBottom
	 * act only from the matching state, so repeated calls do nothing.
	 */
	int isIndexAdd = 0;

	// 标志 是显示地图还是列表(0 地图，1 列表)
	public int indexShowMapOrList = 0;
	public int indexShowMap = 0;
	public int indexShowList = 1;

	/**
	 * Events in list order; list item clicks index it, so it must be the same list handed to the
	 * adapter.
	 */
	private ArrayList<EventObj> mapEventList = null;

	/**
	 * 延迟
	 */
	Handler timeHandler = new Handler() {
		// Message 0 is sent by getMapData after parsing; the clustering runs on a fresh thread,
		// and resetMarks posts its map changes back through this handler.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				new Thread(new Runnable() {

					@Override
					public void run() {

						resetMarks();
						// Sent after resetMarks returns, so markerOptionsListInView is already
						// rebuilt; both handlers are created in the same constructor, so this
						// message queues behind the redraw resetMarks posted.
						listHandler.sendEmptyMessage(0);
					}
				}).start();

				break;
			}
		}
	};

	/** 线程同步锁 */
	private Lock lock = new ReentrantLock();

	/**
	 * Rebuilds the list adapter only while the list is showing; in map mode the message is
	 * dropped.
	 */
	Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (indexShowMapOrList == indexShowList) {
				setMapListAdapter();
			}
		}
	};

	/**
	 * Lazily creates one shared instance with a double check under the class lock; the same
	 * instance is returned until onDestroy clears the static field.
	 */
	public static Fragment newInstance() {
		if (fragment == null) {
			synchronized (ViewPageFragment.class) {
				if (fragment == null) {
					fragment = new ViewPageFragment();
				}
			}
		}
		return fragment;
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// ============获取屏幕的尺寸====================================================
		DisplayMetrics dm = new DisplayMetrics();
		// Screen size goes into static ImageLoaderUtils fields; resetMarks uses them as the
		// visible bounds and showMarkerPopup uses them to size the popup.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		ImageLoaderUtils.screenWidth = dm.widthPixels;
		ImageLoaderUtils.screenHeight = dm.heightPixels;

		// markerList is recreated on every view creation, while the marker collections declared as
		// fields keep their contents.
		markerList = new ArrayList<String>();
		constantUtil = new SysConstantUtils();
		connUtil = new ConnectionUtils();
		msgUtil = new AppMsgUtils(getActivity());
		sysUtil = new SysUtils(getActivity());
		typeArray = getResources().getStringArray(R.array.eType);

		View mView = inflater.inflate(R.layout.view_pager, null);
		mapList = (ListView) mView.findViewById(R.id.mapList);

		// ============根据mapLayout控件是否存在给判断是否需要加载地图控件====================================================
		if (mapLayout == null) {
			// The first inflated view is kept and reused on later calls, so mapView.onCreate runs
			// only once and the map keeps its state.
			mapLayout = mView;

			// ============对地图控件界面进行初始化====================================================
			mapView = ((MapView) mapLayout.findViewById(R.id.mapView));
			// MapView needs its lifecycle forwarded; onResume, onPause, onSaveInstanceState and
			// onDestroy below forward the remaining calls.
			mapView.onCreate(savedInstanceState);
			if (aMap == null) {
				aMap = mapView.getMap();
			}
		} else {
			// A reused view still attached to its old container must be detached first, because
			// Android refuses to add a view that already has a parent.
			if (mapLayout.getParent() != null)
				((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
		}
		aMap.setMyLocationType(2);
		// 不显示缩放按钮
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// initGPS may open the GPS dialog; positioning then requests a fix whatever the choice.
		initGPS();
		positioning();

		// ============调用方法对控件进行赋空实例====================================================
		findViewById();

		// ============调用方法对自定义布局控件进行赋空实例====================================================
		inflaterById(inflater);

		// ============对控件的监听====================================================
		setListener();

		// shared must be set before setAlias, which reads the aid from it.
		shared = (SharedProject) getActivity().getApplication().getApplicationContext();

		// 获得intent传递的值
		showMsg();

		// Registers the push alias each time the view is created.
		setAlias();
		return mapLayout;
	}

	/**
	 * 获取各个控件实例
	 */
	@SuppressWarnings("deprecation")
	private void findViewById() {		
		
		// All lookups go through mapLayout, so this must run after mapLayout is assigned in
		// onCreateView.
		rlZoom = (RelativeLayout) mapLayout.findViewById(R.id.rl_viewpager_zoom);
		// 地图
		ivLocation = (ImageView) mapLayout.findViewById(R.id.index_loaction);// 定位
		ivZoomIn = (ImageView) mapLayout.findViewById(R.id.index_zoomin);// 放大
		ivZoomOut = (ImageView) mapLayout.findViewById(R.id.index_zoomout);// 缩小

		flPopup = (FrameLayout) mapLayout.findViewById(R.id.fl_viewpager_popup);
		ivPhoto = (ImageView) mapLayout.findViewById(R.id.index_popup_photo);// 图片
		ivVideo = (ImageView) mapLayout.findViewById(R.id.index_popup_video);// 视频
		ivVoice = (ImageView) mapLayout.findViewById(R.id.index_popup_voice);// 声音
		ibBottomAdd = (ImageButton) mapLayout.findViewById(R.id.index_bottom_add);// 添加按钮
		ivHappy = (RadioButton) mapLayout.findViewById(R.id.index_bottom_happy);
		ivHome = (RadioButton) mapLayout.findViewById(R.id.index_bottom_home);
		ivMoney = (RadioButton) mapLayout.findViewById(R.id.index_bottom_money);
		ivSos = (RadioButton) mapLayout.findViewById(R.id.index_bottom_sos);
	}

	/**
	 * The merge layout is inflated with no parent; showMarkerPopup later wraps it in a
	 * PopupWindow.
	 */
	private void inflaterById(LayoutInflater inflater) {
		// 自定义controller
		markerView = inflater.inflate(R.layout.merge_activity, null);
		gvMarker = (GridView) markerView.findViewById(R.id.merge_gridview);
		ivMergeClose = (ImageView) markerView.findViewById(R.id.merge_close);
		tvMergeMore = (TextView) markerView.findViewById(R.id.merge_more);
	}

	/**
	 * 将监听的写在这里处理
	 */
	private void setListener() {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);

		ibBottomAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button toggles the capture menu according to isIndexAdd.
				if (isIndexAdd == 0) {
					openShowBottom();
				} else if (isIndexAdd == 1) {
					closeShowBottom();
				}
			}
		});
		ivHappy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each category button sets the type filter and then calls positioning, which
				// flags a reset so markers of the old type are dropped and the next camera stop
				// fetches with the new type.
				typeContent = "好玩";
				positioning();
			}
		});
		ivHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typeContent = "环境";
				positioning();
			}
		});
		ivMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typeContent = "我要赚钱";
				positioning();
			}
		});
		ivSos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typeContent = "SOS";
				positioning();
			}
		});
		// 返回定位中心
		ivLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				positioning();
			}
		});
		// 从相机获取照片
		ivPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is collapsed before leaving; the upload outcome comes back through
				// onActivityResult with the matching request code.
				closeShowBottom();
				goActivityForResult(ImageActivity.class, imageRequestCode);
			}
		});
		// 从摄像头获取视频
		ivVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeShowBottom();
				goActivityForResult(VideoActivity.class, videoRequestCode);
			}
		});
		// 录音
		ivVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeShowBottom();
				goActivityForResult(RecorderActivity.class, voiceRequestCode);
			}
		});
		// 放大
		ivZoomIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The zoom animation takes 500 ms, but getMapData runs at once with the unchanged
				// centerLatlng; a fetch for the new view waits for onCameraChangeFinish and the
				// threshold test.
				aMap.animateCamera(CameraUpdateFactory.zoomIn(), 500, null);

				getMapData();
			}

		});
		// 缩小
		ivZoomOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut(), 500, null);

				getMapData();
			}
		});
		// ListView
		// ----------------------------------------------------------
		mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mapEventList, the same list setMapListAdapter gave the adapter.
				goDetailActivity(mapEventList.get(position));
			}
		});

		mapList.setOnTouchListener(new ListView.OnTouchListener() {// 触屏监听
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work.
				closeShowBottom();
				return false;
			}
		});
	}

	/**
	 * 展开所有底部按钮
	 */
	private void openShowBottom() {
		if (isIndexAdd == 0) {
			isIndexAdd = 1;
			// The menu container animates in first, then showButton fades the three buttons in.
			flPopup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.add_popup_in));
			flPopup.setVisibility(View.VISIBLE);

			ibBottomAdd.setBackgroundResource(R.drawable.index_addbutton_2);

			// 新出现的控件
			showButton();
		}

	}

	/**
	 * 收齐所有的按钮
	 */
	private void closeShowBottom() {
		if (isIndexAdd == 1) {
			isIndexAdd = 0;
			// 先消失的控件
			goneButton();

			flPopup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.add_popup_out));
			flPopup.setVisibility(View.GONE);

			ibBottomAdd.setBackgroundResource(R.drawable.index_addbutton_1);

		}

	}

	/**
	 * 底部显示控件
	 */
	private void showButton() {
		// Each button gets its own fade-in resource; goneButton removes them in reverse order,
		// voice first.
		ivPhoto.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_500));
		ivPhoto.setVisibility(View.VISIBLE);

		ivVideo.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_600));
		ivVideo.setVisibility(View.VISIBLE);

		ivVoice.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_700));
		ivVoice.setVisibility(View.VISIBLE);

	}

	/**
	 * 底部消失控件
	 */
	private void goneButton() {
		ivVoice.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
		ivVoice.setVisibility(View.GONE);

		ivVideo.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_100));
		ivVideo.setVisibility(View.GONE);

		ivPhoto.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_200));
		ivPhoto.setVisibility(View.GONE);

	}

	/**
	 * 菜单
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 得到显示信息
	 */
	private void showMsg() {
		// A "message" extra on the hosting activity's intent is shown once as a top banner each
		// time the view is created.
		Intent intent = getActivity().getIntent();
		String msg = intent.getStringExtra("message");
		if (msg != null) {
			msgUtil.showCustom(	msg,
								constantUtil.getALERTNORMALTIME(),
								R.color.project_color,//自定义背景色
								msgUtil.TOP);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------
	/**
	 * Fragment被加入Activity，每个Fragment中只会执行一次
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 生命周期 获得数据，如：上个界面传递过来的值 只有在实例化Fragment的时候才会调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * 生命周期 ---特别需要注意
	 */
	@Override
	public void onResume() {
		Log.i("sys", "mf onResume");
		super.onResume();
		// Forwards the lifecycle call to the map view.
		mapView.onResume();
	}

	/**
	 * 生命周期
	 */
	@Override
	public void onPause() {
		Log.i("sys", "mf onPause");
		super.onPause();
		// 在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
		mapView.onPause();
	}

	/**
	 * 最后写上 保存地图的状态信息 生命周期
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("sys", "mf onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// 在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState
		// (outState)，实现地图生命周期管理
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 销毁Fragment 生命周期
	 */
	@Override
	public void onDestroy() {
		Log.i("sys", "mf onDestroy");
		super.onDestroy();
		// After the map view is destroyed the static instance is cleared, so newInstance builds a
		// fresh fragment next time.
		mapView.onDestroy();
		// its map view is gone: the next screen makes a new map fragment
		fragment = null;
	}

	private DataReceiver dataReceiver;

	@Override
	public void onStart() {
		// A new receiver is registered in onStart and removed in onStop, so location broadcasts
		// are handled only while the fragment is started.
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		// 定义一个动作
		filter.addAction("com.example.gpsactivity.MapActivity");
		getActivity().registerReceiver(dataReceiver, filter);
		super.onStart();
	}

	@Override
	public void onStop() {
		getActivity().unregisterReceiver(dataReceiver);
		super.onStop();
	}

	/**
	 * Handles broadcasts with the registered action that carry the coordinates and address as
	 * string extras "lng", "lat" and "ars".
	 */
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String lngstr = intent.getStringExtra("lng");
			String latstr = intent.getStringExtra("lat");
			String address = intent.getStringExtra("ars");
			// Double.parseDouble throws on a missing or non-numeric extra, which ends onReceive
			// before any state changes.
			double lngDou = Double.parseDouble(lngstr);
			double latDou = Double.parseDouble(latstr);
			// latlngTO is updated by every broadcast, including those the flag below ignores.
			latlngTO = new LatLng(latDou, lngDou);

			// Only the first fix after positioning moves the map; clearing the flag stops later
			// fixes from jumping the camera.
			if (moveOnNextLocation) {
				moveOnNextLocation = false;
				shared = (SharedProject) getActivity().getApplication().getApplicationContext();

				shared.setLongitude(lngDou);
				shared.setLatitude(latDou);
				shared.setAddress(address);

				// moveMap opens a progress dialog that onCameraChangeFinish closes once the camera
				// settles.
				moveMap(latDou, lngDou);
				// addMarkersToMap clears the map and resets centerLatlng, so the camera stop that
				// follows always fetches.
				addMarkersToMap(latlngTO);
			}
		}
	}

	/**
	 * Set to true by positioning and consumed by DataReceiver.
	 */
	private Boolean moveOnNextLocation;

	/**
	 * 定位
	 */
	public void positioning() {
		// Both flags are set before the service starts, so the fix it produces both moves the map
		// and triggers the marker reset.
		new Thread(new Runnable() {

			@Override
			public void run() {
				moveOnNextLocation = true;
				isClearMarkerList = true;

				Intent myIntent = new Intent(getActivity(), LocationService.class);
				getActivity().startService(myIntent);
			}
		}).start();

	}

	/**
	 * 移动摄像头到指定的经纬处
	 *
	 * @param latitude
	 * @param longitude
	 */
	public void moveMap(Double latitude, Double longitude) {
		// The dialog stays up until onCameraChangeFinish dismisses it.
		sysUtil.showProgressDialog("定位中,请稍候...");

		LatLng marker = new LatLng(latitude, longitude);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker));
		// Zoom 15 falls in moveThreshold's first branch, giving a 0.002 degree box right after a
		// fix.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
	}

	private void addMarkersToMap(LatLng latlng) {
		// A null centre makes the next isCameraChange return true, forcing a fetch around the new
		// fix.
		centerLatlng = null; // 清空后重新获取数据
		// clear removes every marker, including clusters; resetMarks redraws them after the fetch.
		aMap.clear();

		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();

		// Two icons with period 50 make the own-location marker animate between frames.
		giflist.add(BitmapDescriptorFactory.defaultMarker(240.0F));
		giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		Marker marker = aMap.addMarker((new MarkerOptions()).position(latlng)
				.icons(giflist)
				.perspective(true)
				.draggable(true)
				.period(50));
		marker.setRotateAngle(0);
		marker.showInfoWindow();
		marker.setPositionByPixels(400, 400);

		if (aMap != null) {
			jumpPoint(marker);
		}
	}

	/**
	 * marker从上往下落的动画
	 * 
	 */
	public void jumpPoint(final Marker marker) {
		// The handler belongs to the calling thread, so the frame loop runs on the UI thread that
		// called addMarkersToMap.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		// The start point is 100 pixels above the fix on screen, turned back into a LatLng so the
		// marker drops onto the fix.
		Point startPoint = proj.toScreenLocation(latlngTO);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;
		final Interpolator interpolator = new BounceInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// The BounceInterpolator maps elapsed time over 1500 ms; after 750 ms its input is
				// 0.5.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				// A linear blend between the two points: t = 0 gives the start point, t = 1 gives
				// the fix.
				double lng = t * latlngTO.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * latlngTO.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// The runnable reposts itself every 16 ms while t is below 1.0.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * 从地图加载资源
	 * 
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Closes moveMap's progress dialog on every camera stop, then fetches only if
		// isCameraChange allows it.
		sysUtil.dismissProgressDialog();
		if (isCameraChange(cameraPosition)) {
			getMapData();
		}
	}

	/**
	 * 用于从地图加载资源
	 * 
	 */
	private boolean isCameraChange(CameraPosition cameraPosition) {
		// 以target值作判断
		String tempCenter = cameraPosition.target.toString()
				.substring(cameraPosition.target.toString().indexOf('(') + 1, cameraPosition.target.toString().indexOf(')'));
		// tempCenter is the text between the parentheses of the target's toString, the same form
		// stored in centerLatlng and later split by splitLatlng.
		if (isClearMarkerList) {
			// The reset runs under the lock because the fetch thread and resetMarks use these
			// collections; clearing markerList lets events fetched again be re-added.
			lock.lock();
			markerList.clear();
			markerOptionsList.clear();
			markerOptionsListInView.clear();
			markerInfoMapList.clear();
			lock.unlock();
			System.gc();
			isClearMarkerList = false;
		}

		// With no reference, the first stop becomes the reference and always fetches.
		if (centerLatlng == null) {
			centerLatlng = tempCenter;
			return true;
		}
		// 范围
		double zoomNum = moveThreshold();
		// splitLatlng yields latitude first, then longitude, the same order getMapData sends.
		String[] center = connUtil.splitLatlng(centerLatlng);
		String[] temp = connUtil.splitLatlng(tempCenter);
		double centerLat = Double.parseDouble(center[0]);
		double centerLng = Double.parseDouble(center[1]);
		double tempLat = Double.parseDouble(temp[0]);
		double tempLng = Double.parseDouble(temp[1]);

		// A square box of ±zoomNum degrees: at zoom 15 (0.002), a centre of 30.000 moving to
		// 30.0015 stays inside and returns false, while 30.0025 leaves it, becomes the new
		// reference and returns true.
		if (tempLat < (centerLat - zoomNum) || tempLat > (centerLat + zoomNum) || tempLng < (centerLng - zoomNum)|| tempLng > (centerLng + zoomNum)) {
			centerLatlng = tempCenter;
			return true;
		}

		return false;
	}

	/**
	 * 请求原始数据
	 */
	public void getMapData() {
		// no centre before the camera's first report (a zoom button tapped before the first fix)
		if (centerLatlng == null) {
			// No request goes out until a camera stop has set a centre.
			return;
		}
		// The web request runs off the UI thread.
		new Thread() {
			public void run() {
				String[] arr = connUtil.splitLatlng(centerLatlng);
				LinkedHashMap<String, Object> stringMap = new LinkedHashMap<String, Object>();
				stringMap.put("lat", arr[0]);
				stringMap.put("lng", arr[1]);
				// typeContent is read when the request is built, so a category change before this
				// point already applies.
				stringMap.put("type", typeContent);

				// The reply's first property holds the JSON array text that processJsonData
				// parses.
				SoapObject so = connUtil.executeWebService(	constantUtil.getFILTERDATA_SERVICEURL(),
															constantUtil.getSERVICE_NS(),
															constantUtil.getFILTERDATA_POINTDATA(),
															null,
															stringMap);
				// A null reply leaves every collection unchanged and schedules no redraw.
				if (so != null) {
					// the marker lists are shared with the UI thread and the clustering: one lock
					lock.lock();
					try {
						processJsonData(so.getProperty(0).toString());
					} finally {
						lock.unlock();
					}
					// Clustering starts only after the lock is released, and resetMarks takes the
					// same lock.
					timeHandler.sendEmptyMessage(0);
				}
			}
		}.start();

	}

	/**
	 * 解析结果
	 * 
	 * @param result
	 */
	public void processJsonData(String result) {
		// A null or empty reply adds nothing; a JSONException stops at the failing item, while
		// events added before it stay.
		try {
			if (result != null) {
				JSONArray jsonArray = new JSONArray(result);
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String imgPath = obj.optString(constantUtil.getKEY_IMGPATH());
						String voicePath = obj.optString(constantUtil.getKEY_VOICEPATH());
						String videoPath = obj.optString(constantUtil.getKEY_VIDEOPATH());

						// Items with no image, voice or video path are skipped entirely.
						if (!imgPath.equals("")
								|| (!voicePath.equals(""))
								|| (!videoPath.equals(""))) {

							infoEventObj = new EventObj();
							infoEventObj.setEid(obj.optString(constantUtil.getKEY_EID()));
							infoEventObj.setAid(obj.optString(constantUtil.getKEY_AID()));
							infoEventObj.setMobile(obj.optString(constantUtil.getKEY_MOBILE()));
							infoEventObj.setNick(obj.optString(constantUtil.getKEY_NICK()));
							infoEventObj.setType(obj.optString(constantUtil.getKEY_TYPE()));
							infoEventObj.setContent(obj.optString(constantUtil.getKEY_CONTENT()));
							infoEventObj.setTime(obj.optString(constantUtil.getKEY_TIME()));
							infoEventObj.setLatitude(obj.optString(constantUtil.getKEY_LATITUDE()));
							infoEventObj.setSite(obj.optString(constantUtil.getKEY_SITE()));
							infoEventObj.setAging(obj.optString(constantUtil.getKEY_AGING()));
							infoEventObj.setAgingTime(obj.optString(constantUtil.getKEY_AGINGTIME()));
							infoEventObj.setProcess(obj.optString(constantUtil.getKEY_PROCESS()));

							// When several paths are present the last assignment wins, so
							// mediaIdentity ends as video over voice over image; an item with
							// image and video paths gets "video" but keeps both paths.
							if (!imgPath.equals("")) {
								infoEventObj.setMediaIdentity("image");
								// Relative media paths are prefixed with constantUtil.getIP().
								infoEventObj.setImgPath(new StringBuilder().append(constantUtil.getIP()).append(imgPath).toString());
								infoEventObj.setImgTime(obj.optString(constantUtil.getKEY_IMGTIME()));
							}
							if (!voicePath.equals("")) {
								infoEventObj.setMediaIdentity("voice");
								infoEventObj.setVoicePath(new StringBuilder().append(constantUtil.getIP()).append(voicePath).toString());
								infoEventObj.setVoiceTime(obj.optString(constantUtil.getKEY_VOICETIME()));
							}
							if (!videoPath.equals("")) {
								infoEventObj.setMediaIdentity("video");
								infoEventObj.setVideoPath(new StringBuilder().append(constantUtil.getIP()).append(videoPath).toString());
								infoEventObj.setVideoTime(obj.optString(constantUtil.getKEY_VIDEOTIME()));
							}
							// Only keys not seen before reach addDataToMap.
							if (canAddMarker(infoEventObj)) {
								addDataToMap(infoEventObj);
							}
						}
					}
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断能否添加
	 */
	private boolean canAddMarker(EventObj eventObj) {
		// Records the key and returns true when it is new; a key already present is rejected, and
		// so is "error" once the list holds entries.
		String markerKey = generateMarkerKey(eventObj);
		if (markerList.size() == 0) {
			markerList.add(markerKey);
		} else if (markerList.contains(markerKey) || markerKey.equals("error")) {
			return false;
		} else {
			markerList.add(markerKey);
		}

		return true;
	}

	/**
	 * 获取地图的标签
	 */
	private String generateMarkerKey(EventObj eventObj) {
		// The key takes the form type_eid_media, e.g. a type pass value, eid 12 and "image" give
		// that pass value + "_12_image"; it also serves as the marker title, so events sharing a
		// key share one map entry.
		try {
			String type = getTypeParameter(eventObj.getType());
			String eid = eventObj.getEid();
			String media = eventObj.getMediaIdentity();
			return new StringBuilder().append(type).append("_").append(eid).append("_").append(media).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";
	}

	private void addDataToMap(EventObj infoEventObj) {
		// The latitude field holds both coordinates in one string, split the same way as the
		// centre.
		if (infoEventObj.getLatitude() != null) {
			String[] arr = connUtil.splitLatlng(infoEventObj.getLatitude());
			LatLng latlng = new LatLng(Double.parseDouble(arr[0]), Double.parseDouble(arr[1]));
			// The title carries the key so a marker can be traced back to its event through
			// markerInfoMapList.
			MarkerOptions mOption = new MarkerOptions()
													.position(latlng)
													.perspective(true)
													.draggable(false)
													.period(50)
													.title(generateMarkerKey(infoEventObj));

			// 可以根据mOption 的title找出对应的EventObj。
			markerInfoMapList.put(mOption.getTitle(), infoEventObj); // 设置Map每个marker和EventObj对应。

			// resetMarks draws from this list, not from individual markers.
			markerOptionsList.add(mOption); // 放到list数组中。合并的时候做对比是否要合并

		}
	}

	/**
	 * Marker界面
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean onMarkerClick(Marker marker) {

		// resetMarks stores each cluster's member options as the marker object; other markers,
		// such as the own-location and POI markers, have none.
		ArrayList<MarkerOptions> includeMarkers = (ArrayList<MarkerOptions>) marker.getObject();
		// the own location's and the searched places' markers carry no events
		if (includeMarkers == null) {
			return false;
		}
		// Any count other than one opens the merge popup; a single member opens its detail
		// directly.
		if (includeMarkers.size() != 1) {
			mergeEventList = new ArrayList<EventObj>();
			// markerInfoMapList is written by the fetch thread, so lookups take the lock.
			lock.lock();
			for (int i = 0; i < includeMarkers.size(); i++) {
				MarkerOptions mo = includeMarkers.get(i);
				String title = mo.getTitle();
				System.out.println("title:" + title);
				EventObj tempEventObj = markerInfoMapList.get(title);
				mergeEventList.add(tempEventObj);
			}
			lock.unlock();
			// 弹出popup 显示已合并数据图片
			showMarkerPopup();
		} else {
			lock.lock();
			EventObj tempEventObj = markerInfoMapList.get(includeMarkers.get(0).getTitle());
			lock.unlock();
			goDetailActivity(tempEventObj);
		}
		// Returning true marks the click as handled.
		return true;
	}

	/**
	 * 显示合并点的弹出窗口
	 */
	private void showMarkerPopup() {
		gridAdapter = new MergeGridAdapter(getActivity(), mergeEventList);
		gvMarker.setAdapter(gridAdapter);
		int showHeight = 0;
		// With a 1920-pixel screen height, six or fewer events give a 960-pixel popup and seven or
		// more give 960 + 480 = 1440.
		if (mergeEventList.size() <= 6) {
			// ImageLoaderUtils.screenHeight/2 规定为半个屏幕
			showHeight = ImageLoaderUtils.screenHeight / 2 ;
		} else {
			// 调整到屏幕3/4的高度
			showHeight = ImageLoaderUtils.screenHeight / 2 + ImageLoaderUtils.screenHeight / 4;
		}

		// A new PopupWindow is built on each call around the same reused markerView.
		markerPopup = new PopupWindow(markerView, ViewGroup.LayoutParams.MATCH_PARENT, showHeight);
		// A background drawable is what lets the outside-touch dismissal take effect.
		markerPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		// 设置PopupWindow可获取焦点
		markerPopup.setFocusable(true);
		markerPopup.setOutsideTouchable(true); // 点击外边的View主动让popup消失
		markerPopup.setAnimationStyle(R.style.MergePopupAnima); // 设置动画弹出和消失的动画

		markerPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

		tvMergeMore.setText("更多(" + mergeEventList.size() + ")");
		// Clicks index mergeEventList, the list this adapter was built from.
		gvMarker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				markerPopup.dismiss();
				goDetailActivity(mergeEventList.get(position));
			}
		});

		ivMergeClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markerPopup.dismiss();
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void goDetailActivity(EventObj eventObj) {
		// The event travels as a Serializable extra under the KEY_EVENTOBJ key; a title missing
		// from the map passes null.
		Bundle data = new Bundle();
		data.putSerializable(constantUtil.getKEY_EVENTOBJ(), eventObj);
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(getActivity(), DetailActivity.class);
		startActivity(intent);
	}

	/**
	 * 地图渐变 OnCameraChangeListener的一个方法
	 * 
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Any camera movement collapses the capture menu.
		closeShowBottom();
	}

	/**
	 * 根据显示的类名确定类型。 如果有新的类型那么就必须在这里添加
	 */
	private String getTypeParameter(String eType) {

		// The position of eType in typeArray selects the pass constant; for example, the entry at
		// index 2 yields SOCIETY_PASS. Positions beyond 5, unmatched types or a null array fall
		// back to ALL_PASS.
		if (typeArray != null) {
			for (int i = 0; i < typeArray.length; i++) {
				if (typeArray[i].equals(eType)) {
					if (i == 0) {
						return constantUtil.getOTHER_PASS();
					} else if (i == 1) {
						return constantUtil.getNATURAL_PASS();
					} else if (i == 2) {
						return constantUtil.getSOCIETY_PASS();
					} else if (i == 3) {
						return constantUtil.getTRAFFIC_PASS();
					} else if (i == 4) {
						return constantUtil.getACCIDENT_PASS();
					} else if (i == 5) {
						return constantUtil.getSANITATION_PASS();
					}
				}
			}
		}
		return constantUtil.getALL_PASS();
	}

	/**
	 * 根据当前放大倍数算出所随固定的范围
	 * 
	 * @return
	 */
	private double moveThreshold() {
		// Half-width, in degrees, of the box isCameraChange uses. Zoom 15 or below gives 0.002,
		// 16.5 gives 0.0008, and only zoom above 21 keeps the 0.003 default.
		double num = 0.003;
		float mZoom = aMap.getCameraPosition().zoom;
		if (mZoom <= 15) {
			num = 0.002;
		} else if (mZoom >= 15 && mZoom < 16) {
			num = 0.001;
		} else if (mZoom >= 16 && mZoom < 17) {
			num = 0.0008;
		} else if (mZoom >= 17 && mZoom < 18) {
			num = 0.0006;
		} else if (mZoom >= 18 && mZoom < 19) {
			num = 0.0005;
		} else if (mZoom >= 19 && mZoom < 20) {
			num = 0.0003;
		} else if (mZoom >= 20 && mZoom <= 21) {
			num = 0.0002;
		}
		return num;
	}

	/**
	 * 更新地图界面的Marker
	 * 将整个地图区域的marker放进一个List集合中，再将当前可视区域的marker合并。
	 * 批量执行，不一个个刷新，节约时间和资源
	 */
	private void resetMarks() {
		
		// Runs on a worker thread and holds the lock for the whole pass, so a fetch cannot change
		// the lists mid-clustering.
		lock.lock();
		try {
			System.out.println("markerOptionsList.size():" + markerOptionsList.size());
			// The projection reflects the camera as it is when the pass starts.
			Projection projection = aMap.getProjection();
			markerOptionsListInView.clear();
			for (MarkerOptions mp : markerOptionsList) {
				Point p = projection.toScreenLocation(mp.getPosition());
				// A marker counts as visible when its screen point lies within the full display
				// size, edges included.
				if (p.x >= 0 && p.y >= 0 && p.x <= ImageLoaderUtils.screenWidth && p.y <= ImageLoaderUtils.screenHeight) {
					markerOptionsListInView.add(mp);
				}
			}

			// 筛选View区域中的Marker并集簇
			final ArrayList<MyMarkerCluster> clustersMarker = new ArrayList<MyMarkerCluster>();
			// Greedy grouping: each visible marker joins the first cluster whose bounds contain
			// it, otherwise it starts a new one, so the result depends on list order.
			for (MarkerOptions mp : markerOptionsListInView) {
				if (clustersMarker.size() == 0) {
					clustersMarker.add(new MyMarkerCluster(getActivity(), mp, projection, 200));
					continue;
				}
				boolean isIn = false;
				for (MyMarkerCluster cluster : clustersMarker) {
					if (cluster.getBounds().contains(mp.getPosition())) {
						cluster.addMarker(mp);
						isIn = true;
						break;
					}
				}
				if (!isIn)
					clustersMarker.add(new MyMarkerCluster(getActivity(), mp, projection, 200));
			}

			for (MyMarkerCluster mmc : clustersMarker) {

				// Each cluster receives markerInfoMapList along with its members.
				mmc.setPositionAndIcon(markerInfoMapList);
			}
			// 先全部清除Markers 在添加合并后的Marker（在UI线程上：地图不是线程安全的）
			timeHandler.post(new Runnable() {
				@Override
				public void run() {
					// On the UI thread the map is cleared and one marker added per cluster; the
					// member list attached to each marker is what onMarkerClick reads.
					aMap.clear();
					// 添加合并后的点
					for (MyMarkerCluster cluster : clustersMarker) {
						MarkerOptions markerOption = cluster.getOptions();
						Marker imageMarker = aMap.addMarker(markerOption);
						ArrayList<MarkerOptions> includeMarkers = cluster.includeMarkers;// 包含的markerList
						imageMarker.setObject(includeMarkers);
					}
				}
			});
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 开始进行poi搜索
	 * 
	 * @param keyWord
	 */
	public void doSearchQuery(String keyWord) {
		// The progress dialog is closed in onPoiSearched; the query asks for the first page, 10
		// items at most.
		sysUtil.showProgressDialog("正在搜索:\n" + keyWord);
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		// A new PoiSearch is built per query, with the fragment as its listener.
		poiSearch = new PoiSearch(getActivity(), query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		sysUtil.dismissProgressDialog();
		// In move-search mode results are dropped, though the dialog above is still dismissed.
		if (!mapSearchFlag.equals(MOVESEARCH)) {
			if (rCode == 0) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					// Results from an earlier query are ignored, so only the latest search is
					// drawn.
					if (result.getQuery().equals(query)) {// 是否是同一条
						poiResult = result;
						// 取得第一页的poiitem数据，页数从数字0开始
						List<PoiItem> poiItems = poiResult.getPois();
						List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();

						if (poiItems != null && poiItems.size() > 0) {
							// The overlay zooms to fit its items and then adds them; the resulting
							// camera stop may trigger an event fetch as well.
							PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
							poiOverlay.zoomToSpan();// 缩放到能显示所有结果的范围
							poiOverlay.addToMap();// 不是自动进去map中显示，需要手动调用。
						} else if (suggestionCities != null && suggestionCities.size() > 0) {
							// No items with suggested cities and no items at all both show the
							// same no-result banner.
							msgUtil.showRedAlert(getResources().getString(R.string.no_result),
									msgUtil.TOP);
						} else {
							msgUtil.showRedAlert(getResources().getString(R.string.no_result),
									msgUtil.TOP);
						}
					}
				} else {
					msgUtil.showRedAlert(getResources().getString(R.string.no_result), msgUtil.TOP);
				}
			} else if (rCode == 27) {
				// Result codes 27 and 32 get the network and key error strings; any other nonzero
				// code gets the generic error string.
				msgUtil.showRedAlert(getResources().getString(R.string.error_network),
						msgUtil.TOP);
			} else if (rCode == 32) {
				msgUtil.showRedAlert(getResources().getString(R.string.error_key), msgUtil.TOP);
			} else {
				msgUtil.showRedAlert(getResources().getString(R.string.error_other), msgUtil.TOP);
			}
		}
	}

	/**
	 * 地图和列表的切换
	 * indexShowMapOrList  0地图，1列表
	 */
	public void mapAndListTab() {
		// Map mode shows the location and zoom controls with the map; list mode hides them with
		// the map and rebuilds the list from the visible markers.
		if (indexShowMapOrList == indexShowMap) {
			((View) ivLocation.getParent()).setVisibility(View.VISIBLE); // 返回定位（连同按钮上的字）
			rlZoom.setVisibility(View.VISIBLE); // 地图的缩放（左右）
			mapList.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
		} else if (indexShowMapOrList == indexShowList) {
			((View) ivLocation.getParent()).setVisibility(View.GONE);
			rlZoom.setVisibility(View.GONE);
			mapView.setVisibility(View.GONE);
			mapList.setVisibility(View.VISIBLE);
			setMapListAdapter();
		}
	}

	// 用可视区域的marker填充列表
	@SuppressWarnings("unchecked")
	private void setMapListAdapter() {
		// Copies the events behind the visible markers, in order, while holding the lock; with no
		// visible markers the list is hidden too.
		lock.lock();
		if (markerOptionsListInView.size() > 0) {
			mapList.setVisibility(View.VISIBLE);
		} else {
			mapList.setVisibility(View.GONE);
		}
		mapEventList = new ArrayList<EventObj>();
		for (int i = 0; i < markerOptionsListInView.size(); i++) {
			MarkerOptions mo = markerOptionsListInView.get(i);
			String title = mo.getTitle();
			System.out.println("title:" + title);
			EventObj tempEventObj = markerInfoMapList.get(title);
			mapEventList.add(tempEventObj);

		}
		// The lock is released before the adapter is built; mapEventList is a fresh list each
		// call, so the adapter and the item-click handler share one snapshot.
		lock.unlock();

		MapListAdapter mapListAdapter = new MapListAdapter(getActivity(), mapEventList);
		mapList.setAdapter(mapListAdapter);
	}

	public void switchToMap() {
		// Sets the mode first, because mapAndListTab reads it.
		indexShowMapOrList = indexShowMap;
		mapAndListTab();
	}

	public void switchToList() {
		indexShowMapOrList = indexShowList;
		mapAndListTab();
	}

	public void goToProj() {
		// Only these two project names open an activity; any other value does nothing.
		if (projContent.equals("地质灾害")) {
			goActivity(GeologActivity.class);
		} else if (projContent.equals("城中村")) {
			goActivity(UrbanActivity.class);
		}
	}

	/**
	 * 活动切换
	 * 
	 * @param c
	 */
	public void goActivity(Class<?> c) {
		Intent intent = new Intent(getActivity(), c);
		startActivity(intent);
	}

	/**
	 * 带返回值的切换
	 * 
	 * @param c
	 * @param requestCode
	 */
	public void goActivityForResult(Class<?> c, int requestCode) {
		Intent intent = new Intent(getActivity(), c);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * GPS的判断
	 */
	private void initGPS() {
		// 读取配置文件，判断是否需要提醒
		SharedPreferences sp = getActivity().getSharedPreferences(notipData,
																	Context.MODE_PRIVATE);
		// The prompt appears when the stored flag is 1 (the default when nothing is stored) or the
		// stored version differs from the running one; so a user who ticked no-reminder is asked
		// again after the app version changes. Even then it appears only when GPS is off.
		int temp = sp.getInt(notipContent, isReminder);
		if ((temp == REMINDER_YES)
			|| (!sp.getString(notipVersion, appVersion).equals(sysUtil.getAppVersion()))) {
			// 判断GPS是否畅通
			if (!sysUtil.getGPSEnabled()) {
				// 不再提醒的勾选框
				LinearLayout notip = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.common_notip, null);
				// The dialog cannot be cancelled, so the user must press a button, and both
				// buttons lead to saveNotipChoice, which reads this checkbox.
				cbTip = (CheckBox) notip.findViewById(R.id.notip_one);
				// 提醒是否启动GPS
				new AlertDialog.Builder(getActivity()).setTitle(R.string.alert_systemPrompt)
							.setView(notip)
							.setMessage(R.string.alert_startGpsPrompt)
							.setPositiveButton(R.string.alert_start, startGPS)
							.setNegativeButton(R.string.alert_cancel, startGPS)
							.setCancelable(false)
							.show();
			}
		}
	}

	/**
	 * 创建GPS询问对话框
	 */
	DialogInterface.OnClickListener startGPS = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both buttons share this listener; which tells them apart.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// 启动GPS设置界面
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// The settings screen returns to onActivityResult under setGPSrequestCode.
				startActivityForResult(intent, setGPSrequestCode);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				msgUtil.showOrangeAlert(R.string.alert_cancelGpsPrompt, msgUtil.TOP);
				break;
			}
			// The choice is saved after either button.
			saveNotipChoice();
		}

	};

	/**
	 * 设置是否还保存提醒
	 */
	@SuppressLint("CommitPrefEdits")
	private void saveNotipChoice() {
		// A ticked box stores 0 so initGPS stops prompting; the current app version is stored with
		// it.
		if (cbTip.isChecked()) {
			isReminder = REMINDER_NO;
		} else {
			isReminder = REMINDER_YES;
		}
		SharedPreferences.Editor spEditor = getActivity().getSharedPreferences(notipData,
				Context.MODE_PRIVATE)
				.edit();
		spEditor.putInt(notipContent, isReminder);
		spEditor.putString(notipVersion, sysUtil.getAppVersion());
		// commit writes synchronously before returning.
		spEditor.commit();
	}

	/**
	 *  Jpush 设置别名（功能：推送过滤）
	 */
	private void setAlias() {
		// An empty aid shows a warning, but registration is still attempted with it.
		if (sysUtil.isEmpty(shared.getAid())) {
			msgUtil.showRedAlert(getResources().getString(R.string.Jpush_alias_error), msgUtil.TOP);
		}
		JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), shared.getAid(), null, mAliasCallback);
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String TAG= "Jpush Log";
			// Code 0 is logged as success; 6002 calls setAlias again right away when connected,
			// otherwise it shows the alias error; any other code is only logged.
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (sysUtil.isConnected(getActivity().getApplicationContext())) {
					setAlias();
				} else {
					Log.i(TAG, "No network");
					msgUtil.showRedAlert(getResources().getString(R.string.Jpush_alias_error), msgUtil.TOP);
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the GPS request the actual GPS state is checked rather than resultCode; each
		// successful upload that returns "result" = "ok" shows a banner and calls positioning,
		// which resets the markers and fetches again.
		if (requestCode == setGPSrequestCode) {
			if (sysUtil.getGPSEnabled()) {
				msgUtil.showGreenAlert(R.string.alert_startGpsSuccess, msgUtil.TOP);
				positioning();
			} else {
				msgUtil.showOrangeAlert(R.string.alert_startGpsFail, msgUtil.TOP);
			}
		} else if (requestCode == imageRequestCode) {
			if (data != null) {
				if (data.getStringExtra("result").equals("ok")) {
					msgUtil.showGreenAlert(R.string.msg_imageuploadsuccess, msgUtil.TOP);
					positioning();
				}
			}
		} else if (requestCode == voiceRequestCode) {
			if (data != null) {
				if (data.getStringExtra("result").equals("ok")) {
					msgUtil.showGreenAlert(R.string.msg_voiceuploadsuccess, msgUtil.TOP);
					positioning();
				}
			}
		} else if (requestCode == videoRequestCode) {
			if (data != null) {
				if (data.getStringExtra("result").equals("ok")) {
					msgUtil.showGreenAlert(R.string.msg_videouploadsuccess, msgUtil.TOP);
					positioning();
				}
			}
		}
	}

}
