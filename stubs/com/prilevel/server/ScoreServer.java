// Stand-in for the game's score server, which is not rebuilt: sends nothing; 0 (accepted) for every score.
package com.prilevel.server;

public class ScoreServer {
	public static int submit(int storyScore, int endlessScore) {
		return 0;
	}
}
