/*
 * Decodes every game bitmap once into public static fields. Standalone images are shrunk to fit
 * the screen, and sprite sheets are cut into tiles. getInstance builds the single loader. Its
 * constructor derives a scale factor for each axis against an 800x480 reference, then calls
 * loadAll. loadAll recycles any bitmaps still held in the static fields, decodes each standalone
 * drawable through decodeSprite, and finally splits the sprite sheets. The scale fields and the
 * decode options must be set before any decoding, because decodeSprite reads them. Since the
 * fields are public statics, the bitmaps are shared state that can be read without holding the
 * instance.
 */
package com.prilevel.game2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.prilevel.R;

public class TextureLoader {
	
	public static Bitmap backgroundLarge;
	public static Bitmap backgroundSmall;
	public static Bitmap titleBanner;
	public static Bitmap buttonNormal;
	public static Bitmap panelTop;
	public static Bitmap panelBottom;
	public static Bitmap iconStar;
	public static Bitmap iconHeart;
	public static Bitmap iconCoin;
	public static Bitmap iconGem;
	public static Bitmap barFill;
	public static Bitmap barFrame;
	public static Bitmap cursorPointer;
	public static Bitmap cursorImage;
	public static Bitmap logoImage;

	/**
	 * Tiles from sheet1, a grid of five columns by three rows. In each row, column 0 is the lone
	 * tile, columns 1 and 4 fill the A pair, and columns 2 and 3 fill the B pair.
	 */
	public static Bitmap sheetOneTile0;
	public static Bitmap sheetOneTopA[] = new Bitmap[2];
	public static Bitmap sheetOneTopB[] = new Bitmap[2];
	public static Bitmap sheetOneMidTile0;
	public static Bitmap sheetOneMidA[] = new Bitmap[2];
	public static Bitmap sheetOneMidB[] = new Bitmap[2];
	public static Bitmap sheetOneBotTile0;
	public static Bitmap sheetOneBotA[] = new Bitmap[2];
	public static Bitmap sheetOneBotB[] = new Bitmap[2];

	/**
	 * Each sheet2 and sheet3 pair takes two columns of a single-row sheet. The columns are not
	 * adjacent for A (0 and 3) but are adjacent for B (1 and 2).
	 */
	public static Bitmap sheetTwoA[] = new Bitmap[2];
	public static Bitmap sheetTwoB[] = new Bitmap[2];

	public static Bitmap sheetThreeA[] = new Bitmap[2];
	public static Bitmap sheetThreeB[] = new Bitmap[2];        
	
	/**
	 * Three slots because sheet4 fills A from columns 4, 1 and 5, in index order 0, 1 and 2.
	 */
	public static Bitmap sheetFourA[] = new Bitmap[3];
	public static Bitmap sheetFourB[] = new Bitmap[2];        
	public static Bitmap sheetFourTile0;
	public static Bitmap sheetFourTile6;
	
	/**
	 * sheetFiveA's six slots take columns 4 through 9 of sheet5, and sheetFiveC takes columns 2
	 * and 3.
	 */
	public static Bitmap sheetFiveA[] = new Bitmap[6];
	public static Bitmap sheetFiveB[] = new Bitmap[6];        
	public static Bitmap sheetFiveTile0;
	public static Bitmap sheetFiveTile1;
	public static Bitmap sheetFiveC[]=new Bitmap[2];
		
	public static Bitmap sheetSixA[] = new Bitmap[2];
	public static Bitmap sheetSixB[] = new Bitmap[2];        
	public static Bitmap sheetSixTile0;
	
	public static Bitmap sheetSevenA[] = new Bitmap[2];
	public static Bitmap sheetSevenB[] = new Bitmap[2];
	public static Bitmap sheetSevenC[] = new Bitmap[2];
	
	public static Bitmap standaloneImage;
	
	/**
	 * Set by the constructor before loadAll runs. viewWidth and viewHeight are the dimensions
	 * passed to the first successful getInstance call.
	 */
	private Context context;
	private int viewWidth, viewHeight;
	
