// Stand-in for the MobWIN SDK's HTTP callback.
package com.tencent.exmobwin.net;

import org.apache.http.HttpResponse;

public interface HttpCallback {
	void onResponse(HttpResponse response, NetRequest request);

	void onError(int errorCode, NetRequest request);
}
