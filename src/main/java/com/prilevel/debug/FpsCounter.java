/*
 * Process-wide frame-rate meter fed with per-frame durations. fps is recomputed once at least a
 * second has accumulated.
 */
package com.prilevel.debug;

public class FpsCounter
{
	static float fps = 0;
	static int frameCount = 0;
	static long windowMillis = 0;
	static long totalMillis = 0;
	
	public static void tick(long millis)
	{
		windowMillis += millis;
		totalMillis += millis;
		frameCount++;
		
		if (windowMillis >= 1000)
		{
			// For example, 62 frames in 1004 ms gives 61.75.
			fps = frameCount * 1000.0f / windowMillis; 
			frameCount = 0;
			windowMillis = 0;
		}
	}
}
