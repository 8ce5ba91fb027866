/*
 * Full-screen dialog with no title bar, built from the view its GameActivity inflated. setBoard
 * stores a board before the dialog is shown. The confirm and cancel listeners read that board
 * through this dialog's fields and dismiss it.
 */
package com.prilevel.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.prilevel.R;
import com.prilevel.game.Sprite;

public class BoardDialog extends Dialog {
	
	Sprite pendingBoard;
	GameActivity activity;

	public BoardDialog(Context context, int theme) {
		super(context, theme);
		// The context must be a GameActivity. Any other context makes this cast throw
		// ClassCastException.
		activity = (GameActivity)context;
	}
	
	private void bindButtons(){
		Button confirmButton = (Button)findViewById(R.id.confirm);
		Button cancelButton = (Button)findViewById(R.id.cancel);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));		
	}
	
	public void setBoard(Sprite board){
		this.pendingBoard = board;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView adds content, so these calls
        // stay above it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(activity.getDialogView());
        // Runs after setContentView because findViewById only searches the content view that was
        // set.
        bindButtons();
	}	
	
	@Override
	protected void onStart(){
		super.onStart();
	}

}
