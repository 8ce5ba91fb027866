/*
 * Callback that MovingPoint invokes once each time a moving point first passes its target.
 */
package com.prilevel.debug;

interface ArrivalListener {
	void onArrive();
}
