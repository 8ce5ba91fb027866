/*
 * Android Handler bound to a GameActivity. Its handleMessage does nothing with any message it
 * receives.
 */
package com.prilevel.activity;

import android.os.Handler;
import android.os.Message;

class ActivityHandler extends Handler {

	final GameActivity activity;
	
	ActivityHandler(GameActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
	}
	
	
}