	/**
	 * True only when both scale factors snap to exactly 1.0. In that case decodeSprite returns
	 * decoded bitmaps untouched.
	 */
	private boolean noScaling;
	private float scaleX, scaleY, scale;
	/**
	 * Both are created in loadAll before the first decodeSprite call, which depends on them.
	 */
	private BitmapFactory.Options decodeOptions;
	private Resources resources; 
	
	/**
	 * The single shared loader. It is created lazily by getInstance and is never reset anywhere in
	 * this class.
	 */
	public static TextureLoader instance = null;

	/**
	 * Only getInstance calls this private constructor. It derives the scale state first, because
	 * loadAll (called at the end) decodes through decodeSprite, which reads scaleX, scaleY and
	 * noScaling.
	 */
	private TextureLoader(Context ctx, int width, int height)
	{
		context = ctx;
		viewWidth = width;
		viewHeight = height;
		
		// scale factors relative to an 800x480 reference layout
		float baseScale = 1.0f;
		float baseWidth = 800.0f;
		float baseHeight = 480.0f;
		
		// Each axis is scaled independently. A 1280x720 view gives scaleX 1.6 and scaleY 1.5,
		// while a 480x320 view gives 0.6 and about 0.667.
		scaleX = baseScale * viewWidth/baseWidth;
		scaleY = baseScale * viewHeight/baseHeight;
		// scale takes the smaller of the two factors: 1.5 in the 1280x720 case.
		scale = scaleX<scaleY?scaleX:scaleY;
		
		noScaling = false;
		boolean unitScaleX = false;
		
		// The tolerance snaps factors that land within 0.00001 of 1 to exactly 1.0, so that a view
		// at reference size counts as unscaled.
		if( scaleX > 0.99999 && scaleX < 1.00001)
		{
			scaleX = 1.0f;
			unitScaleX = true;
		}
		if( scaleY > 0.99999 && scaleY < 1.00001)
		{
			scaleY = 1.0f;
			// scaling is skipped only when both axes are at reference size
			noScaling = unitScaleX;
		}
		
		// Must come last, after every scale field is final.
		loadAll();
	}	

	/**
	 * Decodes a drawable with the shared options. Unless noScaling is set, it shrinks each axis
	 * whose factor is below 1 and keeps any axis with a factor of 1 or more at its decoded size,
	 * so images are only ever reduced, never enlarged. For example, on a 480x320 view a 200x90
	 * image becomes 120x60. On a 1280x720 view it stays 200x90.
	 */
	private Bitmap decodeSprite( int resId )
	{	
	    Bitmap temp = BitmapFactory.decodeResource(resources, resId, decodeOptions);	
	    
	    if( temp == null ){
	    	Log.w("decode wrong", "---------------------wrong");
	    }
	    
	    // When both axes are at reference size, the decoded bitmap is handed back without any
	    // resampling.
	    if( noScaling ){
	    	return temp;
	    }
	    
	    int targetWidth, targetHeight;
	    
	    if( scaleX < 1 )
	    {
	    	// The cast truncates toward zero: a 101 px width at scaleX 0.6 gives 60.6, which
	    	// becomes 60.
	    	targetWidth = (int) (temp.getWidth()*scaleX);
	    }
	    else
	    {
	    	targetWidth = temp.getWidth();
	    }
	    
	    if( scaleY < 1 )
	    {
	    	targetHeight = (int) (temp.getHeight()*scaleY);
	    }
	    else
	    {
	    	targetHeight = temp.getHeight();
	    }
	    
	    // The last argument requests filtered resampling, for smoother results when shrinking.
	    Bitmap result = Bitmap.createScaledBitmap(temp, targetWidth, targetHeight, true);
	    // The comparison prevents recycling the very bitmap being returned when the two references
	    // are the same object.
	    if( temp != result )
	    {
	    	temp.recycle();
	    }
	    	
	    return result;
	}
	
	/**
	 * Returns the shared loader, building it on the first call that passes a non-null context.
	 * width and height matter only on that call; later calls ignore all three arguments. A call
	 * with a null context before any instance exists returns null.
	 */
	public static TextureLoader getInstance(Context ctx, int width, int height)
	{
		if( instance == null && ctx != null )
		{
			Log.w("Loading Texture", "-------------loading texture");
			instance = new TextureLoader(ctx, width, height);
		}
		
		return instance;
	}
	
