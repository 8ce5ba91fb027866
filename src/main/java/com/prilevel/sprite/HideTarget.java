/*
 * Target sprite that hides, sometimes flashes an alert or pops fully out, and can be shot.
 * changeStatus is called repeatedly and advances a state machine by wall-clock time: state 3 is
 * hidden with motion sub-states, state 7 is popped out with timed phases, state 4 plays the hit
 * animation and state 5 is finished. hitTest classifies a tap by the bounds, the head band and the
 * pixel opacity of the current frame, and any hit switches to state 4. Offsets and limits are
 * given in bitmap pixels and divided by the sprite's scale so they match screen coordinates.
 */
package com.prilevel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.prilevel.activity.SoundManager;
import com.prilevel.game2.TextureLoader;

//窜出来的动物
public class HideTarget extends Sprite{
	private float hitOffsetX=12;
	private float hitOffsetY=13;
	private float hitWidth=24;
	private float hitHeight=24;

	/**
	 * Vertical thresholds measured from the top of the bounds, converted from bitmap pixels in
	 * initFrames.
	 */
	private float lowLimit=18;
	private float midLimit=20;
	private float highLimit=31;
	private float bottomLimit=47;


	private long phaseStartTime = System.currentTimeMillis();
	private long idleTimeout = 15000;
	private float attackChance = 0.6f;
	
	private long lastEventTime;
	private long now;
	
	/**
	 * The current pop-out step while state is 7, holding one of the STATE_ values below.
	 */
	protected int phase;
    private long randomDelay;
	
	protected int STATE_APPEAR = 1;
	protected int STATE_UP = 2;
	protected int STATE_WAIT = 3;
	protected int STATE_DOWN = 4;
	protected int STATE_HIDE = 5;
	
	Bitmap[] idleFrames2 = new Bitmap[2];
	Bitmap[] popFrames = new Bitmap[2];
	Bitmap[] hitFrames = new Bitmap[2];

	
	public HideTarget(int type, int id, float x, float y, float width,
			float height, com.prilevel.game.Sprite player) {
		super(type, id, x, y, width, height, player);
		// Order matters: initFrames computes the scale that initHitBox divides by. changeStatus
		// then sees lastEventTime as 0, so its first call sets motion to 1.
		initFrames();
		initHitBox(x,y);
		changeStatus();
	}
	
	private boolean containsPoint(float x, float y){
		return bounds.contains(x, y);
	}
	
	private boolean isHeadHit(float x, float y){
		// While hidden, only the top lowLimit band counts as the head. While popped out, the band
		// is highLimit in the appear and hide phases, and every opaque pixel counts in the up and
		// down phases.
		if(state == 3){
			if(bounds.top + lowLimit >= y){
				//判断是否打中疑似目标
				return isOpaqueAt(x,y);
			}
		}else if(state == 7){
			if(phase == STATE_APPEAR || phase == STATE_HIDE){
				if(bounds.top + highLimit >= y){
					return isOpaqueAt(x,y);
				}
			}else if(phase == STATE_UP || phase == STATE_DOWN){
				//检测在否打中动物本身
				return isOpaqueAt(x,y);
			}
		}
		return false;
	}

	private boolean isOpaqueAt(float x, float y){
		//将点击坐标转化为图片上的绝对值
		int cx = Math.round((x-bounds.left)*scaleX);
		int cy = Math.round((y-bounds.top)*scaleY);
		// Screen offsets are mapped into bitmap pixels: bounds.left 100, x 110 and scaleX 2 give
		// column 20. Any point outside the bitmap is a miss.
		if(cx < 0 || cx >= currentBitmap.getWidth() || 
				cy < 0 || cy >= currentBitmap.getHeight()){
			return false;
		}
		//该点非透明才算击中目标
		return currentBitmap.getPixel(cx, cy) != Color.TRANSPARENT;
	}
	
	private void initFrames(){
		//保存帧图片
		idleFrames2 = TextureLoader.sheetSevenA;
		hitFrames  = TextureLoader.sheetSevenB;
		popFrames = TextureLoader.sheetSevenC;
		state = 3;
		currentBitmap = idleFrames2[0];
		computeScale();
		// Dividing by scaleY turns pixel limits into screen units, so 18 becomes 9 at scaleY 2.
		lowLimit /= scaleY;
		midLimit /= scaleY;
		highLimit /= scaleY;
		bottomLimit /= scaleY; 
	}
	
	private void onHitSuccess(){
		state = 4;//倒下动画
		// Restarts the hit-animation counters that changeStatus steps through in state 4.
		frameIndex = 0;
		frameCounter = 0;
		SoundManager.playSound(27, 0.6f, 0.6f);
    }

    private void onMiss(){
    }
    
    private void updatePhase(){
    	if(phase == STATE_APPEAR){
    		//窜出来
    		if(now - phaseStartTime < 300){
                // Shows the first pop frame for 300 ms, after which the up phase begins with a
                // fresh start time.
                currentBitmap = popFrames[0];
    		}else{
    			//下一阶段
    			phase = STATE_UP;
    			phaseStartTime = now;
    		}
    	}else if(phase == STATE_UP){
    		//窜到位
    		if(now - phaseStartTime < 150){
    			currentBitmap = popFrames[1];
    		}else{
    			phase = STATE_WAIT;
    			// phaseStartTime is not reset here, so the wait below is measured from the start
    			// of the up phase: with a delay of 2500 the sprite stands until 2850 ms after that
    			// start.
    			randomDelay = random.nextInt(1000) + 2000;
    		}
    	}else if(phase == STATE_WAIT){
    		//站立在那里不动
    		if(now - phaseStartTime < 350 + randomDelay){
    			currentBitmap = TextureLoader.standaloneImage;
    		}else{
    			phase = STATE_DOWN;
    			phaseStartTime = now;
    		}
    	}else if(phase == STATE_DOWN){
    		//缩回去
    		if(now - phaseStartTime < 150){
    			currentBitmap = popFrames[1];
    		}else{
    			phase = STATE_HIDE;
    			phaseStartTime = now;
    		}
    	}else if(phase == STATE_HIDE){
    		//彻底隐藏
    		if(now - phaseStartTime < 250){
                currentBitmap = popFrames[0];
    		}else{
    			// The sprite is fully hidden again, and resetting lastEventTime restarts the 1.5 s
    			// wait before the next attack decision.
    			state = 3;
    			phaseStartTime = now;
    			lastEventTime = now;
    		}
    	}
    }
    
