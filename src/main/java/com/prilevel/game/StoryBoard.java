/*
 * Shows the story screen between levels: a background, a scene picture and story text that is
 * typed out frame by frame. load() reads the level from GameSettings, resets the typing state and
 * picks one of three modes: the normal typed story, a timed three-picture cutscene, or an ending
 * screen. The view calls draw() every frame, and draw() renders whichever mode load() chose into
 * an offscreen text bitmap and onto the screen. onTouch() skips typing on press and, on release,
 * asks the SniperView to switch boards. The constructor must run first, then load() before any
 * draw(), and release() frees the bitmaps that load() created.
 */
package com.prilevel.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import com.prilevel.R;
import com.prilevel.activity.SniperView;
import com.prilevel.activity.SoundManager;
import com.prilevel.game2.GameSettings;

import java.util.Random;

/**
 * A Sprite the SniperView draws and feeds touches to; every coordinate below is written for a
 * reference layout and multiplied by the scale factors once in init().
 */
public class StoryBoard implements Sprite{
	private Context context;
	private SniperView view;
	// Screen dimensions
	private int viewWidth;
	/**
	 * Used only to size the full-screen background rectangle.
	 */
	private int viewHeight;
	// Scaling (resolution) information
	private float scaleX,scaleY, scale;
	/**
	 * Full-screen target rectangle for storyBackground.
	 */
	private RectF bounds;
	private Bitmap storyBackground;
		
	private Resources resources;
	/**
	 * inScaled is false, so decoding skips density scaling and loadBitmap does all resizing
	 * itself.
	 */
	private BitmapFactory.Options bitmapOptions;
	/**
	 * True only when both scale factors snap to 1 in checkScales, which lets loadBitmap skip
	 * resizing.
	 */
	private boolean unscaled; 
		
	//Text properties
	private RectF textArea = new RectF(52, 128, 335, 334);
	/**
	 * In every story text '\n' ends a line and '#' ends a page; the typing routines consume both
	 * and never draw them.
	 */
	private String introText = "You are an ace sniper of\n" +
					   	   "Global Anti-Terrorism\n" +
					   	   "Organization, an unsung hero\n" +
					   	   "in the war against new\n" +
					   	   "terrorism. Over the years,\n" +
					   	   "you have successfully\n" +
					   	   "prevented lots of terrorist#" +
					   	   "attacks.\n" +
					   	   "Now, a new threat is\n" +
					   	   "emerging. The largest\n" +
					   	   "terrorist organization in\n" +
					   	   "the world is planning to\n" +
					   	   "steal nuclear information\n" +
					   	   "from US government. Your#" +
					   	   "new mission is to stop\n" +
					   	   "them.";
	
	private String villaText =  "According to the sources,\n" +
						  "Tom Steven is the secret\n" +
						  "agent dispatched to steal\n" +
						  "nuclear information. His\n" +
						  "villa is located on the\n" +
						  "other side of the bank.#" +
						  "  I'm trying to get close\n" +
						  "to the villa and find out\n" +
						  "more information about \n" +
						  "he task.";
	
	private String houseText =  "We successfully crossed\n" +
						  "the river but there are\n" +
						  "more enemies around the\n" +
						  "house. Tom Steven must\n" +
						  "be in the house. Let's\n" +
						  "rush into the house and\n" +
						  "find out what the hell\n" +
						  "is going on in the house.";
	
	private String escapeText =  "Tom Steven left the villa\n" +
						  "before we arrived. Damn it!\n" +
						  "Who leaked the information?\n" +
						  "Well, at least he left some\n" +
						  "clues for us, a picture of\n" +
						  "terrorists' another base.";
	
	private String satelliteText =  "With the help from the\n" +
						  "satellite, we found the\n" +
						  "location of terrorists’\n" +
						  "base. According to the\n" +
						  "source, Tom Steven will get\n" +
						  "the nuclear information#" +
						  "this weekend. Time is\n" +
						  "not our side now.";
	
	private String buildingText =  "The enemies are hiding in\n" +
						  "the dark building and they\n" +
						  "are well-equipped. We need\n" +
						  "to be more careful. Oops,\n" +
						  "the enemies have spotted\n" +
						  "us. Let’s shoot back!";
	