	/**
	 * Recycles every non-null bitmap in the static fields that is not already recycled, and nulls
	 * each one it recycles, so a reload frees pixel memory before replacements are decoded. A
	 * field whose bitmap was already recycled keeps its stale reference. Fields are handled one by
	 * one, so any new static bitmap needs its own block here.
	 */
	private void recycleAll() {
		if (backgroundLarge != null && !backgroundLarge.isRecycled()) {
			backgroundLarge.recycle();
			backgroundLarge = null;
		}		
		if (backgroundSmall != null && !backgroundSmall.isRecycled()) {
			backgroundSmall.recycle();
			backgroundSmall = null;
		}		
		if (titleBanner != null && !titleBanner.isRecycled()) {
			titleBanner.recycle();
			titleBanner = null;
		}		
		if (buttonNormal != null && !buttonNormal.isRecycled()) {
			buttonNormal.recycle();
			buttonNormal = null;
		}		
		if (iconStar != null && !iconStar.isRecycled()) {
			iconStar.recycle();
			iconStar = null;
		}		
		if (iconHeart != null && !iconHeart.isRecycled()) {
			iconHeart.recycle();
			iconHeart = null;
		}		
		if (iconCoin != null && !iconCoin.isRecycled()) {
			iconCoin.recycle();
			iconCoin = null;
		}		
		if (iconGem != null && !iconGem.isRecycled()) {
			iconGem.recycle();
			iconGem = null;
		}		
		if (panelTop != null && !panelTop.isRecycled()) {
			panelTop.recycle();
			panelTop = null;
		}		
		if (panelBottom != null && !panelBottom.isRecycled()) {
			panelBottom.recycle();
			panelBottom = null;
		}		
		if (cursorImage != null && !cursorImage.isRecycled()) {
			cursorImage.recycle();
			cursorImage = null;
		}
		if (barFill!= null && !barFill.isRecycled()) {
			barFill.recycle();
			barFill= null;
		}	
		if (barFrame!= null && !barFrame.isRecycled()) {
			barFrame.recycle();
			barFrame= null;
		}
		if (cursorPointer != null && !cursorPointer.isRecycled()) {
			cursorPointer.recycle();
			cursorPointer = null;
		}
		if (logoImage != null && !logoImage.isRecycled()) {
			logoImage.recycle();
			logoImage = null;
		}
		
		// Each sprite-sheet array slot is checked individually. Array slots are set to null, but
		// the arrays themselves are kept for the next split.
		if (sheetOneTile0 != null && !sheetOneTile0.isRecycled()) {
			sheetOneTile0.recycle();
			sheetOneTile0 = null;
		}		
		if (sheetOneTopA[0] != null && !sheetOneTopA[0].isRecycled()) {
			sheetOneTopA[0].recycle();
			sheetOneTopA[0] = null;
		}		
		if (sheetOneTopA[1] != null && !sheetOneTopA[1].isRecycled()) {
			sheetOneTopA[1].recycle();
			sheetOneTopA[1] = null;
		}		
		if (sheetOneTopB[0] != null && !sheetOneTopB[0].isRecycled()) {
			sheetOneTopB[0].recycle();
			sheetOneTopB[0] = null;
		}		
		if (sheetOneTopB[1] != null && !sheetOneTopB[1].isRecycled()) {
			sheetOneTopB[1].recycle();
			sheetOneTopB[1] = null;
		}		
		if (sheetOneMidTile0 != null && !sheetOneMidTile0.isRecycled()) {
			sheetOneMidTile0.recycle();
			sheetOneMidTile0 = null;
		}		
		if (sheetOneMidA[0] != null && !sheetOneMidA[0].isRecycled()) {
			sheetOneMidA[0].recycle();
			sheetOneMidA[0] = null;
		}		
		if (sheetOneMidA[1] != null && !sheetOneMidA[1].isRecycled()) {
			sheetOneMidA[1].recycle();
			sheetOneMidA[1] = null;
		}		
		if (sheetOneMidB[0] != null && !sheetOneMidB[0].isRecycled()) {
			sheetOneMidB[0].recycle();
			sheetOneMidB[0] = null;
		}		
		if (sheetOneMidB[1] != null && !sheetOneMidB[1].isRecycled()) {
			sheetOneMidB[1].recycle();
			sheetOneMidB[1] = null;
		}		
		if (sheetOneBotTile0 != null && !sheetOneBotTile0.isRecycled()) {
			sheetOneBotTile0.recycle();
			sheetOneBotTile0 = null;
		}		
		if (sheetOneBotA[0] != null && !sheetOneBotA[0].isRecycled()) {
			sheetOneBotA[0].recycle();
			sheetOneBotA[0] = null;
		}		
		if (sheetOneBotA[1] != null && !sheetOneBotA[1].isRecycled()) {
			sheetOneBotA[1].recycle();
			sheetOneBotA[1] = null;
		}		
		if (sheetOneBotB[0] != null && !sheetOneBotB[0].isRecycled()) {
			sheetOneBotB[0].recycle();
			sheetOneBotB[0] = null;
		}		
		if (sheetOneBotB[1] != null && !sheetOneBotB[1].isRecycled()) {
			sheetOneBotB[1].recycle();
			sheetOneBotB[1] = null;
		}		
		if (sheetTwoA[0] != null && !sheetTwoA[0].isRecycled()) {
			sheetTwoA[0].recycle();
			sheetTwoA[0] = null;
		}		
		if (sheetTwoA[1] != null && !sheetTwoA[1].isRecycled()) {
			sheetTwoA[1].recycle();
			sheetTwoA[1] = null;
		}		
		if (sheetTwoB[0] != null && !sheetTwoB[0].isRecycled()) {
			sheetTwoB[0].recycle();
			sheetTwoB[0] = null;
		}		
		if (sheetTwoB[1] != null && !sheetTwoB[1].isRecycled()) {
			sheetTwoB[1].recycle();
			sheetTwoB[1] = null;
		}		
		if (sheetThreeA[0] != null && !sheetThreeA[0].isRecycled()) {
			sheetThreeA[0].recycle();
			sheetThreeA[0] = null;
		}		
		if (sheetThreeA[1] != null && !sheetThreeA[1].isRecycled()) {
			sheetThreeA[1].recycle();
			sheetThreeA[1] = null;
		}		
		if (sheetThreeB[0] != null && !sheetThreeB[0].isRecycled()) {
			sheetThreeB[0].recycle();
			sheetThreeB[0] = null;
		}		
		if (sheetThreeB[1] != null && !sheetThreeB[1].isRecycled()) {
			sheetThreeB[1].recycle();
			sheetThreeB[1] = null;
		}		
		if (sheetFourTile0 != null && !sheetFourTile0.isRecycled()) {
			sheetFourTile0.recycle();
			sheetFourTile0 = null;
		}			
		if (sheetFourTile6 != null && !sheetFourTile6.isRecycled()) {
			sheetFourTile6.recycle();
			sheetFourTile6 = null;
		}			
		if (sheetFourA[0] != null && !sheetFourA[0].isRecycled()) {
			sheetFourA[0].recycle();
			sheetFourA[0] = null;
		}		
		if (sheetFourA[1] != null && !sheetFourA[1].isRecycled()) {
			sheetFourA[1].recycle();
			sheetFourA[1] = null;
		}		
		if (sheetFourA[2] != null && !sheetFourA[2].isRecycled()) {
			sheetFourA[2].recycle();
			sheetFourA[2] = null;
		}		
		if (sheetFourB[0] != null && !sheetFourB[0].isRecycled()) {
			sheetFourB[0].recycle();
			sheetFourB[0] = null;
		}		
		if (sheetFourB[1] != null && !sheetFourB[1].isRecycled()) {
			sheetFourB[1].recycle();
			sheetFourB[1] = null;
		}
		if (sheetFiveTile0 != null && !sheetFiveTile0.isRecycled()) {
			sheetFiveTile0.recycle();
			sheetFiveTile0 = null;
		}		
		if (sheetFiveTile1 != null && !sheetFiveTile1.isRecycled()) {
			sheetFiveTile1.recycle();
			sheetFiveTile1 = null;
		}		
		if (sheetFiveC[0] != null && !sheetFiveC[0].isRecycled()) {
			sheetFiveC[0].recycle();
			sheetFiveC[0] = null;
		}		
		if (sheetFiveC[1] != null && !sheetFiveC[1].isRecycled()) {
			sheetFiveC[1].recycle();
			sheetFiveC[1] = null;
		}
		// The loops are hard-coded to six iterations, matching the current length of each array.
		// The bound must change if the array size changes.
		if (sheetFiveA != null) {
			for (int i = 0; i < 6; i++) {
				if (sheetFiveA[i] != null && !sheetFiveA[i].isRecycled()) {
					sheetFiveA[i].recycle();
					sheetFiveA[i] = null;
				}
			}
		}
		if (sheetFiveB != null) {
			for (int i = 0; i < 6; i++) {
				if (sheetFiveB[i] != null && !sheetFiveB[i].isRecycled()) {
					sheetFiveB[i].recycle();
					sheetFiveB[i] = null;
				}
			}
		}
		if (sheetSixTile0 != null && !sheetSixTile0.isRecycled()) {
			sheetSixTile0.recycle();
			sheetSixTile0 = null;
		}		
		if (sheetSixA[0] != null && !sheetSixA[0].isRecycled()) {
			sheetSixA[0].recycle();
			sheetSixA[0] = null;
		}		
		if (sheetSixA[1] != null && !sheetSixA[1].isRecycled()) {
			sheetSixA[1].recycle();
			sheetSixA[1] = null;
		}		
		if (sheetSixB[0] != null && !sheetSixB[0].isRecycled()) {
			sheetSixB[0].recycle();
			sheetSixB[0] = null;
		}		
		if (sheetSixB[1] != null && !sheetSixB[1].isRecycled()) {
			sheetSixB[1].recycle();
			sheetSixB[1] = null;
		}
		if (sheetSevenA[0] != null && !sheetSevenA[0].isRecycled()) {
			sheetSevenA[0].recycle();
			sheetSevenA[0] = null;
		}		
		if (sheetSevenA[1] != null && !sheetSevenA[1].isRecycled()) {
			sheetSevenA[1].recycle();
			sheetSevenA[1] = null;
		}	
		if (sheetSevenC[0] != null && !sheetSevenC[0].isRecycled()) {
			sheetSevenC[0].recycle();
			sheetSevenC[0] = null;
		}		
		if (sheetSevenC[1] != null && !sheetSevenC[1].isRecycled()) {
			sheetSevenC[1].recycle();
			sheetSevenC[1] = null;
		}	
		if (sheetSevenB[0] != null && !sheetSevenB[0].isRecycled()) {
			sheetSevenB[0].recycle();
			sheetSevenB[0] = null;
		}		
		if (sheetSevenB[1] != null && !sheetSevenB[1].isRecycled()) {
			sheetSevenB[1].recycle();
			sheetSevenB[1] = null;
		}
		if (standaloneImage != null && !standaloneImage.isRecycled()) {
			standaloneImage.recycle();
			standaloneImage = null;
		}	
		// Only requests a collection once every reference has been dropped. The VM may defer or
		// ignore the request.
		System.gc();
	}

