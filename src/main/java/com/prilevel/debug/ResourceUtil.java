/*
 * Helpers that look up generated resource ids by name through reflection, decode drawables shrunk
 * per axis, and recycle bitmaps. A shared Random seeded with the current time is also kept here.
 */
package com.prilevel.debug;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import java.lang.reflect.Field;
import java.util.Random;

public class ResourceUtil {
	public static Random random = new Random(System.currentTimeMillis());
	public static String packageName = "com.prilevel";

	public static int getDrawableId(int sceneId){
		// Scene 3 resolves to the field scene3 in the drawable resource class.
		return getResourceId(packageName, "drawable", "scene" + sceneId);
	}
	
	public static int getResourceId(String PackageName, String Tag, String ResName) 
    {  
        try 
        {             
            // Loads the nested R class for the given tag and reads the static int field with that
            // name; any failure returns 0.
            Class RClass = Class.forName(PackageName +".R$"+Tag);
            Field NameField = RClass.getField(ResName);
            return NameField.getInt(RClass);
          } 
          catch (Exception e) 
          {       
              e.printStackTrace();
              return 0;
          }   
     }  
	
	// 按比例缩小资源图片，比例不小于1的方向保持原尺寸
	public static Bitmap decodeScaled(Resources resources, Options opts,
			int resId, float scaleX, float scaleY, boolean scale) {
		Bitmap original = BitmapFactory.decodeResource(resources, resId, opts);
		if(original == null){
			Logger.log("decode resource wrong!");
			return null;
		}
		if (!scale) {
			Logger.log("do not need to scale");
			return original;
		}
		int newWidth,newHeight;
		int nMode = 0;
		// An axis is shrunk only when its factor is below 0.9999. nMode sets bit 0 when the width
		// is kept and bit 1 when the height is kept.
		if (scaleX < 0.9999f) {
			newWidth = (int) (original.getWidth() * scaleX);
		} else {
			Logger.log(scaleX + " scaleX");
			newWidth = original.getWidth();
			nMode |= 1;
		}
    	
		if (scaleY < 0.9999f) {
			newHeight = (int) (original.getHeight() * scaleY);
		} else {
			Logger.log(scaleY + " scaleY");
			newHeight = original.getHeight();
			nMode |= 1<<1;
		}

		// When both axes are kept, the decoded bitmap is returned unchanged. For example, a
		// 200x100 bitmap with scaleX 0.5 and scaleY 1.2 gives nMode 2 and a 100x100 result.
		if (nMode == 3) {
			Logger.log("do not need to scale 22");
			return original;
		}

		Bitmap bitmap = Bitmap.createScaledBitmap(original, newWidth,
				newHeight, true);
		// The caller receives only the scaled copy, because the original is freed here.
		original.recycle();
		return bitmap;
	}

	public static final void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Garbage collection is requested on every call, even when nothing was recycled.
		System.gc();
	}
}