	private String clearText =  "We killed most of the\n" +
						  "enemies. The rest of them\n" +
						  "are trying to break through\n" +
						  "and we need to stop them.\n" +
						  "It's just a piece of cake.";
	
	private String baseClearedText =  "We successfully cleared\n" +
						  "the base of the terrorists.\n" +
						  "Tom Steven killed himself.\n" +
						  "We found large amount of\n" +
						  "weapons in the building.\n" +
						  "Let’s report our success\n" +
						  "to the headquarters.";
	
	//cutscene texts
	private String pickupText =  "We are picked up by a\n" +
			  					 "helicopter from \n" +
			  					 "the headquarters.";
	
	private String enginesText =  "The pilot started the\n" +
			  					  "engines and closed the\n" +
			  					  "door. We are very\n" +
			  					  "anxious to return home.";
	
	private String flightText =  "The plane flied into\n" +
			  					 "the clouds. There are\n" +
			  					 "more difficult tasks in\n" +
			  					 "the future waiting for us.";
	
	private String mikeText =  "After a short time of\n" +
			  					 "peace, we got our new\n" +
			  					 "task to save my friend,\n" +
			  					 "Mike. We lost connection\n" +
			  					 "with him in an action\n" +
			  					 "against the terrorists\n" +
			  					 "but the signals showed#" +
			  					 "that he was still alive.\n" +
			  					 "He was the last child of\n" +
			  					 "his family so we need to\n" +
			  					 "get him back.";
	
	private String harborText =  "After a fierce fight at\n" +
								 "the harbor, I managed to\n" +
								 "get on board one of the\n" +
								 "enemy submarines. I hope\n" +
								 "I could find out something\n" +
								 "about where is Mike.";
	
	private String shipsText =  "With clearing the enemy’s\n" +
								 "ships, I have to move on\n" +
								 "and be more careful as\n" +
								 "I was gonna reach their\n" +
								 "base, Island of Death.";
	
	private String islandText =  "It took me some time\n" +
							 "before I could finally\n" +
							 "find out where the base\n" +
							 "was because of the\n" +
							 "complex terrain of the\n" +
							 "island. Time was short\n" +
							 "as Mike was gonna be#" +
							 "executed soon.";
	
	private String mikeNearText =  "Signals showed that I\n" +
								 "am close to Mike, really\n" +
								 "close this time. I have\n" +
								 "to be a hundred times\n" +
								 "more cautious. One small\n" +
								 "mistake will end up with\n" +
								 "Mike being killed.";
	
	private String executionText =  "Right before the\n" +
							 "execution, I shot down\n" +
							 "two guards. But the third\n" +
							 "one ran away. We need to\n" +
							 "be hurry as the other\n" +
							 "enemies will find us\n" +
							 "soon. We will never get\n" +
							 "out of here if the island\n" +
							 "is blocked.";
	
	private String airportText =  "My boss sent us a map\n" +
							 "showing the way to the\n" +
							 "airport. According to\n" +
							 "him, our spy had\n" +
							 "controlled the airport.\n" +
							 "We just need to get a\n" +
							 "way to the airport.";
	
	private String endText =  "We survived once again.\n" +
							 "\"I hope we can get\n" +
							 "retired this time\",\n" +
							 "Mike said. But who knows?";
	
	/**
	 * Indexed by storyIndex, which is GameSettings.level, so only levels 0 to 15 have text; the
	 * cutscene texts are not in this array and are drawn through typeText instead.
	 */
	private String[] storyTexts = {introText, villaText, houseText, escapeText, satelliteText,
								   buildingText, clearText, baseClearedText, mikeText, harborText,
								   shipsText, islandText,mikeNearText,executionText,airportText,
								   endText};
	
	//for text drawing
	private float[] xPositions = {370, 370, 370, 370, 370, 370, 370, 370, 370, 370,
			  					 370,370,370,414,380,370,370,370,370};	
	/**
	 * Top-left corners of the text bitmap, one per index; init scales exactly these 19 entries,
	 * and the cutscene uses entries 8 to 10 and the ending uses entry 18.
	 */
	private float[] yPositions = {120, 130, 120, 100, 110, 120, 130, 100, 130, 130,
								  130,120,120,120,120,120,120,120,120};	
		
