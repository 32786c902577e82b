/*
 * Stand-in for the maker's ad (CMS) library, which is not to be had: the base Activity whose
 * callbacks the app overrides. The real library calls them when an ad arrives; nothing here does.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CMSActivity extends Activity {

	public void nativeAvaiableForActionID(String actionID) {
	}

	public void bannerAvaiableForActionID(String actionID) {
	}

	public void startInterstitialAvaiableForActionID(String actionID) {
	}

	public void stickeeAvaiableForActionID(String actionID) {
	}

	public void stickeeViewAvaiableForActionID(String actionID) {
	}

	public void fullScreenADclosedForActionID(String actionID) {
	}
}
