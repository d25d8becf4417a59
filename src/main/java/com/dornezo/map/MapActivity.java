/*
 * Shows one shop on a Baidu map and offers navigation to it. createIntent packs a
 * "latitude,longitude" string and a shop name into the intent, and initializeData reads them back.
 * init needs mMapView and map_pos already set; it draws the shop marker with an info window,
 * centres the map on it, and starts a LocationClient whose fixes update the my-location layer
 * every 1000 ms. Tapping the info window hands the last fix and the shop point to the Baidu Maps
 * app for navigation.
 */
package com.dornezo.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.dornezo.R;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.ToastUtils;

public class MapActivity extends BaseFragmentActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private View back;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	BitmapDescriptor mCurrentMarker = null;
	private String map_pos;
	private InfoWindow infoWindow;
	/**
	 * Set only by drawPiont once map_pos parses; startNavi is reached only from the info window,
	 * which is created after this is set.
	 */
	LatLng shopPoint;
	/**
	 * Stays null when the name extra is missing or StringUtils.isNull rejects it.
	 */
	private String name;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.act_map);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		mMapView = (MapView) findViewById(R.id.mapview);
		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initializeData() {
		// Expected as "latitude,longitude", for example "31.2,121.5"; drawPiont does the parsing.
		map_pos = getIntent().getStringExtra("map_pos");
		String shopName = getIntent().getStringExtra("name");
		if(!StringUtils.isNull(shopName)){
			name = shopName;
		}
	}

	@Override
	protected void initActionbar() {

	}

	@Override
	protected void init() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// NORMAL mode keeps the camera from following each fix, so the view stays on the shop;
		// true shows a heading and null keeps the default location icon.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
				true, null));
		// The marker needs only map_pos, so it is drawn before any location fix arrives.
		drawPiont();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A scan span of 1000 ms asks for a new fix every second rather than a single one.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	};

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	};

	@Override
	protected void onDestroy() {
		mLocClient.stop(); // 关闭定位
		// The client stops before the map view is torn down, and nulling mMapView makes any fix
		// still in flight hit the null check in onReceiveLocation.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void drawPiont() {
		// A null map_pos, a missing comma or a non-numeric part all end in the catch below; no
		// marker is drawn and shopPoint stays unset.
		try {
			// For "31.2,121.5", s[0] is latitude 31.2 and s[1] is longitude 121.5; any parts after
			// the second are ignored.
			String[] s = map_pos.split(",");
			// 定义Maker坐标点
			shopPoint = new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1]));

			// 构建Marker图标
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_map);

			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions overlayOptions = new MarkerOptions().position(shopPoint).icon(bd);

			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(overlayOptions);

			// 暂时使用不变的View来表示infowindow.
			View mapPop = LayoutInflater.from(this).inflate(R.layout.map_pop, null);
			TextView point_name = (TextView) mapPop.findViewById(R.id.point_name);
			point_name.setText(name);
			InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					startNavi();
				}
			};
			// The info window is anchored at shopPoint with a y offset of -47 so it sits above the marker
			// icon.
			infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mapPop), shopPoint, -47, listener);
			mBaiduMap.showInfoWindow(infoWindow);
			MapStatus mMapStatus = new MapStatus.Builder().target(shopPoint).zoom(12).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
		} catch (Exception e) {
			ToastUtils.show(this, "商铺地理信息异常");
		}
	}

	public void startNavi() {
		// The start point is the last fix from mLocClient; the end point is shopPoint.
		BDLocation lastLocation = mLocClient.getLastKnownLocation();
		// getLastKnownLocation is null until the client has produced a fix, so navigation waits
		// for the first one.
		if (lastLocation == null) {
			ToastUtils.show(this, "正在定位，请稍后再试");
			return;
		}
		double mLatStart = lastLocation.getLatitude();
		double mLonStart = lastLocation.getLongitude();
		LatLng ptStart = new LatLng(mLatStart, mLonStart);
		NaviParaOption para = new NaviParaOption().startPoint(ptStart).endPoint(shopPoint).startName("我的位置").endName(name);
		try {
			// Throws when the Baidu Maps app is missing or can't navigate; the toast tells the
			// user.
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			ToastUtils.show(this, "未安装百度地图或其版本不支持导航");
		}
	}
	
	/**
	 * gps must be "latitude,longitude" for the marker to appear.
	 */
	public static Intent createIntent(Context context,String gps ,String shopName){
		Intent i = new Intent(context, MapActivity.class);
		i.putExtra("map_pos", gps);
		i.putExtra("name",shopName);
		return i;
	}
}
