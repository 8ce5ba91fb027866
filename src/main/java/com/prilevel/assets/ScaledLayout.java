/*
 * Screen layout rectangles. The four region rectangles start in base coordinates and are
 * multiplied by the scale factors once, in the constructor. screenRect spans the given base size
 * and is not scaled.
 */
package com.prilevel.assets;

import android.graphics.RectF;

public class ScaledLayout {
	
	public RectF screenRect = new RectF();
	/**
	 * After scaling with scaleX 1.6 and scaleY 1.5, this becomes left 793.6, top 180, right 1136,
	 * bottom 559.5.
	 */
	public RectF topRightRect = new RectF(496, 120, 710, 373);   
    public RectF topLeftRect = new RectF(108, 110, 343, 251);
    public RectF bottomRightRect = new RectF(653, 393, 748, 446);
    public RectF bottomLeftRect = new RectF(110, 254, 344, 336);
	
	private int baseWidth;
	private int baseHeight;	
	

	private float scaleX;
	private float scaleY;
	
	public ScaledLayout(int baseWidth, int baseHeight, 
			float scaleX, float scaleY){
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		initRects();
	}
	
	private void initRects(){
		// screenRect is set from baseWidth and baseHeight as given and is not passed through
		// scaleRect.
		screenRect.set(0, 0, baseWidth, baseHeight);
		
		scaleLayout();
	}
	
	/**
	 * Scales in place, so calling it twice on the same rect applies the factors twice.
	 */
	private void scaleRect(RectF rect){
		rect.left *= this.scaleX;
		rect.top *= this.scaleY;
		rect.right *= this.scaleX;
		rect.bottom *= this.scaleY;		
	}
	
	private void scaleLayout(){
		scaleRect(topRightRect);
		scaleRect(topLeftRect);
		scaleRect(bottomRightRect);
		scaleRect(bottomLeftRect);
	}
	

}
