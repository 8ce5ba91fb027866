/*
 * Draws the menu screen as a Sprite and drives it, with three modes: an animated main menu, an
 * options panel for difficulty, music and sound effects, and a high-score panel that can submit
 * scores. draw runs once per frame and dispatches on mode. Each mode moves through timed phases
 * chosen by boolean flags, and elapsedTime is measured from one of two wall-clock starts:
 * transitionStartTime for entrances and exitStartTime for exits. onTouch and onBackPressed only
 * change flags, images, settings or mode, so the next draw shows the result. The constructor
 * scales the layout once, loadBitmaps must run before draw, and release frees the bitmaps and
 * sends message 1001 to GameActivity's handler.
 */
package com.prilevel.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;

import com.prilevel.activity.GameActivity;
import com.prilevel.activity.SniperView;
import com.prilevel.activity.SoundManager;
import com.prilevel.debug.Logger;
import com.prilevel.debug.MovingPoint;
import com.prilevel.game2.GameSettings;
import com.prilevel.server.ScoreServer;

/**
 * Menu board sprite with three modes: main menu, options board and score board. Each mode runs
 * timed phases chosen by boolean flags and measured on the wall clock. draw needs loadBitmaps to
 * have run, and release nulls every bitmap again.
 */
public class MenuScreen implements Sprite {
	
	// Mode values: 2 main menu, 5 options board, 3 score board
	private final int modeMain;
	private final int modeOptions;
	private final int modeResults;
    private Paint textPaint;
    private SniperView view;
    /**
     * Current mode, compared against modeMain, modeOptions and modeResults. onTouch, onBackPressed
     * and the phases that finish a sequence all switch it.
     */
    private int mode;
    private int frameCounter;
    private int screenWidth;
    private int screenHeight;
    /**
     * Screen-to-base factors for each axis. initLayout snaps a factor within 0.00001 of 1 to
     * exactly 1.
     */
    private float scaleX;
    private float scaleY;
    /**
     * The smaller of the two raw factors, used where one uniform factor is needed: textSize and
     * maxSlide. For example, scaleX 0.8 and scaleY 0.6 give 0.6.
     */
    private float minScale;
    Context context;
    private Resources resources;
    /**
     * Shared by every loadBitmap call. initLayout sets inScaled to false, so resources decode at
     * their stored size.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * True only when both factors snap to 1. loadBitmap then returns decoded bitmaps unchanged.
     */
    private boolean noScale = false;
    private boolean DEBUG = true;
    
    private Bitmap backgroundBitmap;
    private Bitmap foregroundBitmap;
    private Bitmap transitionHeaderBitmap;
    private Bitmap hudBitmap;
    private Bitmap hudBitmapCopy;
    private Bitmap backgroundLayerBitmap;
    private Bitmap leftPanelBitmap;
    private Bitmap rightPanelBitmap;
    private Bitmap mainPanelBitmap;
    private Bitmap scoreBackground;
    private Bitmap sliderBitmap;
    private Bitmap cursorBitmap;
    /**
     * selectIcon, startBitmap, endlessBitmap and helpBitmap are display aliases. Each holds one
     * member of its On/Off pair, and onTouch swaps them. release recycles only the pairs, not
     * these aliases.
     */
    private Bitmap selectIcon;
    private Bitmap selectIconOn;
    private Bitmap selectIconOff;
    private Bitmap startBitmap;
    private Bitmap startOnBitmap;
    private Bitmap startOffBitmap;
    private Bitmap endlessBitmap;
    private Bitmap endlessBitmapOn;
    private Bitmap endlessBitmapOff;
    private Bitmap helpBitmap;
    private Bitmap helpBitmapOn;
    private Bitmap helpBitmapOff;
    private Bitmap exitBitmap;
    
    private Bitmap slot1Icon;
    private Bitmap slot1IconSelected;
    private Bitmap slot2Icon;
    private Bitmap slot2IconSelected;
    private Bitmap slot3Icon;
    private Bitmap slot3IconSelected;
    private Bitmap musicOnIcon;
    private Bitmap musicOnIconSelected;
    private Bitmap musicOffIcon;
    private Bitmap musicOffIconSelected;
    private Bitmap sfxOnIcon;
    private Bitmap sfxOnIconSelected;
    private Bitmap sfxOffIcon;
    private Bitmap sfxOffIconSelected;
    
