package com.prilevel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prilevel.R;
import com.prilevel.debug.Logger;
import com.prilevel.debug.Stopwatch;
import com.prilevel.game.GameBoard;
import com.prilevel.game.GameBoard2;
import com.prilevel.game.MenuScreen;
import com.prilevel.game.MissionSelect;
import com.prilevel.game.SniperButton;
import com.prilevel.game.Sprite;
import com.prilevel.game.StoryBoard;
import com.prilevel.game2.LevelData;
import com.prilevel.game2.TextureLoader;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * SurfaceView that holds the six game boards and uses boardStatus to decide which one gets touch
 * and back-key input. onTouchEvent copies touch events into a concurrent queue, and they reach the
 * current board only when dispatchTouchEvents drains that queue. Board switches are also queued,
 * as tasks in runnableQueue that take effect when the queue is run. Each task releases the old
 * board, prepares the new one, clears pending touches and sets the status. Surface callbacks tell
 * the GameThread whether it may draw and pause or resume the game timers, while pause, resume and
 * resetState change flags under the shared lock.
 */
public class SniperView extends SurfaceView implements SurfaceHolder.Callback{	
	
	Context context;
	SurfaceHolder surfaceHolder;
	private GameThread gameThread;
	
	/**
	 * Filled from the display in the constructor and replaced in surfaceChanged with the longer
	 * side as width.
	 */
	private int screenWidth = -1;
	private int screenHeight = -1;	
	
	MenuScreen menuBoard;
	StoryBoard storyBoard;
	GameBoard gameBoard;
	GameBoard2 endlessBoard;
	SniperButton helpBoard;
	MissionSelect selectBoard;
	
	public int boardStatus = -1; //1: menuBoard, 2: storyBoard, 3: gameBoard, 4: endlessBoard, 5: helpBoard, 6: selectBoard
	Bitmap background;
	boolean gameRunning = false;
	
	/**
	 * A zero-length array used only as the monitor that guards paused and gameRunning and wakes
	 * waiters with notifyAll.
	 */
	byte[] lock = new byte[0];
	boolean paused = false;
	private boolean ready = true;
	
	/**
	 * Board-switch tasks wait here until runAll is called on the queue.
	 */
	RunnableQueue runnableQueue = new RunnableQueue();
	Stopwatch logicTimer = new Stopwatch();
	
	Queue eventQueue = new ConcurrentLinkedQueue();
	
	/**
	 * Set by the activity through setFeatureViewHandler. loadBoards calls it without a null check,
	 * so it must be set first.
	 */
	Handler featureHandler;
	
	public SniperView(Context context){
		super(context);
		this.context = context;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this); 
		
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Logger.logWithTag("screenWidth", "" + screenWidth);
		Logger.logWithTag("screenHeight", "" + screenHeight);
		