	// Text
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Offscreen bitmap that holds the typed text, redrawn onto the screen every frame; it is
	 * erased with eraseColor whenever a new page starts.
	 */
	private Bitmap textBitmap;
	private Canvas textCanvas;
	private Typeface typeface;
	/**
	 * Text size for the reference layout, multiplied in init by the smaller scale factor so the
	 * text keeps its proportions.
	 */
	private float textSize = 22.26f;
	private int lineHeight;
	/**
	 * One-slot buffer for getTextWidths, since width is measured one character at a time.
	 */
	float[] measureWidths = new float[1];
	
	// Title dimensions and location
	private float titleX = 370;
	private float titleY = 120;
	
	/**
	 * Size of textBitmap, scaled in init before the bitmap is created.
	 */
	private float canvasWidth = 410;
	private float canvasHeight = 400;
	// Scene area
	private RectF sceneArea = new RectF(370,120,770,440);
	//scene areas
	private Bitmap sceneBackground;
	/**
	 * sceneMiddle and sceneFront are loaded only for the cutscene and for level 13.
	 */
	private Bitmap sceneMiddle;
	private Bitmap sceneFront;
	/**
	 * Indices 0 to 15 are per-level text areas; 13 to 15 are also the three layers of level 13, 16
	 * is the airport map, 17 to 19 are the cutscene frames and 20 is the ending.
	 */
	private RectF[] rects = {new RectF(52,132,357,347), new RectF(60,140,328,305), new RectF(104,122,324,372),
					 new RectF(123,124,327,356), new RectF(57,120,305,347), new RectF(80,85,293,400),
					 new RectF(93,117,308,359), new RectF(59,130,345,342),new RectF( 97, 84, 274, 337),
					 new RectF(54,121,345,335), new RectF(60,129,339,327),new RectF( 56, 129, 344, 326),
					 new RectF(57, 121, 345, 335),new RectF(17, 37, 238, 214),new RectF(240, 111, 418, 256),
					 new RectF(124, 266, 343, 444),new RectF(74, 135, 325, 321),new RectF(51, 152, 339, 305),
					 new RectF(107, 118, 305, 343),new RectF(63, 142, 367, 322),new RectF(53, 135, 344, 321)};
	
	private Random random;
	
	private boolean debugLog = true;
	
	/**
	 * Set when load() starts a cutscene; drawCutscene measures elapsed time from it.
	 */
	private long startTime;
		
	//text typing variables
	private boolean typing;
	/**
	 * textIndex is the next character for typeNext, while charPos is where skipTyping resumes; the
	 * '#' branch of typeNext keeps the two in step.
	 */
	private int textIndex;
	private int storyIndex; //index in array
	/**
	 * Counts frames spent on the current character; -1 means the next typeNext call is its first
	 * frame.
	 */
	private int charCounter = -1;
	private int charDelay;
	/**
	 * skipTyping and typeText stop a page after maxLines newlines, but typeNext clears the page
	 * only after 10.
	 */
	private int lineCount,maxLines = 8;
	private int charPos,textLength;
	/**
	 * Set when a release arrives while text is still unfinished, and cleared when leaving for the
	 * game board.
	 */
	private boolean tapPending;
	private boolean musicPlaying;
	private boolean inCutscene;
	private boolean storyDone;
	private boolean showingEnd;
	
	//end screen control
	float continueX = 500, continueY = 350;
	/**
	 * Drives the animated dots under the cutscene and the ending, shared by both.
	 */
	private int blinkCounter = 0;
	
	/**
	 * resX and resY are the screen-to-reference ratios; with resX 1.5 and resY 1.2, scale becomes
	 * 1.2.
	 */
	public StoryBoard(int w, int h, float resX, float resY,Context c,SniperView v){
		viewWidth = w;
		viewHeight = h;
			
		scaleX = resX;
		scaleY = resY;
		
		context = c;
		view = v;
	
		scale = (scaleX < scaleY)?scaleX:scaleY;
		// init reads scaleX, scaleY and scale, so it has to run after they are assigned.
		init();
	}
		
