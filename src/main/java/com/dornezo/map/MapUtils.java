/*
 * Keeps one shared LocationClient and the latest position it reports, and formats distances from
 * that position. After getinstance, init must run before start, stop or any fix. The listener
 * stores each fix's latitude and longitude and passes its city to an optional locationListener.
 * getDistance reads those stored coordinates, which stay 0.0 until the first fix, so distances
 * asked for earlier are measured from 0,0.
 */
package com.dornezo.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class MapUtils {

    private static MapUtils instance;
    private double myLant;
    private double myLon;
    private MyLocationListenner listener;
    private locationListener cityListener;
    
    // 定位相关
 	private LocationClient mLocClient;
 	
    /**
     * Created on the first call and shared afterwards; init sets up its client.
     */
    public static MapUtils getinstance(){
        if(instance == null){
            instance = new MapUtils();
        }
        return instance;
    }
    
    public void init(Context context){
    	listener = new MyLocationListenner();
    	
    	// 定位初始化
    	mLocClient = new LocationClient(context);
    	mLocClient.registerLocationListener(listener);

    	LocationClientOption option = new LocationClientOption();

    	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
    	option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
    	option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
    	option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
    	mLocClient.setLocOption(option);
    	mLocClient.start();
    }
    
    public void stop(){
    	// mLocClient is created in init, so stop and start assume init has run; the isStarted
    	// checks make repeated calls harmless.
    	if(mLocClient.isStarted()){
    		mLocClient.stop();
    	}
    }
    
    public void start(){
    	if(!mLocClient.isStarted()){
    		mLocClient.start();
    	}
    }
    
    /*** 
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The city goes out on each fix, about every 1000 ms, before the coordinates are
			// stored.
			if(cityListener != null){
				cityListener.listen(location.getCity());
			}
			myLant = location.getLatitude();
			myLon = location.getLongitude();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	public interface locationListener{
	    void listen(String city);
	}
	public void setListener(locationListener listener){
	    this.cityListener = listener;
	}
	
	/**
	 * map_pos is "latitude,longitude"; any parse failure returns an empty string.
	 */
	public String getDistance(String map_pos){
	    String s = "";
	    try{
	        String[] coords = map_pos.split(",");
	        LatLng p1LL = new LatLng(Double.parseDouble(coords[0]),Double.parseDouble(coords[1]));
	        LatLng p2LL = new LatLng(myLant,myLon);
	        double distance = DistanceUtil.getDistance(p1LL, p2LL);
	        // Below 1000 m it is rounded to ten metres, e.g. 345 m -> 3.5 -> "350m". At or above
	        // 1000 m it is rounded to one decimal km, e.g. 2345 m -> 23.45 -> 23 -> "2.3km".
	        if(distance<1000){
	        	distance = Math.round(distance/100.0*10)/10.0;
	        	// A distance just under 1000 m can still read as metres: 999.6 -> 99.96 -> 100 ->
	        	// 10.0 -> "1000m".
	        	s = Math.round(distance*100)+"m";
	        }else{
	        	distance = Math.round(distance/1000.0*10)/10.0;
	        	// The km value is a double, so exactly 1000 m prints as "1.0km".
	        	s = distance+"km";
	        }
	        
	    }catch(Exception e){
	    }
	    return s;
	}
}
