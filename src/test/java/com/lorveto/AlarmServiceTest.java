/*
 * Runs the daily alarm through Robolectric's alarm manager. It checks which launches schedule the
 * alarm, and how each firing unlocks one ringtone, saves brojac and cancels the alarm after the
 * last one. The preferences handle opens the same file the app writes, so values written here are
 * seen by the next launch.
 */
package com.lorveto;

import static com.lorveto.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

	final Context app = RuntimeEnvironment.getApplication();
	final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	final ShadowAlarmManager alarms = shadowOf(alarmManager);
	final SharedPreferences settings = app.getSharedPreferences(UIApplication.PREFERENCES_NAME, Context.MODE_PRIVATE);

	@Test
	public void theFirstLaunchSchedulesTheDailyAlarmALaterOneNotAndAVersionRiseAgain() {
		launch();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
		// Cancelling lets the next launch show whether it schedules again.
		alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);

		launch();
		// A later launch with the same stored state schedules nothing.
		assertNull(alarms.peekNextScheduledAlarm());

		// With versionCode 2 stored, the next launch schedules again.
		settings.edit().putInt("versionCode", 2).apply();
		launch();
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void eachFiringUnlocksTheNextRingtoneAndKeepsTheCountUntilAllAreUnlocked() throws Exception {
		MainActivity activity = launch().get();
		int locked = UIApplication.UNLOCKED_AT_FIRST;
		// send() delivers the broadcast to AlarmReceiver as a real firing would.
		alarms.peekNextScheduledAlarm().operation.send();
		Screens.idle();
		assertEquals(locked + 1, UIApplication.brojac);
		// The adapter reads the shared list, so index 3 shows as unlocked without a relaunch.
		assertEquals(RingtoneItem.State.UNLOCKED.getValue(), Screens.list(activity).getAdapter().getItemViewType(locked));

		((UIApplication) app).onCreate();
		// After onCreate runs again, the count and the states come from the saved brojac, which
		// shows that the count was persisted.
		assertEquals(locked + 1, UIApplication.brojac);
		assertEquals(RingtoneItem.State.UNLOCKED, UIApplication.listOfRingtones.get(locked).state);
		assertEquals(RingtoneItem.State.LOCKED, UIApplication.listOfRingtones.get(locked + 1).state);

		// Ends when the receiver cancels the alarm after the last unlock.
		while (alarms.peekNextScheduledAlarm() != null) {
			alarms.peekNextScheduledAlarm().operation.send();
			Screens.idle();
		}
		assertEquals(UIApplication.MELODIES_COUNT, UIApplication.brojac);
		assertEquals(UIApplication.MELODIES_COUNT, settings.getInt(UIApplication.BROJAC_KEY, 0));
		// A firing after all ringtones are unlocked changes nothing; the receiver never reads its
		// Intent, so null is accepted.
		new AlarmService.AlarmReceiver().onReceive(app, null);
		assertEquals(UIApplication.MELODIES_COUNT, UIApplication.brojac);
		// There are more ringtones than the 4 unlocked, so the loop above fired at least once
		// more.
		assertTrue(UIApplication.MELODIES_COUNT > locked + 1);
	}
}
