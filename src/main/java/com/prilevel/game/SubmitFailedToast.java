package com.prilevel.game;

import android.widget.Toast;

class SubmitFailedToast implements Runnable {

	final MenuScreen game;
	
	SubmitFailedToast(MenuScreen game){
		this.game=game;
	}
	
	@Override
	public void run() {
		
		Toast.makeText(game.context, "Submit Score Failed..Please Check the Network Connection", Toast.LENGTH_LONG).show();
		
	}

}
