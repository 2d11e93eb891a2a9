/*
 * Stand-in for com.sixlegs.png.FrameControl: one fcTL chunk of an animated PNG, with the members
 * utils.ImageDecoder calls.
 */
package com.sixlegs.png;

import java.awt.Rectangle;

public class FrameControl{

	private final Rectangle bounds;
	private final float delay;
	private final int dispose;

	FrameControl(Rectangle bounds, float delay, int dispose){
		this.bounds = bounds;
		this.delay = delay;
		this.dispose = dispose;
	}

	/** The frame's region in the full image. */
	public Rectangle getBounds(){
		return bounds;
	}

	/** The frame's display time, in seconds. */
	public float getDelay(){
		return delay;
	}

	/** The fcTL dispose_op: 0 none, 1 background, 2 previous. */
	public int getDispose(){
		return dispose;
	}
}
