/*
 * Builds the process-wide state that the screens and the alarm receiver share. It restores brojac
 * from preferences, lists the ringtone assets in name order, marks the first brojac of them
 * unlocked, and sets MELODIES_COUNT to how many were listed. It also converts the stickee size to
 * pixels, picks the two typefaces and starts the image loader.
 */
package com.lorveto;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class UIApplication extends Application {

	public static final String RINGTONES_FOLDER = "ringtones";
	/** The preferences that MainActivity and AlarmService use too. */
	public static final String PREFERENCES_NAME = "izzy_ringtones";
	/** The preference in PREFERENCES_NAME that holds brojac. */
	public static final String BROJAC_KEY = "brojac";
	/** How many ringtones are unlocked on the first launch. */
	public static final int UNLOCKED_AT_FIRST = 3;
	/** A native ad row follows every this many ringtones. */
	public static final int NATIVE_ADS_ROWS_SKIPPER = 3;
	static final int STICKEE_SIZE_DP = 80;

	/** All shipped ringtones, sorted by name; the first brojac are unlocked. */
	public static ArrayList<RingtoneItem> listOfRingtones;
	/** How many ringtones are unlocked. */
	public static int brojac;
	/** How many ringtones are shipped. */
	public static int MELODIES_COUNT;
	public static int stickeeSize;
	public static Typeface customTitle;
	public static Typeface customRest;

	@Override
	public void onCreate() {
		super.onCreate();
		// Without a saved value, the first launch starts at UNLOCKED_AT_FIRST, 3.
		brojac = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getInt(BROJAC_KEY, UNLOCKED_AT_FIRST);
		listOfRingtones = new ArrayList<RingtoneItem>();
		try {
			String[] names = getAssets().list(RINGTONES_FOLDER);
			// Strings sort by char code, so upper-case names come before lower-case ones; the
			// alarm unlocks ringtones in this order.
			Arrays.sort(names);
			for (String name : names) {
				String resource = RINGTONES_FOLDER + "/" + name;
				AssetFileDescriptor afd = getAssets().openFd(resource);
				// size() before the add is this item's index, so with brojac 4, items 0 to 3 are
				// unlocked. getLength() / 1024 rounds down: 9000 bytes shows as 8 KB.
				listOfRingtones.add(new RingtoneItem(name, resource, afd.getLength() / 1024,
						listOfRingtones.size() < brojac ? RingtoneItem.State.UNLOCKED : RingtoneItem.State.LOCKED));
				afd.close();
			}
		} catch (IOException e) {
			// An IOException ends the loop and keeps the items added before it, so MELODIES_COUNT
			// counts only those.
			e.printStackTrace();
		}
		MELODIES_COUNT = listOfRingtones.size();

		// Converts 80 density-independent units to pixels, truncated: at density 1.5 this gives
		// 120.
		stickeeSize = (int) (STICKEE_SIZE_DP * getResources().getDisplayMetrics().density);
		customTitle = Typeface.DEFAULT_BOLD;
		customRest = Typeface.DEFAULT;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
