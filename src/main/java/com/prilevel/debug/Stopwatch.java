/*
 * Measures the milliseconds between successive calls to measure.
 */
package com.prilevel.debug;

public class Stopwatch
{
	long lastTime;
	long elapsed;
	
	public long getElapsed()
	{
		return elapsed;
	}

	public long measure()
	{
		long currentTime = System.currentTimeMillis();
		// lastTime starts at 0, so the first call returns the full current epoch time.
		long millis = currentTime - lastTime;
		elapsed = millis;
		lastTime = currentTime;
		return millis;
	}
}
