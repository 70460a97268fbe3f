/*
 * Gets the device location once through the AMap client, preferring a recent copy kept under the
 * "user_location" cache key. assetsLocation either answers straight from that cache or builds a
 * single-shot, high-accuracy client with address lookup and starts it. The fix then arrives in
 * mLocationListener, which caches it, stores it on AppContext, tells the listener, broadcasts
 * "cmd_position_success" and releases the client through stopAssetsLocation. Errors and null fixes
 * also release the client, so mLocationClient is non-null only while a request is running.
 */
package com.ixlerel.weather.location;

import android.content.Context;
import android.text.TextUtils;

import app.AppContext;
import app.core.ApplicationManager;
import app.util.CacheManager;
import app.util.Logger;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixlerel.weather.WZApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PositionHelp {

    private static final String TAG = "PositionHelp";

    /**
     * Set between starting a request and its result; assetsLocation checks it so it does not start
     * a second request while one is pending.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * Kept after a result and not cleared by stopAssetsLocation, and a null argument to
     * assetsLocation leaves it in place, so a later request still reports to the last listener
     * set.
     */
    private OnLocationListener mListener;

    public interface OnLocationListener {
        void onLoading();
        void onLocation(LocationInfo locationInfo);
        void onError(int code, String msg);
    }

    public void assetsLocation(Context context, OnLocationListener listener) {

        // A cached location counts only if it has a non-empty city; a hit is reported at once,
        // with no onLoading call, and neither mListener nor the client is touched.
        LocationInfo location = (LocationInfo) CacheManager.getInstance(WZApplication.getInstance().getApplicationContext()).getAsObject("user_location");
        if (location != null && !TextUtils.isEmpty(location.getCity())) {
            Logger.info(TAG, "assetsLocation-->" + location.toString());
            if (listener != null) {
                listener.onLocation(location);
            }
            return;
        }

        if (listener != null) {
            this.mListener = listener;
        }

        // While a request is pending this call only swaps the listener, and the new listener
        // receives that pending result.
        if (mLocationClient == null) {

            mLocationClient = new AMapLocationClient(context);
            //设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);
            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

            mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            // 设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置单次定位
            mLocationOption.setOnceLocation(true);

            mLocationOption.setNeedAddress(true);
            // 设置 http 超时时间
            mLocationOption.setHttpTimeOut(15 * 1000);

            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);

            // onLoading fires only here, when a new request is about to start.
            if (mListener != null) {
                mListener.onLoading();
            }
            mLocationClient.stopLocation();
            Logger.info(TAG, "assetsLocation-->" + "TIME:" + System.currentTimeMillis());
            mLocationClient.startLocation();
        }
    }

    public void setListener(OnLocationListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            Logger.info(TAG, "onLocationChanged-->" + "TIME:" + System.currentTimeMillis() + " amapLocation = " + amapLocation);
            if (amapLocation != null) {
                // Error code 0 is the only success case; any other code is passed with its error
                // text to onError.
                if (amapLocation.getErrorCode() == 0) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    df.format(new Date(amapLocation.getTime()));
                    // Copies position and address fields into a LocationInfo, which is then cached
                    // under the same "user_location" key read by assetsLocation, with 300 as the
                    // lifetime passed to CacheManager.
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.setLongitude(amapLocation.getLongitude());
                    locationInfo.setLatitude(amapLocation.getLatitude());
                    locationInfo.setCountry(amapLocation.getCountry());
                    locationInfo.setProvince(amapLocation.getProvince());
                    locationInfo.setCity(amapLocation.getCity());
                    locationInfo.setDistrict(amapLocation.getDistrict());
                    locationInfo.setStreet(amapLocation.getStreet());
                    locationInfo.setStreetNum(amapLocation.getStreetNum());
                    locationInfo.setCityCode(amapLocation.getCityCode());
                    locationInfo.setAdCode(amapLocation.getAdCode());

                    // 保存缓存定位信息
                    CacheManager.getInstance(WZApplication.getInstance().getApplicationContext()).put("user_location",locationInfo,300);
                    //保存到全局变量
                    AppContext.getInstance().setLocation(locationInfo);

                    Logger.info(TAG, "onLocationChanged-->" + amapLocation.toString() + ",df:" + df.toString() + ",locationInfo:" + locationInfo.toString());

                    // The listener is told after AppContext is updated, so code it runs can
                    // already read the new location there.
                    if (mListener != null) {
                        mListener.onLocation(locationInfo);
                    }

                    // The broadcast goes out even when there is no listener, so other screens can
                    // refresh. The single fix is done, so the client is cleared and a later
                    // assetsLocation call after the cache expires starts a new request.
                    ApplicationManager.getInstance().notifyObservers("cmd_position_success");
                    stopAssetsLocation();

                } else {
                    Logger.error(TAG, "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    if (mListener != null) {
                        mListener.onError(amapLocation.getErrorCode(), amapLocation.getErrorInfo());
                    }
                    stopAssetsLocation();
                }
            } else {
                // A null fix is reported as code 0 with a failure message, so code 0 alone does
                // not mean a location arrived.
                if (mListener != null) {
                    mListener.onError(0,"获取定位信息失败");
                }
                stopAssetsLocation();
            }
        }
    };

    /**
     * Stops and drops the client so the next assetsLocation call builds a fresh one; with no
     * client this does nothing.
     */
    public void stopAssetsLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient = null;
        }
    }

}