	private void init(){
		bounds = new RectF(0,0,viewWidth,viewHeight);
				
		resources = context.getResources();
			
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inScaled = false;
		unscaled = false;
			
		// Runs before any multiplication, so values such as 1.000004 scale by exactly 1.
		checkScales();
			
		scaleRects();
		titleX *= scaleX;
		titleY *= scaleY;
			
		// The bound 19 matches the length of both position arrays.
		for(int i =0; i < 19; i++){
			xPositions[i] *= scaleX;
			yPositions[i] *= scaleY;
		}
		
		canvasWidth *= scaleX;
		canvasHeight *= scaleY;
		
		textSize *= scale;
		
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/amerh.ttf");
		
		int color = Color.rgb(221, 221, 221);

		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		
		Paint.FontMetrics metrics = paint.getFontMetrics();
		
		// With an ascent of -20 and a descent of 5 this gives ceil(25) + 2 = 27 pixels between
		// baselines.
		lineHeight = (int)(2 + Math.ceil(metrics.descent - metrics.ascent));
				
		// ARGB_4444 keeps an alpha channel, so the erased bitmap stays transparent over the scene
		// picture.
		textBitmap = Bitmap.createBitmap((int)canvasWidth, (int)canvasHeight, Bitmap.Config.ARGB_4444);
		
		textCanvas = new Canvas(textBitmap);
		
		random = new Random(System.currentTimeMillis());
		
		continueX *= scaleX;
		continueY *= scaleY;
		
	}
	
	/**
	 * Decodes a resource and shrinks it only along axes whose scale is below 1; it never enlarges.
	 * For example, an 800x480 image with scaleX 0.5 and scaleY 1.2 becomes 400x480.
	 */
	private Bitmap loadBitmap(int id){
		Bitmap b = BitmapFactory.decodeResource(resources, id, bitmapOptions);
		
		int w, h;
		
		if(b == null){
			Log.w("decode wrong", "---------------------wrong");
		}
			
		if(!unscaled){
			w = (scaleX < 1)?(int)(b.getWidth()*scaleX):b.getWidth();
			h = (scaleY < 1)?(int)(b.getHeight()*scaleY):b.getHeight();
				
			Bitmap scaled = Bitmap.createScaledBitmap(b, w, h, true);
				
			// createScaledBitmap can hand back the source when the size is unchanged, so the
			// original is recycled only when a new bitmap was made.
			if(scaled != b)
				b.recycle();
			b = scaled;
		}
			
		return b;
	}

	/**
	 * Called once per frame. It draws the background first, then either the cutscene or the level
	 * scene plus the text, so typing speed follows the frame rate.
	 */
	public void draw(Canvas canvas) {
		 // playMusic sets the flag only when music is enabled, so with music off this check
		 // repeats every frame.
		 if(!musicPlaying){
			 playMusic();
		 }
		 
		 canvas.drawBitmap(storyBackground, null, bounds, null);
		 
		 if(inCutscene){
			 drawCutscene(canvas);
		 }else{
			 // Level 13 layers three pictures into rects 13 to 15 before the usual scene draw.
			 if(storyIndex == 13){
				 canvas.drawBitmap(sceneBackground, null, rects[13], null);
				 canvas.drawBitmap(sceneMiddle, null, rects[14], null);
				 canvas.drawBitmap(sceneFront, null, rects[15], null);
			 }
			 // textArea was chosen in load(), so this one call covers every level and the ending.
			 canvas.drawBitmap(sceneBackground, null, textArea, null);
			 
			 if(showingEnd){
				 drawContinue(canvas);
			 }else{ // not showing the 'to be continued' screen
				 // typeNext advances at most one step per frame; after skipTyping clears typing,
				 // only taps change the text.
				 if(typing) typeNext();
				 canvas.drawBitmap(textBitmap, xPositions[storyIndex], yPositions[storyIndex], null);
			 }
		 }
	}
	
