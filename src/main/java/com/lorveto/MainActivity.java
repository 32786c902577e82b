/*
 * Main screen of a ringtone app: it shows the ringtones in a RecyclerView, ties a volume seekbar
 * to the music stream, and places ads from CMSMain through the callbacks it overrides from
 * CMSActivity. onCreate runs init, which starts the CMS, resets the shared static MediaPlayer,
 * starts the alarm on first run or upgrade, and builds an adapter over a copy of
 * UIApplication.listOfRingtones. Once native ads arrive, FillListWithItemsTask rebuilds the list
 * with ads mixed in, off the main thread, and installs a new adapter. Back presses and the exit
 * interstitial share cmsShouldExit to decide when the activity finishes.
 */
package com.lorveto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends CMSActivity {

	/**
	 * Playback state is static, so it outlives this instance and can be reached without a
	 * reference to the activity; init resets the player and position on every creation.
	 */
	public static String currentPlayingRingtoneID;
	public static MediaPlayer mMediaPlayer;
	/**
	 * Sentinel for mPlayingPosition meaning no row is playing; init sets it after creating a fresh
	 * player.
	 */
	public final static int NOT_PLAYING = -1;
	public static int mPlayingPosition;
	public static boolean isLockedForSettingsPressed;
	RecyclerView listOfRingtones;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	ArrayList<RingtoneItem> listOfRingtonesAndLinks = new ArrayList<RingtoneItem>();
	ArrayList<CMSAd> listOfNativeAds;
    public static CustomListAdapter cla;
	boolean isInActivity;
	boolean nativeAdsAvailable;
	RelativeLayout rlAdViewHolder;
	SeekBar volumeSeekbar = null;
	AudioManager audioManager = null;
	boolean cmsShouldExit = false;
	boolean fillingListOnCreateStarted;
	SettingsContentObserver settingsContentObserver;

	/**
	 * Returns true only when an active network exists and reports itself connected; a null active
	 * network counts as offline.
	 */
	private static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView below, because Android
		// rejects window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Makes the hardware volume keys change the music stream, the same stream the seekbar
		// controls.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_main);
		init();

	}

	void init() {


		// The CMS is told to load from its server only when the CMSfromServer resource reads YES,
		// ignoring case.
		CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"));
		settings = getSharedPreferences(UIApplication.PREFERENCES_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

        // A player left over from an earlier instance is released before being replaced, so its
        // native resources are not left held.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
		mPlayingPosition = NOT_PLAYING;

		// Raising the app's version code makes the alarm start again once on existing installs.
		int versionCode = BuildConfig.VERSION_CODE;

		boolean prviPut = settings.getBoolean("PrviPut", true);
		// Because && binds tighter than ||, a first run starts the alarm whatever brojac is; later
		// runs need a stored versionCode below the current one and brojac at most MELODIES_COUNT -
		// 1. Example: stored 3, current 4, MELODIES_COUNT 5, brojac 4 starts it, while brojac 5
		// does not.
		if (prviPut
				|| (!prviPut && settings.getInt("versionCode",
						1) < versionCode) && UIApplication.brojac <= UIApplication.MELODIES_COUNT - 1) {
			AlarmService alarm = new AlarmService(MainActivity.this);
			alarm.startAlarm();
			editor.putInt("versionCode", versionCode);
			editor.putBoolean("PrviPut", false);
			editor.apply();
		}
		int tutorialCounter = settings.getInt("tutorialCounter",0);
		// The counter is saved before the toast is shown, so the tutorial toast appears on the
		// first two creations only (counter 0 and 1).
		if(tutorialCounter < 2)
		{
			editor.putInt("tutorialCounter",++tutorialCounter).apply();
			Toast toast = Toast.makeText(MainActivity.this, getString(R.string.txt_tutorial), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
		}

		//region UI
		rlAdViewHolder = (RelativeLayout) findViewById(R.id.rlAdViewHolder);

		TextView txtAppTitle = (TextView) findViewById(R.id.txtTitle);
		txtAppTitle.setText(getString(R.string.app_name).toUpperCase());
        txtAppTitle.setTypeface(UIApplication.customTitle);

		// All Ringtones
		listOfRingtones = (RecyclerView) findViewById(R.id.rintoneList);
		listOfRingtonesAndLinks = (ArrayList<RingtoneItem>) UIApplication.listOfRingtones.clone();

		// The adapter gets its own copy of the list, because FillListWithItemsTask later clears
		// and refills listOfRingtonesAndLinks on a background thread. listOfNativeAds holds no ads
		// until nativeAvaiableForActionID has stored some.
		cla = new CustomListAdapter(this, listOfRingtones, (ArrayList<RingtoneItem>) listOfRingtonesAndLinks.clone(), listOfNativeAds);
		listOfRingtones.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		listOfRingtones.setAdapter(cla);
		listOfRingtones.setHasFixedSize(true);

		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// The seekbar range matches the device's music-stream steps. For example, with a
			// maximum of 15 and a current level of 7, the thumb starts about halfway.
			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
													  int progress, boolean fromUser) {
							// Flag 0 changes the volume without showing the system volume panel.
							// This also runs when the observer calls setProgress, which only
							// writes back the level it just read.
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);

						}
					});

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		//listen for changes
		getApplicationContext().getContentResolver().registerContentObserver(
				android.provider.Settings.System.CONTENT_URI, true,
				settingsContentObserver = new SettingsContentObserver(getApplicationContext(), new Handler()));


		//endregion
	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {
		// Only the configured native action ID refreshes the ad list; other IDs leave
		// nativeAdsAvailable unchanged.
		if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
			listOfNativeAds = CMSMain.getNativeAdsForActionID(this, actionID);
			nativeAdsAvailable = listOfNativeAds != null && listOfNativeAds.size() > 0;
		}

		// The list is rebuilt only after the native-ad callback delivers a non-empty ad list, and
		// only once.
		if (nativeAdsAvailable && !fillingListOnCreateStarted) {
			fillListOfItems();
		}
	}

	private void fillListOfItems() {
		// The flag is set before the task starts, so later native-ad callbacks cannot start a
		// second rebuild.
		fillingListOnCreateStarted = true;
		fillListWithItemsTask = new FillListWithItemsTask();
		// From Honeycomb on, execute runs tasks one at a time, so the thread pool is chosen to
		// keep this task from waiting behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			fillListWithItemsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			fillListWithItemsTask.execute();
	}

	@Override
	public void bannerAvaiableForActionID(String actionID) {
		if (actionID.equalsIgnoreCase(getString(R.string.cms_bannerActionID))) {
			ViewGroup banner = CMSMain.bannerViewForActionID(this, actionID);
			if (banner != null) {
				// Old contents are removed first, so a repeated callback replaces the banner
				// rather than stacking another one.
				rlAdViewHolder.removeAllViews();
				rlAdViewHolder.addView(banner);
			}
		}
	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID) {
		if (actionID.equalsIgnoreCase(getString(R.string.cms_interstitialOnAppStartID))) {
			// isInActivity is true only between onResume and onStop, so the start interstitial is
			// skipped while the screen is not in front.
			if (isInActivity) {
				CMSMain.showStartInterstitialForActionID(this, getString(R.string.cms_interstitialOnAppStartID)); //show interstitial
			}
		}
	}

	@Override
	public void stickeeAvaiableForActionID(String actionID) {
		super.stickeeAvaiableForActionID(actionID);
		if (actionID.equalsIgnoreCase(getString(R.string.cms_stickee))) {
			try {
				CMSMain.showStickeeForActionID(this, actionID);
			} catch (Exception all) {
			}
		}
	}

	@Override
	public void stickeeViewAvaiableForActionID(String actionID) {
		super.stickeeViewAvaiableForActionID(actionID);
		RelativeLayout stickyR = (RelativeLayout) findViewById(R.id.stickyR);
		if (stickyR != null) {
			ViewGroup sticky = CMSMain.stickyViewForActionID(this, getString(R.string.cms_stickee));
			if (sticky != null) {
				// The sticky view is forced to a square of UIApplication.stickeeSize on each side
				// before it replaces whatever stickyR held.
				sticky.setLayoutParams(new RelativeLayout.LayoutParams(UIApplication.stickeeSize, UIApplication.stickeeSize));
				stickyR.removeAllViews();
				stickyR.addView(sticky);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		isInActivity = true;
		isLockedForSettingsPressed = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		isInActivity = false;
		// The shared player is freed only when the activity is really finishing; a plain stop,
		// such as going to the background, keeps it.
		if (isFinishing() && mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// When CMSMain handles the press itself, the activity finishes only if an exit was already
		// requested. Otherwise the exit interstitial is tried, and if none is shown the activity
		// finishes at once; if one is shown, fullScreenADclosedForActionID finishes it when the ad
		// closes.
		if (CMSMain.onBackPressed()) {
			if (cmsShouldExit)
				finish();
			return;
		}
		cmsShouldExit = true;
		if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_interstitialOnAppExitID))) {
			finish();
		}
	}

	@Override
	public void fullScreenADclosedForActionID(String actionID) {
		if (actionID.equalsIgnoreCase(getString(R.string.cms_interstitialOnAppExitID))) {
			if (cmsShouldExit)
				finish();
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in init so the observer no longer references this
        // activity's seekbar.
        getApplicationContext().getContentResolver().unregisterContentObserver(settingsContentObserver);
    }

	/**
	 * Registered in init for all of Settings.System, including descendants; every change there
	 * re-reads the music volume, so hardware-key changes move the seekbar too.
	 */
	public class SettingsContentObserver extends ContentObserver {
		private AudioManager audioManager;

		public SettingsContentObserver(Context c, Handler handler) {
			super(handler);
			audioManager = (AudioManager) c
					.getSystemService(AUDIO_SERVICE);
		}

		public boolean deliverSelfNotifications() {
			return false;
		}

		public void onChange(boolean selfChange) {
			volumeSeekbar
					.setProgress(audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	/**
	 * Creates the DCIM folder under external storage if it is missing; returns false if it cannot
	 * be created, otherwise whether it is writable.
	 */
	private static boolean checkFsWritable() {

		String directoryName = Environment.getExternalStorageDirectory()
				.toString() + "/DCIM";
		File directory = new File(directoryName);
		if (!directory.isDirectory()) {
			if (!directory.mkdirs())
				return false;
		}
		return directory.canWrite();
	}

	ProgressDialog dialog;

	class FillListWithItemsTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			// A single dialog is created lazily and kept for later runs; it is shown only when the
			// activity is in front and not finishing.
			if (dialog == null) {
				dialog = new ProgressDialog(MainActivity.this);
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.setMessage(getString(R.string.progress_loading));
			}

			if (!isFinishing() && isInActivity && dialog != null && !dialog.isShowing())
				dialog.show();
		}

		// Rebuilds the list, inserting one native ad after every NATIVE_ADS_ROWS_SKIPPER ringtones
		@Override
		protected Integer doInBackground(Integer... params) {
			if (nativeAdsAvailable) {
				int lastIndexOfNAd = 0;
				int lastIndexOfRingtone = 0;
				listOfRingtonesAndLinks.clear();

				// Example: 10 ringtones, skipper 3 and 2 ads give 3 iterations: r0-r2, ad0, r3-r5,
				// ad1, r6-r8 with no third ad, then r9 from the remainder loop. With
				// fillWithAllNativeAds set to yes, any unused ads are appended at the end.
				int numberOfIterations = UIApplication.listOfRingtones.size() / UIApplication.NATIVE_ADS_ROWS_SKIPPER;

				for (int i = 0; i < numberOfIterations; i++) {
					for (int j = 0; j < UIApplication.NATIVE_ADS_ROWS_SKIPPER; j++) {
						listOfRingtonesAndLinks.add(UIApplication.listOfRingtones.get(lastIndexOfRingtone++));
					}
					if (lastIndexOfNAd < listOfNativeAds.size()) {
						listOfRingtonesAndLinks.add(new RingtoneItem(lastIndexOfNAd++, RingtoneItem.State.NATIVE_AD));
					}
				}

				// i and lastIndexOfRingtone start equal and rise together, so this copies the
				// ringtones left over after the last full group.
				for (int i = lastIndexOfRingtone; i < UIApplication.listOfRingtones.size(); i++) {
					listOfRingtonesAndLinks.add(UIApplication.listOfRingtones.get(lastIndexOfRingtone++));
				}

				if (getString(R.string.fillWithAllNativeAds).equalsIgnoreCase("yes"))
					for (int i = lastIndexOfNAd; i < listOfNativeAds.size(); i++) {

						listOfRingtonesAndLinks.add(new RingtoneItem(lastIndexOfNAd++, RingtoneItem.State.NATIVE_AD));

					}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog.isShowing())
				dialog.dismiss();

			if (result == 1) {
				// Copies of both lists go to a new adapter, which replaces the one built in init;
				// the result is always 1 because doInBackground returns nothing else.
				cla = new CustomListAdapter(MainActivity.this, listOfRingtones,(ArrayList<RingtoneItem>) listOfRingtonesAndLinks.clone(),(ArrayList<CMSAd>) listOfNativeAds.clone());
				listOfRingtones.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
				listOfRingtones.setAdapter(cla);
				listOfRingtones.setHasFixedSize(true);
			}
		}
	}

	FillListWithItemsTask fillListWithItemsTask;
}
