// Stand-in for the AdsMogo SDK's config center: app id, location switch and the located country, city and latitude-longitude.
package com.adsmogo.controller.adsmogoconfigsource;

public class AdsMogoConfigCenter {
	public final ConfigDataList adsMogoConfigDataList = new ConfigDataList();
	private final String appid;
	private String countryCode = "";
	private String cityName;
	private String latitudeAndlongitude;

	public AdsMogoConfigCenter(String appid) {
		this.appid = appid;
	}

	public String getAppid() {
		return appid;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getLatitudeAndlongitude() {
		return latitudeAndlongitude;
	}

	public void setLatitudeAndlongitude(String latitudeAndlongitude) {
		this.latitudeAndlongitude = latitudeAndlongitude;
	}

	public static class ConfigDataList {
		private final ConfigData curConfigData = new ConfigData();

		public ConfigData getCurConfigData() {
			return curConfigData;
		}
	}

	public static class ConfigData {
		private final Extra extra = new Extra();

		public Extra getExtra() {
			return extra;
		}
	}

	public static class Extra {
		public int locationOn;
	}
}