	/**
	 * Redraws the first page of endText in full each frame through typeText, then cycles the dots
	 * by advancing blinkCounter and resetting it once it passes 36.
	 */
	private void drawContinue(Canvas canvas){
		typeText(endText);
		canvas.drawBitmap(textBitmap, xPositions[18], yPositions[18], null);
		  
		 if(blinkCounter++ < 12){
			 canvas.drawText("To be continue.", continueX, continueY, paint);
		 }else if(blinkCounter++ < 24){
			 canvas.drawText("To be continue..", continueX, continueY,paint);
		 }else if(blinkCounter++ < 36){
			 canvas.drawText("To be continue...", continueX, continueY,paint);
		 }else if(blinkCounter >= 36){
			 canvas.drawText("To be continue...", continueX, continueY,paint);
			 blinkCounter = 0;
	    }
		  
		 // Marks the story as finished on every ending frame.
		 storyDone = true;
		 
	}
	/**
	 * Elapsed time since load() picks the frame: under 2.5 s the pickup picture, under 5 s the
	 * engines, under 7.5 s the flight with a tap prompt. After that the flight stays on screen and
	 * storyDone is set. At 6000 ms, for example, the third branch runs, and a release is ignored
	 * because storyDone is still false.
	 */
	private void drawCutscene(Canvas canvas){
		 if(System.currentTimeMillis() - startTime < 2500){
			 canvas.drawBitmap(sceneBackground, null, rects[17], null);
			 typeText(pickupText);
			 canvas.drawBitmap(textBitmap, xPositions[8], yPositions[8], null);
		 }else if(System.currentTimeMillis() - startTime < 5000){
			 canvas.drawBitmap(sceneMiddle, null, rects[18], null);
			 typeText(enginesText);
			 canvas.drawBitmap(textBitmap, xPositions[9], yPositions[9], null);
		 }else if(System.currentTimeMillis() - startTime < 7500){
			 canvas.drawBitmap(sceneFront, null, rects[19], null);
			 typeText(flightText);
			 canvas.drawBitmap(textBitmap, xPositions[10], yPositions[10], null);
			
			 if(blinkCounter++ < 12){
				 canvas.drawText("Tap to Continue.", continueX, continueY, paint);
			 }else if(blinkCounter++ < 24){
				 canvas.drawText("Tap to Continue..", continueX, continueY,paint);
			 }else if(blinkCounter++ < 36){
				 canvas.drawText("Tap to Continue...", continueX, continueY,paint);
			 }else if(blinkCounter >= 36){
				 canvas.drawText("Tap to Continue...", continueX, continueY,paint);
				 blinkCounter = 0;
		    }
		 }else{
			 canvas.drawBitmap(sceneFront, null, rects[19], null);
			 typeText(flightText);
			 canvas.drawBitmap(textBitmap, xPositions[10], yPositions[10], null);
			 
			 // Logs the blink counter on every frame after the cutscene ends.
			 Log.w("counter", ""+blinkCounter);
			 
			 if(blinkCounter++ < 12){
				 canvas.drawText("Tap to continue.", continueX, continueY, paint);
			 }else if(blinkCounter++ < 24){
				 canvas.drawText("Tap to continue..", continueX, continueY,paint);
			 }else if(blinkCounter++ < 36){
				 canvas.drawText("Tap to continue...", continueX, continueY,paint);
			 }else if(blinkCounter >= 36){
				 canvas.drawText("Tap to continue...", continueX, continueY,paint);
				 blinkCounter = 0;
		    }
			 
			 // Only this branch sets storyDone, so onTouch can leave the cutscene only after 7.5
			 // s.
			 storyDone = true;
		 }
	}
	
	// Draws the given text at once, up to the next page break.
	private void typeText(String text){
		// Starts again from character 0 on every call, so each frame redraws the same first page
		// rather than continuing.
		textLength = text.length();
		charPos = 0;
		cursorX = 0;
		cursorY = lineHeight;
		typing = false;
		lineCount = 0;
		
		if(charPos < textLength){
			// The page is erased only when there is text; an empty string goes straight to
			// storyDone.
			textBitmap.eraseColor(Color.TRANSPARENT);
			
			while(charPos < textLength){
				char type = text.charAt(charPos);
				
				String temp = String.valueOf(type);
				paint.getTextWidths(temp, measureWidths);
				
				if(type == '\n'){ // new line
					cursorY += lineHeight;
					cursorX = 0;
					charPos++;
					lineCount++;
					
					// Stops after maxLines newlines; pickupText has two newlines and no '#', so
					// all three of its lines are drawn.
					if(lineCount == maxLines){
						lineCount = 0;
						return;
					}
				}else if (type == '#'){ // page break
					// Stops at the first page break, so text after a '#' is never drawn by this
					// method.
					charPos++;
					charCounter = -1;
					lineCount = 0;
					cursorX = 0;
					cursorY = lineHeight;
					return;
				}else{ // any other character
					textCanvas.drawText(text.substring(charPos, charPos+1), cursorX, cursorY, paint);
					cursorX += measureWidths[0];
					charPos++;
				}
			}
		}else{
			storyDone = true;
		}
	}
	
