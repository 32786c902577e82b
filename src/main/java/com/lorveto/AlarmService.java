/*
 * Schedules a daily broadcast whose receiver unlocks the ringtone at index brojac in the shared
 * UIApplication list, raises brojac and saves it under BROJAC_KEY. Once brojac reaches
 * MELODIES_COUNT, the receiver cancels the alarm, so firings stop after the last unlock.
 */
package com.lorveto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Unlocks one more ringtone a day, until all MELODIES_COUNT are unlocked. */
public class AlarmService {

	private final AlarmManager alarmManager;
	private final PendingIntent pendingIntent;

	public AlarmService(Context context) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and the same target Intent give every AlarmService an equal
		// PendingIntent, so a fresh instance built in the receiver can cancel the alarm that
		// another instance set.
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
	}

	public void startAlarm() {
		// The first firing comes one day from now, then one every day; RTC does not wake a
		// sleeping device.
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	void cancelAlarm() {
		alarmManager.cancel(pendingIntent);
	}

	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UIApplication.brojac < UIApplication.MELODIES_COUNT) {
				// The unlock comes before the increment: with brojac 3, item 3 (the first locked
				// one) unlocks and brojac becomes 4.
				UIApplication.listOfRingtones.get(UIApplication.brojac).state = RingtoneItem.State.UNLOCKED;
				UIApplication.brojac++;
				context.getSharedPreferences(UIApplication.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
						.putInt(UIApplication.BROJAC_KEY, UIApplication.brojac).apply();
			}
			// This is a separate check, not an else, so the firing that unlocks the last ringtone
			// also cancels; an empty list (MELODIES_COUNT 0) cancels at once.
			if (UIApplication.brojac >= UIApplication.MELODIES_COUNT) {
				new AlarmService(context).cancelAlarm();
			}
		}
	}
}
