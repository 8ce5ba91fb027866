/*
 * Holds the scaled background bitmaps for the mission screens and decodes them from resources on
 * demand. loadBitmaps fills only the bitmaps that are missing or recycled. loadMissionBitmap
 * replaces the mission picture for a given mission. recycleBitmaps frees every bitmap and nulls
 * the fields, so the next load decodes them again. The decode options and the scale factors from
 * the constructor are shared by every decode except the mission picture, which uses the scales
 * passed in with each call.
 */
package com.prilevel.assets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prilevel.R;
import com.prilevel.debug.Logger;
import com.prilevel.debug.ResourceUtil;

public class BitmapCache {
	public Bitmap missionBitmap;
	public Bitmap areaBBitmap;
	public Bitmap windowBitmap;
	public Bitmap areaCBitmap;
	public Bitmap paperBitmap;
	
	private Resources resources;
	private BitmapFactory.Options decodeOptions;
	private float scaleX;
	private float scaleY;
	
	public BitmapCache(Resources resources, BitmapFactory.Options opts, float scaleX, float scaleY){
		this.resources = resources;
		this.decodeOptions = opts;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
	
	public void loadBitmaps(){
		// A bitmap is decoded only when it is null or recycled, so repeated calls decode nothing
		// while the bitmaps are still alive.
		if(windowBitmap == null || windowBitmap.isRecycled())
			windowBitmap = ResourceUtil.decodeScaled(resources, decodeOptions, R.drawable.window, scaleX, scaleY, true);
        if(areaBBitmap == null || areaBBitmap.isRecycled())
			areaBBitmap = ResourceUtil.decodeScaled(resources, decodeOptions, R.drawable.areab, scaleX, scaleY, true);
        if(areaCBitmap == null || areaCBitmap.isRecycled())
        	areaCBitmap = ResourceUtil.decodeScaled(resources, decodeOptions, R.drawable.areac, scaleX, scaleY, true);
        if(paperBitmap == null || paperBitmap.isRecycled())
    		paperBitmap = ResourceUtil.decodeScaled(resources, decodeOptions, R.drawable.paper, scaleX, scaleY, true);
	}
	
	public void loadMissionBitmap(int mission, float scaleX, float scaleY){
		// Maps the mission number to a drawable resource id before the old picture is dropped.
		int  mission_pic = ResourceUtil.getDrawableId(mission);
		// The old picture is passed to recycleBitmap first. The checks below decode a new one only
		// if the field is then null or recycled, and log when it is not.
		ResourceUtil.recycleBitmap(missionBitmap);
		if(missionBitmap != null){
			Logger.log("current_mission bitmap is not null...");
		}
		if(missionBitmap != null && !missionBitmap.isRecycled()){
			Logger.log("current_mission bitmap is not recycled...");
		}
		if(missionBitmap == null || missionBitmap.isRecycled())
			missionBitmap =  ResourceUtil.decodeScaled(resources, decodeOptions, mission_pic, scaleX, scaleY, true);
		Logger.logWithTag(this, missionBitmap.getWidth() + "  x  " + missionBitmap.getHeight());
	}
	
	public void recycleBitmaps(){
		ResourceUtil.recycleBitmap(windowBitmap);
		ResourceUtil.recycleBitmap(missionBitmap);
		ResourceUtil.recycleBitmap(areaBBitmap);
		ResourceUtil.recycleBitmap(areaCBitmap);
		ResourceUtil.recycleBitmap(paperBitmap);
		// The fields are cleared so that later null checks in loadBitmaps and loadMissionBitmap
		// trigger a fresh decode.
		windowBitmap = null;
		missionBitmap = null;
		areaBBitmap = null;
		areaCBitmap = null;
		paperBitmap = null;
	}
	
}