	// Displays text one character at a time.
	private void typeNext(){
		charCounter++;
		
		if(textIndex < textLength){ //using text character by character
			char type = storyTexts[storyIndex].charAt(textIndex);

			String temp = String.valueOf(type);
		    paint.getTextWidths(temp, measureWidths);
		      
		    if(Character.isLetter(type)){	// normal letter
		    	if(charCounter == 0){
		    		// Queues sound 14 once per letter drawn, and not for spaces or punctuation.
		    		SoundManager.queueSound(14);
		    		textCanvas.drawText(storyTexts[storyIndex].substring(textIndex, textIndex+1), cursorX, cursorY, paint);
		    		cursorX += measureWidths[0];
		    	}else if(charCounter >= 2){
		    		textIndex++;
		    		charCounter = -1;
		    	}
		    }else if (type == '\n'){ // new line
		    	if(charCounter == 0){
		    		cursorY += lineHeight;
		    		cursorX = 0;
		    		lineCount++;
		    	}else if(charCounter >= 4){
		    		textIndex++;
		    		charCounter = -1;

		    		// Clears the page only after ten newlines, a looser limit than the maxLines
		    		// used when skipping.
		    		if(lineCount == 10){ // page full, start over
			    		lineCount = 0;
			    		cursorX = 0;
		    			cursorY = lineHeight;
		    			textBitmap.eraseColor(Color.TRANSPARENT);
		    		}
		    	}
		    }else if (type == '#'){// page break
		    	// A page break takes one frame: it erases the bitmap, and the next page starts at
		    	// the top-left corner.
		    	textIndex++;
		    	// a tap now shows this new page from its start
		    	charPos = textIndex;
		    	charCounter = -1;
		    	lineCount = 0;
		    	cursorX = 0;
	    		cursorY = lineHeight;
	    		textBitmap.eraseColor(Color.TRANSPARENT);
		    }
		    else{ // punctuation
		    	if(charCounter == 0){
		    		textCanvas.drawText(storyTexts[storyIndex].substring(textIndex, textIndex+1), cursorX, cursorY, paint);
		    		cursorX += measureWidths[0];
		    		// nextInt(3) + 1 gives a pause of 1, 2 or 3 frames after the character
		    		// appears.
		    		charDelay = random.nextInt(3)+1;
		    	}else if(charCounter >= charDelay){
		    		textIndex++;
		    		charCounter = -1;
		    	}
		    }
		}else{
			// Reaching the end stops typing and sets storyDone, so the next release moves on to
			// the game board.
			textIndex = 0;
   		 	cursorX = 0;
   		 	cursorY = lineHeight;
   		 	typing = false;
			charCounter = -1;
			storyDone = true;
		}
	}
	
	/**
	 * Pen position inside textBitmap; cursorY is a baseline, which is why every new page starts at
	 * lineHeight and not at 0.
	 */
	private float cursorX;
	private float cursorY;
	
