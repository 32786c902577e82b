/*
 * Copies one ringtone from the app's assets into the shared Ringtones folder, registers that file
 * in the MediaStore flagged for the chosen use, and sets the returned content URI as the system
 * default ringtone, notification or alarm. onCreate reads the name from the intent extra, onClick
 * picks the type, column and message, and setSound runs the copy and the insert, showing
 * set_failed when either fails.
 */
package com.lorveto;

import android.app.Activity;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Sets the ringtone named by the extra "ringtoneNameWithExtension" as the phone's ringtone, notification or alarm sound. */
public class SettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Must name a file in the assets' ringtones folder; a missing asset makes every button show
	 * set_failed.
	 */
	String ringtoneNameWithExtension;
	/** The name without its four-character extension, as the list shows it. */
	String ringtoneTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ringtoneNameWithExtension = getIntent().getStringExtra("ringtoneNameWithExtension");
		// Needs a four-character extension such as ".ogg": "Copper Bell.ogg" becomes "Copper
		// Bell". A name shorter than four characters throws here.
		ringtoneTitle = ringtoneNameWithExtension.substring(0, ringtoneNameWithExtension.length() - 4);

		TextView txtRingtoneName = (TextView) findViewById(R.id.txtRingtoneName);
		txtRingtoneName.setText(ringtoneTitle);
		findViewById(R.id.btnSetRingtone).setOnClickListener(this);
		findViewById(R.id.btnSetNotification).setOnClickListener(this);
		findViewById(R.id.btnSetAlarm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSetRingtone) {
			setSound(RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.AudioColumns.IS_RINGTONE, R.string.ringtone_set);
		} else if (v.getId() == R.id.btnSetNotification) {
			setSound(RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, R.string.notification_set);
		} else {
			// Any clicked view other than the first two falls to the alarm branch; only the three
			// buttons are registered.
			setSound(RingtoneManager.TYPE_ALARM, MediaStore.Audio.AudioColumns.IS_ALARM, R.string.alarm_set);
		}
	}

	/** Registers the copied ringtone with the MediaStore as a sound of this kind and makes it the default of this type. */
	void setSound(int type, String kindColumn, int doneMessage) {
		// Stays null when the copy, the insert or any step between them throws, and also when
		// insert returns null; both cases end in the set_failed toast.
		Uri uri = null;
		try {
			File file = copyToSharedStorage();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, ringtoneTitle);
			// Every file is declared audio/ogg, whatever its extension.
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
			// Flags the row for this use only, e.g. IS_NOTIFICATION for the notification button;
			// each press inserts a new row.
			values.put(kindColumn, true);
			uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (uri == null) {
			Toast.makeText(this, getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
			return;
		}
		// Reached only with a non-null URI, so a failure leaves the previous default in place.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		Toast.makeText(this, getString(doneMessage), Toast.LENGTH_SHORT).show();
	}

	/** Copies the asset into the shared Ringtones folder, once; a later call reuses the file. */
	File copyToSharedStorage() throws IOException {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		File file = new File(folder, ringtoneNameWithExtension);
		// An existing file is returned as it is, so repeated presses copy the asset only once.
		if (!file.exists()) {
			// The asset is opened before mkdirs and the output stream, so a missing asset throws
			// before any folder or file is created.
			InputStream in = getAssets().open(UIApplication.RINGTONES_FOLDER + "/" + ringtoneNameWithExtension);
			folder.mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the asset, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		}
		return file;
	}
}
