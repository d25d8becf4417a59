// Stand-in for the Baidu map SDK's map: renders nothing, keeps what the app sets on it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private InfoWindow infoWindow;
	private MapStatus mapStatus;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	/** Kept only while the my-location layer is on. */
	public void setMyLocationData(MyLocationData data) {
		if (myLocationEnabled) {
			myLocationData = data;
		}
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
	}
}
