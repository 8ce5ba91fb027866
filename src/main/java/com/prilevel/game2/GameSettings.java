/*
 * Holds game settings, progress and two five-entry high score tables in static fields, backed by a
 * private SharedPreferences file named SniperSettings. loadSettings must run first: it assigns
 * prefs, which the persisting setters write through with commit(), and fills each field from its
 * key or a default. Setters update the field and persist it at once; several write only when the
 * value changes. recordStoryScore and recordEndlessScore keep each table ordered from slot 1
 * (highest) to slot 5.
 */
package com.prilevel.game2;

import android.content.Context;
import android.content.SharedPreferences;

public class GameSettings {
	/**
	 * loadSettings overwrites this with a stored default of 0.
	 */
	public static int difficulty = 1;
	public static int level;
	public static int endlessLevel;
	public static int endlessEndCounter;
	public static boolean endlessStatus;
	public static int endlessScore;
	public static boolean musicOn = true;
	public static boolean soundOn = true;
	public static int currentScore;
	public static int storyHighScore1;
	public static int storyHighScore2;
	public static int storyHighScore3;
	public static int storyHighScore4;
	public static int storyHighScore5;
	public static int endlessHighScore1;
	public static int endlessHighScore2;
	public static int endlessHighScore3;
	public static int endlessHighScore4;
	public static int endlessHighScore5;

	public static boolean firstEntry;
	private static SharedPreferences prefs;
	/**
	 * Set only in memory by setLevel and never read back from storage.
	 */
	public static boolean endgameUnlocked=false;
	public static boolean pathUnlocked=false;
	public static boolean pathThrough=false;
	public static boolean pathThroughV2=false;
	/**
	 * Highest level reached, stored as maxLevelNum; setLevel only ever raises it.
	 */
	public static int maxLevel=0;


	public static int getEndlessEndCounter() {
		return endlessEndCounter;
	}

	

	/**
	 * Levels above 14 wrap to 0 and set endgameUnlocked and pathThroughV2, persisting only the
	 * latter. Exactly 8 sets and persists pathThrough. Example: setLevel(15) stores level 0 and
	 * leaves maxLevel unchanged; setLevel(8) stores 8, sets pathUnlocked and lifts maxLevel to at
	 * least 8.
	 */
	public static void setLevel(int newLevel) {
		level = newLevel;
		if(newLevel>14){
			level=0;
			endgameUnlocked=true;
			pathThroughV2=true;
			prefs.edit()
			.putBoolean("isPathThroughV2", pathThroughV2).commit();
		}else if (newLevel==8){
			level=newLevel;
			pathThrough=true;
			prefs.edit()
			.putBoolean("isPathThough", pathThrough).commit();
		}else{
			level=newLevel;
		}
		if(level==8){
			pathUnlocked=true;
		}
		// Compares the stored level after wrapping, so the 0 from a wrap never raises maxLevel.
		if(level>maxLevel){
			maxLevel=level;
			prefs.edit()
			.putInt("maxLevelNum", maxLevel).commit();
		}
		// Written on every call, including the wrapped 0.
		prefs.edit()
		.putInt("level", level).commit();
	}

	/**
	 * Changes level in memory only: nothing is committed, and maxLevel and the unlock flags stay
	 * as they are.
	 */
	public static void setLevelOnly(int newLevel, boolean fromFrontScreen) {
		level = newLevel;

	}