    /**
     * The whole screen in real pixels, built from screenWidth and screenHeight. It is the only
     * layout rectangle that does not go through scaleRect.
     */
    private RectF fullRect;
    /**
     * Covers only the bottom strip of base coordinates, y 419 to 480, where draw paints
     * foregroundBitmap last.
     */
    private RectF fullScreenRect;
    private RectF backgroundRect;
    private RectF headerRect;
    private RectF rightPanelRect;
    private RectF leftPanelRect;
    private RectF startRect;
    private RectF selectRect;
    private RectF endlessRect;
    private RectF helpRect;
    private RectF mainPanelRect;
	private RectF slotRect1;
    private RectF slotRect2;
    private RectF slotRect3;
	private RectF optionRect1;
	private RectF optionRect2;
	private RectF optionRect3;
	private RectF optionRect4;
    private RectF exitRect;
    private RectF scoreRect;
    private RectF restartRect;
    private RectF backRect;
    private RectF sliderRect;
    private RectF cursorRect;
    /**
     * Base rectangles, 40 by 114 px. initLayout takes cursorEndRect, shifted by headerRect.left,
     * to fill tmpRect and the vertical span of tmpTopRect.
     */
    private Rect cursorStartRect;
    private Rect cursorEndRect;
    private RectF tmpTopRect;
    private RectF tmpRect;
    /**
     * Path the cursor follows in the last entrance phase, from base (280, 0) to (718, 0).
     * drawSliderIn rewinds it and drawCursor advances it.
     */
    private MovingPoint sliderPath;
    
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Press flags. The first rectangle hit on ACTION_DOWN sets one, and ACTION_UP acts on
     * whichever is set and clears it, wherever the finger lifts.
     */
    private boolean selectTouched;
    private boolean startTouched;
    private boolean endlessTouched;
    private boolean leftPanelTouched;
    private boolean rightPanelTouched;
    private boolean helpTouched;
    private boolean sliderTouched;
    /**
     * Entrance phase flag that is true while the cursor runs. drawCursor clears it once sliderPath
     * arrives.
     */
    private boolean cursorVisible;
    private float cursorWidth;
    private float cursorHeight;
    /**
     * Hand-off flag between sequences. loadBitmaps and the end of each exit set it, and the next
     * entrance consumes it to restart transitionStartTime. In drawPhaseTransition it also raises
     * all the entrance phase flags.
     */
    private boolean startPending = false;
    /**
     * Set by enterOptions, enterResults, beginExitTransition and beginScoreSlide. The exit drawing
     * that runs next consumes it to restart exitStartTime.
     */
    private boolean transitionPending = false;
    /**
     * onTouch returns at once while this is false. loadBitmaps clears it, and only the last branch
     * of drawPhaseTransition sets it again.
     */
    private boolean inputEnabled;
    int alpha;
    /**
     * Milliseconds since the start of the current phase. Each phase's drawing recomputes it from
     * transitionStartTime or exitStartTime before use, so one field serves both clocks.
     */
    private long elapsedTime;
    private boolean firstFrame;
    private boolean visible;
    /**
     * Start of the current entrance phase. Each entrance phase restarts it when it hands over to
     * the next one.
     */
    private long transitionStartTime;
    /**
     * Start of the current exit phase. drawExitTransition, drawOptionsFadeIn and drawScoreSlideOut
     * restart it when transitionPending is set, and each finished exit phase restarts it again.
     */
    private long exitStartTime;
    private float spriteScale;
    private int frameIndex;
    /**
     * Slider speed in px per ms: the scaled slider width spread over 500 ms. At scaleX 1 it is 158
     * / 500 = 0.316.
     */
    private float sliderProgress;
    private float slideRate;
    private float slideRateY;
    private float slideOffset;
    private float maxSlide;
    private int tapCount;
    private int touchPointer;
    /**
     * Entrance phases of the main mode, which drawPhaseTransition runs in the order slideUpActive,
     * fadeInActive, sliderInActive, cursorVisible.
     */
    private boolean fadeInActive;
    private boolean slideUpActive;
    private boolean slideDownActive;
    /**
     * Exit phases, which drawExitTransition runs in the order sliderOutActive, panelSlideActive,
     * slideDownActive.
     */
    private boolean panelSlideActive;
    private boolean sliderInActive;
    private boolean sliderOutActive;
    /**
     * True while main mode plays its entrance sequence instead of the idle frame.
     * beginExitTransition and beginScoreSlide set it in advance for the return to main.
     */
    private boolean overlayActive;
    /**
     * True while the main exit sequence plays inside options or results mode, before that mode's
     * own slide-in.
     */
    private boolean transitionActive;
    /**
     * Options slide-in flag. exitActive is the matching slide-out flag.
     */
    private boolean optionsActive;
    private boolean exitActive;
    /**
     * Score panel slide flags. drawScoreState checks the slide-in before the slide-out.
     */
    private boolean scoreSlideInActive;
    private boolean scoreSlideOutActive;
    private boolean menuEnabled;
    /**
     * Base travel in px of the main layer. initLayout scales it in place and turns it into
     * slideRate.
     */
    private int layerHeightBase = 452;
    /**
     * Base travel in px of the options panel. initLayout scales it and turns it into slideRateY.
     */
    private int panelHeightBase = 372;
    /**
     * Panel offsets per ms, each a base distance spread over 400 ms. At its farthest the left
     * panel sits at (94, 96) and the right panel at (-80, 65).
     */
    private float rightPanelRateX;
    private float leftPanelRateX;
    private float rightPanelRateY;
    private float leftPanelRateY;
    private float leftPanelX;
    private float leftPanelY;
    private float rightPanelX;
    private float rightPanelY;
    private float textSize;
    /**
     * Starts as base 440. initLayout turns it into the negative rate -440 * scaleY / 800 px per
     * ms, so score panel offsets point upward.
     */
    private float slideOffsetSpeed;
    /**
     * Line height from the font metrics, rounded up to whole pixels.
     */
    private int textLeading;
    /**
     * Baselines of the score text in base px. Story scores sit at x 200 and endless scores at x
     * 456, in rows at y 212, 246, 283, 317 and 352. initLayout scales them.
     */
    private float statX1;
    private float statY1;
    private float statX2;
    private float statY2;
    private float statX3;
    private float statY3;
    private float statX4;
    private float statY4;
    private float statX5;
    private float statY5;
    private float statX6;
    private float statY6;
    private float statX7;
    private float statY7;
    private float statX8;
    private float statY8;
    private float statX9;
    private float statY9;
    private float statX10;
    private float statY10;
    private Paint scorePaint;
    private Typeface fontTypeface;
    private int pulseIndex;
    private float textOffset;
    boolean loading;
    ProgressDialog loadingDialog;
    ProgressUpdateTask submitTask;
    boolean ready;
    private boolean musicStarted;
    
        
    /**
     * paramContext must be a GameActivity, because requestStart, requestMenu and
     * requestScoreSubmit cast it. Every base value that initLayout scales in place is set before
     * the call: stat positions, textSize, textOffset, slideOffsetSpeed, maxSlide and sliderPath. A
     * second initLayout call would scale them again.
     */
    public MenuScreen(int paramWidth, int paramHeight, float paramScaleX, float paramScaleY, Context paramContext, SniperView paramView)
    {
    	this.modeMain = 2;
    	this.modeOptions = 5;
    	this.modeResults = 3;
    	this.mode = 2;
        this.fadeInActive = false;
        this.slideDownActive = false;
        this.panelSlideActive = true;
        this.slideUpActive = false;
        this.cursorVisible = true;
        this.sliderInActive = true;
        this.menuEnabled = true;
        this.sliderOutActive = true;
        this.overlayActive = false;
        this.transitionActive = false;
        this.exitActive = false;
        this.optionsActive = true;
        this.scoreSlideInActive = false;
        this.scoreSlideOutActive = false;
        this.musicStarted = false;
      	this.frameCounter = 0;
        this.spriteScale = 1.0F;
        this.visible = true;
        this.slideOffsetSpeed = 440;
        this.touchPointer = -1;
        textPaint = new Paint();
        this.scorePaint = new Paint();
        this.textSize = 26;
        this.selectTouched = false;
        this.startTouched = false;
        this.endlessTouched = false;
        this.helpTouched = false;
        this.rightPanelTouched = false;
        this.leftPanelTouched = false;
        this.sliderTouched = false;
        this.frameIndex = 0;
        this.inputEnabled = true;
        this.firstFrame = true;
        this.sliderProgress = 0;
        sliderPath = new MovingPoint(new Point(280, 0), new Point(718, 0), new PointF(0.7f, 0));
        this.slideOffset = 0;
        this.maxSlide = 340;
        this.alpha = 255;
        this.cursorStartRect = new Rect(271,0,311,114);
        this.cursorEndRect = new Rect(271,0,311,114);
        this.tmpTopRect = new RectF();
        this.tmpRect = new RectF();
        this.pulseIndex = 0;
        this.statX1 = 200;
        this.statY1 = 212;
        this.statX6 = 456;
        this.statY6 = 212;
        this.statX2 = 200;
        this.statY2 = 246;
        this.statX7 = 456;
        this.statY7 = 246;
        this.statX3 = 200;
        this.statY3 = 283;
        this.statX8 = 456;
        this.statY8 = 283;
        this.statX4 = 200;
        this.statY4 = 317;
        this.statX9 = 456;
        this.statY9 = 317;
        this.statX5 = 200;
        this.statY5 = 352;
        this.statX10 = 456;
        this.statY10 = 352;
        this.textOffset = 12;
        loading = false;
        this.loadingDialog = null;
        submitTask = null;
        ready = true;
        tapCount = 0;
        this.screenWidth = paramWidth;
        this.screenHeight = paramHeight;
        this.scaleX = paramScaleX;
        this.scaleY = paramScaleY;
        this.context = paramContext;
        this.view = paramView;
        this.minScale = paramScaleX < paramScaleY ? paramScaleX : paramScaleY;
        initLayout();
        
        if(DEBUG)
        {
        	Log.w("scaleX", "--------------" + paramScaleX);
        	Log.w("scaleY", "--------------" + paramScaleY);
        }
    }

