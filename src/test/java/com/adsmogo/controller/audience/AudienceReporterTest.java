package com.adsmogo.controller.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;

import java.lang.ref.WeakReference;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudienceReporterTest {
	static String part(String name, String shortName, String type) {
		return "{'long_name':'" + name + "','short_name':'" + shortName + "','types':['" + type + "','political']}";
	}

	@Test
	public void sendAudienceWithLocationOffThenOn() {
		Application app = RuntimeEnvironment.getApplication();
		AdsMogoLayout layout = new AdsMogoLayout();
		layout.configCenter = new AdsMogoConfigCenter("app1");
		layout.activityReference = new WeakReference<Context>(app);
		AudienceReporter reporter = new AudienceReporter(layout);
		List<String> urls = AdsMogoNetWorkHelper.urls;
		urls.clear();
		reporter.sendAudience();
		assertEquals(1, urls.size());
		assertTrue(urls.get(0), urls.get(0).matches("http://cfg\\.example\\.(com|net|org)/Audiance\\.ashx\\?aid=app1&uid=.*&vr=1\\.2\\.5&pn="
				+ app.getPackageName() + "&.*&si=\\d+x\\d+&ra=[^&]*&rm=\\d+&cn=&lc=&ll="));

		urls.clear();
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(43.5);
		loc.setLongitude(-79.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		AdsMogoNetWorkHelper.content = ("{'results':[{'address_components':[" + part("Toronto", "Toronto", "locality") + ","
				+ part("Ontario", "ON", "administrative_area_level_1") + "," + part("Canada", "CA", "country") + "]}]}").replace('\'', '"');
		layout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().locationOn = 1;
		reporter.sendAudience();
		assertEquals("http://maps.google.com/maps/api/geocode/json?latlng=43.5,-79.25&sensor=false&language=zh-cn", urls.get(0));
		assertTrue(urls.get(1), urls.get(1).endsWith("&cn=ca&lc=Ontario%2CToronto&ll=43.5,-79.25"));
	}
}
