/*
 * Hosts the SniperView game surface and ties it to the Android lifecycle. onCreate loads settings,
 * inflates the board dialog's layout, hands the activity's handler to the view, and checks the
 * package signatures, ending the process when none matches. Pause, stop, resume and focus changes
 * pause or resume the view and the sound, and onDestroy resets and releases the view. Dialog id
 * 1000 works as a handoff: showBoardDialog stores the board, onPrepareDialog passes it to the
 * dialog, and confirming there sends the view to the menu board.
 */
package com.prilevel.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.prilevel.R;
import com.prilevel.game.Sprite;
import com.prilevel.game2.GameSettings;

import java.security.MessageDigest;

public class GameActivity extends Activity {
	
	private Sprite pendingBoard;
	
	private SniperView sniperView;
	
	private boolean adsEnabled = true;	
	
	/**
	 * Kept in step with window focus, so onResume restarts sound only when the window already has
	 * focus.
	 */
	boolean windowFocused = false;
	private BoardDialog boardDialog;
	View dialogView;
	
	private Handler handler = new ActivityHandler(this);
	
	/**
	 * Counts calls to shouldShowAd between true results.
	 */
	public int adCounter = 0;
	
	public Handler getHandler() {return handler;}
	
	public void showBoardDialog(Sprite board){
		pendingBoard = board;
		// The id 1000 must match the cases in onCreateDialog and onPrepareDialog. The dialog
		// object is created once, and onPrepareDialog runs before every showing.
		showDialog(1000);
	}
	
	public SniperView getSniperView(){
		return sniperView;
	}
	
	public View getDialogView(){
		return dialogView;
	}
	
	public boolean shouldShowAd(){
		// Returns true on every sixth call. Calls 1 to 5 see counter values 0 to 4 and return
		// false. Call 6 sees 5, returns true and resets the counter to 0.
		if(adCounter++ >= 5){
			adCounter = 0;
			return true;
		}else{
			return false;
		}
	}
	
	public void rateApp(){		
		Log.v("appid", "rateApp");
	}
	

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
	
		setContentView(R.layout.game);	
		
		sniperView = (SniperView)findViewById(R.id.sniperview);
		GameSettings.loadSettings(this);
		
	    
		// Inflated with no parent. BoardDialog.onCreate later makes this view its content.
		dialogView = getLayoutInflater().inflate(R.layout.board_dialog, null);
		handler.sendEmptyMessage(1002);
		
		// SniperView.loadBoards sends message 1003 on this handler, so it must be set before the
		// boards are loaded.
		sniperView.setFeatureViewHandler(handler);
		
		// A null bundle means a fresh start rather than a recreation, so these calls run only on
		// the first creation.
		if(savedInstanceState == null){
			com.umeng.b.b.a(this);
			com.umeng.a.a_2.c(this);
		}
		
		// exit unless the package is signed with the expected certificate
        try {
	    	   MessageDigest digest = MessageDigest.getInstance("MD5");
	    	   PackageInfo p = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
	    	   Signature[] signs = p.signatures;
	    	   boolean pass = false;
	    	   for(Signature s 
        			: signs){    	   
	    		   // Each signature is hashed on its own. Every byte is appended as unpadded hex,
	    		   // and the string is compared case-insensitively with the fixed value. The first
	    		   // match stops the loop.
	    		   digest.reset();
	    		   digest.update(s.toByteArray());
	    		   byte[] digestBytes = digest.digest();
	    		   StringBuilder builder = new StringBuilder();
	    		   for(byte b
	    				   : digestBytes){
	    			   builder.append(Integer.toHexString(b & 0xFF));
	    		   }
	    		   if(builder.toString().
				    		   compareToIgnoreCase(
				    				   "89b444876169333402dc5ff114e"
				    				   ) == 0){
						  pass = true;
						  break;				    
	    		   }
        	   }
	    	   if(!pass){
	    		   // Exit code -3 means no signature matched. -4 below means the lookup or the
	    		   // hashing threw.
	    		   System.exit(-3);
	    	   }
		}catch(Exception e){
			System.exit(-4);
		}
	}
	
    @Override
    protected Dialog onCreateDialog(int id){
    	final Dialog dialog;
    	switch(id){
    	case 1000:
    		// Android's managed dialogs call this once per id and then reuse the returned dialog
    		// for later showDialog calls.
    		boardDialog = new BoardDialog(this, R.style.NobackDialog);
    		dialog = boardDialog;
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
    }
	
	/** Reset and release the view and sound before the activity is destroyed*/
    @Override
    protected void onDestroy(){
       // resetState clears the flags and wakes any thread waiting on the view's lock before the
       // boards and bitmaps are released.
       sniperView.resetState();
       SoundManager.resetBgm();
       super.onDestroy();
       sniperView.release();
       ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
       manager.restartPackage(getPackageName());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {       
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// A status of 0 leaves the key to the default handling. Otherwise the view gets the
        	// key, and it returns true for every status except the menu, where the menu board's
        	// answer decides whether the default handling runs.
        	if(sniperView.getSniperViewBoardStatus() != 0){
        		if(sniperView.onKeyDown(keyCode, keyEvent)){
        			return true;
        		}
        	} 
        }        
        return super.onKeyDown(keyCode, keyEvent);
    }
    
    @Override
    public void onPause(){
    	handler.removeMessages(100);
    	handler.removeMessages(101);
    	sniperView.pause();
    	SoundManager.pauseSound();
    	super.onPause();
		com.umeng.a.a_2.a(this);
    }
    
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
    	switch(id){
    	case 1000:
    		((BoardDialog)dialog).setBoard(pendingBoard);
    		break;
    	default:
    		super.onPrepareDialog(id, dialog);
    		break;
    	}
    }
    
    @Override
    protected void onResume(){
    	sniperView.resume();
    	// Without focus, sound stays paused here and onWindowFocusChanged resumes it once focus
    	// arrives.
    	if(windowFocused){
    		SoundManager.resumeSound();
    	}
    	super.onResume();
		com.umeng.a.a_2.b(this);
    }
    @Override
    public void onStart(){
    	super.onStart();
    }
    
    
    @Override
    protected void onStop(){
    	super.onStop();
    	// Sound is paused both in onPause and here, so it is also stopped when only onStop runs.
    	SoundManager.pauseSound();
    }
    

    
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        if(windowFocused){
            SoundManager.resumeSound();
        }
	}
	

	
}
