/*
 * Converts millisecond durations into a whole percentage, a clock string, or a value scaled to
 * whole seconds.
 */
package com.aldenix.digitalatlas.neuroanatomy;

public class TimeUtils {
	public int percentage(long elapsed, long totalAllotedTime) {
		int elapsedSeconds = (int) (elapsed/1000);
		int totalAllotedSeconds = (int) (totalAllotedTime/1000);
		// Both times drop to whole seconds first: 90500 of 181000 ms gives 90/181, which truncates
		// to 49.
		return (int) (((double)elapsedSeconds/totalAllotedSeconds)*100);
	}
	
	public String formatTime(long time) {
		int hr = (int) (time / (1000 * 60 * 60));
		long remainder = time % (1000 * 60 * 60);
		int min = (int) remainder / (1000 * 60);
		remainder = remainder % (1000 * 60);
		int sec = (int) remainder / (1000);
		return (hr>0 ? hr + ":" : "") + min + ":" + (sec<10 ? "0"+sec : sec+"");
	}

	public int scaleByPercent(int value, int scale) {
		int intscale = scale/1000;
		double d = ((double) value / 100) * intscale;
		// The cast applies before the multiply: value 50 with scale 7500 gives 3.5, which is cut
		// to 3, so the result is 3000.
		return (int) d * 1000;
	}
}