		gameThread = new GameThread(this);
		setKeepScreenOn(true);
		
	}
	
	public SniperView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		
		Display display = ((Activity)context).getWindowManager().
				getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Logger.logWithTag("screenWidth", "" + screenWidth);
		Logger.logWithTag("screenHeight", "" + screenHeight);
		
		gameThread = new GameThread(this);
		setKeepScreenOn(true);
	}
	
	final void loadBackground(){
		BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        // On an 800x480 screen the background is used at its decoded size. Any other size is
        // stretched to the screen, for example 1280x720, and the unscaled bitmap is then recycled.
        if(screenWidth == 800 && screenHeight ==480)
        {
        	background = 
        		BitmapFactory.decodeResource(
        				context.getResources(), 
        				R.drawable.background, opts);
        }
        else {
        	Bitmap backgroundBase = BitmapFactory.decodeResource(
        			context.getResources(), 
        			R.drawable.background, opts);
    	
        	background = Bitmap.createScaledBitmap(backgroundBase, screenWidth, screenHeight,
        			true);
        	if(backgroundBase != null && !backgroundBase.isRecycled()){
            	backgroundBase.recycle();
    		}
        }
	}
	
	final void clearEvents(){
		eventQueue.clear();
	}
	

	
    final void loadBoards()
	{
		Logger.logWithTag(this, "loading start");
		long startTime = System.currentTimeMillis();
		// Boards are scaled from an 800x480 base. For example, a 1280x720 screen gives scaleX 1.6
		// and scaleY 1.5.
		float scaleX = (float)screenWidth / 800;
		float scaleY = (float)screenHeight / 480;

        TextureLoader.getInstance(context, screenWidth, screenHeight);
		// Each board is built only if it is missing, so a repeated call keeps the existing boards.
		if(menuBoard == null){
			menuBoard = new MenuScreen(screenWidth, screenHeight, 
				scaleX, scaleY, context, this);
		}
		if(storyBoard == null){
			storyBoard = new StoryBoard(screenWidth, screenHeight,
					scaleX, scaleY, context, this);
		}	
		if(gameBoard == null){
			gameBoard = new GameBoard(screenWidth, screenHeight,
					scaleX, scaleY, context, this);
		}
		if(endlessBoard == null){
			endlessBoard = new GameBoard2(screenWidth, screenHeight, scaleX, scaleY, context, this);
		}
		if(helpBoard == null){
			helpBoard = new SniperButton(screenWidth, screenHeight, scaleX, scaleY, context, this);
		}
		if(selectBoard == null){
			selectBoard = new MissionSelect(screenWidth, screenHeight, scaleX, scaleY, context, this);
		}
 
		// Only the menu board's bitmaps are loaded here, because the status below starts the game
		// on the menu.
		menuBoard.loadBitmaps();
		//load layout data
		LevelData.initLayout(scaleX, scaleY);
		boardStatus = 1;
		// wait two seconds before telling the activity that loading is done
		try {
			// Blocks the calling thread for two seconds before reporting that loading is done.
			Thread.sleep(2000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		featureHandler.sendEmptyMessage(1003);
		
		Logger.logWithTag(this, "loading elapsed time: " + (System.currentTimeMillis() - startTime));
		Logger.logWithTag(this, "loading end");
	}
    
    /** Release everything, Called by overridden onDestroy of activity*/
    public void release(){
		Logger.logWithTag("exiting game", "close All board");		
		// Runs under the surface holder's lock so the boards and background are not released while
		// another thread holds that lock.
		synchronized(surfaceHolder) {

			if (menuBoard != null){
				menuBoard.release();
			}
			if(storyBoard != null){
				storyBoard.release();
			}	
			
			if(endlessBoard != null){
				endlessBoard.release();
			}
			
			if(background != null && !background.isRecycled()){
				background.recycle();
				background = null;
			}
			if(gameRunning){
				gameRunning = !gameRunning;
			}
        }
		System.gc();
	}
    
    /** Start a board*/
    public void startBoard(Sprite currentBoard){
		// Queues a BoardSwitchTask, which resumes a saved game or goes to the story board.
		queueRunnable(new BoardSwitchTask(this, currentBoard));
	}
	
    /** Insert a new Runnable to runnable Queue*/
	public void queueRunnable(Runnable run) {
		runnableQueue.enqueue(run);
	}
	
	public void dispatchTouchEvents() {		
		// Each queued event goes to the board for the current status. Events that arrive while the
		// status is -1 or any unlisted value reach no board.
		if (!eventQueue.isEmpty()) {
			while(!eventQueue.isEmpty()){
				MotionEvent e = (MotionEvent)eventQueue.poll();
				if (e != null) {
					if (boardStatus == 1) {
						menuBoard.onTouch(e);
					} else if (boardStatus == 2) {
						storyBoard.onTouch(e);
					} else if (boardStatus == 3) {
						gameBoard.onTouch(e);
					}else if(boardStatus == 4){
						endlessBoard.onTouch(e);
					} else if(boardStatus == 5){
						helpBoard.handleTouch(e);
					} else if(boardStatus == 6){
						selectBoard.onTouch(e);
					}
				}
				// Every event is a copy made by MotionEvent.obtain in onTouchEvent, so each is
				// recycled once it has been dispatched.
				e.recycle();
			}
		}
	}
	
	public void goToEndlessBoard(Sprite currentBoard) {
		Logger.log("go to Endless Board");
		queueRunnable(new EndlessBoardTask(this, currentBoard));
		
	}
	
	public void pause(){		
		synchronized(lock){
			// This only sets the flag. Any waiting on it happens in code that reads paused under
			// this lock.
			paused = true;
		}
	}
	
	public void goToGameBoard(Sprite currentBoard) {
		Logger.log("go to gameBoard");	
		queueRunnable(new GameBoardTask(this, currentBoard));
	}
	
	
	public void resume(){
		synchronized(lock){
			paused = false;
			lock.notifyAll();
			// Emptying the queue on resume drops any board switches that were queued before or
			// during the pause.
			runnableQueue.clearQueue();
		}
	}
	
	public void goToHelpBoard(Sprite currentBoard){
		Logger.log("go to help Board");	
		queueRunnable(new HelpBoardTask(this, currentBoard));
	}
	
	public void resetState(){
		synchronized(lock){
			paused = false;
			gameRunning = false;
			lock.notifyAll();
		}
	}
	
	public void goToMenuBoard(Sprite currentBoard){
		Logger.log("go to menuBoard");
		queueRunnable(new MenuBoardTask(this, currentBoard));
	}
	
	public void goToSelectBoard(Sprite currentBoard){
		Logger.log("go to select board");
		queueRunnable(new SelectBoardTask(this, currentBoard));
	}	
	

	public void goToStoryBoard(Sprite currentBoard){
		Logger.log("go to storyBoard");
		Logger.logWithTag(this, "Thread id: " + Thread.currentThread().getId());
		Logger.logWithTag(this, "has lock of mSurfaceHolder   " + Thread.holdsLock(surfaceHolder));
		queueRunnable(new StoryBoardTask(this, currentBoard));
	}
	
	public Stopwatch getLogicTimer() {
		return logicTimer;
	}
	
	public int getSniperViewBoardStatus(){
		return boardStatus;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent){

		// With status 3 and game state 2, the back key opens the confirm dialog. In any other game
		// state it falls through to the final return true and does nothing.
		if(boardStatus == 3
				&& gameBoard.state == 2){
			((GameActivity)context).showBoardDialog(gameBoard);
			return true;
		}

		if(boardStatus == 2){
			goToMenuBoard(storyBoard);
			return true;
		}else if(boardStatus == 1){
			// This is the only case where the back key can go unconsumed, so the activity's
			// default back handling applies.
			return menuBoard.onBackPressed();
		}
		if(boardStatus == 4){
			// In the endless board, the back key opens the dialog only while it is playing.
			// Otherwise it is consumed with no effect.
			if(endlessBoard.gameState == endlessBoard.STATE_PLAYING){
				((GameActivity)context).showBoardDialog(endlessBoard);
				return true;
			}
		}
		if(boardStatus == 5){
			goToMenuBoard(helpBoard);
			return true;
		}
		if(boardStatus == 6){
			goToMenuBoard(selectBoard);
			return true;
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// The event is copied because the framework may reuse the original after this call
		// returns, while the copy waits in the queue.
		event = MotionEvent.obtain(event);
		eventQueue.add(event);
		return true;
	}
	
	public void setFeatureViewHandler(Handler handler){
		featureHandler = handler;
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
		Logger.log("**************************surface Changed");
		// After the swap, width holds the shorter side. The view is therefore always treated as
		// landscape: 480x800 and 800x480 both give screenWidth 800 and screenHeight 480.
		if(width >= height){
			int temp = width;
			width = height;
			height = temp;
		}
		screenWidth = height;
		screenHeight = width;
		Logger.logWithTag("screenWidth", "" + screenWidth);
		Logger.logWithTag("screenHeight", "" + screenHeight);
		gameThread.onSurfaceSizeChanged(screenWidth, screenHeight);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder){
		Logger.log("**************************surfaceCreated");
		gameThread.setCanDraw(true);
		// The game timers pause and resume with the surface: the story game's while boardStatus
		// is 3, the endless game's while it is 4.
		if(boardStatus == 3 && (gameBoard.state == 2
				|| endlessBoard.gameState == endlessBoard.STATE_PLAYING)){
			gameBoard.resumeTimer();
		}else if(boardStatus == 4 && endlessBoard.gameState == endlessBoard.STATE_PLAYING){
			endlessBoard.resumeTimer();
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		Logger.log("**************************surfaceDestroyed");
		gameThread.setCanDraw(false);
		// Mirrors surfaceCreated, pausing the same timer that is resumed there.
		if(boardStatus == 3 && (gameBoard.state == 2
				|| endlessBoard.gameState == endlessBoard.STATE_PLAYING)){
			gameBoard.pauseTimer();
		}else if(boardStatus == 4 && endlessBoard.gameState == endlessBoard.STATE_PLAYING){
			endlessBoard.pauseTimer();
		}
	}
}
