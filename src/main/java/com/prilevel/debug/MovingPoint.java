/*
 * Moves an integer point from a start toward a target at a fixed velocity per millisecond, and
 * fires an ArrivalListener once per trip when the point goes past the target. The caller drives it
 * by calling move with the elapsed time each frame. resetToStart and swapDirection rearm arrival,
 * so the next pass fires again.
 */
package com.prilevel.debug;

import android.graphics.Point;
import android.graphics.PointF;

public class MovingPoint {

	public Point startPoint;
	public Point targetPoint;
	public Point currentPoint;
	public PointF velocity;

	private boolean reverseOnArrival = false;
	private boolean returnOnArrival = false;
	private boolean arrived = false;
	private ArrivalListener arrivalListener = null;

	public MovingPoint(Point start, Point end, PointF v) {
		startPoint = start;
		targetPoint = end;
		// The start is copied so movement never changes the caller's start Point, while the start,
		// target and velocity stay shared references.
		currentPoint = new Point(start);
		velocity = v;
		arrived = false;
	}

	private boolean reachedTarget() {
		// 检验是否到达终点，起点与终点重合时视为已到达
		boolean reached = false;
		// An axis counts only if start and target differ on it, and arrival means strictly past
		// the target: with start (0,0) and target (100,0), the point arrives once x exceeds 100.
		if (startPoint.x != targetPoint.x || startPoint.y != targetPoint.y) {
			if (startPoint.x != targetPoint.x) {
				if (targetPoint.x > startPoint.x) {
					if (currentPoint.x > targetPoint.x)
						reached = true;
				} else {
					if (currentPoint.x < targetPoint.x)
						reached = true;
				}
			}
			if (reached)
				return reached;
			if (startPoint.y != targetPoint.y) {
				if (targetPoint.y > startPoint.y) {
					if (currentPoint.y > targetPoint.y)
						reached = true;
				} else {
					if (currentPoint.y < targetPoint.y)
						reached = true;
				}
			}
		} else {
			reached = true;
		}
		return reached;
	}

	public void move(long timeInMillis) {
		// Velocity is in units per millisecond and the sum is cast back to int, so 0.3 over 16 ms
		// moves x from 10 to 14.
		currentPoint.x += velocity.x * timeInMillis;
		currentPoint.y += velocity.y * timeInMillis;
		// The arrived flag stops the listener from firing again on later frames past the target.
		if (reachedTarget() && arrived == false) {
			arrived = true;
			Logger.log("arrival listener is trigged...");
			if (arrivalListener != null) {
				arrivalListener.onArrive();
			}
			// The reset runs before the swap, so with both options on, the point ends at the old
			// target, which becomes the new start.
			if (returnOnArrival) {
				resetToStart();
			}
			if (reverseOnArrival) {
				swapDirection();
			}
		}
	}

	public boolean hasArrived() {
		return arrived;
	}

	public void resetToStart() {
		currentPoint.set(startPoint.x, startPoint.y);
		arrived = false;
	}

	public void swapDirection() {
		Point temp = startPoint;
		startPoint = targetPoint;
		targetPoint = temp;
		// This negates the caller's PointF in place, because velocity is the same object that was
		// passed to the constructor.
		velocity.x = -velocity.x;
		velocity.y = -velocity.y;
		currentPoint.set(startPoint.x, startPoint.y);
		arrived = false;
	}

}
