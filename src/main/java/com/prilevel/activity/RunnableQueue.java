/*
 * First-in, first-out queue of runnables backed by a concurrent queue, so several threads can
 * enqueue. runAll polls and runs until the queue is empty, which also covers runnables enqueued
 * while it runs.
 */
package com.prilevel.activity;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RunnableQueue{
	
	private Queue runnables = new ConcurrentLinkedQueue();
	
	public void runAll(){
		while(!runnables.isEmpty()){
			Runnable r = (Runnable)runnables.poll();
			if(r != null){
				r.run();
			}
		}
	}
	
	/**
	 * Do not accept null or repeated runnable
	 */
	public void enqueue(Runnable run){
		// contains compares with equals across the whole queue. A task already waiting is not
		// added twice, but it can be added again once it has run.
		if(run != null && !runnables.contains(run)){
			runnables.offer(run);
		}
	}
	
	public void clearQueue(){
		runnables.clear();
	}
	

}