	public static void loadSettings(Context context) {
		// Must run before any setter that persists, since those write through prefs.
		prefs = context.getSharedPreferences("SniperSettings",
				Context.MODE_PRIVATE);
		difficulty = prefs.getInt("difficulty", 0);
		musicOn = prefs.getBoolean("music", true);
		soundOn = prefs.getBoolean("sound", true);
		level = prefs.getInt("level", 0);
		currentScore = prefs.getInt("current_score", 0);
		endlessLevel = prefs.getInt("endlessLevel", 0);
		endlessScore=prefs.getInt("endlessScore", 0);
		endlessStatus=prefs.getBoolean("endlessStatus", false);
		endlessEndCounter=prefs.getInt("endlessEndCounter", 0);
		storyHighScore1=prefs.getInt("storyH1Score", 0);
		storyHighScore2=prefs.getInt("storyH2Score", 0);
		storyHighScore3=prefs.getInt("storyH3Score", 0);
		storyHighScore4=prefs.getInt("storyH4Score", 0);
		storyHighScore5=prefs.getInt("storyH5Score", 0);
		endlessHighScore1=prefs.getInt("endlessH1Score", 0);
		endlessHighScore2=prefs.getInt("endlessH2Score", 0);
		endlessHighScore3=prefs.getInt("endlessH3Score", 0);
		endlessHighScore4=prefs.getInt("endlessH4Score", 0);
		endlessHighScore5=prefs.getInt("endlessH5Score", 0);
		firstEntry=prefs.getBoolean("firstEntry", true);
		pathThrough=prefs.getBoolean("isPathThough", false);
		pathThroughV2=prefs.getBoolean("isPathThroughV2", false);
		maxLevel=prefs.getInt("maxLevelNum", 0);
		// Lifts maxLevel to a saved level above it, but this raise is kept only in memory, unlike
		// the pathThrough raise below.
		if(level>maxLevel){
			maxLevel=level;
		}
		// Example: pathThrough stored true with maxLevelNum 3 gives maxLevel 8, and 8 is written
		// back.
		if(pathThrough && maxLevel<8){
			maxLevel=8;
			prefs.edit()
			.putInt("maxLevelNum", maxLevel).commit();
		}
		
	}
	
	/**
	 * Like the endless setters below, it commits only when the value actually changes.
	 */
	public static void setEndlessStatus(boolean status){
		if (endlessStatus != status) {
			endlessStatus=status;
			prefs.edit().putBoolean("endlessStatus", status).commit();
			
		}
	}

	public static void setCurrentScore(int score) {
		currentScore = score;
		prefs.edit().putInt("current_score", currentScore).commit();
	}

	public static void setMusicOn(boolean on) {
		musicOn = on;
		prefs.edit().putBoolean("music", on).commit();
	}

	public static boolean isMusicOn() {
		return musicOn;
	}

	/**
	 * A new difficulty first wipes score and level through resetProgress, then stores itself;
	 * passing the current difficulty does nothing.
	 */
	public static void setDifficulty(int newDifficulty) {
		if (newDifficulty != difficulty) {
			GameSettings.resetProgress();
			difficulty = newDifficulty;
			prefs.edit().putInt("difficulty", difficulty).commit();
		}
	}

