/*
 * Gets one location fix from the Baidu location SDK and passes it on as latitude and longitude
 * strings. The client is set up and started in the constructor, and it is stopped after the first
 * result, success or failure. Nothing here starts it again, so each instance makes one attempt. A
 * listener set after that result arrives is never called.
 */
package com.ralveno.sunshineshop.logic.map;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralveno.sunshineshop.DDApplication;

public class MapServiceLayerImpl implements BDLocationListener {

	CommonOnLocationChangeListener locationChangeListener;
	
	private LocationClient locationClient = new LocationClient(DDApplication.mContext);

	public void setLocationChangeListener(CommonOnLocationChangeListener locationChangeListener) {
		this.locationChangeListener = locationChangeListener;
	}

	public MapServiceLayerImpl() {
		
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// High-accuracy mode with GPS turned on and address lookup off; the timeout and coordinate
		// type are passed to the SDK as given.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setTimeOut(8000);
		option.setIsNeedAddress(false);
		locationClient.setLocOption(option);
		if (!locationClient.isStarted())
			locationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 61: GPS定位结果, 161: 网络定位结果
		if(null!=location && (BDLocation.TypeGpsLocation == location.getLocType()|| BDLocation.TypeNetWorkLocation == location.getLocType())){
			if(null!=locationChangeListener){
				// Coordinates are turned into strings by concatenation, for example 39.9 becomes
				// "39.9".
				locationChangeListener.onGetLocationSuccess(location.getLatitude()+"", location.getLongitude()+"");
			}
		}else{
			if(null!=locationChangeListener){
				locationChangeListener.onGetLocationFailed();
			}
		}
		// Stops after the first result of any kind, so no further updates follow.
		if (locationClient != null){
			locationClient.stop();
		}
		
	}
	
}