    /**
     * Decodes a resource at its stored size, then shrinks each axis to the screen factor. Only a
     * factor below 1 changes a dimension. At scaleX 0.6 an 800 px wide image becomes 480 px; at
     * 1.5 it stays 800 px, and the drawing rectangle stretches it.
     */
    private Bitmap loadBitmap(int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.resources,
                resourceId, this.decodeOptions);        
        // decodeResource returns null when it cannot decode the resource, and this branch only
        // logs that.
        if(bitmap == null)
        	Log.w("decode wrong", "---------------------wrong"); 
        Bitmap scaledBitmap;
        if (this.noScale) {
            scaledBitmap = bitmap;
        } else {
            int destWidth = this.scaleX < 1 ?
                    (int)(bitmap.getWidth() * this.scaleX) :
                        bitmap.getWidth();
            int destHeight = this.scaleY < 1 ?
                    (int)(bitmap.getHeight() * this.scaleY) :
                        bitmap.getHeight();

            // createScaledBitmap can return its input when the size does not change, so the source
            // is recycled only when a new bitmap came back.
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight,
                    true);
            if(scaledBitmap != bitmap)
            	bitmap.recycle();
        }

        return scaledBitmap;
    }
    
    /**
     * Scales a base rectangle in place. Applying it twice to the same rectangle scales it twice.
     */
    private void scaleRect(RectF rectF)
    {
    	rectF.left *= scaleX;
        rectF.top *= scaleY;
        rectF.right *= scaleX;
        rectF.bottom *= scaleY;
    }
    
    /**
     * Advances sliderPath by the logic timer's elapsed value instead of the wall clock that the
     * other phases use. It then draws the cursor at the path's current point with the scaled
     * cursor size. Once the path has arrived, clearing cursorVisible sends drawPhaseTransition to
     * its final branch on the next frame.
     */
    private void drawCursor(Canvas canvas)
    {
    	this.sliderPath.move(view.getLogicTimer().getElapsed());
    	this.cursorRect.left = this.sliderPath.currentPoint.x;
    	this.cursorRect.top = this.sliderPath.currentPoint.y;
    	this.cursorRect.right = this.cursorRect.left + this.cursorWidth;
    	this.cursorRect.bottom = this.cursorRect.top + this.cursorHeight;
    	canvas.drawBitmap(this.cursorBitmap, null, this.cursorRect, null);
    	if(this.sliderPath.hasArrived())
    		this.cursorVisible = false;
    }
    
    /**
     * The slider slides back in, starting one width to the right and reaching its place at 500 ms.
     * At the end, sliderPath restarts so the cursor runs from its start, and clearing
     * sliderInActive moves on to the cursor phase.
     */
    private void drawSliderIn(Canvas canvas) {
    	// At scaleX 1 the slider sits 158 px right at 0 ms and 79 px at 250 ms, and the offset
    	// goes below 0 after 500 ms.
    	this.slideOffset = sliderProgress * (500- this.elapsedTime);
    	if(this.slideOffset < 0)
    	{
    		this.slideOffset = 0;
    		transitionStartTime = System.currentTimeMillis();
    		this.sliderInActive = false;
    		this.sliderPath.resetToStart();
    	}
		canvas.save();
		canvas.translate(this.slideOffset,0);
		canvas.drawBitmap(sliderBitmap, null, sliderRect, null);
		canvas.restore();
    }
    
    /**
     * This pushes the slider right by up to its width over 500 ms. Past 500 ms nothing is drawn,
     * the clock is reset, and sliderOutActive clears so the side panels start moving out.
     */
    private void drawSliderOut(Canvas canvas) {
    	// At scaleX 1 the slider is 79 px right at 250 ms and 158 px, its full width, at 500 ms.
    	this.slideOffset = sliderProgress * this.elapsedTime;
    	if(this.elapsedTime > 500)
    	{
    		this.slideOffset = 500 * sliderProgress;
    		this.exitStartTime = System.currentTimeMillis();
    		this.sliderOutActive = false;
    	}
    	else
    	{
    		canvas.save();
    		canvas.translate(this.slideOffset,0);
    		canvas.drawBitmap(sliderBitmap, null, sliderRect, null);
    		canvas.restore();
    	}
    	
    	if(DEBUG)
     		Log.w("time", "------------" + this.elapsedTime);
    }
    
    /**
     * Draws the main layer and the four buttons with their current display images, without
     * translation. Most main-mode phases draw it on top of the panels.
     */
    private void drawStaticLayer(Canvas canvas) {
    	canvas.drawBitmap(backgroundLayerBitmap, null, backgroundRect, null);
		canvas.drawBitmap(selectIcon, null, selectRect, null);
		canvas.drawBitmap(startBitmap, null, startRect, null);
		canvas.drawBitmap(endlessBitmap, null, endlessRect, null);
		canvas.drawBitmap(helpBitmap, null, helpRect, null);
    }
    
    /**
     * Moves the main layer down from 0 to layerHeightBase over 800 ms. Past that nothing is drawn on
     * this frame; transitionActive clears, and startPending lets the entering state start its own
     * clock.
     */
    private void drawSlideDownLayer(Canvas canvas) {
    	if(this.slideDownActive)
    	{
    		// At scaleY 1 the rate is 0.565 px per ms, so the layer is 226 px down at 400 ms and
    		// 452 px down at 800 ms.
    		float offset = this.slideRate * this.elapsedTime;
    		
        	if(this.elapsedTime > 800)
        	{
        		this.slideDownActive = false;
        		this.transitionActive = false;
        		this.startPending = true;
        	} else {
        		if(DEBUG)
        			 Log.w("sy","--------------" + offset);
        		if(DEBUG)
        			Log.w("time", "------------" + this.elapsedTime);
        		canvas.save();
            	canvas.translate(0,offset);
            	canvas.drawBitmap(backgroundLayerBitmap, null, backgroundRect, null);
		    	canvas.drawBitmap(selectIcon, null, selectRect, null);
		    	canvas.drawBitmap(startBitmap, null, startRect, null);
		    	canvas.drawBitmap(endlessBitmap, null, endlessRect, null);
		    	canvas.drawBitmap(helpBitmap, null, helpRect, null);
            	canvas.restore();
        	}

    	}
		
    }
    
    /**
     * While overlayActive is set, the entrance sequence runs. Otherwise the idle menu is drawn,
     * and music starts on the first idle frame that finds music enabled.
     */
    private void drawMainState(Canvas canvas)
    {
    	if(this.overlayActive)
    	{
    		if(firstFrame)
    		{
    			firstFrame = false;
    		}
    		drawPhaseTransition(canvas);
        }
    	else 
    	{
    		if(!this.musicStarted)
    			this.playBackgroundMusic();
    		  
    		 this.drawLeftPanel(canvas);
		     this.drawRightPanel(canvas);	
		     this.drawStaticLayer(canvas);	 
		     canvas.drawBitmap(hudBitmap, null, headerRect, null);
		     canvas.drawBitmap(sliderBitmap, null, sliderRect, null);
    	}
    }
    
    private void openSelectBoard()
    {
    	view.goToSelectBoard(this);
    }

	/**
	 * The main layer enters from layerHeightBase pixels below and reaches 0 at 800 ms; at 400 ms with
	 * scaleY 1 the offset is 226. Once it is past, the panel fade-in starts with a fresh clock.
	 */
	private void drawUpTransition(Canvas canvas) {
    	float offset = slideRate * (800 - this.elapsedTime);
    	if(offset < 0)
    	{
    		this.slideUpActive = false;
    		// fadeInActive is already true from drawPhaseTransition. Restarting the clock gives
    		// drawPanelFadeIn a fresh 400 ms.
    		this.fadeInActive = true;
    		transitionStartTime = System.currentTimeMillis();
    		offset = 0;
    	}
    	
 	if(DEBUG)
     		Log.w("sy", "--------------" + offset);
 	if(DEBUG)
     		Log.w("time", "------------" + this.elapsedTime);
		canvas.save();
		canvas.translate(0,offset);
		canvas.drawBitmap(this.backgroundLayerBitmap, null, this.backgroundRect, null);
		canvas.drawBitmap(selectIcon, null, selectRect, null);
	    canvas.drawBitmap(startBitmap, null, startRect, null);
	    canvas.drawBitmap(endlessBitmap, null, endlessRect, null);
	    canvas.drawBitmap(helpBitmap, null, helpRect, null);
		canvas.restore();
    }
    
    /**
     * Recycles and nulls the options-panel bitmaps that loadSecondaryBitmaps loads; release calls
     * it after freeing the main set. The null and isRecycled checks skip bitmaps that were never
     * loaded or are already freed.
     */
    private void recycleBitmaps()
    {
    	if(this.mainPanelBitmap != null && !this.mainPanelBitmap.isRecycled())
        {
        	this.mainPanelBitmap.recycle();
        	this.mainPanelBitmap = null;
        } 
        if(this.slot1Icon != null && !this.slot1Icon.isRecycled())
        {
        	this.slot1Icon.recycle();
        	this.slot1Icon = null;
        } 
        if(this.slot1IconSelected != null && !this.slot1IconSelected.isRecycled())
        {
        	this.slot1IconSelected.recycle();
        	this.slot1IconSelected = null;
        } 
        if(this.slot2Icon != null && !this.slot2Icon.isRecycled())
        {
        	this.slot2Icon.recycle();
        	this.slot2Icon = null;
        } 
        if(this.slot2IconSelected != null && !this.slot2IconSelected.isRecycled())
        {
        	this.slot2IconSelected.recycle();
        	this.slot2IconSelected = null;
        } 
        if(this.slot3Icon != null && !this.slot3Icon.isRecycled())
        {
        	this.slot3Icon.recycle();
        	this.slot3Icon = null;
        } 
        if(this.slot3IconSelected != null && !this.slot3IconSelected.isRecycled())
        {
        	this.slot3IconSelected.recycle();
        	this.slot3IconSelected = null;
        } 
        if(this.musicOnIcon != null && !this.musicOnIcon.isRecycled())
        {
        	this.musicOnIcon.recycle();
        	this.musicOnIcon = null;
        } 
        if(this.musicOnIconSelected != null && !this.musicOnIconSelected.isRecycled())
        {
        	this.musicOnIconSelected.recycle();
        	this.musicOnIconSelected = null;
        } 
        if(this.musicOffIcon != null && !this.musicOffIcon.isRecycled())
        {
        	this.musicOffIcon.recycle();
        	this.musicOffIcon = null;
        } 
        if(this.musicOffIconSelected != null && !this.musicOffIconSelected.isRecycled())
        {
        	this.musicOffIconSelected.recycle();
        	this.musicOffIconSelected = null;
        } 
        if(this.sfxOnIcon != null && !this.sfxOnIcon.isRecycled())
        {
        	this.sfxOnIcon.recycle();
        	this.sfxOnIcon = null;
        } 
        if(this.sfxOnIconSelected != null && !this.sfxOnIconSelected.isRecycled())
        {
        	this.sfxOnIconSelected.recycle();
        	this.sfxOnIconSelected = null;
        } 
        if(this.sfxOffIcon != null && !this.sfxOffIcon.isRecycled())
        {
        	this.sfxOffIcon.recycle();
        	this.sfxOffIcon = null;
        } 
        if(this.sfxOffIconSelected != null && !this.sfxOffIconSelected.isRecycled())
        {
        	this.sfxOffIconSelected.recycle();
        	this.sfxOffIconSelected = null;
        } 
        if(this.exitBitmap != null && !this.exitBitmap.isRecycled())
        {
        	this.exitBitmap.recycle();
        	this.exitBitmap = null;
        } 
    }
    
    /**
     * Main-mode entrance, one phase per frame in this order: the layer slides up (800 ms), the
     * side panels return (400 ms), the slider slides in (500 ms), the cursor runs along
     * sliderPath, then a final frame. Each phase clears its own flag and restarts
     * transitionStartTime, so the else-if chain reaches the next phase on the following frame. The
     * header is drawn last except in the cursor phase, where the cursor goes over it.
     */
    private void drawPhaseTransition(Canvas canvas){
    	if(this.startPending)
    	{
    		transitionStartTime =System.currentTimeMillis();
        	this.startPending = false;
        	this.slideUpActive = true;
        	this.cursorVisible = true;
        	this.fadeInActive = true;
        	this.sliderInActive = true;
        	this.frameIndex = 0;
        	this.pulseIndex = 0;
        }
    	// Computed after the possible restart, so the first frame of a new entrance sees an
    	// elapsed time near 0.
    	this.elapsedTime = System.currentTimeMillis() - transitionStartTime;
    	if(this.slideUpActive)
    	{
    		this.drawUpTransition(canvas);
    		canvas.drawBitmap(transitionHeaderBitmap, null, headerRect, null);
    	}
    	else if(this.fadeInActive)
    	{
    		this.drawPanelFadeIn(canvas);
    		this.drawStaticLayer(canvas);
    		canvas.drawBitmap(transitionHeaderBitmap, null, headerRect, null);
    	}
    	else if(this.sliderInActive)
    	{
    		this.drawSliderIn(canvas);
    		this.drawLeftPanel(canvas);
		    this.drawRightPanel(canvas);
		    this.drawStaticLayer(canvas);
		    canvas.drawBitmap(transitionHeaderBitmap, null, headerRect, null);
    	}
    	else if(this.cursorVisible)
    	{
    		this.drawLeftPanel(canvas);
    		this.drawRightPanel(canvas);
		    this.drawStaticLayer(canvas);
		    canvas.drawBitmap(sliderBitmap, null, sliderRect, null);
		    canvas.drawBitmap(hudBitmap, null, headerRect, null);
		    drawCursor(canvas);
    	}
    	else
    	{   
    		// The final branch reopens input and clears overlayActive, so from the next frame
    		// drawMainState draws the idle menu.
    		this.inputEnabled = true;
    		this.drawLeftPanel(canvas);
		    this.drawRightPanel(canvas);
		    this.drawStaticLayer(canvas);
		    canvas.drawBitmap(hudBitmap, null, headerRect, null);
		    canvas.drawBitmap(sliderBitmap, null, sliderRect, null);
    		this.overlayActive = false;
            this.alpha = 255;
            this.frameIndex = 0;
    	}
    }
    
    private void startGame()
    {
    	view.startBoard(this);
    }

    /**
     * Exit animation of the main layer when entering options or results. The slider slides out
     * (500 ms), the side panels move away (400 ms), then the layer drops (800 ms). Each phase
     * resets exitStartTime for the next one.
     */
    private void drawExitTransition(Canvas canvas) {
    	if(this.transitionPending)
        {
        	exitStartTime =System.currentTimeMillis();
        	this.panelSlideActive = true;
        	this.slideDownActive = true;
        	this.sliderOutActive = true;
        	this.transitionPending = false;
        	// The sound is queued once per exit, because transitionPending is cleared in the same
        	// block.
        	SoundManager.queueSound(9);
        }
    	this.elapsedTime = System.currentTimeMillis() - exitStartTime;
    	if(this.sliderOutActive)
    	{
    		this.drawSliderOut(canvas);
    		this.drawLeftPanel(canvas);
 		    this.drawRightPanel(canvas);
    		this.drawStaticLayer(canvas);

    	} else if(this.panelSlideActive)
    	{
    		Log.w("FLAG_OPTIONBUTTONEXIT", "FLAG_OPTIONBUTTONEXIT");
    		this.drawPanelSlide(canvas);
    		this.drawStaticLayer(canvas);
    	}
    	else{     		
    		this.drawSlideDownLayer(canvas);
    	}
    	// The header is drawn on every exit frame, including a frame where a phase ends and
    	// nothing else is drawn.
    	canvas.drawBitmap(hudBitmap, null, headerRect, null);
    }
    
    /**
     * Sends message 1001 to GameActivity's handler. release calls this last.
     */
    private void requestMenu()
    {
        ((GameActivity)context).getHandler().sendEmptyMessage(1001);  
    }
    
    // Side panels move out of the screen while the board closes
    private void drawPanelSlide(Canvas canvas)
    {
    	// Offsets grow from 0 to their far values at 400 ms. At 200 ms and scale 1 the left panel
    	// is at (47, 48) and the right panel at (-40, 32.5).
    	this.leftPanelX = this.leftPanelRateX * this.elapsedTime;
    	this.leftPanelY = this.leftPanelRateY * this.elapsedTime;
    	this.rightPanelX = this.rightPanelRateX * this.elapsedTime;
    	this.rightPanelY = this.rightPanelRateY * this.elapsedTime;
    	// After 400 ms the panels are no longer drawn. slideDownActive is already set from
    	// drawExitTransition, and the restarted clock times the layer drop.
    	if(this.elapsedTime > 400)
    	{
    		this.rightPanelX = 0;
    		this.rightPanelY = 0;
    		this.leftPanelX = 0;
    		this.leftPanelY = 0;
    		this.panelSlideActive = false;
    		this.slideDownActive = true;
    		this.exitStartTime = System.currentTimeMillis();
    	}
    	else
    	{
    		canvas.save();
    		canvas.translate(this.leftPanelX, this.leftPanelY);
    		canvas.drawBitmap(this.leftPanelBitmap, null, this.leftPanelRect, null);
    		canvas.restore();
    		canvas.save();
    		canvas.translate(this.rightPanelX, this.rightPanelY);
    		canvas.drawBitmap(this.rightPanelBitmap, null, this.rightPanelRect, null);
    		canvas.restore();
    	}
    	if(DEBUG)
     		Log.w("time", "------------" + this.elapsedTime);
    }
    
    private void openHelpBoard()
    {
    	view.goToHelpBoard(this);
    }
    
    /**
     * Order of checks: the main exit, if options was entered from the menu, then the panel
     * slide-in, then the slide-out once requested, otherwise the idle panel. Icons in the idle
     * panel show the current GameSettings; during both slides all of them are drawn unselected.
     */
    private void drawOptionsState(Canvas canvas){
    	
    	if(this.transitionActive)
    	{
    		this.drawExitTransition(canvas);
    	}
    	else if(this.optionsActive)
    	{
    		this.drawOptionsTransition(canvas);
    	}
    	else if(this.exitActive)
    	{
    		this.drawOptionsFadeIn(canvas);
    	}
    	else
    	{
            canvas.drawBitmap(this.mainPanelBitmap, null, mainPanelRect, null);
            // Only difficulty 0, 1 and 2 draw slot icons; any other value leaves the slots
            // blank.
            if(GameSettings.difficulty == 0)
            {
            	canvas.drawBitmap(this.slot1IconSelected, null, this.slotRect1, null);
            	canvas.drawBitmap(this.slot2Icon, null, this.slotRect2, null);
            	canvas.drawBitmap(this.slot3Icon, null, this.slotRect3, null);
            }
            else if(GameSettings.difficulty == 1)
            {
            	canvas.drawBitmap(this.slot1Icon, null, this.slotRect1, null);
            	canvas.drawBitmap(this.slot2IconSelected, null, this.slotRect2, null);
            	canvas.drawBitmap(this.slot3Icon, null, this.slotRect3, null);
            } else if(GameSettings.difficulty == 2)
            {
            	canvas.drawBitmap(this.slot1Icon, null, this.slotRect1, null);
            	canvas.drawBitmap(this.slot2Icon, null, this.slotRect2, null);
            	canvas.drawBitmap(this.slot3IconSelected, null, this.slotRect3, null);
            }
            
            // Music and sound each have an on/off pair, and exactly one icon of each pair is drawn
            // selected.
            if(GameSettings.musicOn)
            {
            	canvas.drawBitmap(this.musicOnIconSelected, null, this.optionRect1, null);
            	canvas.drawBitmap(this.musicOffIcon, null, this.optionRect2, null);
            }
            else 
            {
            	canvas.drawBitmap(this.musicOnIcon, null, this.optionRect1, null);
            	canvas.drawBitmap(this.musicOffIconSelected, null, this.optionRect2, null);
            }
            
            if(GameSettings.soundOn)
            {
            	canvas.drawBitmap(this.sfxOnIconSelected, null, this.optionRect3, null);
            	canvas.drawBitmap(this.sfxOffIcon, null, this.optionRect4, null);
            }
            else
            {
            	canvas.drawBitmap(this.sfxOnIcon, null, this.optionRect3, null);
            	canvas.drawBitmap(this.sfxOffIconSelected, null, this.optionRect4, null);
            }
            canvas.drawBitmap(this.exitBitmap, null, this.exitRect, null);		
    		canvas.drawBitmap(hudBitmap, null, headerRect, null);
    	}
    }
    
    /**
     * Without a network only SubmitFailedToast is posted; otherwise ScoreSubmitRunnable is posted.
     * Both run later on the looper of GameActivity's handler, not inside the touch call.
     */
    private void requestScoreSubmit()
    {    
        if (!hasNetwork())
        {
        	((GameActivity)context).getHandler().post(new SubmitFailedToast(this));
        }
        else
        {     	    		    	         
    		((GameActivity)context).getHandler().post(new ScoreSubmitRunnable(this));
        }
    }

    /**
     * Submits the top scores of the score board while loadingDialog shows. A failed submission
     * posts SubmitFailedToast.
     */
    public void submitScores()
    {
    	// An indeterminate dialog with no title and no message. onResult dismisses it.
    	loadingDialog = ProgressDialog.show(context, null, null, true);
    	submitTask = new ProgressUpdateTask() {
    		@Override
    		protected Object doInBackground(Object[] params) {
    			// Only the first story high score and the first endless high score are sent.
    			return ScoreServer.submit(GameSettings.storyHighScore1, GameSettings.endlessHighScore1);
    		}
    		@Override
    		protected void onResult(Integer result) {
    			loadingDialog.dismiss();
    			// Any result other than 0 counts as a failure and posts SubmitFailedToast.
    			if (result != 0)
    				((GameActivity)context).getHandler().post(new SubmitFailedToast(MenuScreen.this));
    		}
    	};
    	submitTask.execute();
    }
    
    private void drawOptionsTransition(Canvas canvas)
    {
    	// startPending was set by drawSlideDownLayer at the end of the main exit animation, so the
    	// clock restarts here.
    	if(this.startPending)
        {
            transitionStartTime = System.currentTimeMillis();
        	this.startPending = false;
        	this.optionsActive = true;
        	SoundManager.queueSound(8);
        }
    	elapsedTime = System.currentTimeMillis() - transitionStartTime;
    	// At scaleY 1 the panel starts 372 px down and rises at 0.465 px per ms: 186 px at 400 ms,
    	// reaching 0 after 800 ms.
    	float offset = this.slideRateY * (800- this.elapsedTime);
    	if(offset < 0)
    	{
    		this.optionsActive = false;
    		// mode is already modeOptions. Clearing optionsActive makes the idle panel start on
    		// the next frame.
    		this.mode = this.modeOptions;
    		offset = 0;
    	}
    	
    	if(DEBUG)
     		Log.w("sy", "--------------" + offset);
     	if(DEBUG)
     		Log.w("time", "------------" + this.elapsedTime);
    	
		canvas.save();
		canvas.translate(0,offset);
		canvas.drawBitmap(this.mainPanelBitmap, null, this.mainPanelRect, null);
        canvas.drawBitmap(this.slot1Icon, null, this.slotRect1, null);
        canvas.drawBitmap(this.slot2Icon, null, this.slotRect2, null);
        canvas.drawBitmap(this.slot3Icon, null, this.slotRect3, null);
        canvas.drawBitmap(this.musicOnIcon, null, this.optionRect1, null);
        canvas.drawBitmap(this.musicOffIcon, null, this.optionRect2, null);
        canvas.drawBitmap(this.sfxOnIcon, null, this.optionRect3, null);
        canvas.drawBitmap(this.sfxOffIcon, null, this.optionRect4, null);
        canvas.drawBitmap(this.exitBitmap, null, this.exitRect, null);
		canvas.restore();
		canvas.drawBitmap(hudBitmap, null, headerRect, null);
    }

    /**
     * Called when the right panel is released. Setting mode now sends draw through
     * drawOptionsState, whose transitionActive branch plays the main exit before the options
     * slide-in.
     */
    private void enterOptions()
    {
    	this.mode = modeOptions;
    	this.transitionPending = true;
    	this.transitionActive = true;
    	this.optionsActive = true;
    }
    
    /**
     * Options slide-out started by beginExitTransition. The panel drops from 0 to 372 px over 800
     * ms at scaleY 1. The frame past 800 ms still draws it, then switches to main mode with
     * startPending set; overlayActive is already set, so the entrance sequence plays next.
     */
    private void drawOptionsFadeIn(Canvas canvas){
    	if(this.transitionPending)
        {
           transitionPending = false;
           this.exitStartTime = System.currentTimeMillis();
        }
    	this.elapsedTime =  System.currentTimeMillis() - exitStartTime;
    	float offset = this.slideRateY * this.elapsedTime;
    	
    	if(this.elapsedTime > 800)
    	{
    		this.exitActive = false;
        	this.mode = this.modeMain;
        	this.startPending = true;
    	}
    	
    	if(DEBUG)
     		Log.w("sy", "--------------" + offset);
     	if(DEBUG)
     		Log.w("time", "------------" + this.elapsedTime);
    	
		canvas.save();
		canvas.translate(0,offset);
		canvas.drawBitmap(this.mainPanelBitmap, null, this.mainPanelRect, null);
        canvas.drawBitmap(this.slot1Icon, null, this.slotRect1, null);
        canvas.drawBitmap(this.slot2Icon, null, this.slotRect2, null);
        canvas.drawBitmap(this.slot3Icon, null, this.slotRect3, null);
        canvas.drawBitmap(this.musicOnIcon, null, this.optionRect1, null);
        canvas.drawBitmap(this.musicOffIcon, null, this.optionRect2, null);
        canvas.drawBitmap(this.sfxOnIcon, null, this.optionRect3, null);
        canvas.drawBitmap(this.sfxOffIcon, null, this.optionRect4, null);
        canvas.drawBitmap(this.exitBitmap, null, this.exitRect, null);
		canvas.restore();
		canvas.drawBitmap(hudBitmap, null, headerRect, null);
    }
    
    /**
     * Called when the left panel is released. It works like enterOptions, but the main exit is
     * followed by the score slide-in.
     */
    private void enterResults()
    {
    	this.mode = modeResults;
    	this.transitionPending = true;
    	this.transitionActive = true;
    	this.scoreSlideInActive = true;
    }
    
    // Side panels move back into place after the menu panel has risen
    private void drawPanelFadeIn(Canvas canvas)
    {
    	// Offsets shrink from the far values at 0 ms to 0 at 400 ms. At 100 ms and scale 1 the
    	// left panel is at (70.5, 72).
    	this.leftPanelX = this.leftPanelRateX * (400 - this.elapsedTime);
    	this.leftPanelY = this.leftPanelRateY * (400 - this.elapsedTime);
    	this.rightPanelX = this.rightPanelRateX * (400 - this.elapsedTime);
    	this.rightPanelY = this.rightPanelRateY * (400 - this.elapsedTime);
    	// Each offset changes sign once elapsedTime passes 400: the left rates are positive and
    	// the right x rate is negative. Any one crossing ends the phase. At exactly 400 ms all
    	// four are 0 and the phase lasts one more frame.
    	if(this.rightPanelX > 0 || this.rightPanelY < 0 || this.leftPanelX < 0 || this.leftPanelY < 0)
    	{
    		this.rightPanelX = 0;
    		this.rightPanelY = 0;
    		this.leftPanelX = 0;
    		this.leftPanelY = 0;
    		transitionStartTime = System.currentTimeMillis();
    		this.fadeInActive = false;
    	}
    	if(DEBUG)
     		Log.w("time", "------------" + this.elapsedTime);
    	canvas.save();
    	canvas.translate(this.leftPanelX, this.leftPanelY);
    	canvas.drawBitmap(this.leftPanelBitmap, null, this.leftPanelRect, null);
    	canvas.restore();
    	canvas.save();
    	canvas.translate(this.rightPanelX, this.rightPanelY);
    	canvas.drawBitmap(this.rightPanelBitmap, null, this.rightPanelRect, null);
    	canvas.restore();
    }

    /**
     * Builds all layout from base coordinates and the two factors, and derives the per-ms
     * animation rates. It scales fields in place, so it must run exactly once, after their base
     * values are set.
     */
    private void initLayout() {
    	fullRect = new RectF(0, 0, screenWidth, screenHeight);
    	resources = context.getResources();
    	decodeOptions = new BitmapFactory.Options();
        decodeOptions.inScaled = false;
        this.noScale = false;
        boolean xOne = false;
        // Factors within 0.00001 of 1 count as exactly 1, so tiny float differences from the
        // caller do not force loadBitmap to rescale.
        if (scaleX > 1 - 0.00001 && scaleX < 1 + 0.00001 ) {
            this.scaleX = 1;
            xOne = true;
        }
        boolean yOne = false;
        if (scaleY > 1 - 0.00001 && scaleY < 1 + 0.00001 ) {
            this.scaleY = 1;
            yOne = true;
        }
        
        if (xOne && yOne) this.noScale = true;
        
        this.fullScreenRect = new RectF(0, 419, 800, 480);
        this.backgroundRect = new RectF(0, 28, 683, 480);
        this.headerRect = new RectF(9, 0, 800, 114);

        this.rightPanelRect = new RectF(502, 107, 641, 262);
        this.leftPanelRect = new RectF(4, 56, 164, 219);
        this.startRect = new RectF(110, 238, 522, 294);
        this.selectRect = new RectF(158, 169, 481, 225);
        this.endlessRect = new RectF(94, 309, 541, 364);
        this.helpRect = new RectF(96, 378, 542, 436);
        this.mainPanelRect = new RectF(58, 108, 633, 462);

        this.slotRect1 = new RectF(114, 214, 220, 249);
        this.slotRect2 = new RectF(114, 282, 220, 317);
        this.slotRect3 = new RectF(114, 360, 220, 395);
        
        this.optionRect1 = new RectF(456, 252, 518, 281);
        this.optionRect2 = new RectF(456+74, 252, 518+74, 281);
        this.optionRect3 = new RectF(456, 252+64, 518, 281+64);
        this.optionRect4 = new RectF(456+74, 252+64, 518+74, 281+64);
        this.exitRect = new RectF(560, 394, 654, 446);
        this.scoreRect = new RectF(83, 0,688,440);
        this.restartRect = new RectF(570, 380,727,445);
        this.backRect = new RectF(440,380, 560,445);
        this.sliderRect = new RectF(634, 301, 792, 409);
        this.cursorRect = new RectF(0,0, 32,75);
        this.cursorWidth = 32;
        this.cursorHeight = 75;
        
        scaleRect(this.fullScreenRect);
        scaleRect(this.backgroundRect);
        scaleRect(this.headerRect);
        scaleRect(this.rightPanelRect);
        scaleRect(this.leftPanelRect);
        scaleRect(this.startRect);
        scaleRect(this.selectRect);
        scaleRect(this.endlessRect);
        scaleRect(this.helpRect);
        scaleRect(this.mainPanelRect);
        scaleRect(this.slotRect1);
        scaleRect(this.slotRect2);
        scaleRect(this.slotRect3);
        scaleRect(this.optionRect1);
        scaleRect(this.optionRect2);
        scaleRect(this.optionRect3);
        scaleRect(this.optionRect4);
        scaleRect(this.exitRect);
        scaleRect(this.scoreRect);
        scaleRect(this.restartRect);
        scaleRect(this.backRect);
        scaleRect(this.sliderRect);
        scaleRect(this.cursorRect);
        
        // layerHeightBase and panelHeightBase are ints, so the compound multiply truncates. slideRate
        // spreads layerHeightBase over 800 ms: at scaleY 1 it is 452 / 800 = 0.565 px per ms, so
        // drawUpTransition starts 452 px down. slideRateY at scaleY 1 is 372 / 800 = 0.465 px per
        // ms.
        this.layerHeightBase *= scaleY; 
        this.panelHeightBase *= scaleY;
        this.slideRate = this.layerHeightBase / 800.0f;
        this.slideRateY = this.panelHeightBase / 800.0f;
        // Each base panel distance is spread over 400 ms. At scale 1 the left panel moves 94 / 400
        // = 0.235 and 96 / 400 = 0.24 px per ms.
        this.leftPanelRateX = 94 * this.scaleX / 400.0F;
    	this.leftPanelRateY = 96 * this.scaleY / 400.0F;
    	this.rightPanelRateX = -80 * this.scaleX / 400.0F;
    	this.rightPanelRateY = 65 * this.scaleY / 400.0F;
    	this.sliderProgress = (this.sliderRect.right - this.sliderRect.left) /500.0f;
    	// 440 * scaleY / -800 gives -0.55 px per ms at scaleY 1, so the score panel starts 440 px
    	// above its place when it slides in.
    	this.slideOffsetSpeed = this.slideOffsetSpeed * this.scaleY / -800.0f;
    	this.maxSlide *= this.minScale;
    	
    	// headerRect.left is already scaled; the cursorEndRect values are scaled here as they are
    	// added.
    	this.tmpRect.left = this.headerRect.left + this.cursorEndRect.left * this.scaleX;
    	this.tmpRect.right = this.headerRect.left + this.cursorEndRect.right * this.scaleX;
    	this.tmpRect.top = this.cursorEndRect.top * this.scaleY;
    	this.tmpRect.bottom = this.cursorEndRect.bottom * this.scaleY;
    	this.tmpTopRect.top = this.tmpRect.top;
    	this.tmpTopRect.bottom = this.tmpRect.bottom;
    	
    	// 26 at minScale 1 and 15.6 at 0.6.
    	this.textSize *= this.minScale;
        this.scorePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.fontTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/amerh.ttf");
        this.scorePaint.setTypeface(fontTypeface);
        this.scorePaint.setTypeface(fontTypeface);
        this.scorePaint.setTextSize(textSize);
        Paint.FontMetrics metrics =  this.scorePaint.getFontMetrics();
        // FontMetrics.top is negative because it lies above the baseline, so leading minus top is
        // the height from the top of the tallest glyph to the baseline plus the extra leading.
        this.textLeading = (int) Math.ceil(metrics.leading - metrics.top);
        
        this.statX1 *= this.scaleX;
        this.statY1 *= this.scaleY;
        this.statX6 *= this.scaleX;
        this.statY6 *= this.scaleY;
        
        this.statX2 *= this.scaleX;
        this.statY2 *= this.scaleY;
        this.statX7 *= this.scaleX;
        this.statY7 *= this.scaleY;
        
        this.statX3 *= this.scaleX;
        this.statY3 *= this.scaleY;
        this.statX8 *= this.scaleX;
        this.statY8 *= this.scaleY;
        
        this.statX4 *= this.scaleX;
        this.statY4 *= this.scaleY;
        this.statX9 *= this.scaleX;
        this.statY9 *= this.scaleY;
        
        this.statX5 *= this.scaleX;
        this.statY5 *= this.scaleY;
        this.statX10 *= this.scaleX;
        this.statY10 *= this.scaleY;
        this.textOffset *= this.scaleY;
        
        // Start point, target point and velocity get the same factor on each axis, so their
        // proportions do not change with screen size.
        this.sliderPath.startPoint.x *=  this.scaleX;
        this.sliderPath.startPoint.y *=  this.scaleY;
        this.sliderPath.targetPoint.x *=  this.scaleX;
        this.sliderPath.targetPoint.y *=  this.scaleY;
        this.sliderPath.velocity.x *=  this.scaleX;
        this.sliderPath.velocity.y *=  this.scaleY;
        this.cursorWidth *=  this.scaleX;
        this.cursorHeight *=  this.scaleY;
    }
    
    private void drawRightPanel(Canvas canvas)
    {
        canvas.drawBitmap(this.rightPanelBitmap, null, this.rightPanelRect, null);
    }
    
    /**
     * Starts the options slide-out from the exit button or from back. overlayActive is set now so
     * that main mode plays its entrance once drawOptionsFadeIn hands back. drawOptionsState runs
     * the slide-out only after optionsActive has cleared.
     */
    private void beginExitTransition()
    {
    	this.exitActive = true;
        this.overlayActive = true;
        this.transitionPending = true;
    }
    
    /**
     * Order of checks: the main exit, the score slide-in, the slide-out once requested, otherwise
     * the idle panel. The idle panel shows story scores 1 to 5 in the left column and endless
     * scores 1 to 5 in the right.
     */
    private void drawScoreState(Canvas canvas){
    	if(this.transitionActive)
    	{
    		this.drawExitTransition(canvas);
    	}
    	else if(this.scoreSlideInActive)
    	{
    		this.drawScoreSlideIn(canvas);
    	}
    	else if(this.scoreSlideOutActive)
    	{
    		this.drawScoreSlideOut(canvas);
    	}
    	else{
    		canvas.drawBitmap(scoreBackground, null, scoreRect, null);
    		canvas.drawText(String.valueOf(GameSettings.storyHighScore1), statX1, statY1, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.storyHighScore2), statX2, statY2, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.storyHighScore3), statX3, statY3, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.storyHighScore4), statX4, statY4, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.storyHighScore5), statX5, statY5, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.endlessHighScore1), statX6, statY6, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.endlessHighScore2), statX7, statY7, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.endlessHighScore3), statX8, statY8, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.endlessHighScore4), statX9, statY9, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.endlessHighScore5), statX10, statY10, scorePaint);
    		canvas.drawBitmap(hudBitmap, null, headerRect, null);
    	}
    }
    
    /**
     * musicStarted is set only when music is on. With music off, draw keeps calling this every
     * frame, so music starts on the first frame after it is switched on in options.
     */
    private void playBackgroundMusic(){
    	if(GameSettings.isMusicOn())
    	{
    		this.musicStarted = true;
    		SoundManager.playMusic(context, 2131099663, 0.8f);
    		Log.w("play background music", "play background music");
    	}
    }

    private void drawLeftPanel(Canvas canvas)
    {
        canvas.drawBitmap(this.leftPanelBitmap, null, this.leftPanelRect, null);
    }
    
    /**
     * startPending comes from drawSlideDownLayer at the end of the main exit. The offset runs from
     * 800 * slideOffsetSpeed up to 0: at scaleY 1 it is -440 px at 0 ms and -220 px at 400 ms, so
     * the panel drops in from above.
     */
    private void drawScoreSlideIn(Canvas canvas)
    {
    	if(this.startPending)
        {
    		transitionStartTime = System.currentTimeMillis();
    		this.startPending = false;
        }
    	elapsedTime = System.currentTimeMillis() - transitionStartTime;
    	float offset;
    	if(800 - this.elapsedTime < 0)
    	{
    		this.scoreSlideInActive = false;
    		offset = 0;
    	}
    	else {
    		offset = (800 - this.elapsedTime) * this.slideOffsetSpeed;
		}
    	canvas.save();
    	canvas.translate(0,offset);
		canvas.drawBitmap(scoreBackground, null, scoreRect, null);
		canvas.drawText(String.valueOf(GameSettings.storyHighScore1), statX1, statY1, scorePaint);
		canvas.drawText(String.valueOf(GameSettings.storyHighScore2), statX2, statY2, scorePaint);
		canvas.drawText(String.valueOf(GameSettings.storyHighScore3), statX3, statY3, scorePaint);
		canvas.drawText(String.valueOf(GameSettings.storyHighScore4), statX4, statY4, scorePaint);
		canvas.drawText(String.valueOf(GameSettings.storyHighScore5), statX5, statY5, scorePaint);
		canvas.drawText(String.valueOf(GameSettings.endlessHighScore1), statX6, statY6, scorePaint);
		canvas.drawText(String.valueOf(GameSettings.endlessHighScore2), statX7, statY7, scorePaint);
		canvas.drawText(String.valueOf(GameSettings.endlessHighScore3), statX8, statY8, scorePaint);
		canvas.drawText(String.valueOf(GameSettings.endlessHighScore4), statX9, statY9, scorePaint);
		canvas.drawText(String.valueOf(GameSettings.endlessHighScore5), statX10, statY10, scorePaint);
		canvas.restore();
		canvas.drawBitmap(hudBitmap, null, headerRect, null);
    }
    
    /**
     * Starts the score slide-out from the restart rectangle or from back. overlayActive is set now
     * for the entrance that follows.
     */
    private void beginScoreSlide()
    {
    	this.scoreSlideOutActive = true;
        this.overlayActive = true;
        this.transitionPending = true;
    }
    
    /**
     * The panel rises from 0 to -440 px over 800 ms at scaleY 1. The frame past 800 ms draws no
     * panel and switches mode to main. draw has already passed its main check on that frame, so it
     * shows only the background and foreground.
     */
    private void drawScoreSlideOut(Canvas canvas)
    {
    	if(this.transitionPending)
    	{
    		this.exitStartTime = System.currentTimeMillis();
    		this.transitionPending = false;
    	}
    	elapsedTime = System.currentTimeMillis() - exitStartTime;
    	if(this.elapsedTime > 800)
    	{
    		this.scoreSlideOutActive = false;
    		this.startPending = true;
    		this.mode = this.modeMain;
    	}
    	else
    	{
    		float offset = this.elapsedTime * this.slideOffsetSpeed;
    		canvas.save();
    		canvas.translate(0,offset);
    		canvas.drawBitmap(scoreBackground, null, scoreRect, null);
    		canvas.drawText(String.valueOf(GameSettings.storyHighScore1), statX1, statY1, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.storyHighScore2), statX2, statY2, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.storyHighScore3), statX3, statY3, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.storyHighScore4), statX4, statY4, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.storyHighScore5), statX5, statY5, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.endlessHighScore1), statX6, statY6, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.endlessHighScore2), statX7, statY7, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.endlessHighScore3), statX8, statY8, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.endlessHighScore4), statX9, statY9, scorePaint);
    		canvas.drawText(String.valueOf(GameSettings.endlessHighScore5), statX10, statY10, scorePaint);
    		canvas.restore();
    		canvas.drawBitmap(hudBitmap, null, headerRect, null);
    	}
    }
    
    /**
     * Sends message 1000 to GameActivity's handler. loadBitmaps calls this after loading.
     */
    private void requestStart()
    {
        ((GameActivity)context).getHandler().sendEmptyMessage(1000);  
    }
    
    private void openEndlessBoard()
    {
    	view.goToEndlessBoard(this);
    }
    
    /**
     * Recycles and nulls the bitmaps loaded by loadBitmaps and loadSecondaryBitmaps, then stops
     * the background music and sends message 1001. A repeated call recycles nothing but still
     * stops music and sends the message. The display aliases and hudBitmapCopy keep referring to
     * the recycled objects, so loadBitmaps must run again before the next draw.
     */
    @Override
    public void release()
    {
    	Logger.logWithTag("closeMenuBoard", "------------------------closeMenuBoard");
    	if(this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled())
        {
        	this.backgroundBitmap.recycle();
        	this.backgroundBitmap = null;
        }
    	if(this.foregroundBitmap != null && !this.foregroundBitmap.isRecycled())
        {
        	this.foregroundBitmap.recycle();
        	this.foregroundBitmap = null;
        }
    	if(this.transitionHeaderBitmap != null && !this.transitionHeaderBitmap.isRecycled())
        {
        	this.transitionHeaderBitmap.recycle();
        	this.transitionHeaderBitmap = null;
        }
    	if(this.hudBitmap != null && !this.hudBitmap.isRecycled())
        {
        	this.hudBitmap.recycle();
        	this.hudBitmap = null;
        }
    	if(this.backgroundLayerBitmap != null && !this.backgroundLayerBitmap.isRecycled())
        {
        	this.backgroundLayerBitmap.recycle();
        	this.backgroundLayerBitmap = null;
        }
    	if(this.rightPanelBitmap != null && !this.rightPanelBitmap.isRecycled())
        {
        	this.rightPanelBitmap.recycle();
        	this.rightPanelBitmap = null;
        }
    	if(this.leftPanelBitmap != null && !this.leftPanelBitmap.isRecycled())
        {
        	this.leftPanelBitmap.recycle();
        	this.leftPanelBitmap = null;
        }
    	if(this.startOnBitmap != null && !this.startOnBitmap.isRecycled())
        {
        	this.startOnBitmap.recycle();
        	this.startOnBitmap = null;
        }
    	if(this.startOffBitmap != null && !this.startOffBitmap.isRecycled())
        {
        	this.startOffBitmap.recycle();
        	this.startOffBitmap = null;
        }
    	if(this.selectIconOff != null && !this.selectIconOff.isRecycled())
        {
        	this.selectIconOff.recycle();
        	this.selectIconOff = null;
        }
    	if(this.selectIconOn != null && !this.selectIconOn.isRecycled())
        {
        	this.selectIconOn.recycle();
        	this.selectIconOn = null;
        }
    	if(this.endlessBitmapOn != null && !this.endlessBitmapOn.isRecycled())
        {
        	this.endlessBitmapOn.recycle();
        	this.endlessBitmapOn = null;
        }
    	if(this.endlessBitmapOff != null && !this.endlessBitmapOff.isRecycled())
        {
        	this.endlessBitmapOff.recycle();
        	this.endlessBitmapOff = null;
        }
    	if(this.helpBitmapOff != null && !this.helpBitmapOff.isRecycled())
        {
        	this.helpBitmapOff.recycle();
        	this.helpBitmapOff = null;
        }
    	if(this.helpBitmapOn != null && !this.helpBitmapOn.isRecycled())
        {
        	this.helpBitmapOn.recycle();
        	this.helpBitmapOn = null;
        }
    	if(this.scoreBackground != null && !this.scoreBackground.isRecycled())
        {
        	this.scoreBackground.recycle();
        	this.scoreBackground = null;
        }
    	if(this.sliderBitmap != null && !this.sliderBitmap.isRecycled())
        {
        	this.sliderBitmap.recycle();
        	this.sliderBitmap = null;
        }
    	if(this.cursorBitmap != null && !this.cursorBitmap.isRecycled())
        {
        	this.cursorBitmap.recycle();
        	this.cursorBitmap = null;
        }
    	this.recycleBitmaps();
    	System.gc();
    	this.startPending = false;
    	// Cleared so that music can start again once the menu is loaded and reaches an idle frame.
    	this.musicStarted = false;
    	SoundManager.stopBgm();
    	this.requestMenu();
    }
    
    /**
     * Requires loadBitmaps to have run. It paints the background, the current mode's frame, then
     * foregroundBitmap over the bottom strip. The three mode checks are separate ifs in the order
     * main, options, results. When a phase switches back to main during a frame, the main menu is
     * drawn from the next frame on. In options and results mode, music starts on the first frame
     * that finds it enabled.
     */
    public void draw(Canvas canvas)
    { 
    	canvas.drawBitmap(backgroundBitmap, null, fullRect, null);
    	if(this.mode == modeMain)
    	{
    		this.drawMainState(canvas);
    	}

    	if(this.mode == modeOptions)
    	{	
    		this.drawOptionsState(canvas);
    		if(!this.musicStarted)
    			this.playBackgroundMusic();	
    	}
    	
    	if(this.mode == modeResults)
    	{	
    		this.drawScoreState(canvas);
    		if(!this.musicStarted)
    			this.playBackgroundMusic();	
    	}
    	
    	canvas.drawBitmap(foregroundBitmap, null, fullScreenRect, null);
    }
    
    /**
     * Actions are masked with ACTION_MASK, so secondary-pointer events fall to default, and
     * positions come from the first pointer. Main mode reacts on both down and up, options mode
     * only on down, and results mode only on down.
     */
    public void onTouch(MotionEvent paramMotionEvent)
    {
    	if(!inputEnabled)
    		return;
    	
        int action = paramMotionEvent.getAction();
        float cacheX = paramMotionEvent.getX();
        float cacheY = paramMotionEvent.getY();
    	
    	if(mode == modeMain)
    	{
               switch (action & MotionEvent.ACTION_MASK){   
                   case MotionEvent.ACTION_DOWN:{
                    Log.w("touchEvent", "action down");
                          // Hit tests stop at the first match, so an overlap goes to the earlier
                          // rectangle. selectRect overlaps leftPanelRect, and startRect overlaps
                          // rightPanelRect; select and start win there.
                          if(this.selectRect.contains(cacheX, cacheY)){
                        	  this.selectTouched = true;
                        	  this.selectIcon = this.selectIconOn;
                        	  SoundManager.queueSound(15);
                          } else if(this.startRect.contains(cacheX, cacheY)){
                          			this.startTouched = true;
                         		 	// The start button shows startOffBitmap while pressed and
                         		 	// startOnBitmap at rest, which is the opposite of the other
                         		 	// buttons' On/Off use.
                         		 	this.startBitmap = this.startOffBitmap;
                         		 	SoundManager.queueSound(15);
                          }else if(this.endlessRect.contains(cacheX, cacheY)){
                          			// The endless button ignores presses unless pathThrough. In
                          			// that case loadBitmaps leaves it showing endlessBitmapOn.
                          			if(GameSettings.pathThrough)
                          			{
                          				this.endlessTouched = true;
                          				this.endlessBitmap = this.endlessBitmapOn;
                          			 	SoundManager.queueSound(15);
                          			}
                          } else if(this.helpRect.contains(cacheX, cacheY)) {
                        		  this.helpTouched = true;
                        		  this.helpBitmap = this.helpBitmapOn;
                        		  SoundManager.queueSound(15);
                          } else if(this.leftPanelRect.contains(cacheX, cacheY)){
                        	  		this.leftPanelTouched = true;
                        	  		SoundManager.queueSound(15);
                          }else if(this.rightPanelRect.contains(cacheX, cacheY)){
                        	  		this.rightPanelTouched = true;
                        	  		SoundManager.queueSound(15);
                          }else if(this.sliderRect.contains(cacheX, cacheY)){
                        	  		sliderTouched = true;
                        	  		SoundManager.queueSound(15);
                          }
                          break;
                   }
                   case MotionEvent.ACTION_UP:
                   {
                	   Log.w("touchEvent", "action up");
                   // The first set flag in this order decides the action. Lifting anywhere, even
                   // outside the button, still triggers it.
                   if(this.selectTouched){
                	   this.selectIcon = this.selectIconOff;
                	   this.selectTouched = false;
                	   openSelectBoard();
                   }else if(this.startTouched){
                	   this.startBitmap = this.startOnBitmap;
                	   this.startTouched = false;
                	   startGame();
                   } else if(this.endlessTouched){
                	   this.endlessBitmap = this.endlessBitmapOff;
                	   this.endlessTouched = false;
                	   openEndlessBoard();
                   } else if(this.helpTouched){
                	   this.helpBitmap = this.helpBitmapOff;
                	   this.helpTouched = false;
                	   openHelpBoard();
                   }else if(this.rightPanelTouched){
                	   rightPanelTouched = false;
                	   enterOptions();
                   }else if(this.leftPanelTouched){
                	   leftPanelTouched = false;
                	   enterResults();
                   }else if(this.sliderTouched)
                   {
                	   // A slider press only plays the press sound, and its release does nothing
                	   // else.
                	   this.sliderTouched = false;
                   }
                   break;
                    }
                   default:
                	   break;
         	}
    	} else if(mode == modeOptions){
    		switch (action & MotionEvent.ACTION_MASK){   
    		
    		case MotionEvent.ACTION_DOWN:{
    			 Log.w("touchEvent", "action down");
                       // Everything here happens on ACTION_DOWN. For the on buttons the setting
                       // changes before the click is queued; for the off buttons it changes after.
                       if(this.exitRect.contains(cacheX, cacheY)){
                    	   	SoundManager.queueSound(18);
				    	beginExitTransition();
                     }else if(this.slotRect1.contains(cacheX, cacheY)){
                    	 SoundManager.queueSound(18);
                   		GameSettings.setDifficulty(0);
                     }else if(this.slotRect2.contains(cacheX, cacheY)){
                    	 SoundManager.queueSound(18);
                   		GameSettings.setDifficulty(1);
                     }else if(this.slotRect3.contains(cacheX, cacheY)){
                    	 SoundManager.queueSound(18);
                   		GameSettings.setDifficulty(2);
                     }else if(this.optionRect1.contains(cacheX, cacheY)){
                    	 		GameSettings.setMusicOn(true);
                    	 		SoundManager.setMusicEnabled(true);
                    	 		SoundManager.queueSound(18);
                     }
                     else if(this.optionRect2.contains(cacheX, cacheY)){
                   		SoundManager.queueSound(18);
                   		GameSettings.setMusicOn(false);
                   		SoundManager.setMusicEnabled(false);
                     }
                     else if(this.optionRect3.contains(cacheX, cacheY)){
                    	 		GameSettings.setSoundOn(true);
                    	 		SoundManager.setSfxEnabled(true);
                    	 		SoundManager.queueSound(18);
                     }else if(this.optionRect4.contains(cacheX, cacheY)){
                   		SoundManager.queueSound(18);
                   		GameSettings.setSoundOn(false);
                   		SoundManager.setSfxEnabled(false);
                     }
                     break;
    	     	}
    		case MotionEvent.ACTION_UP:
            {
    			Log.w("touchEvent", "action up");
    			break;
    		}
    		default:
    			break;
    		}
    	
    	}else if(mode == modeResults){
    		switch (action & MotionEvent.ACTION_MASK){   
    		case MotionEvent.ACTION_DOWN:
    	 			// These are two independent ifs. In base coordinates restartRect and backRect
    	 			// do not overlap, so at most one fires. restartRect leads back to the main
    	 			// menu through the score slide-out; backRect requests score submission.
    	 			if(this.restartRect.contains(cacheX, cacheY)){
                    	SoundManager.queueSound(18);
                    	this.beginScoreSlide();
                    }
                    if(this.backRect.contains(cacheX, cacheY)){
                    	this.requestScoreSubmit();
                    }
                    break;
    		default:
    			break;
    		}
    	}
    }
 
    @Override
    public boolean isPressed()
    {
    	return false;
    }
    
    /**
     * True only when there is an active network and the background data setting allows data use.
     */
    public boolean hasNetwork() {
		ConnectivityManager 
		   conMgr =  (ConnectivityManager)context
		   .getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telManager = 
			(TelephonyManager)context
			.getSystemService(Context.TELEPHONY_SERVICE);

		return (conMgr.getActiveNetworkInfo() != null &&
				conMgr.getBackgroundDataSetting()); 
	}
    
    /**
     * Returns false in main mode so the caller handles back itself. In options or results it
     * starts the same slide-out as the on-screen controls and returns true.
     */
    public boolean onBackPressed()
    {
    	if(this.mode == modeMain)
    	{
           return false;       
    	} else {
    		if(this.mode == modeOptions)
    		{
    			beginExitTransition();
    		}else if(this.mode == modeResults)
    		{
    			beginScoreSlide();
    		}
    	}
    	return true;
    }
    
    /**
     * Loads the main set and points each display alias at its rest image. It then arms the
     * entrance sequence, loads the options set, blocks input and sends message 1000. It must run
     * before draw and again after every release.
     */
    public void loadBitmaps()
    {
    	this.backgroundBitmap = loadBitmap(2130837508);
    	this.foregroundBitmap = loadBitmap(2130837510);
    	this.transitionHeaderBitmap = loadBitmap(2130837506);
    	this.hudBitmap = loadBitmap(2130837505);
    	this.backgroundLayerBitmap = loadBitmap(2130837608);
    	this.leftPanelBitmap = loadBitmap(2130837657);
    	this.rightPanelBitmap = loadBitmap(2130837631);
    	this.startOnBitmap = loadBitmap(2130837610);
        this.startOffBitmap = loadBitmap(2130837611);
        this.selectIconOff = loadBitmap(2130837616);
        this.selectIconOn = loadBitmap(2130837617);
        this.endlessBitmapOff = loadBitmap(2130837612);
        this.endlessBitmapOn = loadBitmap(2130837613);
        this.helpBitmapOff = loadBitmap(2130837614);
        this.helpBitmapOn = loadBitmap(2130837615);
        this.sliderBitmap = loadBitmap(2130837623);
        this.cursorBitmap = loadBitmap(2130837590);

        this.startBitmap =  this.startOnBitmap;
        this.selectIcon = this.selectIconOff;
        if(GameSettings.pathThrough)
        this.endlessBitmap = this.endlessBitmapOff;
        else
        	this.endlessBitmap = this.endlessBitmapOn;
        this.helpBitmap = this.helpBitmapOff;
        // This shares the same Bitmap object rather than copying it, so release recycles it through
        // hudBitmap.
        this.hudBitmapCopy = this.hudBitmap;
        // startPending together with overlayActive makes the next main-mode draw run
        // drawPhaseTransition from its first phase.
        this.startPending = true;
        this.mode = this.modeMain;
        this.overlayActive = true;
        this.scoreBackground = loadBitmap(2130837665);
    	this.loadSecondaryBitmaps();
    	// Input stays off until the final branch of drawPhaseTransition.
    	this.inputEnabled = false;
    	this.requestStart();
    }
    
    /**
     * Loads the options-panel bitmaps that recycleBitmaps frees; loadBitmaps calls it as part of
     * its load.
     */
    public void loadSecondaryBitmaps()
    {
    	this.mainPanelBitmap = loadBitmap(2130837630);
    	this.slot1Icon = loadBitmap(2130837581);
    	this.slot1IconSelected = loadBitmap(2130837582);
    	this.slot2Icon = loadBitmap(2130837628);
    	this.slot2IconSelected = loadBitmap(2130837629);
    	this.slot3Icon = loadBitmap(2130837591);
    	this.slot3IconSelected = loadBitmap(2130837592);
    	this.musicOnIcon = loadBitmap(2130837626);
    	this.musicOnIconSelected = loadBitmap(2130837627);
    	this.musicOffIcon = loadBitmap(2130837624);
    	this.musicOffIconSelected = loadBitmap(2130837625);
    	this.sfxOnIcon = loadBitmap(2130837669);
    	this.sfxOnIconSelected = loadBitmap(2130837670);
    	this.sfxOffIcon = loadBitmap(2130837667);
    	this.sfxOffIconSelected = loadBitmap(2130837668);
    	this.exitBitmap = loadBitmap(2130837507);
    }

    public void refresh() {
    } 
}
