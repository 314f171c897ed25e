package com.welsalin.commons;

import android.content.Context;
import android.view.Window;

/**
 * Stand-in for the ad network: it serves no ads, so it never shows one and holds no slot.
 */
public class AdSystem {

	public enum AdPage { SELECTIONMENU }

	public enum Slot { TOP }

	public AdSystem(Context context) {
	}

	public AdSystem(Context context, Window window, int topHolderId, int bottomHolderId, AdPage page) {
	}

	public void showAds() {
	}

	public boolean showingAds() {
		return false;
	}

	/** No ad is shown, so no slot is taken. */
	public Slot getSlot() {
		return null;
	}

	public void destroy() {
	}
}
