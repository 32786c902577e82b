/*
 * Drives MainActivity through the ad callbacks, with CMSMain's static fields preset by each test,
 * then checks the rows, holders and finishing that follow. Native-ad loading runs on an AsyncTask
 * whose work is queued in background. A test can then see the loading dialog, run the queued work
 * by hand, and idle the main looper so the list updates.
 */
package com.lorveto;

import static com.lorveto.Screens.imageOf;
import static com.lorveto.Screens.launch;
import static com.lorveto.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

/** The CMS callbacks arrive here from the tests, as the real ad library would send them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * The AsyncTask background work queued by holdBackgroundWork; it runs only when a test calls
	 * it.
	 */
	final ArrayList<Runnable> background = new ArrayList<Runnable>();

	@Before
	public void holdBackgroundWork() {
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	@After
	public void clearTheStandIn() {
		// CMSMain's fields are static and outlive a test, so they are reset after each one.
		CMSMain.nativeAds.clear();
		CMSMain.interstitialShown = false;
		CMSMain.lastInterstitialActionID = null;
	}

	@Test
	public void nativeAdsFollowEveryFullGroupOfRingtonesAsFarAsTheyGoAndTheUnusedOnesEndTheList() {
		// With 7 ringtones and an ad after every 3: one ad goes after ringtone 3. Three ads go
		// after ringtones 3 and 6, and the third, with no full group left, ends the list. No ads
		// leave the 7 ringtones alone.
		assertEquals("RRR0RRRR", rowsWithNativeAds(1));
		assertEquals("RRR0RRR1R2", rowsWithNativeAds(3));
		assertEquals("RRRRRRR", rowsWithNativeAds(0));
	}

	/** The list's rows after the native-ad callback: R for a ringtone, the ad's index for an ad. */
	private String rowsWithNativeAds(int count) {
		CMSMain.nativeAds.clear();
		for (int i = 0; i < count; i++) {
			CMSMain.nativeAds.add(new CMSAd("Ad " + i, "Install", "file:///missing/icon.png"));
		}
		MainActivity activity = launch().get();
		activity.nativeAvaiableForActionID(activity.getString(R.string.cms_native));
		// The loading dialog shows while the work is queued, and only when there is an ad to
		// place.
		assertEquals(count > 0, ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		for (Runnable work : background) {
			work.run();
		}
		background.clear();
		// Runs the main-thread part that follows the background work, which rebuilds the list and
		// dismisses the dialog.
		Screens.idle();
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		RecyclerView.Adapter<?> adapter = Screens.list(activity).getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			TextView adName = (TextView) row(activity, i).findViewById(R.id.txtAppTitle);
			// Only ad rows have txtAppTitle; substring(3) takes the index from a title such as "Ad
			// 0", which holds for fewer than ten ads.
			rows.append(adName == null ? "R" : adName.getText().toString().substring(3));
		}
		return rows.toString();
	}

	@Test
	public void anAdRowShowsItsAdOnceAndTheRingtoneRowsAroundItStillPlay() throws Exception {
		Screens.mediaOf500ms();
		CMSMain.nativeAds.add(new CMSAd("Puzzle Garden", "Install", "file:///missing/icon.png"));
		// Unlocks index 3, "Desert Wind", which the ad pushes down to row 4.
		UIApplication.listOfRingtones.get(UIApplication.UNLOCKED_AT_FIRST).state = RingtoneItem.State.UNLOCKED;
		MainActivity activity = launch().get();
		activity.nativeAvaiableForActionID(activity.getString(R.string.cms_native));
		background.remove(0).run();
		// The background part alone does not change the list; it still shows the 7 ringtones.
		assertEquals(7, Screens.list(activity).getAdapter().getItemCount());
		CMSMain.nativeAds.add(new CMSAd("Second", "Open", "file:///missing/icon.png"));
		activity.nativeAvaiableForActionID(activity.getString(R.string.cms_native));
		// A second callback while the first load is pending queues nothing, so "Second" is never
		// placed.
		assertTrue(background.isEmpty());
		Screens.idle();

		View ad = row(activity, 3);
		assertEquals("Puzzle Garden", ((TextView) ad.findViewById(R.id.txtAppTitle)).getText().toString());
		assertEquals("Install", ((TextView) ad.findViewById(R.id.txtActionButtonTitle)).getText().toString());
		// The icon's file does not exist, so the row shows ic_launcher.
		assertEquals(R.drawable.ic_launcher, imageOf(ad, R.id.imgAppIcon));
		assertEquals(8, Screens.list(activity).getAdapter().getItemCount());

		row(activity, 4).performClick();
		MainActivityTest.assertPlaying(activity, 4, "Desert Wind");
		// 600 ms passes the 500 ms that every asset plays, so playback ends and the row returns to
		// the play icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(R.drawable.btn_play_selector, imageOf(row(activity, 4), R.id.btnPlay));
	}

	@Test
	public void theBannerAndStickeeFillTheirHoldersAndTheStartInterstitialIsAskedForOnlyWhileResumed() {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.rlAdViewHolder);
		View before = new View(activity);
		holder.addView(before);
		// A banner for another action ID leaves the holder as it was.
		activity.bannerAvaiableForActionID("other");
		assertEquals(before, holder.getChildAt(0));
		activity.bannerAvaiableForActionID(activity.getString(R.string.cms_bannerActionID));
		// The matching ID replaces the holder's children with the one banner view.
		assertEquals(1, holder.getChildCount());
		assertNotSame(before, holder.getChildAt(0));

		activity.stickeeViewAvaiableForActionID(activity.getString(R.string.cms_stickee));
		ViewGroup sticky = (ViewGroup) activity.findViewById(R.id.stickyR);
		// The stickee view is laid out as a square of stickeeSize pixels.
		assertEquals(UIApplication.stickeeSize, sticky.getChildAt(0).getLayoutParams().width);
		assertEquals(UIApplication.stickeeSize, sticky.getChildAt(0).getLayoutParams().height);

		String start = activity.getString(R.string.cms_interstitialOnAppStartID);
		activity.startInterstitialAvaiableForActionID(start);
		assertEquals(start, CMSMain.lastInterstitialActionID);
		CMSMain.lastInterstitialActionID = null;
		// After pause and stop, the same callback asks for no interstitial.
		controller.pause().stop();
		activity.startInterstitialAvaiableForActionID(start);
		assertNull(CMSMain.lastInterstitialActionID);
	}

	@Test
	public void aShownExitInterstitialFinishesTheActivityOnlyWhenItClosesAfterBack() {
		// Makes showInterstitialForActionID report that an interstitial is shown.
		CMSMain.interstitialShown = true;
		MainActivity activity = launch().get();
		String exit = activity.getString(R.string.cms_interstitialOnAppExitID);
		// A close that does not follow back leaves the activity running.
		activity.fullScreenADclosedForActionID(exit);
		assertFalse(activity.isFinishing());

		// Back asks for the exit interstitial and, since one is shown, waits for its close before
		// finishing.
		activity.onBackPressed();
		assertEquals(exit, CMSMain.lastInterstitialActionID);
		assertFalse(activity.isFinishing());
		activity.fullScreenADclosedForActionID(exit);
		assertTrue(activity.isFinishing());
	}
}
