/*
 * Runs the mission selection screen: background panels are drawn on the game canvas while a list
 * of fifteen missions sits over them. List setup, visibility changes and scrolling are posted to
 * the activity handler through small runnables, while the mission picture reload goes through the
 * game view's queue. A tap on an unlocked row moves the selection. Pressing and releasing the
 * confirm area stores that position as the level and moves to the story board, and the
 * bottom-right area returns to the menu. showList prepares the bitmaps and confirm image that draw
 * uses.
 */
package com.prilevel.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.prilevel.R;
import com.prilevel.activity.GameActivity;
import com.prilevel.activity.SniperView;
import com.prilevel.debug.Logger;
import com.prilevel.assets.BitmapCache;
import com.prilevel.assets.ScaledLayout;
import com.prilevel.game2.GameSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class MissionSelect implements Sprite {
	Context context;
	ScaledLayout layout;
	float scaleX, scaleY;
	private int screenWidth, screenHeight;
	/**
	 * Null until the posted populateList runs, which is why draw and hideList check it first.
	 */
	ListView missionList;
	BitmapCache sprites;
	MissionAdapter adapter;
	private boolean confirmPressed = false;
	private Bitmap confirmImage;
	SniperView view;
	/**
	 * A single shared runnable: whichever visibility was set last is the one every pending post
	 * applies.
	 */
	VisibilityUpdater visibilityUpdater = new VisibilityUpdater(this);
	float scrollOffset = 0f;
	AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);
	LevelSelector levelSelector = new LevelSelector(this);
	/**
	 * Base layout values in design pixels; they are multiplied by scaleX and scaleY when applied.
	 */
	Point listPosition = new Point(498, 120), listSize = new Point(219, 254),
			itemSize = new Point(219, 64);

	public MissionSelect(int width, int height, float scaleX, float scaleY,
			Context context, SniperView view) {
		screenWidth = width;
		screenHeight = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.context = context;
		this.view = view;
		init();
	}

	/**
	 * Takes a zero-based position. pathThroughV2 opens every position. pathThrough opens positions
	 * 0 to 7, and later ones fall back to the maxLevel check. Otherwise positions up to maxLevel
	 * inclusive are open, so maxLevel 3 opens 0 to 3.
	 */
	boolean isUnlocked(int level) {
		if ((GameSettings.pathThrough && (level < 8))
				|| GameSettings.pathThroughV2) {
			return true;
		} else {
			return level <= GameSettings.maxLevel;
		}
	}

	/**
	 * Looks up and configures the list view, filling the adapter with fifteen rows titled Mission
	 * 1 to Mission 15; adapter stays null until this runs.
	 */
	final void populateList() {
		missionList = (ListView) ((GameActivity) context)
				.findViewById(R.id.missionlist);
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 1; i < 16; ++i) {
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("ItemImage", R.drawable.mission_box);
			itemMap.put("ItemTitle", "Mission " + i);
			data.add(itemMap);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, data,
				R.layout.select_list_item, new String[] { "ItemImage",
						"ItemTitle" }, new int[] { R.id.missionPic,
						R.id.missionTitle });

		ArrayList<MissionItem> arrayList = new ArrayList<MissionItem>();
		MissionItem[] missions = { new MissionItem(this, R.drawable.mission_box,
				"Mission 1"), new MissionItem(this, R.drawable.mission_box,
				"Mission 2"), new MissionItem(this, R.drawable.mission_box,
				"Mission 3"), new MissionItem(this, R.drawable.mission_box,
				"Mission 4"), new MissionItem(this, R.drawable.mission_box,
				"Mission 5"), new MissionItem(this, R.drawable.mission_box,
				"Mission 6"), new MissionItem(this, R.drawable.mission_box,
				"Mission 7"), new MissionItem(this, R.drawable.mission_box,
				"Mission 8"), new MissionItem(this, R.drawable.mission_box,
				"Mission 9"), new MissionItem(this, R.drawable.mission_box,
				"Mission 10"), new MissionItem(this, R.drawable.mission_box,
				"Mission 11"), new MissionItem(this, R.drawable.mission_box,
				"Mission 12"), new MissionItem(this, R.drawable.mission_box,
				"Mission 13"), new MissionItem(this, R.drawable.mission_box,
				"Mission 14"), new MissionItem(this, R.drawable.mission_box,
				"Mission 15"), };
		for (int i = 0; i < missions.length; ++i) {
			arrayList.add(missions[i]);
		}
		adapter = new MissionAdapter(this, context, R.layout.select_list_item,
				arrayList);
		missionList.setAdapter(adapter);
		missionList.setDivider(null);
		missionList.setOnItemClickListener(itemClickListener);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) missionList
				.getLayoutParams();
		// Places and sizes the list from the design values; for example, leftMargin 498 at scaleX
		// 1.5 becomes 747.
		params.leftMargin = (int) (listPosition.x * scaleX);
		params.topMargin = (int) (listPosition.y * scaleY);
		params.width = (int) (listSize.x * scaleX);
		params.height = (int) (listSize.y * scaleY);
		missionList.setHorizontalScrollBarEnabled(false);
		missionList.setVerticalScrollBarEnabled(false);
		BitmapDrawable selector = new BitmapDrawable(BitmapFactory
				.decodeResource(context.getResources(), R.drawable.col_box));
		missionList.setSelector(selector);
	}

	/**
	 * Creates the scaled layout and bitmap cache right away; the list itself appears later, once
	 * the posted populator runs.
	 */
	private void init() {
		Resources res = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		layout = new ScaledLayout(screenWidth, screenHeight, scaleX, scaleY);
		sprites = new BitmapCache(res, options, scaleX, scaleY);
		// the list view must be set up on the UI thread
		ListPopulator listPopulator = new ListPopulator(this);
		((GameActivity) context).getHandler().post(listPopulator);
	}

	private void startMission() {
		// Stores the zero-based selected position as the level, then hands control to the story
		// board.
		GameSettings.setLevelOnly(levelSelector.getSelected(), false);
		view.goToStoryBoard(this);
	}

	@Override
	public void release() {
		sprites.recycleBitmaps();
	}

	/**
	 * Paints the window, mission picture, back paper and confirm image into their layout
	 * rectangles each frame, then asks the handler to show the list if it is hidden.
	 */
	public void draw(Canvas canvas) {
		canvas.drawBitmap(sprites.windowBitmap, null, layout.screenRect, null);
		canvas.drawBitmap(sprites.missionBitmap, null, layout.topLeftRect, null);
		canvas.drawBitmap(sprites.paperBitmap, null, layout.bottomRightRect, null);
		canvas.drawBitmap(confirmImage, null, layout.bottomLeftRect, null);

		// Visibility changes only when the posted runnable runs, so this check can post again on
		// later frames until it does.
		if ((missionList != null)
				&& (missionList.getVisibility() != View.VISIBLE)) {
			visibilityUpdater.setVisibility(View.VISIBLE);
			((GameActivity) context).getHandler().post(visibilityUpdater);
		}
	}

	public void onTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			float x = event.getX();
			float y = event.getY();
			// The back area acts on touch down, while the confirm area only switches to its
			// pressed image here.
			if (layout.bottomRightRect.contains(x, y)) {
				Logger.log("backRect is hit");
				view.goToMenuBoard(this);
			} else if (layout.bottomLeftRect.contains(x, y)) {
				confirmPressed = true;
				confirmImage = sprites.areaCBitmap;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Once confirm was pressed, a release anywhere starts the mission, even if the finger
			// moved off the area.
			if (confirmPressed) {
				confirmPressed = false;
				confirmImage = sprites.areaBBitmap;
				startMission();
			}
			break;
		}
		}
	}

	@Override
	public boolean isPressed() {
		return false;
	}

	/**
	 * Queues an INVISIBLE change only when the list exists and is visible; the change lands later,
	 * when the handler runs it.
	 */
	public void hideList() {
		if ((missionList != null)
				&& (missionList.getVisibility() == View.VISIBLE)) {
			visibilityUpdater.setVisibility(View.INVISIBLE);
			((GameActivity) context).getHandler().post(visibilityUpdater);
		}
	}

	/**
	 * Prepares the screen on entry: loads bitmaps, syncs the selection to GameSettings.level and
	 * resets the confirm button to its normal image.
	 */
	public void showList() {
		Logger.log("opening select board...");
		int level = GameSettings.level;
		Logger.log("level:  " + level);

		sprites.loadBitmaps();

		// refreshNow first loads the picture for the current selection, because setSelected queues
		// nothing when level already equals it.
		levelSelector.refreshNow();
		levelSelector.setSelected(level);
		((GameActivity) context).getHandler().post(
				new LevelOpener(this, level));
		// Highlighting and scrolling change the list, so they are posted to the handler, not done
		// inline.
		confirmImage = sprites.areaBBitmap;
		confirmPressed = false;
	}
}
