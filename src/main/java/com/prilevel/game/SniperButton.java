package com.prilevel.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.prilevel.R;
import com.prilevel.activity.SniperView;

public class SniperButton implements Sprite{

	private final int FIRST_PAGE = 1, SECOND_PAGE = 2;
	
	private boolean drawn;
	private int width, height;
	private int state;
	private float scaleX;
	private float scaleY;
	private float scale;
	private Context context;
	private SniperView view;
	private RectF bounds;
	
	// loadfrombitmap
	private Resources resources;
	private BitmapFactory.Options decodeOptions;
	private boolean noScale;
	
	private Bitmap activeBitmap;
	private Bitmap idleBitmap;
	
	public SniperButton(int width, int height, float scaleX, float scaleY, Context context, SniperView view) {
		this.width = width;
		this.height = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.context = context;
		this.view = view;
		
		scale = scaleX < scaleY? scaleX : scaleY;
		bounds = new RectF(0f, 0f, width, height);
		
		resources = this.context.getResources();
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inScaled = false;
		noScale = false;
		if(scaleX > 0.99999 && scaleX < 1.00001 && scaleY > 0.99999 && scaleY < 1.00001) {
			noScale = true;
		}
	}
	
	private Bitmap loadBitmap(int id) {
		Bitmap temp;
		
		temp = BitmapFactory.decodeResource(resources, id, decodeOptions);
		if(temp == null) {
			Log.w("decode wrong", "---------------------wrong");
		}
		
		if(!noScale) {
			Bitmap scaled = Bitmap.createScaledBitmap(temp, 
					scaleX < 1.0 ? (int) (temp.getWidth() * scaleX) : temp.getWidth(), 
					scaleY < 1.0 ? (int) (temp.getHeight() * scaleY) : temp.getHeight(), true);
			if(scaled != temp) {
				temp.recycle();
				temp = scaled;
			}
		}
				
		return temp;
	}
	
	@Override
	public void release() {
		if (activeBitmap != null && !activeBitmap.isRecycled()) {
			activeBitmap.recycle();
			activeBitmap = null;
		}
		if (idleBitmap != null && !idleBitmap.isRecycled()) {
			idleBitmap.recycle();
			idleBitmap = null;
		}
		
		System.gc();
		
		drawn = false;
	}

	public void draw(Canvas canvas) {
		if (state == FIRST_PAGE) {
			canvas.drawBitmap(activeBitmap, null, bounds, null);
		} else {
			canvas.drawBitmap(idleBitmap, null, bounds, null);
		}
		
		drawn = true;
	}
	
    public void handleTouch(MotionEvent e) {
        if (!drawn) {
            return;
        }
        final int actionCode = e.getAction() & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            	break;
            case MotionEvent.ACTION_MOVE:
            	break;
            case MotionEvent.ACTION_UP:
            	if (state == FIRST_PAGE) {
            		state = SECOND_PAGE;
            	} else {
            		view.goToMenuBoard(this);
            	}
            	break;
        }
    }
	
	@Override
	public boolean isPressed() {
		return false;
	}

	public void loadBitmaps() {
		activeBitmap = loadBitmap(R.drawable.new_btn_active);
		idleBitmap = loadBitmap(R.drawable.new_btn_idle);
		
		state = FIRST_PAGE;
	}

}
