package com.adsmogo.controller.audience;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send audiance to server.
 */
public final class AudienceReporter {
	private AdsMogoLayout layout;

	public AudienceReporter(AdsMogoLayout layout) {
		this.layout = layout;
	}

	
	/**
	 * Parse data like "Region,City" in geocode <br>
	 * 
	 * @param rawCityJson The original json data
	 * @return "Region,City", or "" if either part is missing
	 */
	private static String parseCityAndRegion(String rawCityJson) {
		String region = "";
		String city = "";
		try {
			JSONObject obj = new JSONObject(rawCityJson);
			JSONArray resultsArr = obj.getJSONArray("results");
			JSONArray address = resultsArr.getJSONObject(0).getJSONArray(
					"address_components");
			for (int i = 0; i < address.length(); i++) {
				JSONObject temp = address.getJSONObject(i);
				String type = temp.getJSONArray("types").getString(0);
				if (type.equals("locality")) {
					city = temp.getString("long_name");
				} else if (type.equals("administrative_area_level_1")) {
					region = temp.getString("long_name");
				}
			}
		} catch (JSONException e) {
			L.e("AdsMOGO SDK", "Caught JSONException in parseCityJsonString()",
					e);
			return "";
		}
		if (TextUtils.isEmpty(city) || TextUtils.isEmpty(region)) {
			return "";
		} else {
			return region + "," + city;
		}

	}

	/**
	 * Parse the original json data <br>
	 * 
	 * @param rawJson
	 *            The original json data
	 * @return The country code
	 */
	private static String parseCountryCode(String rawJson) {
		String countryCode = "";
		try {
			JSONObject obj = new JSONObject(rawJson);
			JSONArray resultsArr = obj.getJSONArray("results");
			JSONArray countryArr = resultsArr.getJSONObject(0).getJSONArray(
					"address_components");
			for (int i = 0; i < countryArr.length(); i++) {
				JSONObject temp = countryArr.getJSONObject(i);
				JSONArray type = temp.getJSONArray("types");
				if (type.length() > 1) {
					if (type.getString(1).equals("political")) {
						countryCode = temp.getString("short_name");
					}
				}
			}
		} catch (JSONException e) {
			L.e("AdsMOGO SDK", "Caught JSONException in parseCityJsonString()",
					e);
			return "";
		}
		if (TextUtils.isEmpty(countryCode)) {
			return "";
		} else {
			return countryCode.toLowerCase();
		}
	}

	public final void sendAudience() {
		L.i("AdsMOGO SDK", "sendAudiance start");
		AdsMogoConfigCenter configCenter = layout.configCenter;
		if (configCenter != null) {
			Context context = layout.activityReference.get();
			if (context != null) {
				String networkUrl = null;
				boolean locationOn = false;
				if (configCenter.adsMogoConfigDataList.getCurConfigData()
						.getExtra().locationOn == 1) {
					locationOn = true;

				}
				if (locationOn) {
					LocationManager locationManager = (LocationManager) layout.activityReference
							.get()
							.getSystemService(Context.LOCATION_SERVICE);
					Location location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location == null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
					if (location == null) {
						L.w("AdsMOGO SDK", "location is null");
					} else {
						String latitudeAndlongitude = location
								.getLatitude()
								+ ","
								+ location.getLongitude();
						L.i("AdsMOGO SDK", "Location success latitudeAndlongitude-->"
								+ latitudeAndlongitude);
						layout.configCenter
								.setLatitudeAndlongitude(latitudeAndlongitude);

						String requestUrl = "http://maps.google.com/maps/api/geocode/json?latlng="
								+ latitudeAndlongitude
								+ "&sensor=false&language=zh-cn";
						String rawJson = new AdsMogoNetWorkHelper()
								.getContentByGetType(requestUrl);
						if (TextUtils.isEmpty(rawJson)) {
							L.e("AdsMOGO SDK", "adsmogo geocode fail");
						} else {
							String countryCode = parseCountryCode(rawJson);
							if (!TextUtils.isEmpty(countryCode)) {
								layout.configCenter.setCountryCode(countryCode);
							}
							String cityName = parseCityAndRegion(rawJson);
							if (!TextUtils.isEmpty(cityName)) {
								layout.configCenter.setCityName(cityName);
							}
						}					
					}

				}

				int randomnum = new Random().nextInt();
				randomnum = Math.abs(randomnum)
						% AdsMogoRequestDomain.getThirdDomains().size();
				String randomDomain = AdsMogoRequestDomain.getThirdDomains()
						.get(randomnum);
				// 应用名
				String mp = configCenter.getAppid();
				// 手机ID
				String uid = GetUserInfo.getDeviceID(context);
				// 包名
				String pn = GetUserInfo.getPackageName(context);
				// 应用版本名
				String uv = URLEncoder.encode(GetUserInfo.getVersionName(context));
				// 应用版本号
				String uc = GetUserInfo.getVersionCode(context) + "";
				// 网络类型
				String nt = GetUserInfo.getNetworkType(context);
				// 网络运营商
				String mn = URLEncoder.encode(GetUserInfo.getOperators(context));

				// 操作系统版本
				String os = URLEncoder.encode(android.os.Build.VERSION.RELEASE);
				// 设备型号
				String dn = URLEncoder.encode(android.os.Build.MODEL);
				// 屏幕大小
				String si = GetUserInfo.getScreenSize(context);
				// CPU信息
				String ra = URLEncoder.encode(GetUserInfo.GetCPUInfo());
				// 内存信息
				String rm = GetUserInfo.getMemoryInfo(context);
				String cc = configCenter.getCountryCode();
				String clc = configCenter.getCityName();
				if (configCenter.getCityName() == null) {
					clc = "";
				}
				clc = URLEncoder.encode(clc);
				String cl = configCenter.getLatitudeAndlongitude();
				if (configCenter.getLatitudeAndlongitude() == null) {
					cl = "";
				}

				networkUrl = String
						.format("http://cfg."
								+ AdsMogoRequestDomain.getSecondDomain()
								+ randomDomain
								+ "/Audiance.ashx?aid=%s&uid=%s&vr=%s&pn=%s&uv=%s&uc=%s&nt=%s&mn=%s&os=%s&dn=%s&si=%s&ra=%s&rm=%s&cn=%s&lc=%s&ll=%s",
								mp, uid, "1.2.5", pn, uv, uc,
								nt, mn, os, dn, si, ra, rm, cc, clc, cl);
				int statusCode = new AdsMogoNetWorkHelper()
						.getStatusCodeByGetType(networkUrl);

				L.i("AdsMOGO SDK", "sendAudiance finish status code-->"
						+ statusCode);

			}
		}
	}
}