    private void updateHoldTimer(){
    	// Keeps the alert icon for 200 ms, then drops to motion 0 and restarts the timer.
    	if(now - lastEventTime< 200){
    		alertBitmap = TextureLoader.logoImage;
    	}else{
    		motion = 0;
    		lastEventTime = System.currentTimeMillis();
    	}
    }
    
    private void tryAttack(){
    	now = System.currentTimeMillis();
    	//1.5秒以后决定动物是否窜出来
    	if(now-lastEventTime>1500){
    		//60%出现
    		if(random.nextFloat() < attackChance){
    			// Motion 2 shows the alert icon, and the sound plays at 0.2 volume when
    			// player.isPressed() is true and at 0.7 otherwise.
    			motion = 2;
    			waitCounter = 0;
    			activeFrames = 0;
    			if(player.isPressed()){
    				SoundManager.playSound(28, 0.2f, 0.2f);
    			}
    			else{
    				SoundManager.playSound(28, 0.7f, 0.7f);
    			}
    		}
    		//否则60%窜出来
    		else if(random.nextFloat()<0.6){
    			// This branch is reached with probability 0.4 × 0.6 = 0.24 per decision; otherwise
    			// nothing happens until the next decision.
    			state = 7;
    			phase = STATE_APPEAR;
    			phaseStartTime = now;
    		}
    		// The timer is reset after every decision, whatever the outcome, so decisions come at
    		// most every 1.5 s.
    		lastEventTime = System.currentTimeMillis();
    	}
    }
	
	@Override
	public int hitTest(float x, float y) {
		int result = -1;
		// States 4 and 5 ignore taps, so a target cannot be hit twice. The result is -1 outside
		// the bounds, 3 for a head hit, 2 for any other opaque pixel and 0 for a transparent
		// pixel.
		if (state != 4 && state != 5) {
			if (this.containsPoint(x, y)) {
				if(isHeadHit(x, y)){
					result = 3;
					onHitSuccess();
				}else if(isOpaqueAt(x, y)){
					result = 2;
					onHitSuccess();
				}else{
					result = 0;
					onMiss();
				}
			}
		}
		return result;
	}
	
	@Override
	public void changeStatus() {
	    now = System.currentTimeMillis();
	    
	    // Hidden cycle: motion 1 tries an attack every 1.5 s, motion 2 shows the alert for 200 ms,
	    // and motion 0 shows the second idle frame for 500 ms before returning to motion 1. Five
	    // seconds without an event forces motion 1.
	    if(state == 3){
	    	//1.如果超过大约5秒还没有动
		    if(now - lastEventTime> 5000){
		    	lastEventTime = System.currentTimeMillis();
		    	//动物出来
		    	motion=1;
		    }
		    //2.状态-出来
		    else if(motion==1){
		    	//系统决定是否窜出来
		    	tryAttack();
		    	currentBitmap = idleFrames2[0];
		    }
		    //3.状态-炸出来
		    else if(motion==2){
		    	//200毫秒以后收回去
		    	updateHoldTimer();
		    	alertBitmap=TextureLoader.logoImage;
		    }
		    //4.状态-默认
		    else if(motion==0){
		    	//默认状态，持续500毫秒
		    	if(now-lastEventTime<500){
			    	currentBitmap = idleFrames2[1];
		    	}
		    	//转为出现状态
		    	else{
		    		motion=1;
		    		lastEventTime = System.currentTimeMillis();
		    	}
		    }
	    }
	    else if(state == 7){
	    	updatePhase();
	    }else if(state == 4){
	    	// The animation counts calls, not time: frame 0 shows for 10 calls and frame 1 for 30,
	    	// then the state becomes 5.
	    	currentBitmap = hitFrames[frameIndex];
	        frameCounter++;
	    	if(frameIndex == 0){
	    		if(frameCounter == 10){
		    		frameCounter = 0;
		    		frameIndex = 1;
		    	}
	    	}else{
	    		if(frameCounter == 30){
		    		frameCounter = 0;
		    		frameIndex = 0;
		    		state = 5;
		    	}
	    	}
	    }
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The alert icon is drawn over the sprite only during the hidden alert step.
		if(state == 3 && motion==2){
			canvas.drawBitmap(alertBitmap, null, alertRect, null);
		}
	}
	
	protected void initHitBox(float x, float y) {

		alertRect = new RectF();
		// The box offsets and size are bitmap pixels divided by scaleX and scaleY, and the box is
		// placed relative to the sprite's initial position.
		hitOffsetX /= scaleX;
		hitOffsetY /= scaleY;
		hitWidth /= scaleX;
		hitHeight /= scaleY;

		alertRect.left = x + hitOffsetX;
		alertRect.top = y + hitOffsetY;
		alertRect.right = alertRect.left + hitWidth;
		alertRect.bottom = alertRect.top + hitHeight;

		alertBitmap = TextureLoader.logoImage;
	}
}
