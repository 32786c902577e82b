/*
 * Stand-in for the maker's ad (CMS) library, which is not to be had: it loads and shows no ads.
 * It holds no native ads and shows no interstitial unless a test's own call sets them.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;

public class CMSMain {

	/** The native ads held; only a test adds to it. */
	public static final ArrayList<CMSAd> nativeAds = new ArrayList<CMSAd>();
	/** What showInterstitialForActionID reports: false (nothing shown) unless a test sets it. */
	public static boolean interstitialShown;
	/** The action ID of the last interstitial asked for, so that a test can see the request. */
	public static String lastInterstitialActionID;

	public static void startCMS(boolean fromServer) {
	}

	public static ArrayList<CMSAd> getNativeAdsForActionID(Context context, String actionID) {
		return new ArrayList<CMSAd>(nativeAds);
	}

	public static ViewGroup bannerViewForActionID(Context context, String actionID) {
		return new RelativeLayout(context);
	}

	public static ViewGroup stickyViewForActionID(Context context, String actionID) {
		return new RelativeLayout(context);
	}

	public static void showStartInterstitialForActionID(Activity activity, String actionID) {
		lastInterstitialActionID = actionID;
	}

	public static boolean showInterstitialForActionID(Activity activity, String actionID) {
		lastInterstitialActionID = actionID;
		return interstitialShown;
	}

	public static void showStickeeForActionID(Activity activity, String actionID) {
	}

	public static boolean onBackPressed() {
		return false;
	}
}
