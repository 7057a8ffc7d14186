package jp.co.cyvitec.plugin;

import android.app.AlarmManager;

/**
 * The game's repeat intervals, Unity's iOS.CalendarUnit values (NSCalendarUnit bits).
 */
public class CalendarUnit {
	private static final int Day = 16;
	private static final int Hour = 32;
	private static final int Minute = 64;
	private static final int Second = 128;
	private static final int Week = 256;

	/**
	 * Returns the length of a unit of fixed length in milliseconds, and 0 for every other code.
	 */
	public static long getRepeatIntervalMillis(int calendarUnit) {
		switch (calendarUnit) {
		case Second:
			return 1000L;
		case Minute:
			return 60 * 1000L;
		case Hour:
			return AlarmManager.INTERVAL_HOUR;
		case Day:
			return AlarmManager.INTERVAL_DAY;
		case Week:
			return 7 * AlarmManager.INTERVAL_DAY;
		default:
			return 0;
		}
	}
}
