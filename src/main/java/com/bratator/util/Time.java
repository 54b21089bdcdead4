/*
 * Formats a span of milliseconds as hours:minutes:seconds, with seconds shown to one decimal
 * place.
 */
package com.bratator.util;

public class Time {

	public static String formatPeriod(long t1, long t2) {
		long period = Math.abs(t2 - t1);
		return formatPeriod(period);
	}

	public static String formatPeriod(long period) {
		long hrs = period / 3600000;
		period = period % 3600000;
		long mins = period / 60000;
		period = period % 60000;
		// The remainder after whole minutes becomes fractional seconds: 3723456 ms gives 1 h, 2
		// min and 3.456 s, shown as "01:02:03.5".
		double secs = ((double) period / 1000);

		return new java.text.DecimalFormat("00").format(hrs) + ":" + new java.text.DecimalFormat("00").format(mins) + ":"
				+ new java.text.DecimalFormat("00.0").format(secs);
	}

}