	/*Handles touch events by sending them to the view.*/
	public void onTouch(MotionEvent event) {
		int action = event.getAction();
	    float touchX = event.getX();
	    float touchY = event.getY();
	    
	    switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
		        Log.w("touchEvent", "action down");
		       if(inCutscene){
		    	   if(storyDone){
		    		   
		    	   }
		       	}else{
		       		if(!showingEnd){
		       			if(!storyDone)
		       				skipTyping(); // pressed during typing, skip
		          }
		       	}
		        break;

	        case MotionEvent.ACTION_UP: 
		        Log.w("touchEvent", "action up");
		        if(inCutscene){
		        	if(storyDone){
		        		// Clears inCutscene after asking the view to show the story board again.
		        		view.goToStoryBoard(this);
		        		inCutscene = false;
		        	}
		        }else if(showingEnd){
		        	view.goToMenuBoard(this);
		        }
		        else if(storyDone){
		        	tapPending = false;
	        		view.goToGameBoard(this);
	        	}else{
	        		tapPending = true;
	        	}
		        break;
	    }
	}
	
	/**
	 * Draws from charPos to the next '#' or to maxLines newlines in one go and turns off frame
	 * typing. It sets storyDone only when charPos is already at the end. The intro has two '#', so
	 * skipping from its start takes four taps: three presses reveal the three pages, and the
	 * fourth press sets storyDone so its release leaves.
	 */
	private void skipTyping(){
		 cursorX = 0;
		 cursorY = lineHeight;
  	 	 typing = false;
  	 	 lineCount = 0;
  	 	 
  	 	// When nothing is left, this branch marks the story done instead of drawing.
  	 	if(charPos < textLength){
  	 		textBitmap.eraseColor(Color.TRANSPARENT);
  	 		
  	 		while(charPos < textLength){
  	 			// Reads storyTexts directly, because textLength still belongs to the current story
  	 			// text here.
  	 			char type = storyTexts[storyIndex].charAt(charPos);
  	 			
  	 			String temp = String.valueOf(type);
  	 			paint.getTextWidths(temp, measureWidths);
  	 			
  	 			if(type == '\n'){ // new line
  	 				cursorY += lineHeight;
  	 				cursorX = 0;
  	 				charPos++;
  	 				lineCount++;
  	 				
  	 				if(lineCount == maxLines){
  	 					lineCount = 0;
  	 					return;
  	 				}
  	 			}else if (type == '#'){ // page break
  	 			    // charPos moves past the '#', so the next press continues from the following
  	 			    // page.
  	 			    charPos++;
  	 			    charCounter = -1;
  		 			lineCount = 0;
  	 			    cursorX = 0;
  		     		cursorY = lineHeight;
  		     		return;
  	 			}else{ // any other character
  	 				textCanvas.drawText(storyTexts[storyIndex].substring(charPos, charPos+1), cursorX, cursorY, paint);
  	 				cursorX += measureWidths[0];
  		    		charPos++;
  				}
  	 		}
  	 	}else{
  	 		storyDone = true;
  	 	}
	}
	
	
	/**
	 * Snaps a factor within 0.00001 of 1 to exactly 1; unscaled becomes true only when both axes
	 * snap.
	 */
	private void checkScales(){
		boolean xOne = false;
		boolean yOne = false;
		
		if(scaleX > .99999 && scaleX < 1.00001){
			scaleX = 1;
			xOne = true;
		}
		
		if(scaleY > .99999 && scaleY < 1.00001){
			scaleY = 1;
			yOne = true;
		}
			
		if(xOne && yOne)
			unscaled = true;
	}
		
	/**
	 * Scales textArea and every entry of rects in place, so each rectangle is multiplied once,
	 * here in init.
	 */
	private void scaleRects(){
		scaleRect(textArea);
		for(int i = 0; i < rects.length; i++){
			scaleRect(rects[i]);
		}
	}
	
	private void scaleRect(RectF rect){
		rect.left *= scaleX;
		rect.top *= scaleY;
		rect.right *= scaleX;
		rect.bottom *= scaleY;
	}
	
	@Override
	public boolean isPressed() {
		return false;
	}
	
	/**
	 * Even story indexes play ir1 and odd ones play ir2, both at volume 0.8.
	 */
	private void playMusic(){
		if(GameSettings.isMusicOn()){
			musicPlaying = true;
			if(storyIndex % 2 == 0){
				 SoundManager.playMusic(context, R.raw.ir1, 0.8f);
			 }else{
				 SoundManager.playMusic(context, R.raw.ir2, 0.8f);
			 }
			Log.w("play background music", "play background music");
		 }
	}
	
	/**
	 * startStory must run first, since it uses textBitmap from init and resets the typing state
	 * for GameSettings.level. The cutscene and ending checks come before the per-level images, and
	 * each unlock flag is cleared once it is used.
	 */
	public void load(){
		startStory();
		storyDone = false;
		Log.w("opening storyboard", "----------------openning story board");
		storyBackground = loadBitmap(R.drawable.story_background);
		
		// The cutscene replaces the story only at index 8 with pathUnlocked set; clearing the flag
		// means it plays once.
		if(storyIndex == 8 && GameSettings.pathUnlocked){
			startTime = System.currentTimeMillis();
			sceneBackground = loadBitmap(R.drawable.cutscene_background);
			sceneMiddle = loadBitmap(R.drawable.cutscene_middle);
			sceneFront = loadBitmap(R.drawable.cutscene_front);
			GameSettings.pathUnlocked = false;
			inCutscene = true;
		}else{
			inCutscene = false;
			if(GameSettings.endgameUnlocked){
				GameSettings.endgameUnlocked = false;
				showingEnd = true;
				sceneBackground = loadBitmap(R.drawable.story_scene29);
				// The ending reuses the last scene picture but places it in rects[20].
				textArea = rects[20];
			}else{
				switch(storyIndex){
				case 0:
					sceneBackground = loadBitmap(R.drawable.story_scene00);
					break;
				case 1:
					sceneBackground = loadBitmap(R.drawable.story_scene11);
					break;
				case 2:
					sceneBackground = loadBitmap(R.drawable.story_scene12);
					break;
				case 3:
					sceneBackground = loadBitmap(R.drawable.story_scene13);
					break;
				case 4:
					sceneBackground = loadBitmap(R.drawable.story_scene14);
					break;
				case 5:
					sceneBackground = loadBitmap(R.drawable.story_scene15);
					break;
				case 6:
					sceneBackground = loadBitmap(R.drawable.story_scene16);
					break;
				case 7:
					sceneBackground = loadBitmap(R.drawable.story_scene17);
					break;
				case 8:
					sceneBackground = loadBitmap(R.drawable.story_scene18);
					break;
				case 9:
					sceneBackground = loadBitmap(R.drawable.story_scene21);
					break;
				case 10:
					sceneBackground = loadBitmap(R.drawable.story_scene22);
					break;
				case 11:
					sceneBackground = loadBitmap(R.drawable.story_scene23);
					break;
			    case 12:
				    sceneBackground = loadBitmap(R.drawable.story_scene24);
				    break;
			    case 13:
				    sceneBackground = loadBitmap(R.drawable.story_scene25);
				    sceneMiddle = loadBitmap(R.drawable.story_scene26);
					sceneFront = loadBitmap(R.drawable.story_scene27);
				    break;
			    case 14:
				    sceneBackground = loadBitmap(R.drawable.story_scene28);
				    break;
			    case 15:
				    sceneBackground = loadBitmap(R.drawable.story_scene29);
				    break;
				}
				
				// Points textArea at an entry that was already scaled in init, so no further
				// scaling is needed here.
				textArea = rects[storyIndex];
				
				// Index 14 uses rects[16] for the airport map instead of its own entry.
				if(storyIndex == 14){
					textArea = rects[16];
				}// airport map
			}
		}
	}
	
	@Override
	public void release(){

		if(storyBackground != null && !storyBackground.isRecycled()){
			storyBackground.recycle();
			storyBackground  = null;
		}
		
		if(sceneBackground != null && !sceneBackground.isRecycled()){
			sceneBackground.recycle();
			sceneBackground  = null;

		}	
		
		if(sceneMiddle != null && !sceneMiddle.isRecycled()){
			sceneMiddle.recycle();
			sceneMiddle  = null;

		}
	
		if(sceneFront != null && !sceneFront.isRecycled()){
			sceneFront.recycle();
			sceneFront  = null;

		}
		
		if(debugLog)
			Log.w("closing story Board", "--------------closing Story Board **");
		
		musicPlaying = false;
		showingEnd = false;
		// Requests garbage collection after the bitmaps are recycled.
		System.gc();
		SoundManager.stopBgm();
	}
	
	/**
	 * Storing GameSettings.level in storyIndex requires a level from 0 to 15, since it indexes
	 * storyTexts. It rewinds both cursors, clears the text bitmap and turns typing on so draw()
	 * starts calling typeNext.
	 */
	private void startStory() {
		storyIndex = GameSettings.level;
		textLength = storyTexts[storyIndex].length();
		textIndex = 0;
		charPos = 0;
		textBitmap.eraseColor(Color.TRANSPARENT);
		cursorX = 0;
  	 	cursorY = lineHeight;
  	 	typing = true;
  	 	charCounter = -1;
  	 	lineCount = 0;	
	}
}
