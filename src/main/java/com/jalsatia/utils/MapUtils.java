/*
 * Opens an address in an installed map app or a web map, and runs a location fix with the location
 * SDK. openMap tries the first map app package, then the second, then a browser URL. initLocation
 * starts a LocationClient configured by initDefaultLocation and stores the coordinates of a fix in
 * user preferences. It then posts the fix to the main thread and stops the client after that
 * callback.
 */
package com.jalsatia.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.common.url.Executable;
import com.jalsatia.helper.UserPreferenceHelper;

public class MapUtils {

    /**
     * 调用百度地图和高德地图
     * @param context
     * @param address 对应地址(例如：广州)
     */
    public static void openMap(Context context, String address){
        if(AndroidUtils.checkAppInstalled( "com.baidu.BaiduMap")) {
            openBaiduMap(context, address);
        } else {
            if(AndroidUtils.checkAppInstalled( "com.autonavi.minimap")) {
                openGaoDeMap(context, address);
            } else {
                // The address is percent-encoded so that spaces and non-ASCII characters survive
                // in the query.
                String url = String.format("http://m.amap.com?k=%s", Uri.encode(address));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
        }
    }

    private static void openBaiduMap(Context context,String address){
        try {
            // Parses the intent: URI string. A parse error or a missing activity is caught and
            // only logged, so nothing opens.
            Intent intent = Intent.getIntent("intent://map/geocoder?address="+Uri.encode(address)+"&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            context.startActivity(intent); //启动调用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openGaoDeMap(Context context,String address){
        try {
            // Copies the address to the clipboard, then launches with the package pinned so that
            // only that app handles the URI.
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(address);

            Intent intent = new Intent("android.intent.action.VIEW",
                    android.net.Uri.parse("androidamap://keywordNavi?sourceApplication=jalsatia&keyword=" + Uri.encode(address) + "&style=2"));
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initLocation(final LocationCallBack listener){
        // A new client on each call. The listener captures this local so that it can stop its own
        // client.
        final LocationClient mLocationClient = new LocationClient(JalsaTiaApplication.getInstance());
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation bdLocation) {
                bdLocation.getCity();
                // The coordinates are stored even when the fix has no city name.
                UserPreferenceHelper.setLongitude((float)bdLocation.getLongitude());
                UserPreferenceHelper.setLatitude((float)bdLocation.getLatitude());

                if(listener != null){
                    ThreadUtils.runInMainThread(new Executable() {
                        @Override
                        protected void execute() {
                            // Delivered on the main thread so that callers can touch views.
                            listener.onLocationFinish(bdLocation);
                        }
                    });
                }
                // With the one-second scan span the client would keep reporting, so it is stopped
                // after this fix.
                mLocationClient.stop();
            }
        });
        mLocationClient.setLocOption(initDefaultLocation());
        mLocationClient.start();
    }

    private static LocationClientOption initDefaultLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02

        option.setScanSpan(1000);
        // Requests address, description and POI data along with the coordinates.
        option.setIsNeedAddress(true);
		/*可选，设置是否使用gps，默认false*/
        option.setOpenGps(true);

		/*可选，设置是否当GPS有效时按照1S1次频率输出GPS结果，默认false*/
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);

		/*可选，定位SDK内部是一个service，并放到了独立进程。
		 *设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)*/
        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        return option;
    }

    public interface LocationCallBack{
        void onLocationFinish(BDLocation bdLocation);
    }
}
