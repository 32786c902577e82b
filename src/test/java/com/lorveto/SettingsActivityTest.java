/*
 * Tests how MainActivity opens SettingsActivity and what each of its buttons writes.
 * MediaStoreProvider is registered under the MediaStore authority, so SettingsActivity's inserts
 * land in a list the test can read. Default sounds are then checked through Settings.System, where
 * RingtoneManager stores the chosen URI.
 */
package com.lorveto;

import static com.lorveto.Screens.launch;
import static com.lorveto.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** The device's media store: it keeps what is inserted and answers the type of its sounds. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The values of each insert, in order; index i holds the row with id i + 1.
		 */
		final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Ids start at 1: the first insert returns a URI ending in /1.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			// Answers the MIME type saved at insert, looked up by the URI's id; RingtoneManager
			// reads it when setting a default.
			return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Queries get no cursor; updates and deletes change nothing.
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void theRowSettingsButtonOpensSettingsOnceUntilResumedAndStopsThePreview() {
		Screens.mediaOf500ms();
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		// Starts row 1's preview so the check below can see it stopped.
		row(activity, 1).performClick();
		row(activity, 1).findViewById(R.id.btnSettings).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		// The extra carries the file name with its extension.
		assertEquals("Blue Pulse.ogg", started.getStringExtra("ringtoneNameWithExtension"));
		assertFalse(MainActivity.mMediaPlayer.isPlaying());

		row(activity, 1).findViewById(R.id.btnSettings).performClick();
		// A second press before the screen resumes starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Resuming lets the settings button open the screen again.
		controller.pause().resume();
		row(activity, 1).findViewById(R.id.btnSettings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachButtonSetsItsOwnDefaultSoundAndAMissingRingtoneSetsNothing() {
		// Registers the provider under MediaStore.AUTHORITY, the authority that
		// EXTERNAL_CONTENT_URI belongs to.
		MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		SettingsActivity settings = open("Copper Bell.ogg");
		int[] buttons = {R.id.btnSetRingtone, R.id.btnSetNotification, R.id.btnSetAlarm};
		String[] keys = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
		String[] kinds = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				MediaStore.Audio.AudioColumns.IS_ALARM};
		int[] messages = {R.string.ringtone_set, R.string.notification_set, R.string.alarm_set};
		for (int i = 0; i < buttons.length; i++) {
			settings.findViewById(buttons[i]).performClick();
			// Each press inserts one new row, so press i reads row i.
			ContentValues registered = mediaStore.rows.get(i);
			assertTrue(registered.getAsBoolean(kinds[i]));
			// The DATA path ends with the file name, because the copy in the shared Ringtones
			// folder keeps it.
			assertTrue(registered.getAsString(MediaStore.MediaColumns.DATA).endsWith("/Copper Bell.ogg"));
			// This button's key holds the inserted URI, whose id is i + 1.
			assertTrue(Settings.System.getString(settings.getContentResolver(), keys[i]).endsWith("media/external/audio/media/" + (i + 1)));
			assertEquals(settings.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}

		// An asset that does not exist fails before the insert: the failure toast shows, no row is
		// added, and the ringtone default keeps the first URI.
		open("Missing.ogg").findViewById(R.id.btnSetRingtone).performClick();
		assertEquals(settings.getString(R.string.set_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(3, mediaStore.rows.size());
		assertTrue(Settings.System.getString(settings.getContentResolver(), Settings.System.RINGTONE).endsWith("/1"));
	}

	private static SettingsActivity open(String ringtoneNameWithExtension) {
		Intent intent = new Intent().putExtra("ringtoneNameWithExtension", ringtoneNameWithExtension);
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}
}