	public static void setSoundOn(boolean on) {
		soundOn = on;
		prefs.edit().putBoolean("sound", on).commit();
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * Clears level and score in memory and storage; maxLevel, the path flags and both high score
	 * tables stay as they are.
	 */
	public static void resetProgress() {
		currentScore = 0;
		level = 0;
		prefs.edit().putInt("current_score", currentScore).commit();
		prefs.edit().putInt("level", level).commit();
	}

	public static void setEndlessLevel(int newEndlessLevel) {
		if (endlessLevel != newEndlessLevel) {
			endlessLevel=newEndlessLevel;
			prefs.edit().putInt("endlessLevel", endlessLevel).commit();
		}
	}
	
	public static void setEndlessEndCounter(int endCounter){
		if (endlessEndCounter != endCounter) {
			endlessEndCounter=endCounter;
			prefs.edit().putInt("endlessEndCounter", endlessEndCounter).commit();
		}
	}
	
	public static void setEndlessScore(int score){
		if (endlessScore != score) {
			endlessScore=score;
			prefs.edit().putInt("endlessScore", endlessScore).commit();
		}
	}
	
	/**
	 * Inserts score into the sorted endless table. It finds the first slot the score beats
	 * strictly, shifts that slot and the ones below down one, drops the old fifth, and writes the
	 * score into the freed slot. Example: 90,70,50,30,10 with 60 becomes 90,70,60,50,30. A score
	 * equal to an entry goes below it; a score not above the fifth is ignored.
	 */
	public static void recordEndlessScore(int score){
		if(score>endlessHighScore1){
			// The shift runs from slot 5 upward, so each entry is copied down before it is
			// overwritten, with one commit per moved slot.
			endlessHighScore5=endlessHighScore4;
			prefs.edit().putInt("endlessH5Score", endlessHighScore5).commit();
			
			endlessHighScore4=endlessHighScore3;
			prefs.edit().putInt("endlessH4Score", endlessHighScore4).commit();
			
			endlessHighScore3=endlessHighScore2;
			prefs.edit().putInt("endlessH3Score", endlessHighScore3).commit();
			
			
			endlessHighScore2=endlessHighScore1;
			prefs.edit().putInt("endlessH2Score", endlessHighScore2).commit();
			
		
			endlessHighScore1=score;
			prefs.edit().putInt("endlessH1Score", endlessHighScore1).commit();
		}else if(score>endlessHighScore2){
			endlessHighScore5=endlessHighScore4;
			prefs.edit().putInt("endlessH5Score", endlessHighScore5).commit();
			
			endlessHighScore4=endlessHighScore3;
			prefs.edit().putInt("endlessH4Score", endlessHighScore4).commit();
			
			endlessHighScore3=endlessHighScore2;
			prefs.edit().putInt("endlessH3Score", endlessHighScore3).commit();
			
			
		
			endlessHighScore2=score;
			prefs.edit().putInt("endlessH2Score", endlessHighScore2).commit();
		}else if(score>endlessHighScore3){
			
			endlessHighScore5=endlessHighScore4;
			prefs.edit().putInt("endlessH5Score", endlessHighScore5).commit();
			
			endlessHighScore4=endlessHighScore3;
			prefs.edit().putInt("endlessH4Score", endlessHighScore4).commit();
			
		
			endlessHighScore3=score;
			prefs.edit().putInt("endlessH3Score", endlessHighScore3).commit();
		}else if(score>endlessHighScore4){
			
			endlessHighScore5=endlessHighScore4;
			prefs.edit().putInt("endlessH5Score", endlessHighScore5).commit();
			
		
			endlessHighScore4=score;
			prefs.edit().putInt("endlessH4Score", endlessHighScore4).commit();
			
		}else if(score>endlessHighScore5){
			endlessHighScore5=score;
			prefs.edit().putInt("endlessH5Score", endlessHighScore5).commit();
		}		
	}
	
	/**
	 * Same insertion as recordEndlessScore, applied to the story fields and their storyH keys.
	 */
	public static void recordStoryScore(int score){
		if(score>storyHighScore1){
			storyHighScore5=storyHighScore4;
			prefs.edit().putInt("storyH5Score", storyHighScore5).commit();
	
			storyHighScore4=storyHighScore3;
			prefs.edit().putInt("storyH4Score", storyHighScore4).commit();
		
			
			storyHighScore3=storyHighScore2;
			prefs.edit().putInt("storyH3Score", storyHighScore3).commit();
	
			
			storyHighScore2=storyHighScore1;
			prefs.edit().putInt("storyH2Score", storyHighScore2).commit();
			
			storyHighScore1=score;
			prefs.edit().putInt("storyH1Score", storyHighScore1).commit();
		}else if(score>storyHighScore2){
			storyHighScore5=storyHighScore4;
			prefs.edit().putInt("storyH5Score", storyHighScore5).commit();
	
			storyHighScore4=storyHighScore3;
			prefs.edit().putInt("storyH4Score", storyHighScore4).commit();
		
			storyHighScore3=storyHighScore2;
			prefs.edit().putInt("storyH3Score", storyHighScore3).commit();
		
			storyHighScore2=score;
			prefs.edit().putInt("storyH2Score", storyHighScore2).commit();
		}else if(score>storyHighScore3){
			
			storyHighScore5=storyHighScore4;
			prefs.edit().putInt("storyH5Score", storyHighScore5).commit();
			
			storyHighScore4=storyHighScore3;
			prefs.edit().putInt("storyH4Score", storyHighScore4).commit();
		
			storyHighScore3=score;
			prefs.edit().putInt("storyH3Score", storyHighScore3).commit();
			
		}else if(score>storyHighScore4){
			
			storyHighScore5=storyHighScore4;
			prefs.edit().putInt("storyH5Score", storyHighScore5).commit();
			storyHighScore4=score;
			prefs.edit().putInt("storyH4Score", storyHighScore4).commit();
			
		}else if(score>storyHighScore5){
			storyHighScore5=score;
			prefs.edit().putInt("storyH5Score", storyHighScore5).commit();
		}			
	}

	
	
}
