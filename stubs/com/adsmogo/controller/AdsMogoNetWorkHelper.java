// Stand-in for the AdsMogo SDK's HTTP GET helper: sends nothing, keeps each URL it is handed and answers with a set content.
package com.adsmogo.controller;

import java.util.ArrayList;
import java.util.List;

public class AdsMogoNetWorkHelper {
	public static final List<String> urls = new ArrayList<String>();
	public static String content;

	public String getContentByGetType(String url) {
		urls.add(url);
		return content;
	}

	/**
	 * In this stub the status is always 200 and no request is made, whereas the helper it imitates
	 * issues the HTTP GET for the status.
	 */
	public int getStatusCodeByGetType(String url) {
		urls.add(url);
		return 200;
	}
}