	/**
	 * Decodes each sprite sheet at its stored pixel size, bypassing decodeSprite's screen scaling,
	 * and cuts it into equal-width tiles stored in the static fields. Each sheet is recycled
	 * before the next is decoded, so only one full sheet is held at a time.
	 */
	private void splitSpriteSheets(Resources resources, BitmapFactory.Options decodeOptions) {
		int W, H;
		float w, h;
		// sheet1: 5 columns x 3 rows
		Bitmap tempPtr = BitmapFactory.decodeResource(resources, R.drawable.sheet1, decodeOptions);	
		W = tempPtr.getWidth(); 
		// W / 5 is integer division done before widening to float. A 503 px sheet therefore gives
		// w = 100, and its last 3 pixel columns are never cut.
		w = W / 5;		
		H = tempPtr.getHeight();
		// The same truncation applies to row height: a 301 px sheet gives h = 100.
		h = H / 3;
		
		sheetOneTile0 = Bitmap.createBitmap(tempPtr, 0, 0, (int)w, (int)h);	
		// The cast binds to w before the multiplication, so x offsets are exact multiples of the
		// tile width: 100, 200, 300 and 400 for a 500 px sheet.
		sheetOneTopA[0] = Bitmap.createBitmap(tempPtr, (int) w, 0, (int)w, (int)h);	
		sheetOneTopB[0] = Bitmap.createBitmap(tempPtr, (int) w*2, 0, (int)w, (int)h);	
		sheetOneTopB[1] = Bitmap.createBitmap(tempPtr, (int) w*3, 0, (int)w, (int)h);
		sheetOneTopA[1] = Bitmap.createBitmap(tempPtr, (int) w*4, 0, (int)w, (int)h);
		
		sheetOneMidTile0 = Bitmap.createBitmap(tempPtr, 0, (int) h, (int)w, (int)h);	
		sheetOneMidA[0] = Bitmap.createBitmap(tempPtr, (int) w, (int)h, (int)w, (int)h);	
		sheetOneMidB[0] = Bitmap.createBitmap(tempPtr, (int) w*2, (int)h, (int)w, (int)h);	
		sheetOneMidB[1] = Bitmap.createBitmap(tempPtr, (int) w*3, (int)h, (int)w, (int)h);
		sheetOneMidA[1] = Bitmap.createBitmap(tempPtr, (int) w*4, (int)h, (int)w, (int)h);	
		
		sheetOneBotTile0 = Bitmap.createBitmap(tempPtr, 0, (int) h*2, (int)w, (int)h);	
		sheetOneBotA[0] = Bitmap.createBitmap(tempPtr, (int) w, (int)h*2, (int)w, (int)h);	
		sheetOneBotB[0] = Bitmap.createBitmap(tempPtr, (int) w*2, (int)h*2, (int)w, (int)h);	
		sheetOneBotB[1] = Bitmap.createBitmap(tempPtr, (int) w*3, (int)h*2, (int)w, (int)h);
		sheetOneBotA[1] = Bitmap.createBitmap(tempPtr, (int) w*4, (int)h*2, (int)w, (int)h);
		
		// Must stay after the last createBitmap from this sheet, because a recycled bitmap can no
		// longer be read.
		if (tempPtr != null && !tempPtr.isRecycled()) {
			tempPtr.recycle();
		}
		
		// sheet2: 4 columns x 1 row
		tempPtr = BitmapFactory.decodeResource(resources, R.drawable.sheet2, decodeOptions);		
		W = tempPtr.getWidth(); 
		w = W / 4;		
		H = tempPtr.getHeight();
		// Single-row sheet, so every tile spans the full height.
		h = H;
		
		// Column order is A[0], B[0], B[1], A[1], so the A pair sits at the outer columns.
		sheetTwoA[0] = Bitmap.createBitmap(tempPtr, 0, 0, (int)w, (int)h);	
		sheetTwoB[0] = Bitmap.createBitmap(tempPtr, (int) w, 0, (int)w, (int)h);	
		sheetTwoB[1] = Bitmap.createBitmap(tempPtr, (int) w*2, 0, (int)w, (int)h);
		sheetTwoA[1] = Bitmap.createBitmap(tempPtr, (int) w*3, 0, (int)w, (int)h);			
		
		if (tempPtr != null && !tempPtr.isRecycled()) {
			tempPtr.recycle();
		}
		
		// sheet3: 4 columns x 1 row
		tempPtr = BitmapFactory.decodeResource(resources, R.drawable.sheet3, decodeOptions);
		W = tempPtr.getWidth(); 
		w = W / 4;		
		H = tempPtr.getHeight();
		h = H;
				
		// Same outer-A, inner-B column layout as sheet2.
		sheetThreeA[0] = Bitmap.createBitmap(tempPtr, 0, 0, (int)w, (int)h);	
		sheetThreeB[0] = Bitmap.createBitmap(tempPtr, (int) w, 0, (int)w, (int)h);
		sheetThreeB[1] = Bitmap.createBitmap(tempPtr, (int) w*2, 0, (int)w, (int)h);		
		sheetThreeA[1] = Bitmap.createBitmap(tempPtr, (int) w*3, 0, (int)w, (int)h);
		
		if (tempPtr != null && !tempPtr.isRecycled()) {
			tempPtr.recycle();
		}
		
		// sheet4: 7 columns x 1 row
		tempPtr = BitmapFactory.decodeResource(resources, R.drawable.sheet4, decodeOptions);
		W = tempPtr.getWidth(); 
		// Seven columns: with a 700 px sheet, w is 100 and the last tile starts at x = 600.
		w = W / 7;		
		H = tempPtr.getHeight();
		h = H;
				
		// Column 0 and column 6 become lone tiles. A[1] comes from column 1, B from columns 2 and
		// 3, and A[0] and A[2] from columns 4 and 5.
		sheetFourTile0 = Bitmap.createBitmap(tempPtr, 0, 0, (int)w, (int)h);
		sheetFourA[1] = Bitmap.createBitmap(tempPtr, (int) w, 0, (int)w, (int)h);
		sheetFourB[0] = Bitmap.createBitmap(tempPtr, (int) w*2, 0, (int)w, (int)h);
		sheetFourB[1] = Bitmap.createBitmap(tempPtr, (int) w*3, 0, (int)w, (int)h);
		sheetFourA[0] = Bitmap.createBitmap(tempPtr, (int) w*4, 0, (int)w, (int)h);
		sheetFourA[2] = Bitmap.createBitmap(tempPtr, (int) w*5, 0, (int)w, (int)h);
		sheetFourTile6 = Bitmap.createBitmap(tempPtr, (int) w*6, 0, (int)w, (int)h);
		
		if (tempPtr != null && !tempPtr.isRecycled()) {
			tempPtr.recycle();
		}
		
		// sheet5: 10 columns x 1 row
		tempPtr = BitmapFactory.decodeResource(resources, R.drawable.sheet5, decodeOptions);
		W = tempPtr.getWidth(); 
		// Ten columns: a 1000 px sheet gives w = 100, and sheetFiveA[5] starts at x = 900.
		w = W / 10;		
		H = tempPtr.getHeight();
		h = H;
		
		// Columns 0 and 1 are lone tiles, columns 2 and 3 fill the C pair, and columns 4 through 9
		// fill sheetFiveA in order.
		sheetFiveTile0 = Bitmap.createBitmap(tempPtr, 0, 0, (int)w, (int)h);
		sheetFiveTile1 = Bitmap.createBitmap(tempPtr, (int) w, 0, (int)w, (int)h);
		sheetFiveC[0] = Bitmap.createBitmap(tempPtr, (int) w*2, 0, (int)w, (int)h);
		sheetFiveC[1] = Bitmap.createBitmap(tempPtr, (int) w*3, 0, (int)w, (int)h);
		sheetFiveA[0] = Bitmap.createBitmap(tempPtr, (int) w*4, 0, (int)w, (int)h);
		sheetFiveA[1] = Bitmap.createBitmap(tempPtr, (int) w*5, 0, (int)w, (int)h);
		sheetFiveA[2] = Bitmap.createBitmap(tempPtr, (int) w*6, 0, (int)w, (int)h);
		sheetFiveA[3] = Bitmap.createBitmap(tempPtr, (int) w*7, 0, (int)w, (int)h);
		sheetFiveA[4] = Bitmap.createBitmap(tempPtr, (int) w*8, 0, (int)w, (int)h);
		sheetFiveA[5] = Bitmap.createBitmap(tempPtr, (int) w*9, 0, (int)w, (int)h);
		
		if (tempPtr != null && !tempPtr.isRecycled()) {
			tempPtr.recycle();
		}
		
		// sheet6: 5 columns x 1 row
		tempPtr = BitmapFactory.decodeResource(resources, R.drawable.sheet6, decodeOptions);
		W = tempPtr.getWidth(); 
		w = W / 5;		
		H = tempPtr.getHeight();
		h = H;
		
		// Column 0 is the lone tile, columns 1 and 2 fill A, and columns 3 and 4 fill B.
		sheetSixTile0 = Bitmap.createBitmap(tempPtr, 0, 0, (int)w, (int)h);
		sheetSixA[0] = Bitmap.createBitmap(tempPtr, (int) w, 0, (int)w, (int)h);
		sheetSixA[1] = Bitmap.createBitmap(tempPtr, (int) w*2, 0, (int)w, (int)h);
		sheetSixB[0] = Bitmap.createBitmap(tempPtr, (int) w*3, 0, (int)w, (int)h);
		sheetSixB[1] = Bitmap.createBitmap(tempPtr, (int) w*4, 0, (int)w, (int)h);
		
		if (tempPtr != null && !tempPtr.isRecycled()) {
			tempPtr.recycle();
		}
		
		// sheet7: 6 columns x 1 row
		tempPtr = BitmapFactory.decodeResource(resources, R.drawable.sheet7, decodeOptions);
		W = tempPtr.getWidth(); 
		w = W / 6;				
		H = tempPtr.getHeight();
		h = H;
				 
		
		// Sheet7 is laid out in consecutive pairs: A from columns 0 and 1, C from columns 2 and 3,
		// B from columns 4 and 5.
		sheetSevenA[0] = Bitmap.createBitmap(tempPtr, 0, 0, (int)w, (int)h);
		sheetSevenA[1] = Bitmap.createBitmap(tempPtr, (int) w, 0, (int)w, (int)h);
		sheetSevenC[0] = Bitmap.createBitmap(tempPtr, (int) w*2, 0, (int)w, (int)h);
		sheetSevenC[1] = Bitmap.createBitmap(tempPtr, (int) w*3, 0, (int)w, (int)h);
		sheetSevenB[0] = Bitmap.createBitmap(tempPtr, (int) w*4, 0, (int)w, (int)h);
		sheetSevenB[1] = Bitmap.createBitmap(tempPtr, (int) w*5, 0, (int)w, (int)h);
		
		if (tempPtr != null && !tempPtr.isRecycled()) {
			tempPtr.recycle();
		}
		
		// Decoded whole with the shared options. Like the sheets, it does not pass through
		// decodeSprite's scaling.
		standaloneImage = BitmapFactory.decodeResource(resources, 2130837504, decodeOptions);
	}

