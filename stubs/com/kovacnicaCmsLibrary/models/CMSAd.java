/*
 * Stand-in for a native ad of the maker's ad (CMS) library, which is not to be had.
 */
package com.kovacnicaCmsLibrary.models;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Holds three fixed ad strings; view registration does nothing, and mustIncludeView always returns
 * null.
 */
public class CMSAd {

	private final String name;
	private final String callToAction;
	private final String iconLink;

	public CMSAd(String name, String callToAction, String iconLink) {
		this.name = name;
		this.callToAction = callToAction;
		this.iconLink = iconLink;
	}

	public String getName() {
		return name;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public String iconLink() {
		return iconLink;
	}

	public void registerViewForInteraction(Activity activity, View view) {
	}

	public View mustIncludeView(Context context) {
		return null;
	}
}
