/*
 * Checks MainActivity's list, preview playback, volume bar and lifecycle against the ringtone
 * assets, with every asset set by Screens.mediaOf500ms to play for 500 ms. Rows are fetched
 * through Screens.row, which idles the main looper first, so clicks and list updates are applied
 * before each check.
 */
package com.lorveto;

import static com.lorveto.Screens.imageOf;
import static com.lorveto.Screens.launch;
import static com.lorveto.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The asset names without ".ogg", in the sorted order in which UIApplication lists them.
	 */
	static final String[] TITLES = {"Alpine Chime", "Blue Pulse", "Copper Bell", "Desert Wind", "Echo Drop",
			"Falling Stars", "Glass Ripple"};
	/**
	 * Whole KB as each row shows it: the byte length divided by 1024 and rounded down.
	 */
	static final int[] SIZES_KB = {4, 8, 8, 9, 4, 5, 7};

	@Before
	public void mediaOf500ms() {
		Screens.mediaOf500ms();
	}

	@Test
	public void startShowsTheTitleAndEveryRingtoneAndTheTutorialOnTheFirstTwoLaunchesOnly() {
		MainActivity activity = launch().get();
		String tutorial = activity.getString(R.string.txt_tutorial);
		// The first launch shows the tutorial toast.
		assertEquals(tutorial, ShadowToast.getTextOfLatestToast());
		assertEquals("RINGTONES", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(TITLES.length, Screens.list(activity).getAdapter().getItemCount());
		for (int i = 0; i < TITLES.length; i++) {
			View row = row(activity, i);
			assertEquals(TITLES[i], ((TextView) row.findViewById(R.id.txtRingtoneTitle)).getText().toString());
			assertEquals(SIZES_KB[i] + "KB - tap to play", ((TextView) row.findViewById(R.id.txtRingtoneSize)).getText().toString());
			// The first UNLOCKED_AT_FIRST rows are at full alpha; the rest are dimmed to 0.5.
			assertEquals(i < UIApplication.UNLOCKED_AT_FIRST ? 1f : 0.5f, row.getAlpha(), 0f);
		}

		ShadowToast.reset();
		launch();
		// Preferences persist between launches within a test, so the second launch shows the
		// tutorial again and the third does not.
		assertTrue(ShadowToast.showedToast(tutorial));
		ShadowToast.reset();
		launch();
		assertFalse(ShadowToast.showedToast(tutorial));
	}

	@Test
	public void aTapPlaysAnUnlockedRingtoneASecondTapStopsItAnotherRowSwitchesAndTheEndResetsTheRow() throws Exception {
		MainActivity activity = launch().get();
		row(activity, 0).performClick();
		assertPlaying(activity, 0, TITLES[0]);
		// Halfway through the 500 ms, the progress bar has moved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(((ProgressBar) row(activity, 0).findViewById(R.id.ringtoneProgress)).getProgress() > 0);

		// A second tap on the playing row stops the preview and restores the play icon.
		row(activity, 0).performClick();
		assertFalse(MainActivity.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_play_selector, imageOf(row(activity, 0), R.id.btnPlay));

		row(activity, 0).performClick();
		// Tapping another row while row 0 plays switches the preview and resets row 0's icon.
		row(activity, 1).performClick();
		assertPlaying(activity, 1, TITLES[1]);
		assertEquals(R.drawable.btn_play_selector, imageOf(row(activity, 0), R.id.btnPlay));

		// Past the 500 ms length, completion sets mPlayingPosition to NOT_PLAYING and zeroes the
		// row's progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(MainActivity.mMediaPlayer.isPlaying());
		assertEquals(MainActivity.NOT_PLAYING, MainActivity.mPlayingPosition);
		assertEquals(R.drawable.btn_play_selector, imageOf(row(activity, 1), R.id.btnPlay));
		assertEquals(0, ((ProgressBar) row(activity, 1).findViewById(R.id.ringtoneProgress)).getProgress());
	}

	/** The shared player plays this ringtone, and the row at this position shows the stop icon. */
	static void assertPlaying(MainActivity activity, int position, String title) throws Exception {
		assertTrue(MainActivity.mMediaPlayer.isPlaying());
		// Builds the data source the same way the player's is built, so equality means the player
		// holds this asset, told apart by its offset.
		AssetFileDescriptor asset = activity.getAssets().openFd("ringtones/" + title + ".ogg");
		assertEquals(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
				shadowOf(MainActivity.mMediaPlayer).getDataSource());
		asset.close();
		assertEquals(R.drawable.btn_stop_selector, imageOf(row(activity, position), R.id.btnPlay));
	}

	@Test
	public void aLockedRowIsDimmedAndATapOnItSaysLockedAndLeavesThePreviewAlone() {
		MainActivity activity = launch().get();
		View locked = row(activity, UIApplication.UNLOCKED_AT_FIRST);
		assertEquals(0.5f, locked.getAlpha(), 0f);
		// Locked rows show the plain play and settings drawables rather than the selectors.
		assertEquals(R.drawable.play, imageOf(locked, R.id.btnPlay));
		assertEquals(R.drawable.settings, imageOf(locked, R.id.btnSettings));

		row(activity, 0).performClick();
		locked.performClick();
		assertEquals(activity.getString(R.string.ringtone_locked), ShadowToast.getTextOfLatestToast());
		// Tapping a locked row only shows a toast; row 0 keeps playing.
		assertTrue(MainActivity.mMediaPlayer.isPlaying());
		assertEquals(0, MainActivity.mPlayingPosition);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(R.drawable.btn_play_selector, imageOf(row(activity, 0), R.id.btnPlay));
	}

	@Test
	public void theVolumeBarSetsTheMusicStreamAndFollowsASystemChange() {
		MainActivity activity = launch().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar);
		// The bar's range is the music stream's maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());

		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		// The app's observer on system settings picks up this change and moves the bar.
		activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
		Screens.idle();
		assertEquals(9, bar.getProgress());
	}

	@Test
	public void backFinishesWhenNoExitInterstitialIsShownAndThePlayerIsReleased() {
		ActivityController<MainActivity> controller = launch();
		row(controller.get(), 0).performClick();
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		// Stopping after back releases the shared player and sets mMediaPlayer to null.
		controller.pause().stop();
		assertNull(MainActivity.mMediaPlayer);
	}

	@Test
	public void aRecreatedScreenReleasesTheOldPlayerAndVolumeObserver() {
		ActivityController<MainActivity> controller = launch();
		MediaPlayer old = MainActivity.mMediaPlayer;
		controller.recreate();
		// The old player was released: its shadow state is END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		// Only the new screen's observer stays registered on the settings URI.
		assertEquals(1, shadowOf(controller.get().getApplicationContext().getContentResolver())
				.getContentObservers(Settings.System.CONTENT_URI).size());
	}
}
