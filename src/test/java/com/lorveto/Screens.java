/*
 * Helpers the tests share to start MainActivity through its whole startup and to reach its list
 * rows once the main looper has run. mediaOf500ms must be called before launch, so that the
 * players the app builds use the fixed 500 ms media.
 */
package com.lorveto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts MainActivity as the app does and reaches into its list. */
final class Screens {

	static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Each asset is known by its offset in the resource package; every one plays for 500 ms. */
	static void mediaOf500ms() {
		// All assets share the package's file descriptor, so the offset alone tells them apart in
		// DataSource equality.
		DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
		// A 500 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RecyclerView list(MainActivity activity) {
		return (RecyclerView) activity.findViewById(R.id.rintoneList);
	}

	/** The laid-out row at this adapter position. */
	static View row(MainActivity activity, int position) {
		// Without idling first, a row not yet laid out has no view holder, and this call throws.
		idle();
		return list(activity).findViewHolderForAdapterPosition(position).itemView;
	}

	/** The resource that the row's image view with this id was last set from. */
	static int imageOf(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
