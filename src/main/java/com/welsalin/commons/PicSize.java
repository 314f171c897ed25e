package com.welsalin.commons;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

/**
 * wrapper for camera sizes
 */
public class PicSize {
	
	/**
	 * Dimensions in pixels; both stay 0 with the empty constructor.
	 */
	public int height;
	public int width;
	public Rect visibleRect = new Rect();

	/**
	 * initialize with empty parameters.
	 */
	public PicSize(){
	}

	/**
	 * initialize with a camera size
	 * 
	 * @param size
	 */
	public PicSize(Camera.Size size){
		height = size.height;
		width = size.width;
	}

	/**
	 * A null view is caught, leaving width, height and visibleRect at 0 and empty.
	 */
	public PicSize(View mPreview){
		try {
			mPreview.getLocalVisibleRect(visibleRect);
			width = mPreview.getWidth();
			height = mPreview.getHeight();
		} catch (NullPointerException e) {
			// no view available.
		}
	}
	
	public Rect getVisibleRect() {
		return visibleRect;

	}
}