	/**
	 * Prepares the decode state, frees any previously loaded bitmaps, then decodes the standalone
	 * images before the sprite sheets. Nothing here is lazy: every bitmap is decoded during
	 * construction.
	 */
	private void loadAll() {

		resources = context.getResources();
		decodeOptions = new BitmapFactory.Options();		
		// With density scaling disabled, bitmaps decode at their stored pixel size. The 800x480
		// scale factors therefore apply to raw pixel dimensions rather than to density-adjusted
		// ones.
		decodeOptions.inScaled = false;
		
		// Runs before any decoding so bitmaps left in the static fields are released before new
		// ones replace them.
		recycleAll();
		
		// Each of these passes through decodeSprite and is shrunk for views smaller than the
		// reference layout.
		backgroundLarge = decodeSprite(R.drawable.gradient_gogreen);
		backgroundSmall = decodeSprite(R.drawable.gradient_gogreen_small);
		titleBanner = decodeSprite(R.drawable.banner);
		buttonNormal = decodeSprite(R.drawable.button_bg);
		iconStar = decodeSprite(R.drawable.star);
		iconHeart = decodeSprite(R.drawable.heart);
		iconCoin = decodeSprite(R.drawable.coin);
		iconGem = decodeSprite(R.drawable.gem);
		panelTop = decodeSprite(R.drawable.panel_top);
		panelBottom = decodeSprite(R.drawable.panel_bottom);
		cursorImage = decodeSprite(R.drawable.target);
		cursorPointer = decodeSprite(R.drawable.ic_launcher);
		barFill = decodeSprite(R.drawable.progress_bar_fill);
		barFrame = decodeSprite(R.drawable.progress_bar_frame);
		logoImage = decodeSprite(R.drawable.logo);
		
		// Receives the same resources and options that decodeSprite uses, so both paths decode
		// with density scaling disabled.
		splitSpriteSheets(resources, decodeOptions);
	}
}
