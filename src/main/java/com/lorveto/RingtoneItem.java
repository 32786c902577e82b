/*
 * Holds one row of the ringtone list: either a ringtone with its asset path, size and lock state,
 * or an ad placeholder that points into the native-ad list by index. The row's state marks it as
 * locked, unlocked or an ad, and also picks its view type.
 */
package com.lorveto;

/** A row of the list: a ringtone shipped in assets/ringtones, or a place for a native ad. */
public class RingtoneItem {

	/** The row's state; its value is the adapter's view type. */
	public enum State {
		/**
		 * The values 0, 1 and 2 serve as view types, so they must stay distinct.
		 */
		LOCKED(0), UNLOCKED(1), NATIVE_AD(2);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** The file name, with its extension. */
	public String title;
	/** The asset path. */
	public String resource;
	/** The size in KB. */
	public long info;
	public State state;
	/** For a NATIVE_AD row, the ad's index in the list of native ads. */
	public int nativeAdIndexInOriginalList;

	public RingtoneItem(String title, String resource, long info, State state) {
		this.title = title;
		this.resource = resource;
		this.info = info;
		this.state = state;
	}

	/**
	 * An ad row leaves title and resource null and info at 0.
	 */
	public RingtoneItem(int nativeAdIndexInOriginalList, State state) {
		this.nativeAdIndexInOriginalList = nativeAdIndexInOriginalList;
		this.state = state;
	}
}
