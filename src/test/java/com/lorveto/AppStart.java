/*
 * Launches MainActivity under Robolectric and prints the title and, for each row currently laid
 * out, its name, its size text and a lock mark; it asserts nothing.
 */
package com.lorveto;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android would and prints its main screen: mvn -B test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		MainActivity activity = Screens.launch().get();
		System.out.println(((TextView) activity.findViewById(R.id.txtTitle)).getText());
		RecyclerView list = Screens.list(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// getChildCount counts only the rows laid out on screen, not every adapter item;
			// locked rows are drawn below full alpha, so any alpha under 1 prints as locked.
			System.out.println(((TextView) row.findViewById(R.id.txtRingtoneTitle)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.txtRingtoneSize)).getText()
					+ (row.getAlpha() < 1 ? " | locked" : ""));
		}
	}
}
