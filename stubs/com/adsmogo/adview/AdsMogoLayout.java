// Stand-in for the AdsMogo SDK's ad layout: only the fields AudienceReporter reads.
package com.adsmogo.adview;

import android.content.Context;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;

import java.lang.ref.WeakReference;

public class AdsMogoLayout {
	public AdsMogoConfigCenter configCenter;
	public WeakReference<Context> activityReference;
}
